/*
 * Contract between the home and its child pages: children register listeners for city changes and
 * for successful home actions, and ask the home to run an action by its type.
 */
package com.lormevio.funds;

/**
 * 首页：子页面通过它监听城市切换与刷新结果，并触发刷新（actionType 见 FundMainFragment.doHomeAction）。
 */
public interface IFundMainFragment {

    interface OnHomeCityChangedListener {
        void onHomeCityChanged();
    }

    interface OnHomeActionCallBackListener {
        void onHomeActionSuccessCallBack(int curActionType, int actionType);
    }

    void addOnHomeCityChangedListener(OnHomeCityChangedListener callBackListener);

    void addOnHomeActionCallBackListener(OnHomeActionCallBackListener callBackListener);

    /**
     * isEnforce goes to the home's own implementation, which decides how it affects the action.
     */
    void doHomeAction(int actionType, boolean isEnforce);
}
