/*
 * Builds one BaseFragment page at run time and keeps it in page: onCreate sets the toolbar from
 * the extras, then reuses the page the fragment manager restored or creates a new one by
 * reflection. Key presses reach that page before the activity.
 */
package com.vellarex.ibd.base.model.easy

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.base.BaseFragment

/**
 * Hosts one page: the fragment class in the extra "className", its arguments all the extras, under
 * a toolbar titled "title" unless "showTitle" is false.
 */
class EasyMainActivity : AppCompatActivity() {
    private var page: BaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity_easy_main)
        val extras = intent.extras ?: Bundle()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = extras.getString("title", "")
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        toolbar.visibility = if (extras.getBoolean("showTitle", true)) View.VISIBLE else View.GONE
        // After the activity is recreated, the restored page is reused, so no second copy is added
        // to the container.
        page = supportFragmentManager.findFragmentById(R.id.easy_container) as BaseFragment?
        if (page == null) {
            // The class needs a public no-argument constructor; a missing or wrong "className"
            // throws here.
            val fragment = Class.forName(extras.getString("className")!!).getDeclaredConstructor().newInstance() as BaseFragment
            fragment.arguments = extras
            supportFragmentManager.beginTransaction().replace(R.id.easy_container, fragment).commitNow()
            page = fragment
        }
    }

    /**
     * The activity's default key handling runs only when the page does not return true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        page?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
}
