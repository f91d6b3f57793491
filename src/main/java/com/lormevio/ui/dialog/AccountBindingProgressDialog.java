/*
 * Shows a top-anchored, non-cancelable dialog with a LoadingDrawable animation, a percentage label
 * and a tip text that changes over time. showDialog resets the label, picks a random tip,
 * schedules two timed tip changes and starts the drawable. The drawable's progress callback
 * updates the label, and its finish callback calls any stored delay listener and closes the
 * dialog. delayDismissDialog stores that listener and stops the drawable, while dismissDialogEx
 * clears it, interrupts a running drawable and posts dismiss to the main thread.
 */
package com.lormevio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gjj.dg.R;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 登录绑定时等待进度弹窗
 */
public class AccountBindingProgressDialog extends Dialog {
    private TextView mProgressTxt;
    private TextView mProgressTip;
    private ImageView mProgressView;
    private ImageView mProgressClose;

    private LoadingDrawable mLoadingDrawable;
    private OnDelayDismissCallbackListener mListener;

    /**
     * Bound to the main looper, so the timed tip changes and the posted dismiss run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private OnBindingProgressDialogListener mDialogListener;

    public AccountBindingProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setContentView(R.layout.dialog_account_binding_progress_content);
        getWindow().setGravity(Gravity.TOP |
                Gravity.FILL_HORIZONTAL);
        mProgressView = (ImageView) findViewById(R.id.progress_animation);
        mProgressTxt = (TextView) findViewById(R.id.progress_text);
        mProgressTip = (TextView) findViewById(R.id.progress_tip);
        mProgressClose = (ImageView) findViewById(R.id.progress_close);
        mProgressClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissDialogEx nulls mListener before interrupting the drawable, so a delay
                // listener set earlier is dropped on this path; only mDialogListener hears about
                // the close button.
                if (mDialogListener != null) mDialogListener.onHandleDismissCallback();
                dismissDialogEx();
            }
        });
        mLoadingDrawable = new LoadingDrawable(context);
        mLoadingDrawable.setLoadingAnimListener(new LoadingDrawable.OnLoadingAnimListener() {
            @Override
            public void onFinishAnim(boolean isTimeout) {
                // isTimeout is not consulted; every finish calls the listener, if set, and then
                // closes the dialog.
                if (mListener != null) mListener.onDelayDismissCallback();
                dismissDialogEx();
            }

            @Override
            public void onProgressChanged(int progress) {
                // A progress value of 42 becomes the label "42%".
                mProgressTxt.setText(progress + "%");
            }
        });
        mProgressView.setImageDrawable(mLoadingDrawable);
    }

    public void setOnDialogListener(OnBindingProgressDialogListener dialogListener) {
        mDialogListener = dialogListener;
    }

    public void showDialog() {
        // Clears a listener left from an earlier delayDismissDialog, so a reused dialog does not
        // fire it on the next finish.
        mListener = null;
        mProgressTxt.setText("0%");

        // 随机进度提示
        List<String> tips = Arrays.asList(getContext().getResources()
                .getStringArray(R.array.gjj_progress_tips));
        // nextInt(size) yields an index in [0, size); an empty tips array makes nextInt throw
        // IllegalArgumentException.
        int index = new Random().nextInt(tips.size());
        mProgressTip.setText(tips.get(index));
        // Removing both runnables before reposting restarts the schedule from zero on a repeated
        // showDialog instead of stacking timers.
        mHandler.removeCallbacks(mSetProgressTip30Run);
        mHandler.removeCallbacks(mSetProgressTip50Run);
        mHandler.postDelayed(mSetProgressTip30Run, 30000);
        // 关闭时停止提示文的切换
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(mSetProgressTip30Run);
                mHandler.removeCallbacks(mSetProgressTip50Run);
            }
        });

        // The drawable is restarted even when the dialog is already visible; show is only called
        // when it is not.
        mLoadingDrawable.start();
        if (!isShowing()) {
            show();
        }
    }

    private Runnable mSetProgressTip30Run = new Runnable() {
        @Override
        public void run() {
            if (mProgressTip != null) {
                mProgressTip.setText(getContext().getResources().getString(R.string.gjj_progress_tip_30));
                // Chains the second change 20 s after this one, which is 50 s after showDialog.
                mHandler.postDelayed(mSetProgressTip50Run, 20 * 1000);
            }
        }
    };

    private Runnable mSetProgressTip50Run = new Runnable() {
        @Override
        public void run() {
            if (mProgressTip != null) {
                mProgressTip.setText(getContext().getResources().getString(R.string.gjj_progress_tip_50));
            }
        }
    };

    /**
     * The stored listener is called from onFinishAnim, which then dismisses the dialog.
     */
    public void delayDismissDialog(OnDelayDismissCallbackListener listener) {
        mListener = listener;
        mLoadingDrawable.stop();
    }

    public void dismissDialogEx() {
        mListener = null;
        if (mLoadingDrawable.isRunning()) {
            mLoadingDrawable.interrupt();
        }
        if (isShowing()) {
            // Posting runs dismiss on the UI thread after the current callback returns, even when
            // called from another thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    public interface OnDelayDismissCallbackListener {
        void onDelayDismissCallback();
    }

    public interface OnBindingProgressDialogListener {
        void onHandleDismissCallback();
    }
}
