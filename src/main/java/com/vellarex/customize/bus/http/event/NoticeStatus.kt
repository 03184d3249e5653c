/*
 * The outcome that a notice, channel or banner reports in its load event.
 */
package com.vellarex.customize.bus.http.event

enum class NoticeStatus { SUCCESS, FAILED }
