package com.jalveria.android.interfaces

import java.io.File

/**
 * A camera that shows its preview in a container view and records video into a file.
 */
interface ICameraX {
    /** Context, LifecycleOwner, container ViewGroup, CameraRecordingListener. */
    fun init(vararg args: Any?)
    fun deInit()
    fun onStart()
    fun onStop()
    fun onResume()
    fun onPause()
    fun switchFacing()
    fun hideCamera()
    fun showCamera()
    fun startRecording(outputFile: File)
    fun stopRecording()
}
