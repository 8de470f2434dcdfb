/*
 * Koin module that gives each ICameraX request a fresh CameraLibraryX instance.
 */
@file:JvmName("CameraModuleKt")
package com.jalveria.android.interfaces

import com.jalveria.android.util.CameraLibraryX
import org.koin.dsl.bind
import org.koin.dsl.module


val cameraModule = module {
    factory { CameraLibraryX() } bind ICameraX::class
}
