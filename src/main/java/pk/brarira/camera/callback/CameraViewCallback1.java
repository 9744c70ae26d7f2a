package pk.brarira.camera.callback;

/**
 * Callbacks for the camera screen's buttons: switch camera, cross, tick and capture.
 */
public interface CameraViewCallback1 {
    public void onSwitchCameraButtonClicked();
    public void onCrossIconClicked();
    public void onTickIconClicked();
    public void onImageCaptureButtonClicked();
}
