package com.vellarex.ibd.smart.model.custom.bus.modular

import com.vellarex.xian.intelligence.travel.host.AppDriver

// Helpers of the charter, rental, delivery and invoice tests.

/** Starts the app signed in as the demo user and opens [menu] of the mine tab's service hall. */
fun AppDriver.hall(menu: String): AppDriver =
    loginDemoUser().launch().idle(2000).click("navigation_user").click("服务大厅").idle(1000).click(menu).idle(1500)
