/*
 * Carries an optional system string that is null by default.
 */
package pk.brarira

data class OsInput(
        val system: String? = null
)
