/*
 * Runs a login handshake, encryption and command framing for a Bluetooth mesh peripheral, and
 * turns lighting, scene, timer and configuration requests into encrypted 20-byte command frames.
 * connect opens the link and schedules a timeout check. login then writes a random challenge to
 * the pairing characteristic, and when the read of that characteristic returns, LoginCallback
 * derives a session token and sets isLogin. Every public command method goes through
 * sendNormalCommand, which refuses to send until isLogin is true, then builds a frame with a fresh
 * sequence number and encrypts it with the token and an IV made from the MAC and that number.
 * Peripheral events and decrypted notifications reach the ControllerCallback as numbered MeshEvent
 * objects.
 */
package com.lannedex.ble.lib.mesh;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import com.lannedex.ble.lib.bluetooth.Peripheral;
import com.lannedex.ble.lib.command.Command;
import com.lannedex.ble.lib.command.CommandCallback;
import com.lannedex.ble.lib.command.CommandType;
import com.lannedex.ble.lib.utils.ColorUtils;
import com.lannedex.utils.LeArrays;
import com.lannedex.utils.LeBleUtils;
import com.lannedex.utils.LeLogUtils;
import com.telink.crypto.AES;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Registers itself with MeshPeripheral as the MeshCallback, so connection, service discovery,
 * notification and RSSI events all arrive in the onX methods below.
 */
public class MeshController implements MeshPeripheral.MeshCallback {

    /**
     * Used by the two-argument connect; connect multiplies it by 1000, so the default login
     * deadline is 20000 ms.
     */
    private final static int TIMEOUTSECONDS = 20; //超时时间
    /**
     * 24 bit Sequence Number
     */
    private int sequenceNumber = 0;

    /**
     * Set by connect and cleared by disconnect; it is only passed on to MeshPeripheral.connect.
     */
    private Context context; //上下文对象。

    private MeshPeripheral meshPeripheral = null; //蓝牙连接类。

    // login var
    private boolean isLogin = false; //是否连接、登录标志
    /**
     * Kept from login so LoginCallback can rebuild the XOR key in getSessionKey; login only
     * accepts 16 bytes.
     */
    private byte[] meshName; //网络ID
    private byte[] meshPassword; //网络密码
    /**
     * Filled in place by generateRandom during login and read again by getSessionKey when the
     * device replies, so it must still hold the same 8 bytes that were sent.
     */
    private byte[] loginRandm = null; //仅发送的随机数
    private Random random = null; //随机数发生器
    /**
     * Null until LoginCallback verifies the device reply; it is the key for every outgoing frame
     * and every notification, and disconnect nulls it again.
     */
    private byte[] token; //token,会话秘钥。用于当前连接中加密解密。

    //callback var
    private ControllerCallback mCallback = null; //外部传入的回调，回传信息。
    /**
     * Acts only on the read tagged 0x101, whose reply completes the handshake.
     */
    private LoginCallback loginCallback = null; //登录回调，处理登录过程中的指令发送和结果。
    private NotifyCallback notifyCallback = null; //通知打开关闭的回调
    private NormalCallback normalCallback = null; //常规指令回调。注意：该回调的超时返回true。

    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that built the controller.
     */
    private Handler mHandler = null;  //handler
    /**
     * A single instance is kept so removeCallbacks can cancel the pending timeout check on
     * reconnect or disconnect.
     */
    private CheckDelayTask checkDelayTask; //连接超时检查任务

    /**
     * When true, sendCommand posts each plaintext frame as event 90 before it is encrypted.
     */
    private boolean isCollectCommand = false; //是否收集指令

    /**
     * create contructor
     *
     * @param callback
     */
    public MeshController(ControllerCallback callback) {
        this.mCallback = callback;
        this.normalCallback = new NormalCallback();
        this.notifyCallback = new NotifyCallback();
        this.loginCallback = new LoginCallback();

        this.loginRandm = new byte[8];
        this.random = new SecureRandom();
        // Android's Handler() needs a Looper on the current thread, so the constructor must run on
        // such a thread, typically the main thread.
        this.mHandler = new Handler();
        this.checkDelayTask = new CheckDelayTask();
    }


    public synchronized void connect(Context context, MeshPeripheral peripheral) {
        // Same as the three-argument form with the 20-second default.
        this.connect(context, peripheral, TIMEOUTSECONDS);
    }

    /**
     * 连接蓝牙
     * @param context
     * @param peripheral
     * @param timeout second
     */
    public synchronized void connect(Context context, MeshPeripheral peripheral, int timeout) {
        // Any value above 0xFFFFFF makes the first generateSequenceNumber call pick a random
        // start, so each connection begins at a random sequence number.
        sequenceNumber = Integer.MAX_VALUE;

        // Drops the timeout check and any other messages left from an earlier connection, so a
        // stale check cannot disconnect this new attempt.
        if (mHandler != null) {
            mHandler.removeCallbacks(checkDelayTask);
            mHandler.removeCallbacksAndMessages(null);
        }

        this.context = context;

        this.meshPeripheral = peripheral;

        // An open link is closed first so the new connect registers this controller on a fresh
        // connection.
        if (meshPeripheral.isConnected()) {
            meshPeripheral.disconnect();
        }
        //设置回调消息并开始连接。
        meshPeripheral.connect(this.context, this);

        // Zero or a negative timeout skips the check. For example, 20 posts CheckDelayTask 20000
        // ms later, and that task disconnects unless login has succeeded by then.
        if (timeout > 0) {
            mHandler.postDelayed(checkDelayTask, timeout * 1000); //增加连接超时设置
        }
    }

    /**
     * Resets login state and tears the link down but posts no event itself; onDisconnect calls
     * this and then reports event 4.
     */
    public synchronized void disconnect() {

        synchronized (MeshController.this) {
            isLogin = false;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(checkDelayTask);
            mHandler.removeCallbacksAndMessages(null);
        }
        if (meshPeripheral != null) {
            meshPeripheral.disconnect();
        }

        // Clearing the credentials and token, together with isLogin false, makes sendNormalCommand
        // refuse further frames until the next login.
        meshName = null;
        meshPassword = null;
        sequenceNumber = 0;
        token = null;
        context = null;
    }

