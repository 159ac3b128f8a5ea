/*
 * Plain holder for one user's access token, refresh token, auth string and numeric uid, exposed to
 * the REST layer through XLinkAuthProvider.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkAuthProvider;

/**
 * SDK 用户对象。
 */
public class XLinkUser implements XLinkAuthProvider {

    private String mAccessToken;
    private String mRefreshToken;
    private String mAuthString;
    private int mUid;

    @Override
    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * Returns mUid, so app id and uid are always the same value.
     */
    public int getAppId() {
        return mUid;
    }

    @Override
    public void setAccessToken(String accessToken) {
        mAccessToken = wrapEmptyString(accessToken);
    }

    @Override
    public void setRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }

    public String getAuthString() {
        return mAuthString;
    }

    public void setAuthString(String authString) {
        mAuthString = wrapEmptyString(authString);
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int mUid) {
        this.mUid = mUid;
    }

    /**
     * Null becomes an empty string, with a warning on stderr; this is applied to the access token
     * and auth string but not to the refresh token, which may stay null.
     */
    private String wrapEmptyString(String str) {
        if (str == null) {
            str = "";
            System.err.println("xLinkUser set string value is null");
        }
        return str;
    }

    @Override
    public void onReauthorization() {
        // 上层应用登录鉴权过期时执行
    }


}
