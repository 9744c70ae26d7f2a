package pk.brarira

/**
 * Holds a user's id with optional city, zone, contact and coordinate fields, all of them mutable.
 * Only userId is required.
 */
data class UserData(var userId:String,
                    var cityId:String? = null,
                    var zoneId:String? = null,
                    var name:String? = null,
                    var mobile:String? = null,
                    var city:String? = null,
                    var lat:Double? = null,
                    var long:Double? = null)
