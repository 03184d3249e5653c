package com.vellarex.customize.bus.http.bean;

/**
 * A customized (fixed or dynamic) line as the backend sends it. Java, because callers read
 * isNeedRealName both as a field and as isNeedRealName(); counts are ints, the rest strings.
 */
public class DynamicCarLinesResponse {
    public String lineUuid = "", lineName = "", lineGpsId = "", lineNote = "", lineClass = "", lineType = "",
            directionType = "", dispatchType = "", ticketType = "1", ticketAgreement = "", upTicketExplain = "",
            downTicketExplain = "", upDistance = "", downDistance = "", upDuration = "", downDuration = "",
            upFirstBusTime = "", upLastBusTime = "", enableSpecialBus = "", enableChildTicket = "", baseAmount = "",
            ridingMode = "", lineContext = "", preShiftCreateTime = "", runningMode = "", startStation = "", endStation = "";
    public int allowSingleMaxNum, allowBuyMaxDays, allowSearchMaxDays, isNeedRealName;

    public int isNeedRealName() {
        return isNeedRealName;
    }
}
