/*
 * Carries one loan product's fields as bound from JSON, and is Serializable so it can travel as an
 * Intent extra. Most fields have a getter and setter pair. itargetType is public with only a
 * setter, so readers access the field directly.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

/**
 * One loan product, passed on in an Intent. JSON keys: cloanProId, cloanProName, clogo,
 * iapplyNum, cmoneyRange ("value;unit"), crate, imonthMoney, ctag (";"-separated), isLogin,
 * iservice, itargetType, chref.
 */
@JsonObject
public class LoanOrgsData implements Serializable {

    private String cloanProId;
    private String cloanProName;
    private String clogo;
    private int iapplyNum;
    /**
     * Holds the amount and its unit in one string; splitting on ';' gives the value first and the
     * unit second. The string is stored unsplit here.
     */
    private String cmoneyRange;
    private String crate;
    private String imonthMoney;
    /**
     * The tags stay one string: for example "a;b" splits on ';' into two tags.
     */
    private String ctag;
    /**
     * Unlike iservice and itargetType this flag is a String, so callers compare it as text.
     */
    private String isLogin;
    private int iservice;
    private String chref;
    public int itargetType;

    public String getCloanProId() {
        return cloanProId;
    }

    public void setCloanProId(String cloanProId) {
        this.cloanProId = cloanProId;
    }

    public String getCloanProName() {
        return cloanProName;
    }

    public void setCloanProName(String cloanProName) {
        this.cloanProName = cloanProName;
    }

    public String getClogo() {
        return clogo;
    }

    public void setClogo(String clogo) {
        this.clogo = clogo;
    }

    public int getIapplyNum() {
        return iapplyNum;
    }

    public void setIapplyNum(int iapplyNum) {
        this.iapplyNum = iapplyNum;
    }

    public String getCmoneyRange() {
        return cmoneyRange;
    }

    public void setCmoneyRange(String cmoneyRange) {
        this.cmoneyRange = cmoneyRange;
    }

    public String getCrate() {
        return crate;
    }

    public void setCrate(String crate) {
        this.crate = crate;
    }

    public String getImonthMoney() {
        return imonthMoney;
    }

    public void setImonthMoney(String imonthMoney) {
        this.imonthMoney = imonthMoney;
    }

    public String getCtag() {
        return ctag;
    }

    public void setCtag(String ctag) {
        this.ctag = ctag;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public int getIservice() {
        return iservice;
    }

    public void setIservice(int iservice) {
        this.iservice = iservice;
    }

    public String getChref() {
        return chref;
    }

    public void setChref(String chref) {
        this.chref = chref;
    }

    public void setItargetType(int itargetType) {
        this.itargetType = itargetType;
    }
}
