// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), written from the project's callers.
package com.baidu.idl.face.platform.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

/**
 * Liveness capture screen. Without a licence no camera frame is analysed, so each preview ends in
 * DetectRemindCodeTimeout after the configured detection time.
 */
public class FaceLivenessActivity extends AppCompatActivity {
    protected boolean mIsCompletion;
    protected TextView mTipsTopView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "人脸识别未授权", null, null, 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mTipsTopView = new TextView(this);
        root.addView(mTipsTopView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    protected void onPause() {
        stopPreview();
        super.onPause();
    }

    protected void startPreview() {
        // No camera is opened and no frame is analysed here; the only thing scheduled is the
        // timeout callback, after getTimeDetectModule() ms (15000 unless changed).
        handler.postDelayed(timeout, FaceSDKManager.getInstance().getFaceConfig().getTimeDetectModule());
    }

    protected void stopPreview() {
        handler.removeCallbacks(timeout);
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        // The stub only shows the message; coming from the timeout, both image maps are null and
        // the count is 0.
        mTipsTopView.setText(message);
    }
}
