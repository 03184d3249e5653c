package com.vellarex.customize.bus.http.bean

// Request bodies of the card and pay services that no page names.
data class FaceFrozenRequest(val password: String)

data class FaceBusDataRequest(val accountId: String, val startDate: String, val endDate: String, val pageNum: String, val pageSize: String)

data class FaceDisputeRequest(val content: String, val orderNumber: String)

data class UploadFaceRequest(val image: String)

data class OpenFaceRequest(val faceImage: String)

data class PayTypeRequest(val orderId: String)

data class WalletPayRequest(val orderId: String, val orderType: String)
