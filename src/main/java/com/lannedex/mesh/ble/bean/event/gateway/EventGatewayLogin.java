/*
 * Gateway login event whose flag defaults to FLAG_LOGIN_START; the three-argument constructor also
 * stores a Throwable in tag.
 */
package com.lannedex.mesh.ble.bean.event.gateway;

import cn.aldevia.restful.api.app.UserAuthApi;

import com.lannedex.mesh.ble.bean.event.EventAbs;

/**
 * @description 网关登陆
 */
public class EventGatewayLogin extends EventAbs<Throwable> {
    public static final int FLAG_LOGIN_START = 0;
    public static final int FLAG_LOGIN_SUCCESS = 1;
    public static final int FLAG_LOGIN_FAIL = 2;

    /**
     * Not range-checked: any int passed to a constructor is kept as is.
     */
    public int flag = FLAG_LOGIN_START;
    /**
     * No constructor sets this, so it is null until assigned directly.
     */
    public UserAuthApi.UserAuthResponse userAuthResponse = null;

    public EventGatewayLogin(EVENT event) {
        this.event = event;
    }

    public EventGatewayLogin(EVENT event, int flag) {
        this.event = event;
        this.flag = flag;
    }

    public EventGatewayLogin(EVENT event, Throwable tag, int flag) {
        this.event = event;
        this.tag = tag;
        this.flag = flag;
    }
}
