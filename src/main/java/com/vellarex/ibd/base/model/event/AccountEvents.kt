package com.vellarex.ibd.base.model.event

/** Closes the sign-in pages (after a phone was bound). */
data class ClosePage(val code: Int)

enum class ModifyPassengerStatus { OnStart, OnFinish, OnError, OnSuccess }

/** ModifyPassengerService's progress; content is the error message or the answer's JSON. */
data class ModifyPassengerStatusEvent(val status: ModifyPassengerStatus, val content: String)
