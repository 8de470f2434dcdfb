package com.jalveria.android.interfaces

/**
 * Told by an ICameraX when a recording starts, when its file is saved, and when it fails.
 */
interface CameraRecordingListener {
    fun onStartRecording()
    fun onSavedRecording()
    fun onError(throwable: Throwable?)
}
