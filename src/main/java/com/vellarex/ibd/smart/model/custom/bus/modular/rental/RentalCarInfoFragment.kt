/*
 * Lists the rental car types for a date range and lets the user pick one; the station and dates
 * come in through the fragment arguments. initChildView sets up the list adapter, shows the
 * station and dates in the header, and asks RentalCarInfoPresenter for the car types. The
 * presenter answers through onCarInfoSuccess, which fills the adapter, or through onFail, which
 * shows a toast. Tapping a row opens RentalContactsFragment with the same arguments plus the
 * chosen RentalCarType. From onCreate until onDestroy the fragment stays registered on the default
 * EventBus, so a ClosePayResult posted in that time closes it.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.rental

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.RentalCarInfoRequest
import com.vellarex.customize.bus.http.bean.RentalCarType
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.custom.rental.RentalCarInfoPresenter
import com.vellarex.customize.bus.http.presenter.custom.rental.RentalCarInfoPresenter.RentalCarInfoCallback
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewAdapter
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.adapter.RecyclerViewBindDataInterface
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import kotlinx.android.synthetic.main.custom_fragment_rental_car_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RentalCarInfoFragment : BaseMvpFragment<RentalCarInfoCallback,RentalCarInfoPresenter>(),RentalCarInfoCallback{
    override fun initPresenter(): RentalCarInfoPresenter {
        return RentalCarInfoPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is paired with the unregister in onDestroy; without that unregister
        // the bus would keep delivering events to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        finishThis()
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.custom_fragment_rental_car_info, container, false);
    }

    /**
     * This is assigned in initChildView, and both the item click handler and onCarInfoSuccess read
     * it, so they rely on initChildView having run first.
     */
    private lateinit var recyclerViewAdapter: BaseRecyclerViewAdapter<RentalCarType>
    override fun initChildView() {
        val rvbdi = object :RecyclerViewBindDataInterface<RentalCarType>{
            override fun onBindData(
                bean: RentalCarType?,
                holder: BaseRecyclerViewHolder?,
                position: Int,
                type: Int,
                size: Int
            ) {
                if (bean != null&&holder!=null) {
                    // Holders are recycled, so the previous row's image is cleared first; when
                    // carImg is null or empty the image stays blank instead of showing a stale
                    // picture.
                    Glide.with(context!!).clear(holder.getSubView<ImageView>(R.id.imageView))
                    bean.carImg?.let {
                        if(!it.isNullOrEmpty()){
                            // carImg holds comma-separated paths and only the first one is shown;
                            // for example "a.jpg,b.jpg" loads getFullPath("a.jpg").
                            val list=it.split(",")
                            if(list.isNotEmpty()){
                                Glide.with(context!!)
                                    .load(getFullPath(list.first()))
                                    .into(holder.getSubView<ImageView>(R.id.imageView))
                            }
                        }
                    }
                    holder.getSubView<TextView>(R.id.tv_bus_name).text=bean.carTypeName
                    // A missing minDayPrice reaches getPrice as an empty string.
                    holder.getSubView<TextView>(R.id.tv_minDayPrice).text=getPrice(bean.minDayPrice?:"")
                }

            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.custom_item_rental_car
            }

        }
        recyclerViewAdapter= BaseRecyclerViewAdapter(rvbdi)

        recyclerView.layoutManager = LinearLayoutManager(context!!)
        recyclerView.adapter = recyclerViewAdapter;
        // Both dates are read as plain strings and go unparsed into the request and the header; a
        // missing key becomes an empty string.
        val arg1= arguments?.getString("arg1")?:""
        val arg2= arguments?.getString("arg2")?:""
        val stationName= arguments?.getString("station_name")?:""
        time.text="$stationName\n$arg1 - $arg2"
        //查询汽车信息
        presenter.getCarInfo(RentalCarInfoRequest(
            startDate =  arg1,
            endDate = arg2
        ))
    }

    /**
     * Builds "￥<price>日均" and enlarges and bolds only the price. The spans start after the
     * one-character currency sign and end before the two-character suffix, so for "120" the string
     * has length 6 and the spans cover indices 1 to 4, which is exactly "120".
     */
    fun getPrice(minDayPrice:String):SpannableString{
        val s="￥"+minDayPrice+"日均"
        var spannableString=SpannableString(s)
        // dp2px converts 16 dp to pixels for the current display, and the fragment must be
        // attached to an activity when this runs.
        var absoluteSize=AbsoluteSizeSpan(activity!!.dp2px(16f).toInt())
        spannableString.setSpan(absoluteSize,1,s.length-2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD),1,s.length-2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)//设置粗体
        return spannableString
    }
    override fun initListener() {
        // Clicks are detected by a touch listener on the RecyclerView rather than by the adapter.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener(recyclerView){
            override fun onItemClick(parent: RecyclerView?, itemView: View, position: Int) {
                openFragment(context!!,RentalContactsFragment::class.java.name,"租车",RentalContactsFragment().getBundle().apply {


                    // Station and dates are copied forward so the next screen can show the same
                    // header; position indexes the list that onCarInfoSuccess last set.
                    putString("station_name",arguments?.getString("station_name"))
                    putString("arg1",arguments?.getString("arg1"))
                    putString("arg2",arguments?.getString("arg2"))
                    putSerializable("RentalCarType",recyclerViewAdapter.getData(position))
                })

            }
        })


    }

    override fun onCarInfoSuccess(data: ResultBean<List<RentalCarType>>) {
        // Code 0 means success; any other code leaves the current list unchanged and shows the
        // server's message.
        if(data.code==0){
            recyclerViewAdapter.setNewData(data.data)
        }else{
            showLongToast(data.message)
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    /**
     * No loading indicator is used, because both request start and finish callbacks do nothing.
     */
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }
}
