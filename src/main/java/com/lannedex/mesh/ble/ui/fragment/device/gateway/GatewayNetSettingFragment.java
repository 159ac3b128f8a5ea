/*
 * Sends Wi-Fi credentials to a gateway whose MAC comes from the arguments. Tapping the read-only
 * network field starts a scan, and the broadcast receiver answers only the scan it asked for. It
 * keeps the strongest result for each SSID and shows them in a drop-down, and picking one fills
 * the field. Confirm starts the multicast smart linker under a loading dialog. A module reporting
 * the matching MAC stops the linker, onCompleted closes the screen with RESULT_OK, and onTimeOut
 * shows an error. The receiver lives from initView until onDestroyView.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.widgets.PopMenu;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.lidroid.xutils.util.LogUtils;
import com.syrerix.XAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 网关的网络设置
 */
public class GatewayNetSettingFragment extends BaseGatewayFragment {

    /**
     * Made read-only in initView, so its text comes only from the current connection, a scan pick,
     * or the Wi-Fi-off reset.
     */
    @Bind(R.id.fragment_gateway_net_setting_net) EditText ettNetwork;
    @Bind(R.id.fragment_gateway_net_setting_net_password) EditText ettNetworkPassword;

    /**
     * Argument key for the target gateway MAC, which onLinked compares against each reported
     * module.
     */
    public static final String BUNDLE_GATEWAY_MAC = "gateway_mac";

    /**
     * Drop-down width in pixels, set in initView as the screen width minus the page's left and
     * right padding.
     */
    private int width = 0;
    private String ssid = null;
    private String bssid = null;
    private String mac = null;
    private WifiManager wifiManager = null;
    private PopWifi popWifi;
    private WifiBroadcastReceiver wifiReceiver;
    private MulticastSmartLinker smartLinker;
    /**
     * Set just before startScan and cleared on the first result. Scan broadcasts this screen did
     * not ask for therefore never open the list, and one request opens it once.
     */
    private boolean scanRequested = false;

    public static final String WIFI_AUTH_OPEN = "";
    public static final String WIFI_AUTH_ROAM = "[ESS]";
    /**
     * Link timeout in milliseconds: 45000 means onTimeOut runs after 45 seconds without
     * completion.
     */
    private static final int TIMEOUT_SMART_LINKER = 45000;