    public void setCollectCommand(boolean isCollectCommand) {
        this.isCollectCommand = isCollectCommand;
    }

    /**
     * 获取当前连接的设备对象。
     * @return 蓝牙Mesh操作类
     */
    public MeshPeripheral getMeshPeripheral() {
        return this.meshPeripheral;
    }

    /**
     * 生成随机秘钥。
     *
     * @param data 随机数组
     * @return 含有随机数据的随机数组。
     */
    private byte[] generateRandom(byte[] data) {
        // Overwrites and returns the caller's array; login passes loginRandm, so the field itself
        // holds the new bytes.
        random.nextBytes(data);
        return data;
    }

    /**
     * 获取到当前秘钥。用于指令加密，解密。
     *
     * @param meshName       网络ID
     * @param meshPassword   网络密码
     * @param loginRandm     仅随机数
     * @param deviceRandm    设备端返回的随机数和验证值。
     * @param deviceCheckSum 设备端返回的验证值。
     * @return 含有秘钥或者随机数和验证值的数据。
     * @throws Exception 抛出验证值验证异常。
     */
    private byte[] getSessionKey(byte[] meshName,
                                 byte[] meshPassword,
                                 byte[] loginRandm,
                                 byte[] deviceRandm,
                                 byte[] deviceCheckSum) throws Exception {
        // The first plaintext is the device's 8 random bytes followed by 8 zero bytes.
        byte[] plainText = new byte[16];
        System.arraycopy(deviceRandm, 0, plainText, 0, deviceRandm.length);

        byte[] meshKey = new byte[16];

        // The mesh key is the byte-wise XOR of name and password, so both must be at least 16
        // bytes long.
        for (int i = 0; i < meshKey.length; ++i) {
            meshKey[i] = (byte) (meshName[i] ^ meshPassword[i]);
        }

        byte[] encryptText = AES.encrypt(plainText, meshKey);
        // Rebuilds the value the device should have sent: its random bytes at 0..7 and bytes 8..15
        // of the encryption at 8..15. Those last 8 are then reversed in place, so e8..e15 become
        // e15..e8.
        byte[] random = new byte[16];
        System.arraycopy(deviceRandm, 0, random, 0, deviceRandm.length);
        System.arraycopy(encryptText, 8, random, 8, 8);

        LeBleUtils.reverse(random, 8, 7 + 8);

        // A mismatch returns null, which LoginCallback treats as a failed login and disconnects.
        if (!LeArrays.equals(random, deviceCheckSum)) {
            return null;
        }

        // The second plaintext is our 8 login bytes followed by the device's 8 bytes; the
        // encrypted result, fully reversed, becomes the 16-byte session token.
        System.arraycopy(loginRandm, 0, plainText, 0, loginRandm.length);
        System.arraycopy(deviceRandm, 0, plainText, 8, deviceRandm.length);

        encryptText = AES.encrypt(meshKey, plainText);
        LeBleUtils.reverse(encryptText, 0, encryptText.length - 1);

        return encryptText;
    }

    /**
     * 通道回传数据
     *
     * @param event 事件对象
     */
    private void postMeshEvent(MeshEvent event) {
        // With no callback registered, the event is dropped.
        if (mCallback != null) {
            mCallback.onMeshEvent(event);
        }
    }

    /**
     * 连接登录方法。
     * @param name 网络ID
     * @param password 密码
     */
    public void login(byte[] name, byte[] password) {
        // validate meshName
        if (name == null || name.length != 16) {
            // A null or wrong-length name or password reports event 1 and sends nothing.
            postMeshEvent(new MeshEvent(1));
            return;
        }

        // validate meshPassword
        if (password == null || password.length != 16) {
            postMeshEvent(new MeshEvent(1));
            return;
        }

        // Stored for LoginCallback, which needs them again when the device's reply arrives.
        this.meshName = name;
        this.meshPassword = password;

        byte[] meshKey = new byte[16];
        byte[] loginKey;
        byte[] plainText;

        //加密密钥
        for (int i = 0; i < meshKey.length; ++i) {
            meshKey[i] = (byte) (meshName[i] ^ meshPassword[i]);
        }

        //明文信息 仅有8位随机数。后8位待补齐。
        byte[] rand_s = this.generateRandom(loginRandm);
        // The plaintext is the 8 random bytes followed by 8 zero bytes.
        plainText = new byte[16];
        System.arraycopy(rand_s, 0, plainText, 0, rand_s.length);

        try {
            loginKey = AES.encrypt(plainText, meshKey);//加密后的数据
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchProviderException e) {
            // Any encryption failure closes the link and reports event 1 instead of sending a
            // half-built challenge.
            disconnect();
            postMeshEvent(new MeshEvent(1));
            return;
        }
        // 数据前部添加，是指令类型节点。 Telink mesh 0x0C
        byte[] data = new byte[17];
        // The 17-byte challenge: byte 0 is 0x0C, bytes 1..8 are the random bytes, and bytes 9..16
        // are the second half of the encrypted block, reversed in place by the next step.
        data[0] = (byte) 0x0C;
        System.arraycopy(rand_s, 0, data, 1, rand_s.length);
        System.arraycopy(loginKey, 8, data, 9, 8);
        //反转
        LeBleUtils.reverse(data, 9, 8 + 9 - 1);

        // send cmd 写蓝牙配对节点，写入数据
        Command command = Command.newInstance();

        // The write carries tag 0x100; LoginCallback ignores any result for this tag.
        command.commandType = CommandType.WRITE;
        command.datas = data;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_PAIR.value;
        command.tag = 0x100;
        sendCommand(command, loginCallback);

        //读取配对数据，判断是否配对成功。
        Command command1 = Command.newInstance();

        // The read tagged 0x101 fetches the device's answer from the same characteristic, and
        // LoginCallback.success derives the token from it.
        command1.commandType = CommandType.READ;
        command1.serviceUUID = MeshUuid.SERVICE.value;
        command1.characteristicUUID = MeshUuid.CHARACTERISTIC_PAIR.value;
        command1.tag = 0x101;

        sendCommand(command1, loginCallback);
    }

