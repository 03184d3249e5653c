/*
 * Camera work follows the SurfaceView: surfaceCreated opens the default camera and starts a
 * preview that sends each frame to onPreviewFrame, and surfaceDestroyed stops the preview and
 * releases the camera. Frames are decoded until one succeeds; that frame sets the result, may
 * beep, and finishes the activity.
 */
package com.vellarex.ibd.base.model.scanning.android

import android.content.Intent
import android.hardware.Camera
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.vellarex.ibd.base.model.scanning.bean.ZxingConfig

/**
 * Scans a code with the camera (ZXing) and returns its text as the extra "codedContent". Settings: the extra
 * "zxingConfig" (bar codes too when decodeBarCode, a beep when playBeep).
 */
@Suppress("DEPRECATION")
class CaptureActivity : AppCompatActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    private var camera: Camera? = null
    private var toneGenerator: ToneGenerator? = null
    /**
     * Without the extra, a default ZxingConfig is used, and all of its flags start true.
     */
    private val config by lazy { intent.getSerializableExtra("zxingConfig") as? ZxingConfig ?: ZxingConfig() }
    private val reader by lazy {
        MultiFormatReader().apply {
            // Limits decoding to QR codes only when bar codes are turned off; otherwise ZXing
            // tries every format it knows.
            if (!config.decodeBarCode) setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(SurfaceView(this).apply { holder.addCallback(this@CaptureActivity) })
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // If the camera cannot be opened, or none exists, the activity finishes without setting a
        // result.
        camera = runCatching { Camera.open() }.getOrNull() ?: return finish()
        camera?.run {
            setPreviewDisplay(holder)
            setDisplayOrientation(90)
            setPreviewCallback(this@CaptureActivity)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.run {
            // The callback is removed before release, so no frame arrives for a released camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // Treats the first width × height bytes of the frame as luminance, as in the default
        // preview format, and crops nothing.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        // decodeWithState keeps the hints set once on reader. A frame without a readable code
        // throws, and runCatching turns that into waiting for the next frame.
        val text = runCatching { reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text }.getOrNull() ?: return
        if (config.playBeep) {
            // The tone generator is made on first use, at volume 80 on the notification stream,
            // and released in onDestroy.
            val tone = toneGenerator ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).also { toneGenerator = it }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP)
        }
        setResult(RESULT_OK, Intent().putExtra("codedContent", text))
        finish()
    }

    override fun onDestroy() {
        toneGenerator?.release()
        toneGenerator = null
        super.onDestroy()
    }
}
