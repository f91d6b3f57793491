package com.lormevio.funds;

import android.content.Context;
import android.text.TextUtils;

import com.lormevio.utils.Utility;

/**
 * The default business type (0 housing fund, 1 social security) kept in preferences. Only these
 * statics are used; no account-list screen is started anywhere.
 */
public class AccountListActivity {

    private static final String DEFAULT_BUSINESS_TYPE = "DEFAULT_BUSINESS_TYPE";

    /** -1 when unset */
    public static int getDefaultBusinessType(Context context) {
        String type = Utility.getSpData(context, DEFAULT_BUSINESS_TYPE);
        // setDefaultBusinessType stores String.valueOf, so parseInt reads it back: "1" gives 1.
        return TextUtils.isEmpty(type) ? -1 : Integer.parseInt(type);
    }

    public static void setDefaultBusinessType(Context context, int businessType) {
        Utility.setSpData(context, DEFAULT_BUSINESS_TYPE, String.valueOf(businessType));
    }
}
