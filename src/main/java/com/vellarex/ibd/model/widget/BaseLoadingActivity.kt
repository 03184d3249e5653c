/*
 * A splash base that posts openMainActivity to the main looper after SPLASH_MILLIS (1.5 s).
 * onDestroy removes the post, so a splash closed early never opens the main screen.
 */
package com.vellarex.ibd.model.widget

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** The splash: shows getBackgroundResId() for a moment, then calls openMainActivity(). */
abstract class BaseLoadingActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One Runnable instance is kept so that removeCallbacks can match the exact object that was
     * posted.
     */
    private val open = Runnable { openMainActivity() }

    abstract fun openMainActivity()

    abstract fun getBackgroundResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View(this).apply { setBackgroundResource(getBackgroundResId()) })
        handler.postDelayed(open, SPLASH_MILLIS)
    }

    override fun onDestroy() {
        handler.removeCallbacks(open)
        super.onDestroy()
    }

    companion object {
        const val SPLASH_MILLIS = 1500L
    }
}
