/*
 * Maps integer page codes to a title string resource and a fragment class, so a page can be passed
 * around as a plain int and later turned back into the fragment and title to show. getPageByValue
 * scans the constants in declaration order and returns the first one whose code matches, or null
 * if none does. The fields are not final and have public setters, so every constant is shared,
 * mutable, process-wide state: a setter call changes what every later lookup or getter sees.
 */
package com.lannedex.mesh.ble.ui;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.fragment.AboutFragment;
import com.lannedex.mesh.ble.ui.fragment.ChoiceDeviceFragment;
import com.lannedex.mesh.ble.ui.fragment.ColorTestFragment;
import com.lannedex.mesh.ble.ui.fragment.EditAtmosphereFragment;
import com.lannedex.mesh.ble.ui.fragment.GroupEditFragment;
import com.lannedex.mesh.ble.ui.fragment.IllustrateDetailsFragment;
import com.lannedex.mesh.ble.ui.fragment.IllustrateFragment;
import com.lannedex.mesh.ble.ui.fragment.LightDetailFragment;
import com.lannedex.mesh.ble.ui.fragment.LightSettingFragment;
import com.lannedex.mesh.ble.ui.fragment.ModifyDeviceTypeFragment;
import com.lannedex.mesh.ble.ui.fragment.PeripheralDetailFragment;
import com.lannedex.mesh.ble.ui.fragment.QrCodeFragment;
import com.lannedex.mesh.ble.ui.fragment.QrScanFragment;
import com.lannedex.mesh.ble.ui.fragment.RegionListFragment;
import com.lannedex.mesh.ble.ui.fragment.ScanFragment;
import com.lannedex.mesh.ble.ui.fragment.SceneSettingsFragment;
import com.lannedex.mesh.ble.ui.fragment.SelectScanFragment;
import com.lannedex.mesh.ble.ui.fragment.SelectSceneFragment;
import com.lannedex.mesh.ble.ui.fragment.ShareFragment;
import com.lannedex.mesh.ble.ui.fragment.SingleBackListFragment;
import com.lannedex.mesh.ble.ui.fragment.TestFragment;
import com.lannedex.mesh.ble.ui.fragment.UpdateFragment;
import com.lannedex.mesh.ble.ui.fragment.alarm.AlarmDetailFragment;
import com.lannedex.mesh.ble.ui.fragment.alarm.AlarmListFragment;
import com.lannedex.mesh.ble.ui.fragment.alarm.AlarmSelectDeviceFragment;
import com.lannedex.mesh.ble.ui.fragment.alarm.AlarmSelectFunctionFragment;
import com.lannedex.mesh.ble.ui.fragment.device.LightBeltDynamicFragment;
import com.lannedex.mesh.ble.ui.fragment.device.LightBunchDynamicFragment;
import com.lannedex.mesh.ble.ui.fragment.device.LightSelectDynamicFragment;
import com.lannedex.mesh.ble.ui.fragment.device.gateway.GatewayBindDeviceFragment;
import com.lannedex.mesh.ble.ui.fragment.device.gateway.GatewayDetailFragment;
import com.lannedex.mesh.ble.ui.fragment.device.gateway.GatewayNetSettingFragment;
import com.lannedex.mesh.ble.ui.fragment.device.gateway.GatewaySettingFragment;
import com.lannedex.mesh.ble.ui.fragment.device.gateway.GatewayUserCenterFragment;
import com.lannedex.mesh.ble.ui.fragment.device.gateway.GatewayUserForgotPasswordFragment;
import com.lannedex.mesh.ble.ui.fragment.device.gateway.GatewayUserLoginFragment;
import com.lannedex.mesh.ble.ui.fragment.device.gateway.GatewayUserRegisterFragment;
import com.lannedex.mesh.ble.ui.fragment.device.sensor.SensorFitterFragment;
import com.lannedex.mesh.ble.ui.fragment.device.sensor.SensorSelectDelayFragment;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeyDetailFragment;
import com.lannedex.mesh.ble.ui.fragment.rhythm.MusicRhythmSettingFragment;
import com.lannedex.mesh.ble.ui.fragment.rhythm.MusicSelectControlFragment;
import com.lannedex.mesh.ble.ui.fragment.rhythm.MusicSelectLightsFragment;
import com.lannedex.mesh.ble.ui.fragment.test.Test1Fragment;
import com.lannedex.mesh.ble.ui.fragment.test.Test2Fragment;
import com.lannedex.mesh.ble.ui.fragment.test.Test3Fragment;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneDetails1Fragment;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneListFragment;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneSelectElementFragment;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneSelectFunctionFragment;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneSelectMusicFragment;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneSelectTemplateFragment;
import com.lannedex.mesh.ble.ui.fragment.tune.TuneSelectTimeFragment;
import com.lannedex.mesh.ble.ui.settings.SettingsForTestFragment;

