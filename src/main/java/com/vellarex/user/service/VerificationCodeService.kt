/*
 * Runs a 60-second countdown that posts the remaining whole seconds to the default EventBus each
 * second and posts -1 when it ends. The onStart flag keeps a repeated start from creating an
 * overlapping timer.
 */
package com.vellarex.user.service

import android.os.CountDownTimer
import com.vellarex.user.event.VerificationCodeTime
import org.greenrobot.eventbus.EventBus

class VerificationCodeService {
    private var onStart = false

    fun start() {
        if (!onStart) {
            timer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onFinish() {
                    EventBus.getDefault().post(VerificationCodeTime(-1))
                    onStart = false
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, so 59,400 ms left posts 59.
                    EventBus.getDefault().post(VerificationCodeTime(millisUntilFinished / 1000))
                }
            }.start()
            onStart = true
        }
    }

    fun onStop() {
        onStart = false
        timer.cancel()
    }

    private lateinit var timer: CountDownTimer
}
