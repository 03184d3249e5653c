/*
 * Groups a trip's up and down stations with a coordinate offset pair that defaults to (0.0, 0.0).
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.travel

data class Travel(
    val upStation: TravelStation = TravelStation(),
    val downStation: TravelStation = TravelStation(),
    val offsetCoordinates: Pair<Double,Double> = 0.0 to 0.0,
)
