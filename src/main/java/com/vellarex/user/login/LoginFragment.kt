/*
 * Shows a full-screen login page whose two child pages, LoginChildFragment(1) and
 * LoginChildFragment(2), sit in a ViewPager that is linked to a TabLayout and to two text buttons.
 * When the fragment is created it makes the activity window draw under a transparent status bar
 * with a white navigation bar. It then drops the close icon below the status bar and loads the
 * background image that BackgroundConfig picks. The close icon or a posted ClosePage event ends
 * the page through finishThis. EventBus registration happens in onCreate, is repeated if missing
 * when the view is built, and is removed in onDestroyView.
 */
package com.vellarex.user.login

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.config.BackgroundConfig
import com.vellarex.ibd.base.model.event.ClosePage
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getStatusBarHeight
import com.vellarex.user.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own page listener, and only onPageSelected does any work.
 */
class LoginFragment : BaseFragment(),ViewPager.OnPageChangeListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so this is the only
        // unconditional registration.
        EventBus.getDefault().register(this)
        //初始化状态栏  透明状态栏，白色导航栏
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar, which is why the close
        // icon's top margin adds the status bar height.
        requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // The window only applies the status and navigation bar colours below when this flag is
        // set.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        requireActivity().window.statusBarColor = Color.TRANSPARENT
        requireActivity().window.navigationBarColor = Color.WHITE
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState:Bundle?):View{
        return inflater!!.inflate(R.layout.user_fragment_login,container,false)
    }

    override fun initChildView() {
        // After onDestroyView unregisters and the view is rebuilt, this registers the fragment
        // again, and the check avoids a duplicate registration on the first pass.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)


        val close = requireView().findViewById<ImageView>(R.id.iv_close)
        val closeParams =  close.layoutParams as ConstraintLayout.LayoutParams

        // Each side gets the same 16F-based margin, and the top also adds getStatusBarHeight so
        // the icon clears the status bar drawn over the content.
        closeParams.setMargins(
            dp2px(requireContext(),16F).toInt(),
            dp2px(requireContext(),16F).toInt()+getStatusBarHeight(requireContext()),
            dp2px(requireContext(),16F).toInt(),
            dp2px(requireContext(),16F).toInt()
        )



        requireView().findViewById<ImageView>(R.id.imageView6).setImageResource(BackgroundConfig.getUserLoginResId())
        // Assigning layoutParams back requests a new layout, while only editing the object would
        // not.
        requireView().findViewById<ImageView>(R.id.iv_close).layoutParams = closeParams
        initTab()
    }

    fun initTab(){
        val fragmentArray = arrayListOf<BaseFragment>()
        fragmentArray.add(LoginChildFragment(1))
        fragmentArray.add(LoginChildFragment(2))
        val tabFragmentAdapter = TabFragmentAdapter(childFragmentManager,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        val v = requireView().apply {
            findViewById<ViewPager>(R.id.login_viewPager).adapter = tabFragmentAdapter
            // The tabs follow the pager's selection, and isClickable is then cleared on the
            // TabLayout itself.
            findViewById<TabLayout>(R.id.trip_top_login_tab).setupWithViewPager(findViewById(R.id.login_viewPager))
            findViewById<TabLayout>(R.id.trip_top_login_tab).isClickable = false
        }
        tabFragmentAdapter.setNewData(fragmentArray)
        v.findViewById<ViewPager>(R.id.login_viewPager).addOnPageChangeListener(this)
        // Adding a listener does not report the page that is already shown, so page 0 is styled by
        // hand.
        onPageSelected(0)

        // A button only moves the pager, and the restyling then comes from onPageSelected.
        v.findViewById<MaterialButton>(R.id.item_login_status).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.login_viewPager).currentItem = 0
        }

        v.findViewById<MaterialButton>(R.id.item_register_status).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.login_viewPager).currentItem = 1
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finishThis()
        }

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * The active button gets colorPrimary in bold and the other gets grey in normal weight, while
     * positions other than 0 or 1 change nothing.
     */
    override fun onPageSelected(position: Int) {
        if(position === 0) {
            requireView().apply {
                findViewById<MaterialButton>(R.id.item_login_status).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<MaterialButton>(R.id.item_login_status).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                findViewById<MaterialButton>(R.id.item_register_status).setTextColor(Color.parseColor("#656565"))
                findViewById<MaterialButton>(R.id.item_register_status).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }
        }
        if(position === 1) {
            requireView().apply {
                findViewById<MaterialButton>(R.id.item_register_status).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<MaterialButton>(R.id.item_register_status).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                findViewById<MaterialButton>(R.id.item_login_status).setTextColor(Color.parseColor("#656565"))
                findViewById<MaterialButton>(R.id.item_login_status).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * MAIN mode runs finishThis on the UI thread whatever thread posts ClosePage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePage(closePage: ClosePage){
        finishThis()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment unregisters with the view and not in onDestroy, so it gets no events while
        // it has no view.
        EventBus.getDefault().unregister(this)
    }


}
