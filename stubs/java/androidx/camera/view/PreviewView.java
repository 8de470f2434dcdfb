// Stand-in for CameraX's PreviewView: a FrameLayout whose SurfaceProvider shows a black frame
// while a bound Preview is streaming to it (there is no camera image to draw).
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private final Preview.SurfaceProvider surfaceProvider =
            request -> setBackgroundColor(request != null ? Color.BLACK : Color.TRANSPARENT);

    public PreviewView(Context context) {
        super(context);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
