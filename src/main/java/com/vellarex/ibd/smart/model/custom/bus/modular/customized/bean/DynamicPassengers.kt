package com.vellarex.ibd.smart.model.custom.bus.modular.customized.bean

import com.vellarex.customize.bus.http.bean.PassengerInfo

/** [count] riders without names of one kind: type "1" adult, "2" child. */
fun buildNotRealNamePassengerArray(count: Int, type: String = "1"): ArrayList<PassengerInfo> = ArrayList(List(count) { PassengerInfo(type) })