    /**
     * return IVm
     *
     * @param macBytes
     * @return
     */
    private byte[] getSecIVM(byte[] macBytes, int sequenceNumber) {
        byte[] ivm = new byte[8];

        // The whole MAC array is copied, so it must be at most 8 bytes. Bytes 4..7 are then
        // overwritten, leaving only the first four MAC bytes in the IV.
        System.arraycopy(macBytes, 0, ivm, 0, macBytes.length);
        ivm[4] = (byte) 0x01;
        // The sequence number goes in little-endian order: 0x123456 gives 0x56, 0x34, 0x12 at
        // bytes 5..7.
        ivm[5] = (byte) (sequenceNumber & 0xff);
        ivm[6] = (byte) ((sequenceNumber >> 8) & 0xff);
        ivm[7] = (byte) ((sequenceNumber >> 16) & 0xff);

        return ivm;
    }

    /**
     * return IVs
     *
     * @param macBytes
     * @return
     */
    private byte[] getSecIVS(byte[] macBytes) {
        // Only the first three MAC bytes go in; onNotify fills bytes 3..7 from the start of each
        // notification, and the rest stay zero.
        byte[] ivs = new byte[8];

        ivs[0] = macBytes[0];
        ivs[1] = macBytes[1];
        ivs[2] = macBytes[2];

        return ivs;
    }

    /**
     * 24 bit sequence number generate
     *
     * @return
     */
    private int generateSequenceNumber() {

        // Above 24 bits, picks a random start in 1..0xFFFFFF. After connect the field is
        // Integer.MAX_VALUE, so a start r yields r + 1 on the first call, and later calls count up
        // by one.
        if (sequenceNumber > 0x00ffffff) {
            sequenceNumber = Math.round((float) Math.random() * (0x00fffffe)) + 1;
        }

        sequenceNumber++;

        return sequenceNumber;
    }

    /**
     * 写入通知节点
     * @param isNotification
     */
    public void updateNotification(byte[] isNotification) {
        // Ignored until login has completed.
        synchronized (MeshController.this) {
            if (!isLogin) {
                return;
            }
        }

        Command command = Command.newInstance();

        command.commandType = CommandType.WRITE;
        // Written as given, without encryption, with tag 0x302 and no callback.
        command.datas = isNotification;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_NOTIFY.value;
        command.tag = 0x302;

        sendCommand(command, null);
    }

    /**
     * 发送指令的封装
     *
     * @param opcode        控制码
     * @param address       目标地址
     * @param data          控制参数
     * @param isNoResponse  应答标志
     * @param tag           封装对象
     * @param delay         指令延时
     * @param commandCallback 当前指令回调
     * @return 是否发送成功。
     */
    public boolean sendCommand(byte opcode, int address, byte[] data, boolean isNoResponse, Object tag, int delay, CommandCallback commandCallback) {
        // Frame layout: bytes 0..2 hold the sequence number, 3..4 are zero, 5..6 the destination
        // address, 7 the opcode, 8..9 the fixed 0x11 0x02, and 10..19 the parameters.
        byte[] datas = new byte[20];

        // Calling this before the private sendCommand matters: that method reads the field for the
        // IV, so the frame and the IV use the same number.
        int seq = generateSequenceNumber();

        datas[0] = (byte) (seq & 0xFF);
        datas[1] = (byte) ((seq >> 8) & 0xFF);
        datas[2] = (byte) ((seq >> 16) & 0xFF);
        datas[3] = (byte) 0x00;
        datas[4] = (byte) 0x00;
        // The address is little-endian; the overloads without an address pass -1, which becomes
        // 0xFF 0xFF.
        datas[5] = (byte) (address & 0xFF);
        datas[6] = (byte) ((address >> 8) & 0xFF);
        datas[7] = opcode;
        datas[8] = (byte) 0x11;
        datas[9] = (byte) 0x02;

        // Parameters longer than 10 bytes make System.arraycopy throw; null or shorter data leaves
        // the remaining bytes zero.
        if (data != null) {
            System.arraycopy(data, 0, datas, 10, data.length);
        }

        LeLogUtils.v(String.format(Locale.getDefault(), "mac[%s] send data[%s]", LeBleUtils.byte2Hex(opcode), LeBleUtils.byte2Hex(datas)));

        if (isCollectCommand) {
            postMeshEvent(new MeshEvent(90, datas));
        }
        return sendCommand(datas, isNoResponse, tag, delay, commandCallback);
    }

    private boolean sendCommand(byte[] data, boolean isNoResponse, Object tag, int delay, CommandCallback commandCallback) {
        // 秘钥，管理地址
        byte[] macBytes = this.meshPeripheral.getMacBytes();
        // Needs token, which only a successful login sets. sendNormalCommand checks isLogin first,
        // but callers of the public opcode overload must ensure login themselves.
        byte[] result = AES.encrypt(token, getSecIVM(macBytes, this.sequenceNumber), data);

        Command command = Command.newInstance();

        // The flag only chooses between a write with and without response; the encrypted frame is
        // the same.
        command.commandType = isNoResponse ? CommandType.WRITE_NO_RESPONSE : CommandType.WRITE;
        command.datas = result;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_COMMAND.value;
        command.delay = delay;
        command.tag = tag;

        return sendCommand(command, commandCallback);
    }

    /************************************/
    /**
     * 发送查找指令
     *
     * @return 是否发送成功。
     */
    public boolean broadFoundDevice() {
        // Sends opcode 0x01 to address -1 with no parameters.
        return sendNormalCommand((byte) 0x01, -1, null);
    }

    /*************
     * switch ctrl
     */

    /**
     * 打开所有灯。
     *
     * @return 是否发送成功。
     */
    public boolean changeOpen() {
        // The switch methods all go through changeStatus as opcode 0xF3 with sub-command 0x01,
        // then 0x01 for on or 0x00 for off; the no-address forms use -1.
        return changeStatus(-1, (byte) 0x01, (byte) 0x01);
    }

