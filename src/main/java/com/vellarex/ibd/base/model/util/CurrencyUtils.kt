/*
 * Decimal helpers: division rounded half-up to a given scale, and two-decimal text for doubles.
 */
package com.vellarex.ibd.base.model.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object CurrencyUtils {
    fun divide(a: BigDecimal, b: BigDecimal, scale: Int): BigDecimal = a.divide(b, scale, RoundingMode.HALF_UP)

    fun format2(value: Double): String = DecimalFormat("0.00").format(value)
}
