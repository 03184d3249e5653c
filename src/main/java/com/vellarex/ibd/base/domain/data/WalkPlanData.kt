package com.vellarex.ibd.base.domain.data

/** One walking plan: distance in metres, duration in seconds, "start - end". */
data class WalkPlanData(val mileage: Float, val walkingTime: Long, val title: String)