    /**
     * 打开某个特定地址的灯。
     *
     * @param address 目标地址
     * @return 是否发送成功
     */
    public boolean changeOpen(int address) {
        return changeStatus(address, (byte) 0x01, (byte) 0x01);
    }

    /**
     * 关所有灯
     *
     * @return 是否发送成功。
     */
    public boolean changeClose() {
        return changeStatus(-1, (byte) 0x01, (byte) 0x00);
    }

    /**
     * 关闭某个特定地址的灯
     *
     * @param address 目标地址
     * @return 是否发送成功。
     */
    public boolean changeClose(int address) {
        return changeStatus(address, (byte) 0x01, (byte) 0x00);
    }

    /*************
     * color ctrl
     */

    /**
     * 修改所有灯的颜色
     *
     * @param color
     * @return
     */
    public boolean changeColor(int color) {
        return changeColor(-1, color);
    }

    /**
     * 修改特定地址灯的颜色
     *
     * @param address
     * @param color   颜色值，以hsl发送
     * @return
     */
    public boolean changeColor(int address, int color) {
        int[] hex = new int[3];
        // ColorUtils fills three HSL components, each truncated to one byte for opcode 0xE2.
        ColorUtils.Color2Hsl(color, hex);

        return changeColor(address, new byte[]{(byte) hex[0], (byte) hex[1], (byte) hex[2]});
    }

    private boolean changeColor(int address, byte[] color) {
        return sendNormalCommand((byte) 0xE2, address, color);
    }

    /*************
     * level ctrl
     */
    public boolean changeLevel(int address, int level) {
        // The level is cast to a byte, so 300 is sent as 44.
        return changeLevel(address, new byte[]{(byte) level});
    }

    private boolean changeLevel(int address, byte[] level) {
        return sendNormalCommand((byte) 0xD2, address, level);
    }

    /****
     * cct
     */
    public boolean changeCCT(int address, @MeshCode.MeshCCTLevel int cctLevel) {
        // Opcode 0xED. Both forms start with 1, followed by the CCT level and, in the longer form,
        // brightness and 1 or 0 for on or off.
        return changeCCT(address, new byte[]{1, (byte) cctLevel});
    }

    /**
     * 色温光调整
     *
     * @param address  亮灯灯组
     * @param cctLevel 色温值
     * @param level    亮度
     * @param isOpen   是否打开灯1---true，0---false
     * @return 是否发送成功。
     */
    public boolean changeCCT(int address, @MeshCode.MeshCCTLevel int cctLevel, @MeshCode.MeshLevel int level, boolean isOpen) {
        return changeCCT(address, new byte[]{1, (byte) cctLevel, (byte) level, (byte) (isOpen ? 1 : 0)});
    }

    private boolean changeCCT(int address, byte[] cct) {
        return sendNormalCommand((byte) 0xED, address, cct);
    }

    /***********************/
    /***
     *
     * get device status by opcode 0xEA
     */
    public boolean getStatus(int address, byte[] vendor) {
        byte[] param;
        // Opcode 0xEA with 0x10 0xF1, followed by any vendor bytes; vendor must be at most 8 bytes
        // to fit the 10-byte parameter field.
        if (vendor == null || vendor.length == 0) {
            param = new byte[] {0x10, (byte) 0xF1};
        }  else {
            param = new byte[vendor.length + 2];
            param[0] = 0x10;
            param[1] = (byte) 0xF1;
            System.arraycopy(vendor, 0, param, 2, vendor.length);
        }
        return getIntentStatus(address, param);
    }

    private boolean getIntentStatus(int address, byte... param) {
        return sendNormalCommand((byte) 0xEA, address, param);
    }

    /**
     * 修改单个特定地址所在的组
     *
     * @param address
     * @param groupID
     * @param isAdd
     * @return
     */
    public boolean updateGroup(int address, int groupID, boolean isAdd) {
        // Parameters are 1 to add or 0 to remove, then the group ID little-endian; for example,
        // group 0x8001 gives 0x01, 0x80.
        return updateGroup(address, new byte[]{(byte) (isAdd ? 0x01 : 0x00), (byte) (groupID & 0xFF), (byte) ((groupID >> 8) & 0xFF)});
    }

    private boolean updateGroup(int address, byte[] param) {
        return sendNormalCommand((byte) 0xD7, address, param);
    }

    /********************************/

    /**
     * 获取分组情况。
     *
     * @return
     */
    public boolean getGroup(int address) {
        // An empty array leaves all parameter bytes zero.
        return getGroup(address, new byte[]{});
    }

    private boolean getGroup(int address, byte[] param) {
        return sendNormalCommand((byte) 0xDD, address, param);
    }

    /**********************************/
    /**
     * 修改设备地址
     */
    public boolean alterDeviceAddr(int oldAddr, int addr, byte[] meshAddress) {
        // The new address goes in little-endian order, then meshAddress, which may be at most 8
        // bytes; the frame is sent to oldAddr.
        byte[] param = new byte[meshAddress.length + 2];

        param[0] = (byte) (addr & 0xFF);
        param[1] = (byte) ((addr >> 8) & 0xFF);

        System.arraycopy(meshAddress, 0, param, 2, meshAddress.length);

        return alterDeviceAddr(oldAddr, param);

    }

    private boolean alterDeviceAddr(int address, byte[] param) {
        return sendNormalCommand((byte) 0xE0, address, param);
    }

    /**
     * 获取所有场景
     *
     * @return
     */
    public boolean getScene() {

        // Uses address -1 and scene ID 0; every scene query sends opcode 0xC0 with 0x10 and the ID
        // byte.
        return getScene(-1, 0);
    }

    public boolean getSceneLocal(int address) {
        // Uses 0xFF as the ID byte.
        return getScene(address, 0xFF);
    }

    public boolean getSceneDetails(int address) {
        return getScene(address, 0);
    }

    public boolean getScene(int address, int id) {
        return getScene(address, new byte[]{0x10, (byte) id});
    }

