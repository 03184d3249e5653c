package com.vellarex.ibd.base.domain.request

/** One of the user's evaluations with its handling: handleStatus "0" open, "1" answered; imageUrl comma-separated. */
data class UserEvaluationList(
    val workNumber: String, val lineName: String, val busNum: String, val createTime: String,
    val evaluationContent: String, val handleTime: String, val showFeedBack: String, val imageUrl: String?,
    val handleStatus: String
)
