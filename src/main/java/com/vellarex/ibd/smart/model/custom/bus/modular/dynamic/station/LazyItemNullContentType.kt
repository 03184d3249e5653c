/*
 * Gives a content type of null for every item, whatever it is.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

/** LazyColumn.items 默认的 contentType，始终为 null。 */
internal object LazyItemNullContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}
