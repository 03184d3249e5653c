package com.vellarex.ibd.base.domain.response

data class ShiftOrderStatusResponse(
    /**
     * 车牌号
     */
    val busNumber: String,
    /**
     * 距离
     */
    val distance: String,
    /**
     * 司机姓名
     */
    val driverName: String,
    /**
     * 司机电话
     */
    val driverPhone: String,
    /**
     * 司机状态：[1]派车成功 [2] 开车途中 [3] 到站 [4]挂起   [5]服务结束 [6]服务中断 [12]正在派车
     * 特殊：-1未检测到改状态，那么取ticketorder的ticketstatus  由界面展示，具体关系
     * 未开始，[5 开始]
     */
    val driverStatus: String,
    /**
     * 当前地点 纬度
     */
    val lat: String,
    /**
     * 当前地点 经度
     */
    val lng: String,
    /**
     * 班次运行时间
     */
    val runTime: String,
    /**
     * 班次开始时间 MM-dd HH:mm
     */
    val shiftTime: String,
    /**
     * 下一站  或结束地址
     */
    val subTitle: String,
    /**
     * 订单状态：
    [0] 待取票(发车前由用户控制)  [1] 待乘车 (已确认，但是没有上车)    [2] 跳表   [3] 车辆未调进   [4] 超时[自动退票 ]  [5] 客户行程结束，已下车    [6]  发车前自由退票
     */
    val ticketStatus: String,
    /**
     * 起始地点 -- 目的地址
     */
    val title: String,
    /**
     * 公交模式：[1]拼车 [2]传车
     */
    val busMode: String,
    /**
     * 车辆运行状态
     */
    val busIconGif: String,
    /**
     * 车辆运行状态
     */
    val busMapIcon: String,
    /**
     * 车辆停靠状态
     */
    val busIcon: String
) {

    /**
     * Status -1 means no driver status, so cancelling depends on ticketStatus being 5; any
     * unlisted status allows cancelling.
     */
    fun isOrderCancelable(): Boolean = when (driverStatus) {
        //待取票，非已到站
        "-1" -> ticketStatus == "5"
        //派车成功
        "1" -> true
        //开车途中
        "2" -> false
        //已到站
        "3" -> false
        //挂起
        "4" -> false
        //已服务
        "5" -> false
        //服务中断
        "6" -> true
        //撤单中
        "12" -> false
        //未知
        else -> true
    }

    /**
     * Only 派车成功 (1) lets the user call the driver.
     */
    fun isDriverCallable() = driverStatus == "1"

    /**
     * Any busMode other than "1", empty or unknown included, shows as 传车.
     */
    fun busModeString(): String {
        return when (busMode) {
            "1" -> {
                "拼车"
            }
            else -> {
                "传车"
            }
        }
    }

}
