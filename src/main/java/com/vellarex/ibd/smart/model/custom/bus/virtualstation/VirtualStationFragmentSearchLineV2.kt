/*
 * Looks up one line by business type, line code and line type, then either opens that line's
 * details page or shows the failure message as a long toast on the fragment.
 */
package com.vellarex.ibd.smart.model.custom.bus.virtualstation

import com.vellarex.customize.bus.http.bean.SearchLineReq
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.smart.model.custom.bus.modular.home.trip.openLineDetailsPage

class VirtualStationFragmentSearchLineV2(
        private val businessType: String,
        private val lineCode: String,
        private val lineType: String,
        private val fragment: VirtualStationFragment
){

    suspend operator fun invoke() {
        val searchLineReq = SearchLineReq(businessType, lineCode, lineType)
        val searchLineRsp=
                safeRequest(VirtualStationFragmentSearchLineV2Response(searchLineReq))
        if (searchLineRsp.isSuccessful){
            // requireContext throws if the fragment is no longer attached when the request
            // completes.
            openLineDetailsPage(fragment.requireContext(),searchLineRsp.data!!)
        } else {
            fragment.showLongToast(searchLineRsp.message)
        }
    }
}
