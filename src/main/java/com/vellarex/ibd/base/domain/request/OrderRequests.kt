/*
 * Two plain request holders: one with an order uuid, one with a plate and a ticket id.
 */
package com.vellarex.ibd.base.domain.request

data class OrderCouponReq(val orderUuid: String)

data class FixedLineBusTimePredictRequest(val plate: String, val ticketId: String)
