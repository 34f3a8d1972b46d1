/*
 * Request callback whose optional progress dialog follows the request: it is set up before the
 * call, shown on onStart, updated by upload progress and dismissed on onFinish. onError shows the
 * error message in a toast, and for an invalid token it also broadcasts the re-login action.
 * setContext must have run before an error can arrive, and subclasses supply a tag for the
 * request.
 */
package com.evleto.okhttp.service;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evleto.okhttp.ex.NetworkResponseException;
import com.evleto.okhttp.view.MaterialProgressDialog;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;

/**
 * 请求回调: 可选的进度对话框, 默认的错误处理
 */
public abstract class DialogCallback<T> extends AbsCallback<T> {

    private Context context;
    /**
     * Stays null until a show...Dialog method runs, and while it is null the dialog hooks do
     * nothing.
     */
    private MaterialProgressDialog progressDialog;

    //请求的唯一标识
    public abstract String getOnlyTag();

    void setContext(Context context) {
        this.context = context;
    }

    //请求期间显示圆形进度对话框
    public DialogCallback<T> showProgressDialog(Context context, int strRes) {
        return showDialog(context, strRes, true);
    }

    //请求期间显示水平进度对话框(上传文件)
    public DialogCallback<T> showProgressHorizontalDialog(Context context, int strRes) {
        return showDialog(context, strRes, false);
    }

    private DialogCallback<T> showDialog(Context context, int strRes, boolean spinner) {
        // Each call builds a new dialog, replacing any earlier one for this callback.
        progressDialog = MaterialProgressDialog.getInstance(context).setProgressMessage(strRes);
        progressDialog.setProgressStyle(spinner);
        return this;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        if (progressDialog != null) progressDialog.show();
    }

    @Override
    public void uploadProgress(Progress progress) {
        // fraction runs from 0 to 1, so 0.37 becomes 37 on the 0-100 bar.
        if (progressDialog != null) progressDialog.setProgress((int) (progress.fraction * 100));
    }

    @Override
    public void onFinish() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    //默认的错误处理: 显示服务器的消息, 令牌无效时发送重新登录广播
    @Override
    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        if (exception instanceof NetworkResponseException
                && ((NetworkResponseException) exception).getState() == NetworkResponseException.ErrorState.TOKEN_INVALID) {
            // setPackage keeps the broadcast inside this app, and only receivers holding the
            // re-login permission get it.
            Intent intent = new Intent(Libapps.LibActions.ACTION_RE_LOGIN).setPackage(context.getPackageName());
            context.sendBroadcast(intent, Libapps.LibRequiresPermission.PERMISSION_RE_LOGIN);
        }
        Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
