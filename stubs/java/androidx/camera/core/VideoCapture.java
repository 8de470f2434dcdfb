// Stand-in for CameraX's (1.0-era, camera-core) VideoCapture: there is no camera to record from,
// so a recording, once stopped, writes a minimal MP4 header (an ftyp box) to the output file and
// reports it saved; errors as CameraX reports them. The builder's settings are not kept.
package androidx.camera.core;

import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public final class VideoCapture extends UseCase {
    public static final int ERROR_RECORDING_IN_PROGRESS = 3;
    public static final int ERROR_FILE_IO = 4;
    public static final int ERROR_INVALID_CAMERA = 5;

    private File recordingFile;
    private Executor executor;
    private OnVideoSavedCallback callback;

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
    }

    public void startRecording(OutputFileOptions options, Executor executor, OnVideoSavedCallback callback) {
        if (getCamera() == null) {
            executor.execute(() -> callback.onError(ERROR_INVALID_CAMERA, "Not bound to a Camera", null));
        } else if (recordingFile != null) {
            executor.execute(() -> callback.onError(ERROR_RECORDING_IN_PROGRESS, "It is still in video recording!", null));
        } else {
            recordingFile = options.file;
            this.executor = executor;
            this.callback = callback;
        }
    }

    public void stopRecording() {
        if (recordingFile == null) {
            return;
        }
        File file = recordingFile;
        Executor executor = this.executor;
        OnVideoSavedCallback callback = this.callback;
        recordingFile = null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each stopped recording writes the same 28-byte file, an ftyp box with no media data,
            // whatever the builder was given, whereas CameraX writes the encoded camera stream.
            out.write(ByteBuffer.allocate(28).putInt(28).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                    .put("isomiso2mp41".getBytes(StandardCharsets.US_ASCII)).array());
            executor.execute(() -> callback.onVideoSaved(new OutputFileResults()));
        } catch (IOException e) {
            executor.execute(() -> callback.onError(ERROR_FILE_IO, e.toString(), e));
        }
    }

    /** Unbinding ends a recording in progress. */
    @Override
    public void setCamera(Camera camera) {
        if (camera == null) {
            stopRecording();
        }
        super.setCamera(camera);
    }

    public static final class Builder {
        public Builder setVideoFrameRate(int videoFrameRate) {
            return this;
        }

        public Builder setMaxResolution(Size maxResolution) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setBitRate(int bitRate) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
