/*
 * Shows a station's photos as swipeable full pages with a row of indicator dots, and offers
 * navigation from the user's location to that station. initChildView builds one BigPhotoFragment
 * and one dot for each path in the "object" argument. initListener then keeps the highlighted dot
 * in step with the pager through the shared position field. The navigation button reads the
 * station later, as a JSON string under "object2", when it is clicked.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.station

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.BigPhotoFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.weidget.navigation.NavigationPopupWindow
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.custom_fragment_station_image.*

class StationImageFragment : BaseFragment() {
    // Index of the page whose indicator dot is highlighted
    private var position = 0

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.custom_fragment_station_image, container, false)
    }

    override fun initChildView() {
        // A missing "object" argument becomes a one-element array of null, so the pager still gets
        // one page and one dot.
        val images = arguments?.getStringArray("object") ?: arrayOfNulls(1)
        val childFragment = ArrayList<BaseFragment>()
        // The dot is 8dp square, and its left and right margins are also 8dp. At density 2 that is
        // a 16px dot with 32px between neighbouring dots.
        val pointSize = requireContext().dp2px(8f).toInt()
        val layoutParams = LinearLayout.LayoutParams(
            pointSize,
            pointSize
        )
        layoutParams.setMargins(pointSize, 0, pointSize, 0)
        for (index in images.indices) {
            val path = images[index]

            val bundle = Bundle()
            bundle.putString("url", path.getFullPath())
            childFragment.add(BigPhotoFragment().apply { arguments = bundle })

            val view = View(requireContext())
            // Only the dot matching position starts highlighted, which is index 0 on first build.
            if (position == index) {
                view.setBackgroundResource(R.drawable.icon_custom_oval_end)
            } else {
                view.setBackgroundResource(R.drawable.icon_custom_oval_start)
            }
            point_root.addView(view, layoutParams)
        }

        val adapter = TabFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        adapter.setNewData(childFragment)
        // Keeping every page offscreen stops the pager from destroying and recreating the photo
        // fragments while swiping.
        viewPager.offscreenPageLimit = childFragment.size
        viewPager.adapter = adapter
        viewPager.currentItem = position
    }

    override fun initListener() {
        viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The old dot must be reset before the field is overwritten, because the field is
                // the only record of which dot is lit.
                point_root
                    .getChildAt(this@StationImageFragment.position)
                    .setBackgroundResource(R.drawable.icon_custom_oval_start)
                this@StationImageFragment.position = position
                point_root
                    .getChildAt(this@StationImageFragment.position)
                    .setBackgroundResource(R.drawable.icon_custom_oval_end)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        btn_nav.setOnClickListener {
            // A missing or empty value is caught here with a toast, so Gson only ever parses a
            // non-empty string.
            val stationStr = requireArguments().getString("object2", "") ?: ""
            if (stationStr.isEmpty()) {
                showLongToast("未获取到当前站点信息")
                return@setOnClickListener
            }

            val location = UserLocationCache.getLocationLatLng()
            val station = Gson().fromJson(stationStr, Station::class.java)
            // The start point is the cached user location and the end point is the station's
            // lat/lng, each converted to double.
            NavigationPopupWindow(
                requireContext(),
                doubleArrayOf(location.latitude, location.longitude),
                doubleArrayOf(station.lat.toDouble(), station.lng.toDouble()),
                "2"
            ).show()
        }
    }
}
