/*
 * Shows a phone-and-password login dialog and sends the login request. switchLoginPage builds a
 * LoginBoxFragment and hands it two things through its arguments: the prefilled mobile and the
 * outside-touch flag. It passes the success listener through a field instead. A tap on submit
 * checks both fields and posts them with OkhttpUtils. On code 1 the reply's tokens are stored,
 * MSG_LOGIN_SUCCESS is broadcast locally, the dialog closes and the listener runs, in that order.
 * Any other code only toasts.
 */
package com.lormevio.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lormevio.data.RequestMsg;
import com.lormevio.funds.R;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONObject;

/**
 * 登录框：手机号与密码提交到 Config 的登录地址；成功后保存 appId、accessToken 并发送本地广播 MSG_LOGIN_SUCCESS。
 */
public final class LoginHelper {

    /**
     * Action of the success broadcast; it goes through LocalBroadcastManager only, so receivers
     * must register there and not with the system.
     */
    public static final String MSG_LOGIN_SUCCESS = "MSG_LOGIN_SUCCESS";
    /**
     * Tag the box is shown under, so callers can find it in the FragmentManager.
     */
    public static final String TAG_LOGIN_BOX = "LOGIN_BOX";

    /**
     * NORMAL_LOGIN_BOX is the only value, and switchLoginPage opens the same box whatever state it
     * is given.
     */
    public enum LoginState {
        NORMAL_LOGIN_BOX
    }

    public interface OnLoginSuccessListener {
        void onLoginSuccess();
    }

    private LoginHelper() {
    }

    /**
     * 打开 state 对应的登录页（目前只有登录框）。mobile 预填手机号；listener 在登录成功后调用；
     * cancelOnTouchOutside 为 false 时点击框外不关闭。
     */
    public static void switchLoginPage(FragmentManager fragmentManager, LoginState state, String mobile,
                                       OnLoginSuccessListener listener, boolean cancelOnTouchOutside) {
        // Mobile and the flag go into the arguments that onCreateView reads back. The listener
        // lives only in a field, so a fragment restored by the system starts with mListener null,
        // which onClick allows for.
        LoginBoxFragment fragment = new LoginBoxFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putBoolean("cancelOnTouchOutside", cancelOnTouchOutside);
        fragment.setArguments(args);
        fragment.mListener = listener;
        fragment.show(fragmentManager, TAG_LOGIN_BOX);
    }

    public static class LoginBoxFragment extends DialogFragment implements View.OnClickListener {

        private OnLoginSuccessListener mListener;
        private EditText mMobileEdit;
        private EditText mPasswordEdit;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The two fields are looked up once here and kept for onClick.
            View view = inflater.inflate(R.layout.dialog_login_box, container, false);
            mMobileEdit = (EditText) view.findViewById(R.id.login_mobile);
            mPasswordEdit = (EditText) view.findViewById(R.id.login_password);
            mMobileEdit.setText(getArguments().getString("mobile"));
            view.findViewById(R.id.login_submit).setOnClickListener(this);
            getDialog().setCanceledOnTouchOutside(getArguments().getBoolean("cancelOnTouchOutside"));
            return view;
        }

        @Override
        public void onClick(View v) {
            // The mobile is trimmed, so a blank mobile counts as empty. The password is not
            // trimmed, so its leading or trailing spaces are sent as typed.
            String mobile = mMobileEdit.getText().toString().trim();
            String password = mPasswordEdit.getText().toString();
            // Mobile is checked before password, so with both empty only the mobile prompt shows
            // and nothing is sent.
            if (TextUtils.isEmpty(mobile)) {
                toast(getString(R.string.gjj_login_input_mobile));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                toast(getString(R.string.gjj_login_input_password));
                return;
            }
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("mobile", mobile);
            builder.add("password", password);
            // The reply is handled in postResult, which guards against the fragment having been
            // detached by then.
            OkhttpUtils.postRequest(getContext(), Config.getInstanceConfig(getContext()).getURL_LOGIN(), builder,
                    new CyHttpInterface() {
                        @Override
                        public void postResult(RequestMsg result) {
                            // A null context means the fragment is no longer attached, so the
                            // reply is dropped and nothing is stored.
                            if (getContext() == null) {
                                return;
                            }
                            if (result.getCode() == 1) {
                                // Both tokens come from the "results" object. appId is the value
                                // Utility.isLogined checks, so once it is stored the app counts as
                                // logged in.
                                JSONObject results = result.getResult().optJSONObject("results");
                                Utility.setSpData(getContext(), "appId", results.optString("appId"));
                                Utility.setSpData(getContext(), "accessToken", results.optString("accessToken"));
                                // The broadcast goes out before the dialog closes and before the
                                // listener runs.
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(MSG_LOGIN_SUCCESS));
                                // Allowing state loss lets a reply close the box even after the
                                // activity has saved its state, where dismiss() would throw.
                                dismissAllowingStateLoss();
                                if (mListener != null) {
                                    mListener.onLoginSuccess();
                                }
                            } else {
                                // An empty or missing desc falls back to the generic error string.
                                toast(TextUtils.isEmpty(result.getDesc())
                                        ? getString(R.string.gjj_friendly_error_toast) : result.getDesc());
                            }
                        }
                    });
        }

        /**
         * Uses the fragment's context, which is attached on a click and checked non-null in
         * postResult.
         */
        private void toast(String text) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