    @OnClick({
                     R.id.fragment_gateway_net_setting_net,
                     R.id.fragment_gateway_net_setting_confirm
             })
    public void onClickFragmentGatewayNetworkSetting(View view) {
        switch (view.getId()) {
            case R.id.fragment_gateway_net_setting_confirm:
                String network = ettNetwork.getText().toString();
                // An empty network name ends here with a toast, so the linker never starts without
                // an SSID.
                if (TextUtils.isEmpty(network)) {
                    mBaseActivity.showShortToast(R.string.select_netword);
                    return;
                }
                try {
                    LogUtils.i(String.valueOf(System.currentTimeMillis()));
                    // The password is passed first and trimmed, and the SSID second, as shown. If
                    // start throws, the exception is only printed and the loading dialog never
                    // appears.
                    smartLinker.start(getContext(), ettNetworkPassword.getText().toString().trim(), network);
                    mLoadingDialog.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fragment_gateway_net_setting_net:
                // wifiManager is assigned in initView, and without it no scan can be requested.
                if (null == wifiManager) {
                    mBaseActivity.showShortToast(R.string.error_unknown);
                    return;
                }
                if (!wifiManager.isWifiEnabled()) {
                    mBaseActivity.showShortToast(R.string.error_wifi_close);
                    return;
                }
                // The dialog stays up until refreshLocalWifiListData stops it on the scan result,
                // or until Wi-Fi starts turning off.
                mLoadingDialog.start();
                scanRequested = true;
                wifiManager.startScan();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_net_setting;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != getArguments()) {
            // A later onLinked matches reported modules against this MAC.
            mac = getArguments().getString(BUNDLE_GATEWAY_MAC);
            // Finishing here does not stop the view from being built, so the receiver is still
            // registered.
            if (TextUtils.isEmpty(mac)) mBaseActivity.finish();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver together with the view, so the activity holds no receiver after the
        // view is gone.
        closeWifiBroadcast();
    }

    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a 1080-pixel screen with 48-pixel padding on each side gives 1080 - 48 - 48
        // = 984.
        width = (int) (displayMetrics.widthPixels - getResources().getDimension(R.dimen.page_padding_left) -
                       getResources().getDimension(R.dimen.page_padding_right));
        // With a null key listener the field cannot be typed into but still takes clicks, which
        // open the scan.
        ettNetwork.setKeyListener(null);

        popWifi = new PopWifi(getActivity());
        popWifi.setOnItemSelectedListener(new PopMenu.OnItemSelectedListener() {
            @Override public void onItemSelected(View view, Object item, int position) {
                // A pick that arrives while the activity is finishing is ignored.
                if (getActivity().isFinishing()) {
                    return;
                }

                ScanResult scanResult = (ScanResult) item;
                String authType = null;
                if (null != scanResult.capabilities) {
                    authType = scanResult.capabilities.trim();
                }
                if (authType != null) {
                    if (authType.equals(WIFI_AUTH_OPEN)) {
                    } else if (authType.equals(WIFI_AUTH_ROAM)) {

                    }
                }
                // Both the SSID and the BSSID of the picked network are kept, and refreshInfo then
                // shows the SSID.
                GatewayNetSettingFragment.this.ssid = scanResult.SSID;
                GatewayNetSettingFragment.this.bssid = scanResult.BSSID;
                refreshInfo();
            }

            @Override public void onDismiss() {
                // Emptying the adapter on dismiss means each opening shows only the newest scan.
                popWifi.mAdapter.clear();
            }
        });

        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Prefills the field with the network the phone is connected to, if any, before any scan.
        getSSID();
        refreshInfo();
        // Registered with each created view and unregistered in onDestroyView.
        openWifiBroadcast();

        // 初始化SmartLnker、设置模式、设置监听回调
        smartLinker = MulticastSmartLinker.getInstance();
        smartLinker.setMixType(2);
        smartLinker.setTimeoutPeriod(TIMEOUT_SMART_LINKER);
        smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {
            @Override
            public void onLinked(SmartLinkedModule module) {
                // Modules with another MAC are ignored, so the linker keeps running until the
                // target answers or the timeout hits.
                if (mac.equals(module.getMac())) {
                    LogUtils.i(module.getMac());
                    smartLinker.stop();
                }
            }

            @Override
            public void onCompleted() {
                // The listener is set before stop, so dismissing the dialog is what returns
                // RESULT_OK with an empty intent and finishes the activity.
                mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent();
                        mBaseActivity.setResult(Activity.RESULT_OK, intent);
                        mBaseActivity.finish();
                    }
                });
                mLoadingDialog.stop();
            }