    private boolean getScene(int address, byte[] param) {
        return sendNormalCommand((byte) 0xC0, address, param);
    }

    /**
     * Sends caller-built parameters on opcode 0xEE, the same opcode delScene uses; delScene's
     * parameters start with 0.
     */
    public boolean addScene(int address, byte... param) {
        return sendNormalCommand((byte) 0xEE, address, param);
    }

    /**
     * 删除场景
     *
     * @param address
     * @param id
     * @return
     */
    public boolean delScene(int address, int id) {
        return delScene(address, new byte[]{0, (byte) id});
    }

    private boolean delScene(int address, byte[] param) {
        return sendNormalCommand((byte) 0xEE, address, param);
    }

    /**
     * 场景调用
     *
     * @param id
     * @return
     */
    public boolean callScene(int address, int id) {
        // The scene ID is truncated to one byte.
        return callScene(address, new byte[]{(byte) id});
    }

    private boolean callScene(int address, byte[] param) {
        return sendNormalCommand((byte) 0xEF, address, param);
    }

    /**
     * 踢灯。
     * @param address
     * @return
     */
    public boolean kickOut(int address) {
        // Opcode 0xE3 with the single parameter 0x01.
        return kickOut(address, new byte[]{0x01});
    }

    private boolean kickOut(int address, byte[] param) {
        return sendNormalCommand((byte) 0xE3, address, param);
    }

    /**
     * 设置时间
     *
     * @param address
     * @param cl
     * @return
     */
    public boolean setTime(int address, Calendar cl) {
        // Seven bytes: the year as low byte then high byte, then month, day, hour, minute and
        // second as Calendar returns them.
        byte[] time = new byte[]{
                (byte) (cl.get(Calendar.YEAR) & 0xff),
                (byte) ((cl.get(Calendar.YEAR) >> 8) & 0xff),
                (byte) (cl.get(Calendar.MONTH)), //java 月份的值域为0~11
                (byte) (cl.get(Calendar.DAY_OF_MONTH)),
                (byte) (cl.get(Calendar.HOUR_OF_DAY)),
                (byte) (cl.get(Calendar.MINUTE)),
                (byte) (cl.get(Calendar.SECOND)),};

        return setTime(address, time);
    }

    /**
     * Raw time parameters; the caller must supply the same layout that setTime(Calendar) builds.
     */
    public boolean setTime(int address, byte[] time) {

        return sendNormalCommand((byte) 0xD8, address, time);
    }

    public boolean getTime(int address) {
        return sendNormalCommand((byte) 0xE8, address, new byte[]{});
    }


    /****
     * 获取定时器
     */
    public boolean getAlarmAll(int address) {
        // Sends the same bytes as getAlarmIds: opcode 0xE6 with no parameters.
        return getAlarm(address, new byte[]{});
    }

    public boolean getAlarmAllIds(int address) {
        // Sends 0x10 then 0xFF, whereas getAlarmByAlarmId puts the alarm ID in place of 0xFF.
        return getAlarm(address, new byte[]{0x10, (byte) 0xFF});
    }

    public boolean getAlarmIds(int address) {
        return getAlarm(address, new byte[]{});
    }

    public boolean getAlarmByAlarmId(int address, int alarmId) {
        return getAlarm(address, new byte[]{0x10, (byte) alarmId});
    }

    private boolean getAlarm(int address, byte[] param) {
        return sendNormalCommand((byte) 0xE6, address, param);
    }

    /**
     * 添加定时器
     *
     * @param address
     * @param alarm
     * @return
     */
    public boolean addAlarm(int address, byte[] alarm) {
        // Opcode 0xD9 with caller-built parameters; delAlarm shares this opcode and starts its
        // parameters with 0x01.
        return sendNormalCommand((byte) 0xD9, address, alarm);
    }

    /**
     * 删除所有定时器
     *
     * @param address
     * @return
     */
    public boolean clearAlarm(int address) {
        // Passes 0xFF as the ID, giving parameters 0x01 0xFF.
        return delAlarm(address, (byte) 0xFF);
    }

    /**
     * 删除一个定时器
     *
     * @param id
     * @return
     */
    public boolean delAlarm(int address, byte id) {
        return delAlarm(address, new byte[]{0x01, id});
    }

    private boolean delAlarm(int address, byte[] alarm) {
        return sendNormalCommand((byte) 0xD9, address, alarm);
    }

    /**
     * 获取所有设备的信息
     *
     * @return
     */
    public boolean getDeviceInfo() {
        // Uses address -1; the query sends opcode 0xDA with parameter 0x10.
        return getDeviceInfo(-1);
    }

    public boolean getDeviceInfo(int address) {
        return getDeviceInfo(address, new byte[]{0x10});
    }

    private boolean getDeviceInfo(int address, byte[] param) {
        return sendNormalCommand((byte) 0xDA, address, param);
    }

