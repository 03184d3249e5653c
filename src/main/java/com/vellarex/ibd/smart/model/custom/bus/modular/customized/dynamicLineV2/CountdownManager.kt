/*
 * Runs one countdown at a time: starting a new one cancels the old, and observers of
 * countdownState see each second in turn.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Counts seconds down to 0 in [scope], publishing each second left. */
class CountdownManager(private val scope: CoroutineScope) {
    private val state = MutableLiveData<Int>()
    val countdownState: LiveData<Int> = state
    private var job: Job? = null

    fun startCountdown(seconds: Int) {
        cancelCountdown()
        // Uses the main dispatcher because LiveData.value may only be set on the main thread.
        job = scope.launch(Dispatchers.Main) {
            for (left in seconds downTo 0) {
                state.value = left
                // There is no wait after 0: a start of 3 publishes 3, 2, 1, 0 over about three
                // seconds, and a negative start publishes nothing.
                if (left > 0) delay(1000)
            }
        }
    }

    fun cancelCountdown() {
        job?.cancel()
        job = null
    }
}
