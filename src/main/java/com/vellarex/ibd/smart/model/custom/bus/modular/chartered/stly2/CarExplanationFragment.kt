package com.vellarex.ibd.smart.model.custom.bus.modular.chartered.stly2

/** The regional bus's car: its explanation and the one car the trip takes, then the quote (as SelectCarFragment). */
class CarExplanationFragment : SelectCarFragment()
