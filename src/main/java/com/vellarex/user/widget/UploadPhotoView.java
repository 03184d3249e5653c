package com.vellarex.user.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.vellarex.customize.bus.http.bean.ResultBean;
import com.vellarex.customize.bus.http.bean.UploadPhotoResponse;
import com.vellarex.customize.bus.http.presenter.user.UploadPhotoPresenter;
import com.vellarex.ibd.base.model.util.ToastUtil;

/** A photo slot of a form: shows the picked picture and uploads it; getFileName() is the backend's name for it once uploaded. */
public class UploadPhotoView extends AppCompatImageView implements UploadPhotoPresenter.UploadPhotoCallback {
    private final UploadPhotoPresenter presenter = new UploadPhotoPresenter();
    private String fileName;

    public UploadPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter.bindView(this);
    }

    public String getFileName() {
        return fileName;
    }

    /** Shows the image at [path] and uploads it as a photo of [type]. */
    public void setImageView(int type, String path) {
        fileName = null;
        setImageBitmap(BitmapFactory.decodeFile(path));
        presenter.uploadIcon(type, path);
    }

    public void destroy() {
        presenter.unBindView();
    }

    @Override
    public void uploadIconSuccess(ResultBean<UploadPhotoResponse> data) {
        if (data.isSuccessful()) fileName = data.data.getFileName();
        else ToastUtil.INSTANCE.showLongToast(getContext(), data.message);
    }

    @Override
    public void onRequestBegin(Object presenter) {
    }

    @Override
    public void onRequestFinish(Object presenter) {
    }

    @Override
    public void onFail(Object presenter, String msg) {
        ToastUtil.INSTANCE.showLongToast(getContext(), msg);
    }
}
