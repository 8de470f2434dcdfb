// Stand-in for CameraX's Preview: hands itself to its SurfaceProvider while bound to a camera,
// and null when unbound.
package androidx.camera.core;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    public interface SurfaceProvider {
        /** preview is the bound Preview to show, or null when it stops. */
        void onSurfaceRequested(Preview preview);
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (surfaceProvider != null && getCamera() != null) {
            surfaceProvider.onSurfaceRequested(this);
        }
    }

    @Override
    public void setCamera(Camera camera) {
        super.setCamera(camera);
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(camera != null ? this : null);
        }
    }

    public static final class Builder {
        public Builder setTargetName(String targetName) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
