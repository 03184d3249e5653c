/*
 * Fetches the dispatch areas of a line from the dynamic bus service and passes each stage of the
 * call to the bound DispatchAreaCallback. getInstance is checked for null before every call, so
 * nothing is reported when no callback is bound.
 */
package com.vellarex.customize.bus.http.presenter.custom.dynamic;

import com.vellarex.customize.bus.http.bean.DispatchArea;
import com.vellarex.customize.bus.http.bean.LineUuidRequest;
import com.vellarex.customize.bus.http.bean.ResultBean;
import com.vellarex.customize.bus.http.config.NetExecute;
import com.vellarex.customize.bus.http.http.DynamicBusServiceKt;
import com.vellarex.ibd.base.model.base.BaseCallback;
import com.vellarex.ibd.base.model.base.BasePresenter;

import java.util.List;

/** The operating areas of a dynamic line. Java: its callback is overridden with both List and MutableList. */
public class DispatchAreaPresenter extends BasePresenter<DispatchAreaPresenter.DispatchAreaCallback> {
    public interface DispatchAreaCallback extends BaseCallback {
        /**
         * java.util.List arrives in Kotlin as a platform type, so Kotlin implementers may declare
         * the parameter as List or MutableList.
         */
        void onDispatchAreaSuccess(ResultBean<List<DispatchArea>> data);
    }

    public void getLineDetails(LineUuidRequest request) {
        // A new NetExecute is made on each call instead of being kept in a field, so calls made
        // back to back each get their own executor.
        new NetExecute().execute(DynamicBusServiceKt.getDynamicBusService().dispatchAreas(request), new NetExecute.Callback<ResultBean<List<DispatchArea>>>() {
            @Override
            public void onStart() {
                if (getInstance() != null) getInstance().onRequestBegin(DispatchAreaPresenter.this);
            }

            @Override
            public void onSuccess(ResultBean<List<DispatchArea>> data) {
                if (getInstance() != null) getInstance().onDispatchAreaSuccess(data);
            }

            @Override
            public void onFinish() {
                if (getInstance() != null) getInstance().onRequestFinish(DispatchAreaPresenter.this);
            }

            @Override
            public void onError(String e) {
                if (getInstance() != null) getInstance().onFail(DispatchAreaPresenter.this, e);
            }
        });
    }
}
