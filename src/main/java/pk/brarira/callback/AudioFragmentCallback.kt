/*
 * Reports a denied permission and whether asking again is blocked.
 */
package pk.brarira.callback

interface AudioFragmentCallback {

    fun onDeniedPermission(isNeverAskAgain: Boolean)

}