    /**
     * 修改灯名
     *
     * @param address
     * @param name
     * @return
     */
    public boolean modifyDeviceName(int address, String name) {
        // A null or empty name returns false without sending.
        if (!TextUtils.isEmpty(name)) {
            try {
                byte[] nameBytes = name.getBytes("utf-8");

                // The UTF-8 bytes are cut or zero-padded to exactly 9. "Lamp" gives 4 bytes plus 5
                // zeros, and a longer name keeps its first 9 bytes, which can cut a multi-byte
                // character.
                byte[] deviceName = new byte[9];

                System.arraycopy(nameBytes, 0, deviceName, 0, Math.min(nameBytes.length, deviceName.length));
                return modifyDeviceName(address, deviceName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean modifyDeviceName(int address, byte[] name) {
        return sendNormalCommand((byte) 0xF0, address, name);
    }

    public boolean getDeviceName(int address) {
        // Uses the same opcode 0xEA status query as getStatus, with selector 0xF0.
        return getDeviceName(address, new byte[]{0x10, (byte) 0xF0});
    }

    private boolean getDeviceName(int address, byte[] param) {
        return sendNormalCommand((byte) 0xEA, address, param);
    }

    /**
     * 获取跳变状态(色温)
     *
     * @param time
     * @param start
     * @param end
     * @return
     */
    public boolean getJumpMode(int address, @MeshCode.MeshJumpModel int time, int start, int end) {
        // Opcode 0xF2 with time, start and end each truncated to a byte.
        return getJumpMode(address, new byte[]{(byte) time, (byte) start, (byte) end});
    }

    private boolean getJumpMode(int address, byte[] param) {
        return sendNormalCommand((byte) 0xF2, address, param);
    }

    /**
     * 设置关闭延时
     *
     * @param delay
     * @return
     */
    public boolean setCloseDelay(int address, int delay) {
        // The delay goes little-endian on opcode 0xF8: 300 gives 0x2C, 0x01.
        return setCloseDelay(address, new byte[]{(byte) (delay & 0xFF), (byte) ((delay >> 8) & 0xFF)});
    }

    /**
     * 设置断电记忆
     *
     * @param
     * @param isOpen
     * @return
     */
    public boolean switchPowerMemory(int address, boolean isOpen) {
        // true sends 0x00 and false sends 0x01.
        return setPowerMemory(address, isOpen ? (byte) 0x00 : (byte) 0x01);
    }

    /**
     * 断电记忆设置指令
     *
     * @param param
     * @return
     */
    private boolean setPowerMemory(int address, byte... param) {
        // Shares opcode 0xF2 with getJumpMode; only the parameter bytes differ.
        return sendNormalCommand((byte) 0xF2, address, param);
    }


    /**
     * 获取断电记忆状态
     *
     * @param
     * @return
     */
    public boolean getPowerMemory(int address) {
        // Query form: opcode 0xEA with 0x10 0xF2.
        return sendNormalCommand((byte) 0xEA, address, new byte[]{0x10, (byte) 0xF2});
    }

    private boolean setCloseDelay(int address, byte[] param) {
        return sendNormalCommand((byte) 0xF8, address, param);
    }

    public boolean isLogin() {

        // Read under the instance lock, the same lock LoginCallback and disconnect use when
        // writing the flag.
        synchronized (MeshController.this) {
            return isLogin;
        }
    }

    /**
     * 查询关闭延时
     *
     * @return
     */
    public boolean getCloseDelay(int address) {
        // Opcode 0xF9 with no parameters.
        return getCloseDelay(address, new byte[]{});
    }

    private boolean getCloseDelay(int address, byte[] param) {
        return sendNormalCommand((byte) 0xF9, address, param);
    }

    public void enableNotification() {
        synchronized (MeshController.this) {
            if (!isLogin) {
                return;
            }
        }

        //打开蓝牙通知
        Command command = Command.newInstance();

        // Tagged 0x300; a failure reaches NotifyCallback.error, which reports event 21.
        command.commandType = CommandType.ENABLE_NOTIFY;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_NOTIFY.value;
        command.tag = 0x300;

        sendCommand(command, notifyCallback);

    }

    public void disableNotification() {

        synchronized (MeshController.this) {
            if (!isLogin) {
                return;
            }
        }

        //关闭蓝牙通知
        Command command = Command.newInstance();

        command.commandType = CommandType.DISABLE_NOTIFY;
        command.serviceUUID = MeshUuid.SERVICE.value;
        command.characteristicUUID = MeshUuid.CHARACTERISTIC_NOTIFY.value;
        // Tagged 0x301, with the same error reporting as enableNotification.
        command.tag = 0x301;

        sendCommand(command, notifyCallback);
    }

    /**
     * 发送普通指令统一管理
     *
     * @param opcode
     * @param address
     * @param data
     * @return
     */
    private boolean sendNormalCommand(byte opcode, int address, byte[] data) {
        return sendNormalCommand(opcode, address, data, false);
    }

    /**
     * Like sendNormalCommand, but passes the delay into Command.delay and lets the caller choose
     * the write type.
     */
    private boolean sendNormalCommandAtDelay(byte opcode, int address, byte[] data, int delay, boolean isNoResponse) {
        if (!isLogin()) {
            return false;
        }

        return sendCommand(opcode, address, data, isNoResponse, 512, delay, normalCallback);
    }

    /**
     * 发送普通指令统一管理
     *
     * @param opcode
     * @param address
     * @param data
     * @param isNoResponse
     * @return
     */
    private boolean sendNormalCommand(byte opcode, int address, byte[] data, boolean isNoResponse) {
        if (!isLogin()) {
            return false;
        }

        // Every normal command uses tag 512 and normalCallback, so success is reported as event 50
        // carrying the Command.
        return sendCommand(opcode, address, data, isNoResponse, 512, 0, normalCallback);
    }

    /**
     * 发送命令的统一管理。
     *
     * @param command 指令消息。
     * @return 是否指令发送成功。注意：并非是：是否有应答。
     */
    private boolean sendCommand(Command command, CommandCallback callback) {
        // The result says whether the peripheral accepted the command, not whether the device
        // answered.
        return meshPeripheral.sendCommand(command, callback);
    }

    /*****************************/
    @Override
    public void onConnect(MeshPeripheral peripheral) {
        LeLogUtils.i("connect");
    }

    @Override
    public void onDisconnect(MeshPeripheral peripheral) {
        // Clears all session state before reporting event 4, so listeners already see isLogin
        // false.
        disconnect();

        if (mCallback != null) {
            mCallback.onMeshEvent(new MeshEvent(4));
        }
    }

    @Override
    public void onServicesDiscovered(MeshPeripheral peripheral, List<BluetoothGattService> services) {
        LeLogUtils.i("onServicesDiscovered time->" + System.currentTimeMillis());
        if (mCallback != null) {
            // Event 3 tells the caller the services are known; login is not started here.
            mCallback.onMeshEvent(new MeshEvent(3));
        }
    }

    @Override
    public void onNotify(MeshPeripheral peripheral, byte[] data, UUID serviceUuid, UUID characteristicUuid, Object tag) {

        // The IV is the first three MAC bytes plus the first five bytes of the notification; the
        // whole notification is decrypted with the session token before being posted as event 22.
        byte[] macBytes = peripheral.getMacBytes();
        byte[] ivs = getSecIVS(macBytes);

        System.arraycopy(data, 0, ivs, 3, 5);
        byte[] result = AES.decrypt(token, ivs, data);

        if (mCallback != null) {
            mCallback.onMeshEvent(new MeshEvent(22, result));
        }
    }

    @Override
    public void onRssiChanged(MeshPeripheral peripheral) {
        if (mCallback != null) {
            // Event 60 carries no payload.
            mCallback.onMeshEvent(new MeshEvent(60, null));
        }
    }

    public interface ControllerCallback {

        void onMeshEvent(MeshEvent event);
    }

    private class LoginCallback implements CommandCallback {
        @Override
        public void success(Peripheral peripheral, Command command, Object result) {
            // Only the read tagged 0x101 carries the device reply; the tag is compared as a boxed
            // Integer.
            if (command == null || !command.tag.equals(0x101)) {
                return;
            }

            byte[] data = (byte[]) result;

            if (data == null || data.length == 0) { //返回空，不实际处理

                return;
            }
            //登录异常
            if (data[0] == (byte) 0x0E) {
                // A first byte of 0x0E marks a rejected login and reports event 1 without touching
                // the token.
                if (mCallback != null) {
                    mCallback.onMeshEvent(new MeshEvent(1));
                }
                return;
            }

            // The reply must hold at least 17 bytes: byte 0 is skipped and bytes 1..16 are the
            // check value.
            byte[] checkSum = new byte[16];
            byte[] deviceRandm = new byte[8];

            System.arraycopy(data, 1, checkSum, 0, 16);
            // deviceRandm is bytes 1..8, the same bytes as checkSum[0..7], so the comparison in
            // getSessionKey can only differ in bytes 8..15.
            System.arraycopy(data, 1, deviceRandm, 0, 8);

            // 获取秘钥，校验
            try {
                // A null token means the check value did not match, so the link is closed and
                // event 1 carries "token error".
                token = getSessionKey(meshName, meshPassword, loginRandm, deviceRandm, checkSum);

                if (token == null) {
                    disconnect();
                    postMeshEvent(new MeshEvent(1, "token error"));
                    return;
                }
                // isLogin is set before event 0 is posted, so a listener can send commands as soon
                // as it hears of success.
                synchronized (MeshController.this) {
                    isLogin = true;
                }
                postMeshEvent(new MeshEvent(0));

            } catch (Exception e) {
                // Exceptions from encryption close the link and report event 1 with the exception
                // message.
                disconnect();
                postMeshEvent(new MeshEvent(1, e.getMessage()));
            }
        }

        @Override
        public void error(Peripheral peripheral, Command command, int error) {
            // Transport errors on either login command report event 1 with the numeric error but
            // do not disconnect.
            postMeshEvent(new MeshEvent(1, Integer.valueOf(error)));
        }

        @Override
        public boolean timeout(Peripheral peripheral, Command command) {
            return false;
        }
    }

    private class NormalCallback implements CommandCallback {

        @Override
        public void success(Peripheral peripheral, Command command, Object result) {
            // Event 50 carries the Command that succeeded.
            postMeshEvent(new MeshEvent(50, command));
        }

        /**
         * Errors on normal commands are dropped without any event.
         */
        @Override
        public void error(Peripheral peripheral, Command command, int error) {

        }

        @Override
        public boolean timeout(Peripheral peripheral, Command command) {
            return true;
        }
    }

    private class NotifyCallback implements CommandCallback {
        @Override
        public void success(Peripheral peripheral, Command command, Object result) {
        }

        @Override
        public void error(Peripheral peripheral, Command command, int error) {
            // Only failures are reported, as event 21; success is silent.
            postMeshEvent(new MeshEvent(21));
        }

        @Override
        public boolean timeout(Peripheral peripheral, Command command) {
            return false;
        }
    }

    /**
     * Runs on mHandler after the connect timeout. If login has not succeeded, it disconnects and
     * reports event 4; otherwise it does nothing.
     */
    private final class CheckDelayTask implements Runnable {
        @Override
        public void run() {
            synchronized (MeshController.class) {
                //如果尚未获取到token的认证，发送网络断开信息
                if (!isLogin) {
                    disconnect();
                    postMeshEvent(new MeshEvent(4));
                }
            }
        }
    }


    /****************************************************************
	 ************************* 透传指令*******************************
	 ****************************************************************/

    public boolean shortClick(int address) {
        // The transparent commands below all use changeStatus, so their first byte is a
        // sub-command; here it is 0x0E with no further parameters.
        return changeStatus(address, (byte) 0x0e);
    }

    public boolean callSwitch(int address, boolean isOpen) {
        return changeStatus(address, (byte) 0x01, isOpen ? (byte) 0x01
                : (byte) 0x00);
    }

    public boolean callLevel(int address, int level) {
        return changeStatus(address, (byte) 0x02, (byte) level);
    }

    public boolean callSwitchAndLevel(int address, int level, boolean isOpen) {
        return changeStatus(address, (byte) 0x03, (byte) level,
                isOpen ? (byte) 0x01 : (byte) 0x00);
    }

    public boolean callSwitchAndCct(int address, int cct, boolean isOpen){
        return changeStatus(address, (byte) 0x09, (byte) cct,
                isOpen ? (byte) 0x01 : (byte) 0x00);
    }


    public boolean callSwitchAndDelay(int address, int delay) {
        // Sub-command 0x01 with 0x00 for off, followed by the delay little-endian: 300 gives 0x2C,
        // 0x01.
        return changeStatus(address, (byte) 0x01, (byte) 0x00,
                (byte) (delay & 0xFF), (byte) ((delay >> 8) & 0xFF));
    }

    public boolean closeDelay(int address) {
        return changeStatus(address, (byte) 0x0F);
    }

    public boolean callSwitchAndColor(int address, int color, boolean isOpen) {
        // Sends sub-command 0x05 with the first two HSL components, the on flag, and the red,
        // green and blue channels, seven bytes in all.
        int[] hex = new int[3];
        ColorUtils.Color2Hsl(color, hex);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return changeStatus(address, (byte) 0x05, (byte) hex[0],
                (byte) hex[1], isOpen ? (byte) 0x01 : (byte) 0x00, (byte) r,
                (byte) g, (byte) b);
    }

    public boolean callColor(int address, int color) {
        int[] hex = new int[3];
        ColorUtils.Color2Hsl(color, hex);
        // Only the first two HSL components are sent, after sub-command 0x04.
        return changeStatus(address, (byte) 0x04, (byte) hex[0],
                (byte) hex[1]);
    }

    public boolean callColorAndLevelAndSwitch(int address, int color,
                                              int brightness, boolean isOpen) {
        int[] hex = new int[3];

        ColorUtils.Color2Hsl(color, hex);

        // Sub-command 0x06 with two HSL components, the brightness and the on flag.
        return changeStatus(address, (byte) 0x06, (byte) hex[0],
                (byte) hex[1], (byte) brightness, isOpen ? (byte) 0x01
                        : (byte) 0x00);
    }



    public boolean callMode(int address, int color, int mode, int interval) {
        // mode is split little-endian into two bytes; color and interval are each truncated to one
        // byte.
        return changeStatus(address, (byte) 0x0B, (byte) color, (byte) (mode & 0xFF),
                (byte) (mode >> 8 & 0xFF), (byte) interval);
    }

    public boolean stopMode(int address) {
        return changeStatus(address, (byte) 0x0C, (byte) 0x00);
    }

    public boolean callBelt(int address, int red, int green, int blue, int white) {
        // Four channel values, each truncated to one byte, after sub-command 0x16.
        return changeStatus(address, (byte) 0x16,
                (byte) red, (byte) green, (byte) blue, (byte) white);
    }

    public boolean callMusicMode(int address, int color, int interval,
                                 int frequency, boolean isOpen) {

        int[] hex = new int[3];

        ColorUtils.Color2Hsl(color, hex);

        // Only the low byte of interval is sent, between the two HSL components and the on flag;
        // frequency comes last.
        return changeStatus(address, (byte) 0x07, (byte) hex[0],
                (byte) hex[1], (byte) (interval & 0xFF), isOpen ? (byte) 0x01
                        : (byte) 0x00, (byte) frequency);
    }

    /**********************************************/

    public boolean setOneKey(int address, byte... param) {
        return setMeshOneKey(address, param);
    }

    public boolean clearOneKey(int address) {
        // Nine zero bytes sent through opcode 0xF7.
        byte[] param = new byte[9];

        Arrays.fill(param, (byte) 0x00);

        return setMeshOneKey(address, param);
    }

    public boolean getOneKey(int address) {
        return sendNormalCommand((byte) 0xEA, address, new byte[]{0x10, (byte) 0xF7});
    }

    public boolean getGatewayInfo(int address) {
        // Adds MeshCode.F7_FOR_GATEWAY after the 0x10 0xF7 query selector.
        return sendNormalCommand((byte) 0xEA, address, new byte[]{0x10, (byte) 0xF7, MeshCode.F7_FOR_GATEWAY});
    }

    public boolean sendHeartBeat(int address) {
        // Opcode 0xEA query with selector 0xF8.
        return sendNormalCommand((byte) 0xEA, address, new byte[]{0x10, (byte) 0xF8});
    }

    /********************************************************
    ********** 配置指令 0xF7 *****************
    ********************************************************/

    /**
     *
     * @param address
     * @param param
     * @return
     */
    public boolean setMeshOneKey(int address, byte[] param) {
        return sendNormalCommand((byte) 0xF7, address, param);
    }

    /**
     * 透传指令0xF3
     * @param address
     * @param param
     * @return
     */
    public boolean changeStatus(int address, byte... param) {
        // Opcode 0xF3; at most 10 parameter bytes fit in a frame.
        return sendNormalCommand((byte) 0xF3, address, param);
    }

    /**
     * 设置PDK
     * @param address
     * @param encrypt
     * @param encryptCheck
     * @return
     */
    public boolean setPDK(int address, byte[] encrypt, byte[] encryptCheck) {
        // Null arrays, or more than 10 bytes combined, return false without sending.
        if (encrypt == null || encryptCheck == null) {
            return false;
        }

        if (encrypt.length + encryptCheck.length > 10) {
            return false;
        }

        // The parameters are always 10 bytes: encrypt, then encryptCheck, then zero padding; for
        // example, 6 and 4 bytes fill it exactly.
        byte[] param = new byte[10];

        System.arraycopy(encrypt, 0, param, 0, encrypt.length);
        System.arraycopy(encryptCheck, 0, param, encrypt.length, encryptCheck.length);

        return setPDK(address, param);
    }
    private boolean setPDK(int address, byte[] param) {
        return sendNormalCommand((byte) 0xFE, address, param);
    }

    public boolean updateMainType(int address, byte mainType, byte secondType) {
        // Opcode 0xF6 with selector 0x01 here and 0x02 in updateSecondType, with 0x55 as the last
        // byte in both.
        byte[] param = {(byte) 0x01, mainType, secondType, (byte) 0x55};
        return sendNormalCommand((byte) 0xF6, address, param);
    }

    public boolean updateSecondType(int address, byte secondType, byte thirdType) {
        byte[] param = {(byte) 0x02, secondType, thirdType, (byte) 0x55};
        return sendNormalCommand((byte) 0xF6, address, param);
    }
    public boolean setCheckKey(int address, int hour,int minute ,int key){
        // Hour, minute and key each go as two little-endian bytes, six in all.
        return sendNormalCommand((byte) 0xCC, address, new byte[]{(byte) hour, (byte) (hour >> 8), (byte) minute, (byte) (minute >> 8), (byte) key, (byte) (key >> 8)});
    }
    public boolean getCheckValue(int address){
        // Opcode 0xEA query with selector 0xCC.
        return sendNormalCommand((byte) 0xEA, address, new byte[]{0x10, (byte) 0xCC});
    }
}