            @Override
            public void onTimeOut() {
                // The loading dialog is stopped first, and the screen stays open so the user can
                // try again.
                mLoadingDialog.stop();
                showConfirmDialog(R.string.title_gateway_setting_network, R.string.error_timeout, null);
            }
        });
    }

    private void refreshInfo() {
        String psd = ettNetworkPassword.getText().toString().trim();
        // Only the network field is updated. A null ssid shows as an empty field, because TextView
        // treats null text as empty.
        ettNetwork.setText(ssid);
    }

    /**
     * 获取WiFi的SSID
     */
    public void getSSID() {
        if (wifiManager == null) {
            return;
        }

        // Returns early without a connection info object, leaving ssid and bssid unchanged.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null == wifiInfo) {
            return;
        }

        String ssid = wifiInfo.getSSID();
        this.bssid = wifiInfo.getBSSID();
        // The SSID is stripped only when it is wrapped in quotes with at least one character
        // inside, so "Home" becomes Home. Any other form leaves this.ssid unchanged, while bssid
        // is still updated above.
        if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
            this.ssid = ssid.substring(1, ssid.length() - 1);
        }
    }

    /**
     * 开启Wifi的广播监听
     */
    private void openWifiBroadcast() {
        // One receiver handles Wi-Fi on/off, connection changes and scan results. It is registered
        // on the activity, so closeWifiBroadcast must remove it.
        wifiReceiver = new GatewayNetSettingFragment.WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        getActivity().registerReceiver(wifiReceiver, intentFilter);
    }

    private void closeWifiBroadcast() {
        // The null check keeps a second call from unregistering twice.
        if (null != wifiReceiver) {
            getActivity().unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = null;
    }

    /**
     * 收集刷新所有可用的WIFI热点列表数据
     */
    private void refreshLocalWifiListData() {
        // Clears the previous entries before filling the list with the new scan.
        popWifi.getmAdapter().clear();

        // Stops the dialog started by the network-field click now that results have arrived.
        mLoadingDialog.stop();
        List<ScanResult> wifiList = wifiManager.getScanResults();

        // keep only the strongest result per SSID
        LinkedHashMap<String, ScanResult> mScanResults = new LinkedHashMap<>(wifiList.size());
        for (ScanResult scanResult : wifiList) {
            if (mScanResults.containsKey(scanResult.SSID)) {
                if (scanResult.level > mScanResults.get(scanResult.SSID).level) {
                    mScanResults.put(scanResult.SSID, scanResult);
                }
            } else {
                mScanResults.put(scanResult.SSID, scanResult);
            }
        }

        popWifi.getmAdapter().append2Bottom(new ArrayList<>(mScanResults.values()));
        // Anchored below the network field, at the width computed in initView.
        popWifi.showAsDropDown(ettNetwork);
    }

    final class PopWifi extends PopMenu {
        /**
         * Assigned only in onCreateAdapter, so getmAdapter returns null before that runs.
         */
        private AdapterWifi mAdapter;

        PopWifi(Activity activity) {
            super(activity);
        }

        public AdapterWifi getmAdapter() {
            return mAdapter;
        }

        @Override
        protected View onCreateView() {
            return LayoutInflater.from(mContext).inflate(R.layout.layout_sort_pop, null);
        }

        @Override
        protected ListView findListView(View popupView) {
            return (ListView) popupView.findViewById(R.id.sort_menu_list);
        }

        @Override
        protected BaseAdapter onCreateAdapter() {
            mAdapter = new AdapterWifi();
            return mAdapter;
        }

        @Override
        public int popWidth() {
            return width;
        }

        @Override
        public int popHeight() {
            // Height follows the number of rows, while the width is the fixed padded screen width.
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    final class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action = intent.getAction())) {// wifi已成功扫描到可用wifi。
                //... 得到扫描结果
                if (scanRequested) {
                    scanRequested = false;
                    refreshLocalWifiListData();
                }

            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {// wifi打开与否

                // A missing extra reads as 0, which is WIFI_STATE_DISABLING, so it triggers the
                // reset below.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        LogUtils.d("已经关闭");
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        //正在关闭
                        LogUtils.d("正在关闭");
                        // Turning Wi-Fi off clears the chosen network and the password, stops the
                        // loading dialog and hides the list, so confirm cannot reuse stale values.
                        ssid = "";
                        bssid = "";
                        ettNetworkPassword.setText("");
                        refreshInfo();
                        mLoadingDialog.stop();
                        popWifi.dismiss();
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        LogUtils.d("正在打开");
                        //正在打开
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        LogUtils.d("已经打开");
                        //已经打开
                        break;

                    case WifiManager.WIFI_STATE_UNKNOWN:
                        LogUtils.d("未知状态");
                        //未知状态
                        break;
                }

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {// 网络状态改变。
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                    // wifi网络连接断开

                } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                    // wifi网络连接成功

                } else if (NetworkInfo.State.CONNECTING == info.getState()) {
                    // wifi网络正在连接
                }

            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {// wifi已成功扫描到可用wifi。

            }
        }
    }

    final class AdapterWifi extends XAdapter<ScanResult> {

        @Override
        protected View getRealView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when there is no view to reuse, and the holder kept in the
            // tag spares repeated lookups.
            if (convertView == null) {
                convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.adapter_wifi, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ScanResult scanResult = (ScanResult) getItem(position);
            // Each row shows only the SSID, and the whole ScanResult is what the selection
            // listener receives.
            holder.wifiName.setText(scanResult.SSID);

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.adapter_wifi_name) TextView wifiName;

            ViewHolder(View view) {
                // Fills wifiName through the matching row binder as the holder is built.
                ButterKnife.bind(this, view);
            }
        }
    }

}
