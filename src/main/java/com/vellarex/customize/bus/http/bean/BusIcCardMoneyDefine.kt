package com.vellarex.customize.bus.http.bean

/** Recharge limits and quick amounts in fen (quickMoney comma-separated), from dictionary BCMD. */
data class BusIcCardMoneyDefine(val maxMoney: String, val minMoney: String, val quickMoney: String)
