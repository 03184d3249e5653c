/*
 * Builds one agreement row in code: a checkbox labelled with the consent phrase, then the
 * agreement title in 《》 marks. Tapping the title opens the response's URL as a web page with that
 * title. Callers use getCheckStatus to learn whether this agreement was ticked, and getInfo to
 * learn which one it is.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.rental;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellarex.customize.bus.http.bean.IntegralDescriptionResponse;
import com.vellarex.ibd.base.model.router.RouterForwardUtils;

/** An agreement to accept: a tick box and its title, which opens the agreement's page. */
public class ItemAgreementView extends LinearLayout {
    private final CheckBox check;
    private final IntegralDescriptionResponse info;

    public ItemAgreementView(Context context, IntegralDescriptionResponse info) {
        super(context);
        this.info = info;
        check = new CheckBox(context);
        check.setText("我已阅读并同意");
        TextView title = new TextView(context);
        title.setText("《" + info.getTitle() + "》");
        // Tapping the title opens the page without ticking the box; only the checkbox holds the
        // consent.
        title.setOnClickListener(v -> RouterForwardUtils.INSTANCE.openWebPageAction(context, info.getUrl(), info.getTitle()));
        addView(check);
        addView(title);
    }

    public boolean getCheckStatus() {
        return check.isChecked();
    }

    public IntegralDescriptionResponse getInfo() {
        return info;
    }
}
