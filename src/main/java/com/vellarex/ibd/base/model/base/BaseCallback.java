package com.vellarex.ibd.base.model.base;

/** What a presenter reports around each request it makes. */
public interface BaseCallback {
    void onRequestBegin(Object presenter);

    void onRequestFinish(Object presenter);

    void onFail(Object presenter, String msg);
}
