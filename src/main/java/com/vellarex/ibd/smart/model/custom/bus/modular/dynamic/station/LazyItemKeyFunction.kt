/*
 * Adapts a per-station key function to the index-based key lookup of a lazy list, reading items by
 * position.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

import com.vellarex.customize.bus.http.bean.Station

/**
 * LazyColumn(items, key) 所需的 key 提供函数：按下标取出条目后计算 key。
 */
class LazyItemKeyFunction(
    private val key: (Station) -> Any,
    private val items: List<Station>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
