/*
 * Encodes text with ZXing's QRCodeWriter into a module matrix of the requested size, then turns
 * each cell into a coloured or white pixel of a bitmap. With a logo, error correction rises from M
 * to H so the code still decodes with its centre covered. The logo is drawn over the central
 * square one fifth as wide and tall.
 */
package com.vellarex.ibd.base.model.weidget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** Draws QR codes (ZXing): black on white, or in a colour with a logo in the middle. Null for text ZXing cannot encode. */
object EncodingHandler {
    fun createQRCode(content: String?, size: Int): Bitmap? = createQRCode(content, size, size, null, Color.BLACK)

    fun createQRCode(content: String?, width: Int, height: Int, logo: Bitmap?, color: Int): Bitmap? {
        // Empty text or a non-positive size gives null before ZXing is called.
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1,
            EncodeHintType.ERROR_CORRECTION to if (logo == null) ErrorCorrectionLevel.M else ErrorCorrectionLevel.H
        )
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        } catch (e: WriterException) {
            return null
        }
        // Pixels are row-major: index i is column i % width and row i / width, so for width 200,
        // index 450 is column 50 of row 2.
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) color else Color.WHITE }
        // A bitmap created from a pixel array is immutable, so a mutable copy is made for the
        // canvas to draw on.
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        if (logo != null) {
            // For a 500-pixel width the logo is 100 wide and spans 200 to 300.
            val w = width / 5
            val h = height / 5
            Canvas(bitmap).drawBitmap(logo, null, Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null)
        }
        return bitmap
    }
}
