/*
 * Runs the screen that finds new mesh devices and adds the chosen ones to a share. Turning on the
 * search toggle goes through the permission dispatcher to needsPermission. That method checks the
 * location app-op, registers for EventBus events, starts the scan and schedules stopScan after
 * scanTimes; onEventScan then adds, renames or removes rows in the adapter. The complete menu item
 * hands the selected devices to AddTask, which writes them in the background and then leaves the
 * scan and restarts the search. onBackPressed asks for confirmation unless canBack is set or the
 * search has ended with an empty list.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterScan;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.CenterAlignImageSpan;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.bean.event.EventScan;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.widgets.LoadingDialog;
import com.lannedex.mesh.ble.utils.DialogHelp;
import com.circleindicator.CircleIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ScanFragment extends SingleBackFragmentEx implements CompoundButton.OnCheckedChangeListener {
    /**
     * Default scan length in milliseconds, used when the SCAN_TIME argument is absent or not
     * positive.
     */
    @SuppressWarnings("all")
    public static final int SEARCH_TIMES = 40000;
    /**
     * Argument key for the scan length in milliseconds, read in initView.
     */
    public static final String SCAN_TIME = "scan_time";
    public static final int SEARCH_TIMES_QUICK = 15000;
    /**
     * Argument key for the MeshShare that found devices are added to.
     */
    public static final String KEY_SCAN_MESH = "key_scan_mesh";
    @SuppressWarnings("all")
    @Bind(R.id.fragment_search_recyclerView)
    RecyclerView xRecyclerView;
    @Bind(R.id.fragment_search_tbtn_search)
    ToggleButton btnSearch;
    @Bind(R.id.fragment_search_ivw_rotate)
    ImageView ivwRotate;
    @Bind(R.id.fragment_search_tv_search_hint)
    TextView tvHint;


    private Handler mHandler;
    private AdapterScan mAdapter;
    /**
     * When true, onBackPressed leaves without asking; exit() sets it after confirmation, as do
     * both permission-failure handlers.
     */
    private boolean canBack = false;
    public static final String KEY_NEW_SCAN = "key_new_scan";
    private LoadingDialog mLoadingDialog;
    private RotateAnimation mRotateAnim;
    /**
     * Delay in milliseconds before needsPermission's timed stopScan.
     */
    private int scanTimes = 0;
    private static final int VIEWPAGER_INTERVAL = 3500;
    private MeshShare meshShare = null;
    /**
     * Assigned in initView; onPause and onResume call it, so they rely on initView having run
     * first.
     */
    private AutoScrollViewPager fragmentBannerVpagerContent = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built here with the row click handler so that initView can attach it to the list.
        mAdapter = new AdapterScan(getContext(), new ItemClick());
    }

    /**
     * Handles clicks inside list rows by the clicked view's id: a checkbox refreshes the menu, the
     * name opens a rename dialog, and any other view short-clicks the device.
     */
    private class ItemClick implements MeshBaseHolder.OnItemClick {
        @Override
        public void onItemClick(@NonNull View v, int position) {
            final MeshDevice tagDevice;
            final EditText editText;
            switch (v.getId()) {
                case R.id.adapter_scan_device_check: // CheckBox
                    // onCreateOptionsMenu shows the complete item only while a device is selected,
                    // so each checkbox change rebuilds the menu.
                    getActivity().invalidateOptionsMenu();
                    break;
                case R.id.adapter_scan_device_name: // 修改名称
                    tagDevice = mAdapter.getItem(position);
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    editText = (EditText) inflater.inflate(R.layout.input, null, false);
                    editText.setText(tagDevice.getName());
                    // Selecting the whole name lets the first keystroke replace it.
                    editText.setSelection(0, tagDevice.getName().length());
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String currentName = s.toString().trim();
                            try {
                                // Caps the trimmed name at 9 UTF-8 bytes: an edit that goes over
                                // is cut back to the text before its start. For example, three CJK
                                // characters take 3 bytes each, 9 in all; a fourth would make 12
                                // bytes, so it is removed.
                                if (currentName.getBytes("utf-8").length > 9) {
                                    editText.setText(s.toString().subSequence(0, start));
                                    editText.setSelection(start);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    AlertDialog dialog = DialogHelp.getInputDialog(getContext(), R.string.monify_name, editText,
                            false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // 关闭键盘
                                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                                        // A blank name is ignored; otherwise the name is sent to
                                        // the device's short address and then requested again with
                                        // pullDeviceName.
                                        String name = editText.getText().toString().trim();
                                        if (!TextUtils.isEmpty(name)) {
                                            meshBle.updateName(tagDevice.getShortAddr(), name);
                                            meshBle.pullDeviceName(tagDevice.getShortAddr());
                                        }
                                    }
                                }
                            }).create();

                    dialog.show();
                    // Runs after show() so that the window exists; a null window skips only the
                    // keyboard step.
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                        // 打开键盘
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
                default: // 点击Item
                    // Rows cannot be operated while a search runs; otherwise the tap goes to the
                    // device's short address.
                    if (!mAdapter.isSearch()) {
                        MeshDevice tag = mAdapter.getItem(position);
                        meshBle.shortClick(tag.getShortAddr());
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentBannerVpagerContent.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentBannerVpagerContent.startAutoScroll();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A missing or non-positive value falls back to SEARCH_TIMES, so the timed stop always
        // gets a positive delay.
        scanTimes = getArguments().getInt(SCAN_TIME);
        if (scanTimes <= 0) {
            scanTimes = SEARCH_TIMES;
        }
        // May be null; in that case startReSearch takes a new share from appDb.
        meshShare = (MeshShare) getArguments().getSerializable(KEY_SCAN_MESH);
        mLoadingDialog = new LoadingDialog(getContext());
        // Every dismissal of the loading dialog ends the screen with RESULT_OK.
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getActivity().setResult(Activity.RESULT_OK);
                mBaseActivity.finish();
            }
        });

        mHandler = new Handler(Looper.getMainLooper());

        // Turns once around the image centre each second, at a steady rate, and repeats until
        // stopScan or exitScan clears it.
        mRotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setDuration(1000);
        LinearInterpolator interpolator = new LinearInterpolator();
        mRotateAnim.setInterpolator(interpolator);
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setFillAfter(true);

        // The spinner and hint stay hidden until needsPermission starts a scan.
        ivwRotate.setVisibility(View.GONE);
        tvHint.setVisibility(View.GONE);

        LayoutInflater from = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View banner = from.inflate(R.layout.layout_banner, null, false);
        xRecyclerView.setAdapter(mAdapter);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (tagActivity != null) {
            tagActivity.toolbar.setNavigationIcon(R.drawable.selector_nav_clear);
        }

        btnSearch.setOnCheckedChangeListener(this);

        BannerAdapter adapter = new BannerAdapter(getContext());
        fragmentBannerVpagerContent = (AutoScrollViewPager) banner.findViewById(R.id.layout_banner_vpager_content);
        fragmentBannerVpagerContent.setAdapter(adapter);
        fragmentBannerVpagerContent.setInterval(VIEWPAGER_INTERVAL);
        CircleIndicator fragmentBannerVpagerIndicator = (CircleIndicator) banner.findViewById(R.id.layout_banner_vpager_indicator);
        // Keeps every page alive: the adapter holds two pages, so a limit of 2 means no page is
        // released while scrolling.
        fragmentBannerVpagerContent.setOffscreenPageLimit(adapter.getCount());
        fragmentBannerVpagerIndicator.setViewPager(fragmentBannerVpagerContent);

        // The banner is inflated without a parent and added as the list's header view, so it
        // scrolls with the results.
        mAdapter.addHeaderView(banner);
    }

    /**
     * Supplies a fixed list of banner views to the auto-scrolling pager; each page's view also
     * serves as its key.
     */
    private class BannerAdapter extends PagerAdapter {
        private List<View> bannerContainer = null;

        @SuppressWarnings("all")
        public BannerAdapter(Context context) {
            bannerContainer = new ArrayList<>();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View banner1 = layoutInflater.inflate(R.layout.layout_banner_pager1, null, false);
            View banner2 = layoutInflater.inflate(R.layout.layout_banner_pager2, null, false);
            View banner3 = layoutInflater.inflate(R.layout.layout_banner_pager3, null, false);
            bannerContainer.add(banner1);
            bannerContainer.add(banner3);
        }

        @Override
        public int getCount() {
            return bannerContainer.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View bannerContent = bannerContainer.get(position);
            try {
                // addView throws if the view already has a parent; the exception is only printed,
                // and the view is still returned as the page key.
                container.addView(bannerContent, 0);
            } catch (Exception e) {
                System.out.println(e.toString());
            }

            return bannerContent;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches instantiateItem, which returns the page view itself as the key.
            return view == object;
        }
    }

    private void startScan() {
        // Clears old results before the permission check, so even a refused request leaves an
        // empty list.
        mAdapter.clear();
        ScanFragmentPermissionsDispatcher.needsPermissionWithCheck(this);
    }

    /**
     * Marks the adapter as no longer searching, resets the toggle, icon and hint, and stops the
     * device scan. It is reached from the toggle, the timer posted in needsPermission, and
     * onBackPressed.
     */
    private void stopScan() {
        // 更新UI
        getActivity().invalidateOptionsMenu();
        mAdapter.setSearchEnd();
        // If the toggle was on, this fires onCheckedChanged(false), which calls stopScan again;
        // there setChecked changes nothing, so the nested call ends.
        btnSearch.setChecked(false);
        ivwRotate.clearAnimation();
        ivwRotate.setBackgroundResource(R.drawable.icon_search_end_press);
        tvHint.setText(R.string.search_end);
        // 暂停搜索app搜索
        meshBle.stopScan();
    }

    /**
     * Ends the scan session: stops event delivery, drops pending handler work such as the timed
     * stopScan, leaves scan mode in meshBle and stops the spinner.
     */
    private void exitScan() {
        // 关闭回调
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
            mHandler.removeCallbacksAndMessages(null);
        }
        meshBle.exitScan();
        ivwRotate.clearAnimation();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mAdapter.getSelectMeshDevices().size() > 0) {
            inflater.inflate(R.menu.complete, menu);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_add_new_device);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_complete) {
            if (mAdapter.getSelectMeshDevices() == null || mAdapter.getSelectMeshDevices().size() == 0) {
                return false;
            }
            // Each selected device gets the share's user name, and control devices are appended
            // last. For example, a selection of A, C, B with C as the control device is added in
            // the order A, B, C.
            List<MeshDevice> tags = new ArrayList<>();
            int controlIndex = 0;
            MeshDevice device;
            int len = mAdapter.getSelectMeshDevices().size();
            for (int i = 0; i < len; i++) {
                device = mAdapter.getSelectMeshDevices().valueAt(i);
                device.setFromUsername(meshShare.getUserName());
                if (meshBle.isControl(device.getAddr())) {
                    controlIndex = i;
                } else {
                    // 控制设备放最后添加
                    tags.add(device);
                }
            }
            tags.add(mAdapter.getSelectMeshDevices().valueAt(controlIndex));
            MeshDevice[] meshDevices = tags.toArray(new MeshDevice[len]);
            new AddTask().execute(meshDevices);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Writes the selected devices one at a time off the main thread while the loading dialog runs.
     * It then pauses, leaves the scan and restarts the search. The start field keeps the index of
     * the device being written.
     */
    private class AddTask extends AsyncTask<MeshDevice, Void, Boolean> {
        int start = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.start();
            // The share is stored only when no share with this user name is saved yet.
            if (appDb.getMeshShare(meshShare.getUserName()) == null) {
                appDb.saveMeshShare(meshShare);
            }
        }

        @Override
        protected Boolean doInBackground(MeshDevice... params) {
            // 被中断时重试当前设备
            while (start < params.length) {
                MeshDevice device = params[start];
                try {
                    // The share's user name and key are sent to the device's short address, and
                    // then the device is stored. start advances only after the 400 ms pause, so an
                    // interrupt repeats both steps for the same device. Three devices take at
                    // least 1.2 s.
                    meshBle.setPDK(device.getShortAddr(), meshShare.getUserName().getBytes(), meshShare.getUserKey().getBytes());
                    appDb.addMeshDevice(device);
                    Thread.sleep(400);
                    start++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // After 2 s this schedules the dialog's stop (a further 6 s later), ends the scan
            // session and starts the general search again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeAddLight();
                            exitScan();
                            ScanFragment.this.startReSearch();
                        }
                    });
                }
            }, 2000);
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Stops the loading dialog 6 s after the call, on the UI thread.
     */
    private void completeAddLight() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.stop();
                    }
                });
            }
        }, 6000);
    }

    /**
     * Asks the user to confirm leaving an unfinished search. The formatted message starts with a
     * space, and the warning icon span covers that first character. Confirming sets canBack and
     * calls onBackPressed again, which then takes the leaving branch.
     */
    private boolean exit() {
        String a = "  " + getString(R.string.message_exit_search);
        Resources resources = getResources();
        @SuppressWarnings("all")
        Drawable drawable = resources.getDrawable(R.drawable.icon_warning);
        String format = String.format(Locale.getDefault(), " %1s", getString(R.string.message_exit_search));
        // An ImageSpan draws only within the drawable's bounds, so they are set to the icon's own
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString spannable = new SpannableString(format);
        spannable.setSpan(new CenterAlignImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        DialogHelp.getMessageDialog(getContext(), spannable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    canBack = true;
                    onBackPressed();
                }
            }
        }).show();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (canBack || (!mAdapter.isSearch() && mAdapter.getItemCount() <= 0)) {         // 允许返回，或者搜索结束且列表里没有数据
            // Leaves in this order: stop the scan and update the UI, end the scan session, then
            // restart the general search before going back.
            stopScan();
            exitScan();
            startReSearch();
            super.onBackPressed();
        } else {
            this.exit();
        }
    }

    /**
     * Starts the general search with this screen's share, or with a new share from appDb when none
     * was passed.
     */
    private void startReSearch() {
        if (meshShare == null) {
            meshShare = appDb.getNewMeshShare();
        }
        meshBle.startSearch(meshShare);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon eventCommon) {
        switch (eventCommon.event) {
            case DISCONNECT: // 断开蓝牙连接
                mAdapter.clear();
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventScan(EventScan eventScan) {
        MeshDevice tag = eventScan.tag;
        switch (eventScan.event) {
            case ADD:
                // Additions that arrive once the scan has stopped are dropped.
                if (!meshBle.isScaning()) {
                    return;
                }
                // Lights go to the top of the list, other devices to the bottom.
                if (tag.isLight()) {
                    mAdapter.append2Top(tag);
                } else {
                    mAdapter.append2Bottom(tag);
                }
                break;
            case REFRESH:
                // Renames the first row with a matching short address and refreshes only that row;
                // null rows are skipped.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    MeshDevice item = mAdapter.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.getShortAddr() == tag.getShortAddr()) {
                        item.setName(tag.getName());
                        // 刷新该item
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
            case DELETE:
                // Walks from the end so that a removal does not shift rows still to be checked.
                // The device is also dropped from the selection, keyed by its short address, so
                // the complete item cannot add it.
                for (int i = mAdapter.getItemCount() - 1; i >= 0; i--) {
                    MeshDevice item = mAdapter.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.getShortAddr() == tag.getShortAddr()) {
                        // 删除该Item, 并刷新该item
                        mAdapter.removeItem(i);
                        mAdapter.notifyItemChanged(i);
                        mAdapter.getSelectMeshDevices().remove(item.getShortAddr());
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The toggle stays disabled until needsPermission re-enables it 2.5 s after the checks
            // pass.
            btnSearch.setEnabled(false);
            startScan();
        } else {
            stopScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which calls needsPermission, onNeverAskAgain or
        // onPermissionDenied.
        ScanFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    void onShowRationale(final PermissionRequest request) {
        // No rationale is shown; the permission is requested again at once.
        request.proceed();
    }

    @OnPermissionDenied(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    void onPermissionDenied() {
        tagActivity.showShortToast(R.string.no_permission);
        // canBack makes onBackPressed leave without the confirm dialog before the process is
        // ended.
        canBack = true;
        onBackPressed();
        // 退出应用
        System.exit(0);
        System.gc();
    }

    @Override
    public void onDestroy() {
        // exitScan may already have unregistered, so registration is checked first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @OnNeverAskAgain(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    void onNeverAskAgain() {
        tagActivity.showShortToast(R.string.no_permission_always);
        canBack = true;
        onBackPressed();
        // 退出应用
        System.exit(0);
        System.gc();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("all")
    @NeedsPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    void needsPermission() {
        boolean isOpenGPS = false;
        // Reads the coarse location app-op for this package; below KITKAT the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_COARSE_LOCATION, Binder.getCallingUid(), getContext().getPackageName());
            isOpenGPS = mode == AppOpsManager.MODE_ALLOWED;
        }

        // Granted permission is not enough; the coarse location app-op must also be allowed, or the
        // screen closes.
        if (!isOpenGPS) {
            // 定位权限未允许, 退出搜索
            mBaseActivity.showShortToast(R.string.no_permission);
            mBaseActivity.finish();
            return;
        }

        // Re-enables the toggle on the UI thread 2.5 s later, or does nothing if the fragment is
        // no longer attached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2500);
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSearch.setEnabled(true);
                        }
                    });
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
        // registered before the scan starts: the first device can be reported at once
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // If the scan does not start, the UI stays unchanged and no stop is scheduled.
        if (!meshBle.startScan(meshShare)) {
            return;
        }

        // Drops an earlier timed stop so that it cannot cut this scan short.
        mHandler.removeCallbacksAndMessages(null);
        btnSearch.setChecked(true);
        btnSearch.setTextOff(getResources().getString(R.string.search_continue));
        btnSearch.setTextOn(getResources().getString(R.string.search_stop));
        ivwRotate.setVisibility(View.VISIBLE);
        tvHint.setVisibility(View.VISIBLE);
        ivwRotate.setBackgroundResource(R.drawable.icon_search_rotate_press);
        ivwRotate.startAnimation(mRotateAnim);
        tvHint.setText(R.string.search_ing);
        mAdapter.setSearchStart();

        // 定时关闭search
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, scanTimes);
    }
}
