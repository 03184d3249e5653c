// Stand-in for the ad service, an outside service that is not rebuilt, written from its callers:
// it has no ads, so it answers every request with no ad: no callback, or the caller's "nothing" callback.
package com.vellarex.ibd.model.common.data.ad

import android.content.Context
import androidx.fragment.app.Fragment

object AdRepository {
    sealed class AdResult {
        object ResIdResult : AdResult()
        class FragmentResult(val fragment: Fragment) : AdResult()
    }

    fun loadAd(context: Context, position: String, success: (AdResult) -> Unit) {}

    /** With no ad, [nothingBack] runs at once. */
    fun loadAd(context: Context, position: String, result: (AdResult) -> Unit, nothingBack: () -> Unit) = nothingBack()
}
