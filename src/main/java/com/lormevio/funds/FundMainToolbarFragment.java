/*
 * Runs the home toolbar: the current city title, a city picker, an advertising dialog and a
 * message entry with an unread hint. onCreateView reads MainToolbarMode from the arguments, and
 * initView then swaps in the Gray icons. initView also builds the dialog from the cached ad list
 * and opens it once for each stored version and display pair. A picked city comes back through
 * onActivityResult and is posted as a CityChangeEvent on the event bus. The title text is
 * refreshed only by the home-city listener added in setMainFragment.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.MessageDeliver;
import com.lormevio.common.BusProvider;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.SupportCity;
import com.lormevio.ui.AdvertisingDialog;
import com.lormevio.ui.IAdvertisingDialog;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;

public class FundMainToolbarFragment extends BaseFragment implements IAdvertisingDialog, IMainChildFragment {

    public static final String PARAM_MAIN_TOOLBAR_MODE = "PARAM_MAIN_TOOLBAR_MODE";

    public enum MainToolbarMode implements Serializable {
        Default, Gray
    }

    private IFundMainFragment mMainFragment;

    private TextView mLocationTxt;
    private AdvertisingDialog mAdvertisingDialog;
    private View mMessageHintView;

    /**
     * Stays Default when the fragment has no arguments or no stored mode.
     */
    private MainToolbarMode mMainToolbarMode = MainToolbarMode.Default;

    @Override
    public void setMainFragment(IFundMainFragment mainFragment) {
        mMainFragment = mainFragment;
        if (mMainFragment != null) {
            mMainFragment.addOnHomeCityChangedListener(new IFundMainFragment.OnHomeCityChangedListener() {

                @Override
                public void onHomeCityChanged() {
                    // Shows the city that Utility.getCity returns, not the picker's result, so the
                    // title follows the saved city.
                    mLocationTxt.setText(Utility.getCity(getContext()));
                }
            });
        }
    }

    /**
     * For example, getStartArgs(MainToolbarMode.Gray) gives primary-colored title text and the _2
     * icon set.
     */
    public static Bundle getStartArgs(MainToolbarMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_MAIN_TOOLBAR_MODE, mode);
        return bundle;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            Serializable smode = getArguments().getSerializable(PARAM_MAIN_TOOLBAR_MODE);
            if (smode != null) {
                mMainToolbarMode = (MainToolbarMode) smode;
            }
        }
        View view = inflater.inflate(R.layout.fragment_fund_main_toolbar, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mLocationTxt = (TextView) view.findViewById(R.id.home_title);
        mLocationTxt.setText(Utility.getCity(getContext()));
        mMessageHintView = view.findViewById(R.id.message_hint_view);

        if (mMainToolbarMode == MainToolbarMode.Gray) {
            mLocationTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_primary));

            ImageView mapIconView = (ImageView) view.findViewById(R.id.home_map_img);
            mapIconView.setImageResource(R.drawable.gjj_map_logo_2);

            ImageView messageIconView = (ImageView) view.findViewById(R.id.home_message_img);
            messageIconView.setImageResource(R.drawable.gjj_message_2);

            ImageView advertisingIconView = (ImageView) view.findViewById(R.id.home_advertising_img);
            advertisingIconView.setImageResource(R.drawable.gjj_advertising_2);
        }

        // The dialog is created only here, so showDialog and updateData do nothing before the view
        // exists.
        mAdvertisingDialog = new AdvertisingDialog(getContext(), R.style.gjjProgressDialog, getActivity().getSupportFragmentManager());

        String advertisingVersion = Utility.getSpData(getContext(), "ADVERTISING_VERSION");
        String advertisingDisplay = Utility.getSpData(getContext(), "ADVERTISING_DISPLAY");
        String advertisingListStr = Utility.getSpData(getContext(), "ADVERTISING_LIST");
        // A null decode result leaves the dialog's data as it was.
        List<GjjHomeEntryItemData> advertisingList = JsonUtil.decodeToList(advertisingListStr, GjjHomeEntryItemData.class);
        if (advertisingList != null) {
            mAdvertisingDialog.updateData(advertisingList);
        }
        // The once-only key joins version and display, so version 3 with display 1 gives
        // IS_FIRST_ADVERTISING_DISPLAY_CACHED_3_1. The dialog opens on its own only when display
        // is "1" and that key isn't "true". The flag is written only in that case, so a new
        // version or display value shows the dialog again.
        if (!"true".equals(
                Utility.getSpData(getContext(), "IS_FIRST_ADVERTISING_DISPLAY_CACHED_" + advertisingVersion + "_" + advertisingDisplay))) {
            if ("1".equals(advertisingDisplay)) {
                mAdvertisingDialog.showDialog();
                Utility.setSpData(getContext(), "IS_FIRST_ADVERTISING_DISPLAY_CACHED_" + advertisingVersion + "_" + advertisingDisplay,
                        "true");
            }
        }

        setViewClickListeners(view, new
                int[]{R.id.home_title_btn, R.id.home_advertising_btn, R.id.home_message_btn
        });

        setViewClickListeners(new View[]{mLocationTxt, mLocationTxt});
    }

    @Subscribe
    public void onMessageDeliver(MessageDeliver event) {
        // An event may arrive before the view exists. State 1 shows the hint and any other state
        // hides it.
        if (mMessageHintView != null) {
            if (event.getMsgState() == 1) {
                mMessageHintView.setVisibility(View.VISIBLE);
            } else {
                mMessageHintView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_CODE is the city picker started from onClick.
        if (requestCode == FundMainFragment.REQ_CODE) {
            // When the picker returns no data or no entity, no event is posted.
            if (data != null) {
                SupportCity.ListEntity entity = (SupportCity.ListEntity) data.getSerializableExtra("entity");
                if (entity != null) {
                    CityChangeEvent cityChangeEvent = new CityChangeEvent(entity);
                    BusProvider.getEventBus().post(cityChangeEvent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title button and the title text both open the city picker with the same request code
        // that onActivityResult checks.
        switch (v.getId()) {
            case R.id.home_title_btn:
            case R.id.home_title:
                Intent intent = new Intent(getContext(), CityChooseActivity.class);
                startActivityForResult(intent, FundMainFragment.REQ_CODE);
                break;
            case R.id.home_advertising_btn:
                mAdvertisingDialog.showDialog();
                break;
            case R.id.home_message_btn:
                // An empty stored appId counts as logged out. It shows a toast and opens the
                // normal login box instead of the message page.
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "",
                            null, false);
                } else {
                    MyMessageActivity.startMessagePage(getContext());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showDialog() {
        // Forwards to the dialog; calls made before initView are ignored.
        if (mAdvertisingDialog != null) {
            mAdvertisingDialog.showDialog();
        }
    }

    @Override
    public void updateData(List<GjjHomeEntryItemData> datas) {
        if (mAdvertisingDialog != null) {
            mAdvertisingDialog.updateData(datas);
        }
    }
}
