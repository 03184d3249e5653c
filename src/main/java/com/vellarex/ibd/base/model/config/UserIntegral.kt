package com.vellarex.ibd.base.model.config

/** This build has the points feature: the mine tab shows the user's points. */
val userIntegral = true
