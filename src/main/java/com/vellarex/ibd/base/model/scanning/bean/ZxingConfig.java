/*
 * Carries CaptureActivity's settings in an Intent as a Serializable extra, with public fields and
 * bean accessors over the same flags.
 */
package com.vellarex.ibd.base.model.scanning.bean;

import java.io.Serializable;

/** CaptureActivity's settings (extra "zxingConfig"); the colours are colour resource ids. */
public class ZxingConfig implements Serializable {
    /**
     * Every flag starts true, so a new ZxingConfig decodes bar codes and beeps.
     */
    public boolean decodeBarCode = true, showbottomLayout = true, showAlbum = true, playBeep = true, shake = true;
    /**
     * These stay 0 until assigned directly; they have no accessors.
     */
    public int reactColor, frameLineColor, scanLineColor;

    public boolean isDecodeBarCode() { return decodeBarCode; }
    public void setDecodeBarCode(boolean b) { decodeBarCode = b; }
    public boolean isShowbottomLayout() { return showbottomLayout; }
    public void setShowbottomLayout(boolean b) { showbottomLayout = b; }
    public boolean isShowAlbum() { return showAlbum; }
    public void setShowAlbum(boolean b) { showAlbum = b; }
    public boolean isPlayBeep() { return playBeep; }
    public void setPlayBeep(boolean b) { playBeep = b; }
    public boolean isShake() { return shake; }
    public void setShake(boolean b) { shake = b; }
}