public enum SingleBackPage {
    /**
     * Codes run from 66 upward and are unrelated to ordinal(), so callers must pass the code from
     * getValue, not the enum position.
     */
    FITTER_SENSOR_DELAY(66, R.string.app_name, SensorSelectDelayFragment.class),
    FITTER_SENSOR(67, R.string.app_name, SensorFitterFragment.class),
    LIGHT_BELT_DYNAMIC(68, R.string.title_mode, LightBeltDynamicFragment.class),
    SELECT_DYNAMIC(69, R.string.title_mode, LightSelectDynamicFragment.class),
    LIGHT_BUNCH_DETAIL(70, R.string.title_tune, LightBunchDynamicFragment.class),

    TUNE_SELECT_TEMPLATE(71, R.string.title_tune, TuneSelectTemplateFragment.class),
    /**
     * No constant uses code 72, so getPageByValue(72) returns null.
     */
    TUNE_DETAILS(73, R.string.title_tune, TuneDetails1Fragment.class),
    TUNE_SELECT_MUSIC(74, R.string.title_tune, TuneSelectMusicFragment.class),
    TUNE_SELECT_TIME(75, R.string.title_tune, TuneSelectTimeFragment.class),
    TUNE_SELECT_FUNCTION(76, R.string.title_tune, TuneSelectFunctionFragment.class),
    SELECT_SCENE(77, R.string.app_name, SelectSceneFragment.class),

    TUNE_SELECT_ELEMENT(78, R.string.title_tune, TuneSelectElementFragment.class),

    TUNE_LIST(79, R.string.title_tune, TuneListFragment.class),

    ALARM_SELECT_FUNCTION(80, R.string.app_name, AlarmSelectFunctionFragment.class),
    ALARM_DETAIL(81, R.string.title_alarm, AlarmDetailFragment.class),
    ALARM_LIST(82, R.string.title_alarm, AlarmListFragment.class),

    MODIFY_DEVICE_TYPE(83, R.string.title_modify_device_type, ModifyDeviceTypeFragment.class),

    //一键开关
    ONE_KEY_DETAIL(84, 0, OneKeyDetailFragment.class),

    /**
     * Several entries pass 0 instead of a string resource id; Android resource ids are never 0, so
     * a caller reading getTitle can tell these apart from real titles.
     */
    PERIPHERAL_DETAIL(85, 0, PeripheralDetailFragment.class),

    REGION_LIST(86, R.string.title_region, RegionListFragment.class),

    QR_SCAN(87, R.string.title_share, QrScanFragment.class),
    QR_CODE(88, R.string.title_qr_code, QrCodeFragment.class),

    SCENE_SETTING(89, 0, SceneSettingsFragment.class),
    LIGHT_SETTING(90, 0, LightSettingFragment.class),
    GROUP_EDIT(91, 0, GroupEditFragment.class),
    EDIT_ATMOSPHERE(92, 0, EditAtmosphereFragment.class),

    LIGHT_DETAIL(93, R.string.app_name, LightDetailFragment.class),

    ILLUSTRATE_DETAIL(94, R.string.title_illustrate, IllustrateDetailsFragment.class),

    SHARE(95, R.string.title_share, ShareFragment.class),

    UPDATE(96, R.string.title_update, UpdateFragment.class),

    ILLUSTRATE(97, R.string.title_illustrate, IllustrateFragment.class),

    ABOUT(98, R.string.title_about, AboutFragment.class),

