/*
 * Sets up the face SDK in two stages. It first starts the licensed initialization, whose callbacks
 * only log success or the error code and message. It then reads the SDK's current face config,
 * tunes the detection thresholds, crop size, timeout and liveness actions, and writes the config
 * back to the manager.
 */
package com.vellarex.ibd.smart.model.xian.iccard.face

import android.content.Context
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.baidu.idl.face.platform.listener.IInitCallback
import com.vellarex.ibd.base.model.util.LogUtil

/*
 * 人脸SDK初始化与功能配置
 */
fun faceConfig(context: Context){
    FaceSDKManager.getInstance().initialize(context, "YOUR_FACE_LICENSE_ID", "替换为你的license文件", object : IInitCallback {
        override fun initSuccess() {
            LogUtil.d("FACE_SDK","initSuccess");
        }

        override fun initFailure(errCode: Int, errMsg: String?) {
            LogUtil.d("FACE_SDK","initFailure "+errCode+" "+errMsg);
        }

    })
    val faceConfig = FaceSDKManager.getInstance().faceConfig
    val list = ArrayList<LivenessTypeEnum>()
    // 设置活体动作
    // 眨眨眼睛动作
    list.clear()
    list.add(LivenessTypeEnum.Eye)
    // 张张嘴巴动作
    list.add(LivenessTypeEnum.Mouth)
    // 最小人脸尺寸（像素）
    faceConfig.setMinFaceSize(200)
    // 非人脸阈值
    faceConfig.setNotFaceValue(0.6f)
    // 闭眼阈值
    faceConfig.setEyeClosedValue(0.7f)
    // 缓存图片数量
    faceConfig.setCacheImageNum(3)
    // The liveness check asks for two actions, blink and open mouth, from the list built above.
    faceConfig.setLivenessTypeList(list)
    faceConfig.setLivenessRandom(true)
    // 设置开启提示音
    faceConfig.setSound(true)
    // 图片缩放比例
    faceConfig.setScale(1f)
    // 抠图高度
    faceConfig.setCropHeight(640)
    // 抠图宽度
    faceConfig.setCropWidth(480)
    // 抠图人脸框放大倍数
    faceConfig.setEnlargeRatio(1.5f)
    // 加密类型
    faceConfig.setSecType(0)
    // 设置超时时间
    faceConfig.setTimeDetectModule(15000)
    // 人脸过远阈值
    faceConfig.setFaceFarRatio(0.4f)
    // 人脸过近阈值
    faceConfig.setFaceClosedRatio(1f)
    // 设置配置
    FaceSDKManager.getInstance().faceConfig = faceConfig

}
