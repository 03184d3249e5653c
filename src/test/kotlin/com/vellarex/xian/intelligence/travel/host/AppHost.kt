package com.vellarex.xian.intelligence.travel.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (scripts/start.sh): the app under Robolectric, from LaunchActivity, with the backend
 * stand-in running, driven by commands on standard input, one a line:
 * click <id-name|text>, type <id-name> <text>, back, wait <ms>, screen, shot <file.png>, quit.
 * Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun run() {
        val driver = AppDriver().launch()
        println("started: ${driver.top.javaClass.name}")
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            val parts = line.split(" ", limit = 3)
            try {
                when (parts[0]) {
                    "click" -> driver.click(line.removePrefix("click ").trim())
                    "type" -> driver.type(parts[1], parts.getOrElse(2) { "" })
                    "back" -> driver.back()
                    "wait" -> driver.idle(parts.getOrElse(1) { "0" }.toLong())
                    "screen" -> print(driver.screen())
                    "shot" -> driver.shot(parts[1]).also { println("shot ${parts[1]}") }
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
