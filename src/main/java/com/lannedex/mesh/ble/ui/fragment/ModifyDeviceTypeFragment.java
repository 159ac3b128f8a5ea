/*
 * Lets the user change a mesh device's main type and sub-type through two radio groups. initView
 * reads the device from the arguments and checks the radio buttons that match its current codes.
 * onClickModify maps the checked buttons back to codes and sends them to the device. The two pairs
 * of switches must stay mirror images: each code in initView has to map to the same button id in
 * onClickModify.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.os.Bundle;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

//修改设备的主类型和子类型
public class ModifyDeviceTypeFragment extends SingleBackFragmentEx {

    @Bind(R.id.modify_device_main_type)
    RadioGroup modifyDeviceMainType;
    @Bind(R.id.modify_device_second_type)
    RadioGroup modifyDeviceSecondType;

    /**
     * The device being edited, read from the "tag_device" argument; onClickModify needs it
     * non-null, which initView ensures by finishing the activity otherwise.
     */
    private MeshDevice tagDevice = null;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tagDevice = (MeshDevice) getArguments().getSerializable("tag_device");
        if (tagDevice == null) {
            // Without a device there is nothing to edit, so the host activity closes and the radio
            // groups stay unset.
            mBaseActivity.finish();
            return;
        } else {
            // Codes 2 to 6 each check one button; for example, main type 4 checks
            // modify_device_main_type_rgb. Any other code checks nothing and leaves the group as
            // the layout set it.
            switch (tagDevice.getMainType()) {
                case 2:
                    modifyDeviceMainType.check(R.id.modify_device_main_type_dimmable);
                    break;
                case 3:
                    modifyDeviceMainType.check(R.id.modify_device_main_type_cct);
                    break;
                case 4:
                    modifyDeviceMainType.check(R.id.modify_device_main_type_rgb);
                    break;
                case 5:
                    modifyDeviceMainType.check(R.id.modify_device_main_type_rgbw);
                    break;
                case 6:
                    modifyDeviceMainType.check(R.id.modify_device_main_type_rgbwc);
                    break;
            }
            switch (tagDevice.getSecondType()) {
                case 1:
                    modifyDeviceSecondType.check(R.id.modify_device_second_type_single);
                    break;
                case 2:
                    modifyDeviceSecondType.check(R.id.modify_device_second_type_ceiling);
                    break;
                case 3:
                    modifyDeviceSecondType.check(R.id.modify_device_second_type_strip);
                    break;
                case 4:
                    modifyDeviceSecondType.check(R.id.modify_device_second_type_flood);
                    break;
                case 5:
                    modifyDeviceSecondType.check(R.id.modify_device_second_type_ambient);
                    break;
            }
        }
    }


    @OnClick(R.id.modify_device_btn_modify)
    public void onClickModify() {
        // -1 marks "nothing chosen" and is kept when no button of a group is checked or the
        // checked id is not one listed below.
        int mainType = -1;
        int secondType = -1;
        switch (modifyDeviceMainType.getCheckedRadioButtonId()) {
            case R.id.modify_device_main_type_dimmable:
                mainType = 2;
                break;
            case R.id.modify_device_main_type_cct:
                mainType = 3;
                break;
            case R.id.modify_device_main_type_rgb:
                mainType = 4;
                break;
            case R.id.modify_device_main_type_rgbw:
                mainType = 5;
                break;
            case R.id.modify_device_main_type_rgbwc:
                mainType = 6;
                break;
        }
        switch (modifyDeviceSecondType.getCheckedRadioButtonId()) {
            case R.id.modify_device_second_type_single:
                secondType = 1;
                break;
            case R.id.modify_device_second_type_ceiling:
                secondType = 2;
                break;
            case R.id.modify_device_second_type_strip:
                secondType = 3;
                break;
            case R.id.modify_device_second_type_flood:
                secondType = 4;
                break;
            case R.id.modify_device_second_type_ambient:
                secondType = 5;
                break;
        }
        // Both groups need a choice; otherwise a toast asks for one and nothing is sent.
        if (mainType == -1 || secondType == -1) {
            mBaseActivity.showShortToast("请选择主类型/子类型");
        } else {
            // The codes are cast to bytes, and every mapped value from 1 to 6 fits. The type
            // update is sent first, then delDeviceNotKickOut is called with the same short
            // address.
            meshBle.updateMainType(tagDevice.getShortAddr(),
                    (byte) mainType, (byte) secondType);
            meshBle.delDeviceNotKickOut(tagDevice.getShortAddr());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_modify_device_type;
    }
}
