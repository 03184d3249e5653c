// Stand-in for the ad service, an outside service that is not rebuilt, written from its callers:
// it has no ads, so it answers every request with no ad and never calls back.
package com.vellarex.ibd.model.common.data.ad

import android.content.Context
import androidx.fragment.app.Fragment

object AdRepository {
    sealed class AdResult {
        object ResIdResult : AdResult()
        class FragmentResult(val fragment: Fragment) : AdResult()
    }

    fun loadAd(context: Context, position: String, success: (AdResult) -> Unit) {}
}
