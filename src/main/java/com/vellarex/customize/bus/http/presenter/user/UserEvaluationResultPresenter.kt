package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.EvaluationReply
import com.vellarex.customize.bus.http.presenter.ObservablePresenter

/** The answer to an evaluation, for observers. */
class UserEvaluationResultPresenter : ObservablePresenter<EvaluationReply>()
