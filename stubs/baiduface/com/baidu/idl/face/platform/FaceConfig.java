// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), written from the project's callers.
package com.baidu.idl.face.platform;

import java.util.List;

/** Liveness settings; only the detection timeout is used by this stand-in. */
public class FaceConfig {
    /**
     * Apart from timeDetectModule, nothing in this stub reads these values, so setting them has no
     * effect here, whereas the SDK uses its configuration during detection.
     */
    private int minFaceSize;
    private float notFaceValue;
    private float eyeClosedValue;
    private int cacheImageNum;
    private List<LivenessTypeEnum> livenessTypeList;
    private boolean livenessRandom;
    private boolean sound;
    private float scale;
    private int cropHeight;
    private int cropWidth;
    private float enlargeRatio;
    private int secType;
    private long timeDetectModule = 15000;
    private float faceFarRatio;
    private float faceClosedRatio;

    public void setMinFaceSize(int v) { minFaceSize = v; }
    public void setNotFaceValue(float v) { notFaceValue = v; }
    public void setEyeClosedValue(float v) { eyeClosedValue = v; }
    public void setCacheImageNum(int v) { cacheImageNum = v; }
    public void setLivenessTypeList(List<LivenessTypeEnum> v) { livenessTypeList = v; }
    public void setLivenessRandom(boolean v) { livenessRandom = v; }
    public void setSound(boolean v) { sound = v; }
    public void setScale(float v) { scale = v; }
    public void setCropHeight(int v) { cropHeight = v; }
    public void setCropWidth(int v) { cropWidth = v; }
    public void setEnlargeRatio(float v) { enlargeRatio = v; }
    public void setSecType(int v) { secType = v; }
    public void setTimeDetectModule(long v) { timeDetectModule = v; }
    public void setFaceFarRatio(float v) { faceFarRatio = v; }
    public void setFaceClosedRatio(float v) { faceClosedRatio = v; }

    public long getTimeDetectModule() { return timeDetectModule; }
}
