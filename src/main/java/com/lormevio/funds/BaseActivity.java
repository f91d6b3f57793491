/*
 * Base for the app's activities. onCreate passes the launch intent to the getIntentData hook and
 * registers the activity on the shared event bus. onDestroy dismisses the loading dialog and
 * unregisters, so each subclass stays on the bus for its whole created life. onStart and onStop
 * keep a stopped flag that callers read through isStop. showDialog lazily builds a single
 * non-cancelable loading dialog that dismissDialog hides, and the showToast overloads skip empty
 * text.
 */
package com.lormevio.funds;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormevio.common.BusProvider;
import com.lormevio.utils.NetworkUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * Made on the first showDialog and reused after that; until then it is null, which
     * dismissDialog checks for.
     */
    private ProgressDialog mProgressDialog;
    private boolean mIsStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super but before the subclass's own onCreate body, so fields read from the
        // intent are already set when that code runs.
        getIntentData(getIntent());
        BusProvider.getEventBus().register(this);
    }

    /** 读取启动参数，在子类的 onCreate 代码之前调用 */
    protected void getIntentData(Intent intent) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStop = true;
    }

    public boolean isStop() {
        return mIsStop;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so a showing dialog is not left on a destroyed
        // activity.
        dismissDialog();
        BusProvider.getEventBus().unregister(this);
        super.onDestroy();
    }

    public void showDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.gjj_data_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // A finishing activity can't show a window, and the isShowing check keeps repeated calls
        // from showing the dialog again.
        if (!isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public boolean isNetConneted() {
        return NetworkUtil.isNetworkAvailable(this);
    }

    public void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /** text, or the resource when text is empty */
    public void showToast(String text, int resId) {
        // Example: showToast("", R.string.x) shows the resource text, and so does showToast(null,
        // R.string.x), as isEmpty treats null as empty.
        showToast(TextUtils.isEmpty(text) ? getString(resId) : text);
    }
}
