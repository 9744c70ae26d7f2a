/*
 * Holds an invoice id with its coordinates and addresses for Gson mapping.
 */
package pk.brarira

import com.google.gson.annotations.SerializedName

data class CodInvoice(val invoiceId: String,
                      @SerializedName("lat")val lat: Double,
                      @SerializedName("lng")var long: Double,
                      @SerializedName("address")val address: String,
                      @SerializedName("gps_address")val gpsAddress: String)
