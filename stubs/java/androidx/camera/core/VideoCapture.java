// Stand-in for CameraX's (1.0-era, camera-core) VideoCapture: there is no camera to record from,
// so a recording, once stopped, writes a minimal MP4 (ftyp + moov/mvhd carrying the recorded
// duration, no tracks) to the output file and reports it saved; errors as CameraX reports them.
package androidx.camera.core;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public final class VideoCapture extends UseCase {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_RECORDING_IN_PROGRESS = 3;
    public static final int ERROR_FILE_IO = 4;
    public static final int ERROR_INVALID_CAMERA = 5;

    private final int videoFrameRate;
    private final Size maxResolution;
    private final int targetAspectRatio;
    private final int bitRate;

    private File recordingFile;
    private Executor executor;
    private OnVideoSavedCallback callback;
    private long startedAt;

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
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
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    private VideoCapture(Builder b) {
        videoFrameRate = b.videoFrameRate;
        maxResolution = b.maxResolution;
        targetAspectRatio = b.targetAspectRatio;
        bitRate = b.bitRate;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public Size getMaxResolution() {
        return maxResolution;
    }

    public int getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void startRecording(OutputFileOptions options, Executor executor, OnVideoSavedCallback callback) {
        if (getCamera() == null) {
            executor.execute(() -> callback.onError(ERROR_INVALID_CAMERA, "Not bound to a Camera", null));
        } else if (recordingFile != null) {
            executor.execute(() -> callback.onError(ERROR_RECORDING_IN_PROGRESS, "It is still in video recording!", null));
        } else {
            recordingFile = options.getFile();
            this.executor = executor;
            this.callback = callback;
            startedAt = SystemClock.elapsedRealtime();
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
            out.write(minimalMp4(SystemClock.elapsedRealtime() - startedAt));
            executor.execute(() -> callback.onVideoSaved(new OutputFileResults(Uri.fromFile(file))));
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

    private static byte[] minimalMp4(long durationMs) {
        ByteBuffer b = ByteBuffer.allocate(28 + 116);
        b.putInt(28).put(ascii("ftypisom")).putInt(0x200).put(ascii("isomiso2mp41"));
        b.putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd"));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs); // version/flags, times, timescale ms, duration
        b.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]); // rate 1.0, volume 1.0, reserved
        b.putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x40000000); // identity matrix
        b.put(new byte[24]).putInt(1); // pre_defined, next track id
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    public static final class Builder {
        private int videoFrameRate = 30;
        private Size maxResolution;
        private int targetAspectRatio = AspectRatio.RATIO_4_3;
        private int bitRate;

        public Builder setVideoFrameRate(int videoFrameRate) {
            this.videoFrameRate = videoFrameRate;
            return this;
        }

        public Builder setMaxResolution(Size maxResolution) {
            this.maxResolution = maxResolution;
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.targetAspectRatio = aspectRatio;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture(this);
        }
    }
}
