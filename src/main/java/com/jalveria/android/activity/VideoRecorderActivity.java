/*
 * The camera is an ICameraX taken from Koin and tied to this screen's lifecycle: onStart,
 * onResume, onPause and onStop pass straight to it, and onDestroy releases it with deInit. One
 * button toggles recording, but mRecording turns true only when the camera calls back
 * onStartRecording, which also arms a timer for the length limit. stopRecording asks the camera to
 * stop, and the screen closes only from the camera's onSavedRecording or onError callback.
 */
package com.jalveria.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.jalveria.android.R;
import com.jalveria.android.interfaces.CameraRecordingListener;
import com.jalveria.android.interfaces.ICameraX;
import com.jalveria.android.util.Log;

import org.koin.core.context.GlobalContext;

import java.io.File;

import kotlin.jvm.JvmClassMappingKt;

/**
 * Records one video, at most MapActivity.VIDEO_MAX_LENGTH_S seconds long, into the file given as
 * extra FILE_PATH. Returns RESULT_OK with that path as VIDEO_URI once it is saved; RESULT_CANCELED
 * on an error or when left with back.
 */
public class VideoRecorderActivity extends JalveRiaActivity implements CameraRecordingListener {
    private static final String TAG = VideoRecorderActivity.class.getSimpleName();

    /**
     * Bound to the main looper so the timed stop runs on the UI thread, where the button is
     * changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable kept in a field so removeCallbacks can cancel exactly the posting made in
     * onStartRecording.
     */
    private final Runnable mStopAtMaxLength = this::stopRecording;
    private ICameraX mCamera;
    private String mFilePath;
    private Button mRecordButton;
    private boolean mRecording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        mFilePath = getIntent().getStringExtra("FILE_PATH");

        // Resolved by Kotlin class with no qualifier and no parameters.
        mCamera = GlobalContext.get().getKoin().get(JvmClassMappingKt.getKotlinClass(ICameraX.class), null, null);
        mCamera.init(this, this, findViewById(R.id.video_preview_container), this);

        mRecordButton = findViewById(R.id.video_record_button);
        mRecordButton.setOnClickListener(v -> {
            if (mRecording) {
                stopRecording();
            } else {
                Log.d(TAG, "Recording into " + mFilePath);
                // Disabled until onStartRecording, so taps while the camera is starting cannot
                // start a second recording.
                mRecordButton.setEnabled(false);
                mCamera.startRecording(new File(mFilePath));
            }
        });
    }

    private void stopRecording() {
        // Cancelled first, so a stop by tap leaves no pending timer; when the timer itself calls
        // this, the removal finds nothing.
        mHandler.removeCallbacks(mStopAtMaxLength);
        // Before onStartRecording, or after a stop already made, the call only cancels the timer.
        if (mRecording) {
            mRecording = false;
            // Stays disabled until the saved or error callback closes the screen.
            mRecordButton.setEnabled(false);
            mCamera.stopRecording();
        }
    }

    @Override
    public void onStartRecording() {
        mRecording = true;
        mRecordButton.setText(R.string.video_stop);
        mRecordButton.setEnabled(true);
        // Seconds times 1000L gives the delay in milliseconds as a long.
        mHandler.postDelayed(mStopAtMaxLength, MapActivity.VIDEO_MAX_LENGTH_S * 1000L);
    }

    @Override
    public void onSavedRecording() {
        Log.d(TAG, "Video saved: " + mFilePath);
        // The extra holds the same file path that came in as FILE_PATH.
        setResult(RESULT_OK, new Intent().putExtra("VIDEO_URI", mFilePath));
        finish();
    }

    @Override
    public void onError(Throwable throwable) {
        Log.e(TAG, "Video recording failed.", throwable);
        // Cancelled so the timer cannot call stopRecording on a finishing screen.
        mHandler.removeCallbacks(mStopAtMaxLength);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCamera.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera.onResume();
    }

    @Override
    protected void onPause() {
        // The camera is paused before the activity, and in onStop stopped before it, the reverse
        // of the start order.
        mCamera.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mCamera.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The timer is removed before deInit so it cannot reach a released camera.
        mHandler.removeCallbacks(mStopAtMaxLength);
        mCamera.deInit();
        super.onDestroy();
    }
}
