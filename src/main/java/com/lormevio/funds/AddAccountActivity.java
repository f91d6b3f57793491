package com.lormevio.funds;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.lormevio.busevents.OrgsChangeEvent;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

/**
 * 添加账户：公积金（0）和社保（1）各一页登录表单，先显示 PARAM_DEFAULT_BUSINESS_TYPE 那一页。
 * Each page gets the stored city code before its views are made, so the shown page's own first
 * refresh (posted from its view) loads that city; another page loads when it is shown. The
 * organisation name of the loaded form titles the screen.
 */
public class AddAccountActivity extends BaseActivity {

    public static final String PARAM_DEFAULT_BUSINESS_TYPE = "PARAM_DEFAULT_BUSINESS_TYPE";

    /**
     * Index is the page position and the business type: 0 housing fund, 1 social security.
     */
    private final GjjAddAccountFragment[] mPages = new GjjAddAccountFragment[2];

    /** A login form page. */
    public interface IAddAccountFragment {
        void updateCityCode(String cityCode, boolean isRefresh, int selectedIndex);

        void switchToRefreshAccount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // 0 when not given, so the housing fund page shows first.
        int shown = getIntent().getIntExtra(PARAM_DEFAULT_BUSINESS_TYPE, 0);
        String cityCode = Utility.getSpData(this, Utility.PARAMS_USER_CITYCODE);
        for (int i = 0; i < mPages.length; i++) {
            // after a recreation the pager shows its restored pages (under FragmentPagerAdapter's tags), not new ones
            mPages[i] = (GjjAddAccountFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.add_account_pager + ":" + i);
            // Only a new page gets arguments. A restored page keeps its own.
            if (mPages[i] == null) {
                mPages[i] = new GjjAddAccountFragment();
                mPages[i].setArguments(GjjAddAccountFragment.getStartArgs(i, i, false, -1));
            }
            // Called before the pager makes any views, so each page's first refresh uses this
            // city. shown tells each page which one is selected.
            mPages[i].updateCityCode(cityCode, false, shown);
        }

        final String[] titles = getResources().getStringArray(R.array.gjj_business_types);
        ViewPager pager = (ViewPager) findViewById(R.id.add_account_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the page prepared in onCreate, never a new one, so the city code set
                // there stays with it.
                return mPages[position];
            }

            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Set before the listener is added, so onPageSelected does not fire for the first page.
        // That page loads from its own first refresh.
        pager.setCurrentItem(shown);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Loads the form of a page only when the user moves to it.
                mPages[position].switchToRefreshAccount();
            }
        });
        ((TabLayout) findViewById(R.id.add_account_tabs)).setupWithViewPager(pager);
    }

    @Subscribe
    public void onOrgsChange(OrgsChangeEvent event) {
        // The title follows the organisation of the form loaded last.
        setTitle(event.getLocname());
    }
}
