/*
 * Shows a CameraX preview inside a ViewGroup supplied by the caller and records video to files.
 * init must run first. It reads its arguments, adds a PreviewView, and asks for the camera
 * provider asynchronously. When the provider arrives, its listener binds preview and video capture
 * on the main thread. switchFacing rebinds with the other lens. startRecording and stopRecording
 * work on the videoCapture from the latest bind, which exists only once that listener has run, and
 * results go to the optional listener.
 */
package com.jalveria.android.util

import android.content.Context
import android.util.Size
import android.view.ViewGroup
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.jalveria.android.interfaces.CameraRecordingListener
import com.jalveria.android.interfaces.ICameraX
import java.io.File
import kotlin.math.roundToInt


class CameraLibraryX : ICameraX {

    companion object{
        /**
         * Upper bounds in pixels for recorded video, passed together to setMaxResolution.
         */
        const val MAX_VIDEO_WIDTH = 480
        const val MAX_VIDEO_HEIGHT = 480
    }

    private val TAG = "CameraLibraryX"

    private lateinit var container: ViewGroup
    private lateinit var previewView: PreviewView
    private lateinit var videoCapture: VideoCapture
    private lateinit var context: Context
    private lateinit var lifecycle: LifecycleOwner
    private var mListener:CameraRecordingListener? = null

    private var cameraProvider: ProcessCameraProvider? = null
    private val frontCameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build()
    private val backCameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
    /**
     * Starts on the back lens, and switchFacing toggles it by comparing it with
     * frontCameraSelector.
     */
    private var currentCameraSelector = backCameraSelector



    override fun init(vararg args: Any?) {
        Log.d(TAG,"Initializing CameraLibraryX")
        // Arguments are positional: Context, LifecycleOwner, ViewGroup, then the listener. A wrong
        // type at indices 0 to 2 throws ClassCastException, and fewer than four arguments throws
        // IndexOutOfBoundsException. Index 3 becomes null through as? when it is not a
        // CameraRecordingListener.
        context = args[0]as Context
        lifecycle = args[1] as LifecycleOwner
        container = args[2] as ViewGroup
        mListener  = args[3] as? CameraRecordingListener

        //create and add preview view to passed container
        previewView = PreviewView(context)
        container.addView(previewView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))


        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        //bind preview to container
        cameraProviderFuture.addListener(Runnable {
            // get() returns without blocking because this listener runs only after the future has
            // completed.
            cameraProvider = cameraProviderFuture.get()
            bindPreview(currentCameraSelector)
        }, ContextCompat.getMainExecutor(context))
    }


    //bind preview and video capture to previewView
    private fun bindPreview(cameraSelector: CameraSelector, ratio:AspectRatio?= null) {
        // Unbinding first releases the previous use cases so the camera can be bound again with
        // another selector.
        cameraProvider?.unbindAll()
        val  preview = Preview.Builder().setTargetName("Preview").build()

        // Rebuilt on every bind, so stopRecording and startRecording always act on the instance
        // from the most recent bind.
        videoCapture =  VideoCapture.Builder()
            .setVideoFrameRate(15)
            .setMaxResolution(Size(MAX_VIDEO_WIDTH, MAX_VIDEO_HEIGHT))
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            .setBitRate((2.0*1024*1024).roundToInt())
            .build()

        preview.setSurfaceProvider(previewView.surfaceProvider)
        // Both use cases follow the lifecycle owner's state. Nothing is bound while cameraProvider
        // is still null.
        cameraProvider?.bindToLifecycle(lifecycle,cameraSelector ,preview, videoCapture)

    }

    override fun deInit(){
        cameraProvider?.unbindAll()
        // Clears the PreviewView's children, then removes every view from the container, including
        // the PreviewView.
        previewView.removeAllViews()
        container.removeAllViews()
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun switchFacing() {
        //switch front and back camera
        currentCameraSelector = if(currentCameraSelector == frontCameraSelector){
            backCameraSelector
        }else{
            frontCameraSelector
        }

        bindPreview(currentCameraSelector)
    }


    override fun hideCamera(){
        // Only makes the container transparent; the camera stays bound and keeps running.
        container.alpha = 0.0f
    }
    override fun showCamera(){
        container.alpha = 1.0f
    }


    override fun startRecording(outputFile: File) {
        val options = VideoCapture.OutputFileOptions.Builder(outputFile).build()
        // Callbacks arrive on the main thread. On failure the listener receives only the cause,
        // which may be null.
        videoCapture.startRecording(options, CameraXExecutors.mainThreadExecutor(),object: VideoCapture.OnVideoSavedCallback{
            override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
                mListener?.onSavedRecording()
            }

            override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                mListener?.onError(cause)
            }
        })
        // Fires right after the start request is issued, not when the camera confirms that
        // recording has begun.
        mListener?.onStartRecording()
    }


    override fun stopRecording() {
        videoCapture.stopRecording()
    }
}
