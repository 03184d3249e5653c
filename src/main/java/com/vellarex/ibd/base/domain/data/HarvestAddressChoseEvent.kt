package com.vellarex.ibd.base.domain.data

/** The address picked in the address list. */
data class HarvestAddressChoseEvent(val event: HarvestAddressData)
