package com.vellarex.xian.intelligence.travel.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (scripts/start.sh): the app under Robolectric, from LaunchActivity, with the backend
 * stand-in running, driven by commands on standard input, one a line (see README):
 * click <id-name|text>, type <id-name> <text>, pick <yyyy-MM-dd|HH:mm>, marker <title|n>, back, wait <ms>,
 * screen, shot <file.png>, mark <label>, quit. The user allows what the app asks for.
 * Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun run() {
        val driver = AppDriver().apply { allowsPermissions = true }.launch()
        println("started: ${driver.top.javaClass.name}")
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            val parts = line.split(" ", limit = 3)
            val rest = line.substringAfter(" ", "").trim()
            try {
                when (parts[0]) {
                    "click" -> driver.click(rest)
                    "type" -> driver.type(parts[1], parts.getOrElse(2) { "" })
                    "pick" -> driver.pick(rest)
                    "marker" -> driver.marker(rest)
                    "back" -> driver.back()
                    "wait" -> driver.idle(rest.ifEmpty { "0" }.toLong(), realTime = true)
                    "screen" -> print(driver.screen())
                    "shot" -> driver.shot(parts[1]).also { println("shot ${parts[1]}") }
                    "mark" -> {}
                    "quit" -> break
                    else -> println("unknown command: $line")
                }
                println("ok $line")
            } catch (e: Exception) {
                println("failed $line: $e")
            }
        }
    }
}
