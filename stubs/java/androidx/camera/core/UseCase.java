// Stand-in for CameraX's UseCase: a camera use case, attached to a Camera while bound.
package androidx.camera.core;

public abstract class UseCase {
    private Camera camera;

    public Camera getCamera() {
        return camera;
    }

    /** Called by ProcessCameraProvider on binding (camera) and unbinding (null). */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }
}
