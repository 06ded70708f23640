/*
 * Holds the logged-in user as one replaceable process-wide instance whose public fields are read
 * from and saved as JSON.
 */
package com.drarovia.phone.tuicore;

/**
 * 当前登录的老师，保存为 JSON（"userBean"）
 */
public class UserBean {
    private static UserBean sInstance = new UserBean();

    public String token = "";
    public String user_id;
    public String fans_id;
    public String nick_name;
    public String icon = "";
    public String org_id = "";
    public String wxUrl;
    public String is_bind;

    public static UserBean getInstance() {
        return sInstance;
    }

    public static void setInstance(UserBean userBean) {
        // Null becomes a fresh bean, so getInstance never returns null; references fetched before
        // a swap still point at the old bean.
        sInstance = userBean == null ? new UserBean() : userBean;
    }

    public void setOrgId(String orgId) {
        org_id = orgId;
    }

    public void setIsBind(String isBind) {
        is_bind = isBind;
    }
}
