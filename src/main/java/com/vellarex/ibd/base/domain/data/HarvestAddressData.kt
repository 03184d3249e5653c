package com.vellarex.ibd.base.domain.data

/** A delivery address kept on the device. */
data class HarvestAddressData(val id: String, var name: String, var phone: String, var address: String)
