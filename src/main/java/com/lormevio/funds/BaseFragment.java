/*
 * Base for the app's fragments. Each fragment stays on the shared event bus from onCreate to
 * onDestroy. It is the click listener for views wired through setViewClickListeners, with an empty
 * onClick for subclasses to override. Its network check and toasts first make sure the fragment
 * still has a context, so they do nothing once it is detached.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lormevio.common.BusProvider;
import com.lormevio.utils.NetworkUtil;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Ids not found under root are skipped, so one id list can serve layouts that lack some of the
     * views.
     */
    protected void setViewClickListeners(View root, int[] ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void setViewClickListeners(View[] views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public boolean isNetConneted() {
        // Gives false while detached instead of failing on a null context.
        return getContext() != null && NetworkUtil.isNetworkAvailable(getContext());
    }

    public void showToast(String text) {
        if (!TextUtils.isEmpty(text) && getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (getContext() != null) {
            // getString needs an attached fragment, which is why the context is checked before it.
            showToast(getString(resId));
        }
    }

    /** text, or the resource when text is empty */
    public void showToast(String text, int resId) {
        if (getContext() != null) {
            showToast(TextUtils.isEmpty(text) ? getString(resId) : text);
        }
    }
}
