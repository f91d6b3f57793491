/*
 * The launcher screen. onCreate adds each page together with its tab and wires the pager to
 * mPages. It then marks the first tab and appends a user tab that has no page. Paging and tabs
 * stay in step: a tab tap sets the pager's item, and each page change marks the matching tab and
 * tells the page it was shown, if the page listens. The adapter writes restored fragments back
 * into mPages so those calls reach the live page.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: its pages in a pager with a tab bar below; the home page is the first. A page
 * that is a OnFragmentFocusChangedListener hears when it is shown.
 */
public class FundHomeActivity extends BaseActivity {

    /**
     * Page order equals tab order and pager position, as addPage appends to both; instantiateItem
     * may replace entries with restored fragments.
     */
    private final List<Fragment> mPages = new ArrayList<>();

    private ViewPager mPager;

    private LinearLayout mTabs;

    /** the height of the home's top part in px: half the screen's width */
    public static int getTopFragmentDefaultHeight(Activity activity) {
        // Example: a screen 1080 px wide gives 1080 / 2 = 540 px.
        return activity.getResources().getDisplayMetrics().widthPixels / 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_home);
        mPager = (ViewPager) findViewById(R.id.home_pager);
        mTabs = (LinearLayout) findViewById(R.id.home_tabs);
        addPage(R.string.gjj_home_tab_home, new FundMainFragment());
        addPage(R.string.gjj_home_tab_loan, new LoanFragment());
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // after a recreation the pager shows the restored page, not the one made above
                Fragment page = (Fragment) super.instantiateItem(container, position);
                // Without this, mPages would keep the fresh fragments the pager never shows, and
                // onFocusChanged would go to those instead of the visible page.
                mPages.set(position, page);
                return page;
            }
        });
        // The limit equals the page count, here 2, so every page stays alive and switching tabs
        // doesn't destroy and rebuild them.
        mPager.setOffscreenPageLimit(mPages.size());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mPages.get(position) instanceof OnFragmentFocusChangedListener) {
                    ((OnFragmentFocusChangedListener) mPages.get(position)).onFocusChanged(position);
                }
            }
        });
        // Marks the first tab at start, since selectTab otherwise runs only from page changes.
        selectTab(0);
        // Added after the pages so it is the last tab; its index is past every page position, so
        // selectTab never marks it as selected.
        addUserTab();
    }

    /** the last tab: the user-info screen for a logged-in user, else the login box */
    private void addUserTab() {
        TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.item_home_tab, mTabs, false);
        tab.setText(R.string.gjj_home_tab_user);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isLogined(FundHomeActivity.this)) {
                    startActivity(new Intent(FundHomeActivity.this, UserInfoActivity.class));
                } else {
                    showToast(R.string.gjj_oprate_afterlogin);
                    // Logged-out users get a toast and then the normal login box, shown through
                    // the fragment manager instead of a new screen.
                    LoginHelper.switchLoginPage(getSupportFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                }
            }
        });
        mTabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    /** a page and its tab, in order */
    private void addPage(int titleRes, Fragment page) {
        // The position is taken before the add, so it is the new page's index; the second addPage
        // call gets 1.
        final int position = mPages.size();
        mPages.add(page);
        TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.item_home_tab, mTabs, false);
        tab.setText(titleRes);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        mTabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            // Exactly the tab at position is selected and all the others are cleared, so a stale
            // selection never stays.
            mTabs.getChildAt(i).setSelected(i == position);
        }
    }
}
