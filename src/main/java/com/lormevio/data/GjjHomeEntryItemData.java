package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

/**
 * One home entry, banner, advertising or help item. JSON keys: type, logincheck, title, img,
 * target, android_param, iosTarget. type and logincheck may arrive as numbers or as strings
 * ("1"); both bind to int.
 */
@JsonObject
public class GjjHomeEntryItemData implements Serializable {

    private int type;
    private int logincheck;
    /**
     * title also serves as the banner image's content description.
     */
    private String title;
    /**
     * img may need completing: the banner passes it through Utility.fillUrlEx before loading.
     */
    private String img;
    private String target;
    /**
     * The snake_case name stays because the field name is the JSON key android_param.
     */
    private String android_param;
    private String iosTarget;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLogincheck() {
        return logincheck;
    }

    public void setLogincheck(int logincheck) {
        this.logincheck = logincheck;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAndroid_param() {
        return android_param;
    }

    public void setAndroid_param(String android_param) {
        this.android_param = android_param;
    }

    public String getIosTarget() {
        return iosTarget;
    }

    public void setIosTarget(String iosTarget) {
        this.iosTarget = iosTarget;
    }
}
