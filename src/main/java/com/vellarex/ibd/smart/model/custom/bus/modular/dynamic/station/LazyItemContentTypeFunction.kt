/*
 * Adapts a per-station contentType function to the index-based form a lazy list asks for, looking
 * up items by position.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

import com.vellarex.customize.bus.http.bean.Station

/**
 * LazyColumn(items, contentType) 所需的 contentType 提供函数：按下标取出条目后计算 contentType。
 */
class LazyItemContentTypeFunction(
    private val contentType: (Station) -> Any?,
    private val items: List<Station>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
