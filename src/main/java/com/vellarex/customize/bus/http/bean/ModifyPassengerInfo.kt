/*
 * Editable details of an existing passenger, found by passengerUuid; unlike NewPassengerInfo, it
 * has no name or ID card field.
 */
package com.vellarex.customize.bus.http.bean

data class ModifyPassengerInfo(
    /**额外补充说明*/
    val additionalInfo:String,
    /**居住地址*/
    val address:String,
    /**班级名称*/
    val className:String,
    /**乘客年级*/
    val gradeName:String,
    /**乘客手机号*/
    val passengerMobileNum:String,
    /**乘车人照片id*/
    val passengerPhotoNo:String,
    /**乘车人ID*/
    val passengerUuid:String
)
