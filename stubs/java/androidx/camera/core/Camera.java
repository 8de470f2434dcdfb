// Stand-in for CameraX's Camera: the camera a set of use cases is bound to.
package androidx.camera.core;

public final class Camera {
    private final CameraSelector selector;

    public Camera(CameraSelector selector) {
        this.selector = selector;
    }

    public CameraSelector getCameraSelector() {
        return selector;
    }
}
