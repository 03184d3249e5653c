package com.vellarex.ibd.model.widget.infomation

/** The Baoji home's news row: the same row as the other homes'. */
typealias ItemInformationBaoJiListView = ItemInformationListView
