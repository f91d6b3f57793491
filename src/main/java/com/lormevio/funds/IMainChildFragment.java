/*
 * A child page of the home, which receives the home through setMainFragment.
 */
package com.lormevio.funds;

/**
 * 首页的子页面：首页把自己交给它。
 */
public interface IMainChildFragment {

    void setMainFragment(IFundMainFragment mainFragment);
}
