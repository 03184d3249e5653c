package com.vellarex.customize.bus.http.bean

/**
 * Carries no passengerUuid; name and ID card number identify the new passenger, and the card
 * number is required.
 */
data class NewPassengerInfo(
    /**额外补充说明*/
    val additionalInfo:String,
    /**居住地址*/
    val address:String,
    /**班级名称*/
    val className:String,
    /**乘客年级*/
    val gradeName:String,
    /**学生身份证号（必填）*/
    val passengerCard:String,
    /**乘客手机号*/
    val passengerMobileNum:String,
    /**乘车人姓名*/
    val passengerName:String,
    /**乘车人照片id*/
    val passengerPhotoNo:String
)
