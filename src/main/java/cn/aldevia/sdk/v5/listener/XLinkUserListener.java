/*
 * One callback, whose reason separates a user logout from a kick-off or an expired token.
 */
package cn.aldevia.sdk.v5.listener;

/**
 * user state listener
 */
public interface XLinkUserListener {

    enum LogoutReason {
        USER_LOGOUT,
        SINGLE_SIGN_KICK_OFF,
        TOKEN_EXPIRED
    }

    void onUserLogout(LogoutReason reason);
}
