/*
 * Shows the default account's balance at the top of the home and refreshes it as an async action.
 * onCreateView draws the data cached in NetEntryHelper.homeGjjUserData. doAction fetches the home
 * data, stores it back into that cache and redraws if the view exists. It then blocks the calling
 * thread on the token until the end of the reply posts a result on the main thread. The token
 * methods let a caller build, cancel and query the one token kept in mAsyncToken.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.AsyncTokenActionCancelException;
import com.lormevio.nets.IAsyncTokenAction;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;

import java.io.Serializable;
import java.util.List;

/**
 * The home's top part with the default account's balance. Its load is FundMainFragment's home data;
 * with no account it asks to log in or to add one, and a tap does that.
 */
public class FundMainBalanceFragment extends BaseFragment implements IMainChildFragment, IAsyncTokenAction<Integer> {

    private static final String PARAM_MAIN_BALANCE_MODE = "PARAM_MAIN_BALANCE_MODE";

    /** opens the add-account page, or the login box while logged out */
    private static final String ADD_ACCOUNT_TARGET = "intent:#Intent;component=pkg/com.lormevio.funds.AddAccountActivity;end";

    public enum MainBalanceMode implements Serializable {
        Default, Wave
    }

    /**
     * Main-thread handler; the token's result is set from a posted Runnable so it lands after
     * homeDataCallBack has run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private IFundMainFragment mMainFragment;

    private AsyncToken<Integer> mAsyncToken;

    private TextView mTitle;

    private TextView mAmount;

    public static Bundle getStartArgs(MainBalanceMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_MAIN_BALANCE_MODE, mode);
        return bundle;
    }

    @Override
    public void setMainFragment(IFundMainFragment mainFragment) {
        mMainFragment = mainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fund_main_balance, container, false);
        // Only Wave mode changes the background; missing arguments or Default mode keep the
        // layout's own background.
        if (getArguments() != null && getArguments().getSerializable(PARAM_MAIN_BALANCE_MODE) == MainBalanceMode.Wave) {
            view.setBackgroundResource(R.drawable.gjj_home_balance_wave);
        }
        mTitle = (TextView) view.findViewById(R.id.home_balance_title);
        mAmount = (TextView) view.findViewById(R.id.home_balance_amount);
        view.setOnClickListener(this);
        // Uses whatever home data is cached right now; null data shows the login or add-account
        // prompt.
        showUserData(NetEntryHelper.homeGjjUserData);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A tap acts only while no account is found; while a balance is shown, the tap does
        // nothing.
        if (findDefaultAccount(NetEntryHelper.homeGjjUserData) == null) {
            GjjHomeEntryItemData addAccount = new GjjHomeEntryItemData();
            // The type, logincheck and target are set so the shared entry runner treats this like
            // a grid entry, including its login check.
            addAccount.setType(1);
            addAccount.setLogincheck(1);
            addAccount.setTarget(ADD_ACCOUNT_TARGET);
            NetEntryHelper.executeEntryAction(getContext(), getFragmentManager(), addAccount);
        }
    }

    /** the account of the default business type, else the first; null when there is none */
    private GjjDefaultUserData.AccountListEntity findDefaultAccount(GjjDefaultUserData data) {
        List<GjjDefaultUserData.AccountListEntity> accounts = data == null ? null : data.getAccountList();
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        // Example: with accounts of types 0 and 1 and a default type of 1, the type-1 account is
        // returned; if none matches, the first account is used.
        int type = AccountListActivity.getDefaultBusinessType(getContext());
        for (GjjDefaultUserData.AccountListEntity account : accounts) {
            if (account.getBusinessType() == type) {
                return account;
            }
        }
        return accounts.get(0);
    }

    private void showUserData(GjjDefaultUserData data) {
        GjjDefaultUserData.AccountListEntity account = findDefaultAccount(data);
        if (account != null) {
            // Business type 1 takes the gjj_home_balance_ss title and any other type takes
            // gjj_home_balance_gjj.
            mTitle.setText(account.getBusinessType() == 1 ? R.string.gjj_home_balance_ss : R.string.gjj_home_balance_gjj);
            mAmount.setText(account.getBalance());
        } else {
            // With no account, logged-in users are asked to add one and others to log in, and the
            // amount shows "--".
            mTitle.setText(Utility.isLogined(getContext()) ? R.string.gjj_home_balance_add : R.string.gjj_home_balance_login);
            mAmount.setText("--");
        }
    }

    @Override
    public void clearAsyncToken() {
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
    }

    @Override
    public AsyncToken<Integer> contructAsyncToken() {
        mAsyncToken = new AsyncToken<>();
        return mAsyncToken;
    }

    @Override
    public boolean getTokenIsCanceled() {
        // A missing token counts as canceled, so a caller asking before contructAsyncToken sees
        // true.
        return mAsyncToken == null || mAsyncToken.isCanceled();
    }

    @Override
    public AsyncToken<Integer> getCurrentAsyncToken() {
        return mAsyncToken;
    }

    @Override
    public void cancel(boolean isNotify) {
        if (mAsyncToken != null) {
            if (isNotify) {
                mAsyncToken.cancel();
            } else {
                mAsyncToken.cancelNoException();
            }
        }
    }

    /**
     * Wakes with 1 when the home data came back and was shown, 0 for any other reply (the home
     * data call hands on no other code). A cancel wakes it too and throws.
     */
    @Override
    public Integer doAction(final AsyncToken<Integer> token, boolean isAsync) throws AsyncTokenActionCancelException {
        // An array so the anonymous callbacks can set the flag; the posted Runnable reads it later
        // on the main thread.
        final boolean[] loaded = new boolean[1];
        synchronized (token) {
            FundMainFragment.doGetHomeData(getContext(), new FundMainFragment.onHomeDataCallBack() {
                @Override
                public void homeDataCallBack(GjjDefaultUserData gjjUserData) {
                    loaded[0] = true;
                    NetEntryHelper.homeGjjUserData = gjjUserData;
                    // mTitle is null before onCreateView, so in that case the cache is still
                    // updated but nothing is drawn.
                    if (mTitle != null) {
                        showUserData(gjjUserData);
                    }
                }

                @Override
                public void requestCallBack() {
                    // homeDataCallBack, if any, runs right after this in the same reply
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            token.setResult(loaded[0] ? 1 : 0);
                        }
                    });
                }
            });
            try {
                token.waitForResult();
            } catch (InterruptedException e) {
                // An interrupt during the wait is reported as a cancel, the same as a canceled
                // token.
                throw new AsyncTokenActionCancelException();
            }
        }
        if (token.isCanceled()) {
            throw new AsyncTokenActionCancelException();
        }
        return token.getResult();
    }
}
