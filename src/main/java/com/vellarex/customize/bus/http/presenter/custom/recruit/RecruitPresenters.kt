package com.vellarex.customize.bus.http.presenter.custom.recruit

import com.vellarex.customize.bus.http.bean.*
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import com.vellarex.customize.bus.http.presenter.user.netRequest
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Sign-up to a recruiting line. */
class ApplyLaunchPresenter : BasePresenter<ApplyLaunchPresenter.ApplyLaunchCallback>() {
    interface ApplyLaunchCallback : BaseCallback {
        fun launchRecruit(data: ResultBean<String>)
    }

    fun ApplyLaunch(request: ApplyLaunchQRequest) = netRequest(customBusApiService.recruitApply(request)) { instance?.launchRecruit(it) }
}

/** Recruits close to a planned trip. */
class DetectionRecruitPresenter : ObservablePresenter<OriginateRecruits>() {
    fun get(bean: DetectionRecruitRequest) = request(customBusApiService.recruitDetect(bean))
}

/** A new recruit; answers its number. */
class LaunchRecruitPresenter : ObservablePresenter<String>() {
    fun get(bean: LaunchRecruitRequest) = request(customBusApiService.recruitLaunch(bean))
}

/** The user's own and joined recruits. */
class OriginateRecruitsPresenter : ObservablePresenter<OriginateRecruits>() {
    fun get() = request(customBusApiService.myRecruits())
}

/** Joins a recruit (or reads it, with number ""); answers the recruit. */
class RecruitJoinPresenter : ObservablePresenter<OriginateRecruits.Recruit>() {
    fun get(bean: RecruitInfoRequest) = request(customBusApiService.recruitJoin(bean))
}
