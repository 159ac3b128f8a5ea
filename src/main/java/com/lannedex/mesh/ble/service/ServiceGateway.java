/*
 * Android bound service that creates an AppXLink and initialises it with the application context
 * when created. It calls the static AppXLink.start when bound and AppXLink.stop when unbound. The
 * binder hands clients in the same process this service instance.
 */
package com.lannedex.mesh.ble.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lannedex.mesh.ble.AppXLink;

/**
 * Gateway Service，绑定时启动AppXLink，解绑时停止。
 */
public class ServiceGateway extends Service {

    private AppXLink appXLink;

    private BinderGateway binder = new BinderGateway();

    @Override
    public void onCreate() {
        super.onCreate();
        appXLink = new AppXLink();
        appXLink.init(getApplicationContext());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        AppXLink.start();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls onUnbind once all clients have disconnected, so stop runs then and not per
        // client.
        AppXLink.stop();
        return super.onUnbind(intent);
    }

    /**
     * 继承Binder，将Gateway Service提供给Client端
     */
    class BinderGateway extends Binder {
        public ServiceGateway getService() {
            return ServiceGateway.this;
        }
    }
}
