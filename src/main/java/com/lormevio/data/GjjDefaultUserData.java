/*
 * Bound from JSON through the @JsonObject annotation; holds one entry per business type with that
 * account's balance.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * The home data "results" object. JSON keys: accountList (array of {businessType, balance}).
 */
@JsonObject
public class GjjDefaultUserData {

    private List<AccountListEntity> accountList;

    public List<AccountListEntity> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<AccountListEntity> accountList) {
        this.accountList = accountList;
    }

    @JsonObject
    public static class AccountListEntity {

        private int businessType;

        /**
         * The balance stays the text the server sent, so no parsing or rounding happens here.
         */
        private String balance;

        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }
    }
}
