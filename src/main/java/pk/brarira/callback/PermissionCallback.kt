/*
 * Reports a retry tap for a named permission type and its flag.
 */
package pk.brarira.callback

interface PermissionCallback {

    fun onRetryButtonClicked(type: String, isNeverAskAgain: Boolean)
}
