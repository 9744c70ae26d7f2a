/*
 * Four click events from a camera view: cross, capture, switch, tick.
 */
package pk.brarira.camera.callback

interface CameraViewCallback {

    fun onCrossIconClicked()

    fun onImageCaptureButtonClicked()

    fun onSwitchCameraButtonClicked()

    fun onTickIconClicked()

}
