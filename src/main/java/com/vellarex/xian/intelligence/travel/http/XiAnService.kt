/*
 * Retrofit API whose one call POSTs a BikeNearByRequest as the body and emits the wrapped station
 * list through an RxJava Observable.
 */
package com.vellarex.xian.intelligence.travel.http

import com.vellarex.customize.bus.http.bean.ResultBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface XiAnService {
    /**
     * 获取自行车数据
     * */
    @POST(BIKE_NEARBY)
    fun getBikeNearby(@Body bean: BikeNearByRequest): Observable<ResultBean<List<BikeStation>>>


}