    SCAN(99, R.string.title_add_new_device, ScanFragment.class),

    SCAN_SELECT(100, R.string.title_add_new_device, SelectScanFragment.class),

    COLOR_TEST(101, R.string.app_name, ColorTestFragment.class),

    MUSIC_SELECT(102, R.string.title_control_lights, MusicSelectControlFragment.class),
    MUSIC_SELECT_LIGHTS(103, R.string.title_control_lights, MusicSelectLightsFragment.class),
    MUSIC_RHYTHM_SETTIN(104, R.string.title_music_recythm_setting, MusicRhythmSettingFragment.class),

    // 网关设置
    GATEWAY_DETAIL(200, R.string.app_name, GatewayDetailFragment.class),
    /**
     * The gateway pages use their own block of codes, 200 to 207.
     */
    GATEWAY_SETTING(201, R.string.app_name, GatewaySettingFragment.class),
    GATEWAY_USER_CENTER(202, R.string.title_user_center, GatewayUserCenterFragment.class),
    GATEWAY_USER_LOGIN(203, R.string.title_user_center, GatewayUserLoginFragment.class),
    GATEWAY_USER_REGISTER(204, R.string.title_user_register, GatewayUserRegisterFragment.class),
    GATEWAY_USER_FORGOT_PASSWORD(205, R.string.title_user_forgot_password, GatewayUserForgotPasswordFragment.class),
    GATEWAY_NET_SETTING(206, R.string.title_gateway_setting_network, GatewayNetSettingFragment.class),
    GATEWAY_BIND_DEVICE(207, R.string.title_gateway_bind_device, GatewayBindDeviceFragment.class),
    /**
     * Codes need not be contiguous or in declaration order; 300 here is followed by 105 below.
     */
    DEVICE_CHOICE(300, R.string.title_control_lights, ChoiceDeviceFragment.class),
    /**
     * Declared after the 300 entry but still found by code 105, because the lookup compares every
     * constant's code and declaration order matters only if two codes match.
     */
    AlARM_SELECT_DEVICE(105, R.string.title_list_device, AlarmSelectDeviceFragment.class),


    /**
     * Codes 998 to 1003 are kept apart from the feature pages below 300.
     */
    SINGLE_BACK_LIST(998, R.string.app_name, SingleBackListFragment.class),

    TEST(999, R.string.app_name, TestFragment.class),

    SETTINGS_TEST(1000, R.string.app_name, SettingsForTestFragment.class),

    TEST1(1001, R.string.app_name, Test1Fragment.class),
    TEST2(1002, R.string.app_name, Test2Fragment.class),
    TEST3(1003, R.string.app_name, Test3Fragment.class);

    /**
     * The integer code matched by getPageByValue; unique among the declared constants unless
     * setValue changes it.
     */
    private int value;
    /**
     * String resource id for the page title, or 0 where none is given.
     */
    private int title;

    /**
     * The fragment class that the page code resolves to.
     */
    private Class<?> pageClass;

    SingleBackPage(int value, int title, Class<?> pageClass) {
        this.value = value;
        this.title = title;
        this.pageClass = pageClass;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Changes the title for this constant everywhere in the process, because an enum constant has
     * a single instance.
     */
    public void setTitle(int title) {
        this.title = title;
    }

    public Class<?> getClz() {
        return pageClass;
    }

    /**
     * Replacing the class changes which fragment every later lookup of this page yields.
     */
    public void setClz(Class<?> pageClass) {
        this.pageClass = pageClass;
    }

    public int getValue() {
        return value;
    }

    /**
     * Can give two constants the same code; getPageByValue then returns whichever is declared
     * first.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Linear scan over all constants, which is cheap for an enum of this size.
     */
    public static SingleBackPage getPageByValue(int value) {
        // values() returns a fresh array on each call, so each lookup allocates one.
        SingleBackPage[] values = SingleBackPage.values();
        for (SingleBackPage singleBackPage : values) {
            if (singleBackPage.getValue() == value) {
                return singleBackPage;
            }
        }
        // Unknown codes give null rather than an exception, so callers must null-check.
        return null;
    }
}
