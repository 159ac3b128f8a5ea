/*
 * Simulates one Bluetooth-mesh light in Robolectric. connectGatt is intercepted by attach, which
 * puts a Link between the shadowed GATT and the app's callback. A write to the pair characteristic
 * runs the login and derives a session token. Later command writes are decrypted by open and
 * passed by relay to each light with the same name and password that accepts the destination.
 * There each light's handle changes its state and builds replies, which send seals and delivers as
 * notifications once notification has been enabled. State is guarded by the light's monitor so
 * that tests can read it through the getters.
 */
package com.lannedex.hosts;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.lannedex.ble.lib.mesh.MeshUuid;
import com.lannedex.utils.LeBleUtils;
import com.telink.crypto.AES;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in (stubs/hosts) for one Bluetooth-mesh light, a device: made by {@link MeshLights}, it
 * advertises its mesh name and address, accepts a GATT link from the app, logs it in with its mesh
 * name and password (a wrong pair gets 0x0E), keeps its state and answers the commands and status
 * requests of its mesh (itself and the lights of the same name and password, which it relays to)
 * with encrypted notifications. The getters read its state; the setters change what it reports.
 * Packet, login and crypto as the library has them (MeshController, MeshAdapter, AppMesh.onNotify).
 */
public class MeshLight {

    public static final String FACTORY_NAME = "LEMesh";
    public static final String FACTORY_PASSWORD = "5188";

    /** Byte length of the mesh name in an FE (setPDK) "name‖password" parameter, as in LEMesh‖5188. */
    public static final int PDK_NAME_LENGTH = 6;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final MeshLights air;
    private final BluetoothDevice device;
    /** The MAC in mesh order (last byte of "AA:..:01" first). */
    private final byte[] mac;

    private String meshName;
    private String password;
    private int address;
    private int mainType;
    private int secondType = 0;
    private int firmware = 5;
    private String name = "";
    private boolean on = true;
    private int level = 0x7F;
    private int hue;
    private int sat;
    private int cct;
    /** What the status record carries: 1 switch, 2 level, 3 colour, 4 CCT, 5 dynamic mode. */
    private int dataType;
    private int modeId;
    private int switchTime;
    private int fade;
    private final byte[] groups = {-1, -1, -1, -1, -1, -1, -1, -1};
    private final Map<Integer, byte[]> scenes = new TreeMap<>();
    private final Map<Integer, byte[]> alarms = new TreeMap<>();
    private boolean powerMemory = true;
    private byte[] time = new byte[7];
    private byte[] oneKey = new byte[10];
    private int heartbeat = 5;
    private int blinks;
    private int offDelay;
    private final int[] checkKey = new int[3];

    private Link link;

    MeshLight(MeshLights air, BluetoothDevice device, String meshName, String password, int address, int mainType) {
        this.air = air;
        this.device = device;
        this.meshName = meshName;
        this.password = password;
        this.address = address;
        this.mainType = mainType;
        this.dataType = defaultDataType();
        String[] parts = device.getAddress().split(":");
        mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[5 - i], 16);
        }
        shadowOf(device).setName(meshName);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    // ------------------------------------------------------------------ state

    public String getMac() { return device.getAddress(); }
    public byte[] getMacBytes() { return mac.clone(); }
    public BluetoothDevice getDevice() { return device; }
    public synchronized String getMeshName() { return meshName; }
    public synchronized String getPassword() { return password; }
    public synchronized int getAddress() { return address; }
    public synchronized int getMainType() { return mainType; }
    public synchronized int getSecondType() { return secondType; }
    public synchronized int getFirmware() { return firmware; }
    public synchronized String getName() { return name; }
    public synchronized boolean isOn() { return on; }
    public synchronized int getLevel() { return level; }
    public synchronized int getHue() { return hue; }
    public synchronized int getSat() { return sat; }
    public synchronized int getCct() { return cct; }
    /** The dynamic mode id, or 0 when no mode runs. */
    public synchronized int getModeId() { return dataType == 5 ? modeId : 0; }
    public synchronized boolean isPowerMemory() { return powerMemory; }
    /** The clock as set: year lo, year hi, month, day, hour, minute, second. */
    public synchronized byte[] getTime() { return time.clone(); }
    /** The one-key binding (F7 parameters). */
    public synchronized byte[] getOneKey() { return oneKey.clone(); }
    /** How often it was told to blink (identify). */
    public synchronized int getBlinks() { return blinks; }
    public synchronized boolean isConnected() { return link != null; }
    /** Seconds after which a delayed switch-off was set to turn it off (0: none pending). */
    public synchronized int getOffDelay() { return offDelay; }

    /** Group addresses (0x8001..0x8008) it belongs to. */
    public synchronized List<Integer> getGroups() {
        List<Integer> list = new ArrayList<>();
        for (byte g : groups) {
            if (g != -1) {
                list.add(0x8000 + (g & 0xFF));
            }
        }
        return list;
    }

    /** Scene ids it stores, each with its record: dataType, state or mode, level, hue/CCT, sat. */
    public synchronized Map<Integer, byte[]> getScenes() { return new TreeMap<>(scenes); }

    /** Alarms by id, each the 10-byte D9/E7 record. */
    public synchronized Map<Integer, byte[]> getAlarms() { return new TreeMap<>(alarms); }

    public synchronized void setFirmware(int firmware) { this.firmware = firmware; }
    public synchronized void setSecondType(int secondType) { this.secondType = secondType; }
    public synchronized void setName(String name) { this.name = name; }

    private int defaultDataType() {
        switch (mainType) {
            case 0x02: return 2;
            case 0x03: return 4;
            case 0x04: case 0x05: case 0x06: case 0x08: case 0x09: case 0x0A: return 3;
            default: return 1;
        }
    }

    synchronized boolean inMesh(String name, String key) {
        return meshName.equals(name) && password.equals(key);
    }

    private synchronized boolean accepts(int dst) {
        if (dst == 0xFFFF || dst == address) {
            return true;
        }
        for (byte g : groups) {
            if (g != -1 && dst == 0x8000 + (g & 0xFF)) {
                return true;
            }
        }
        return false;
    }

    /** The advertisement MeshMultScan reads: name, then a second vendor block ending in the address. */
    synchronized ScanResult advert() {
        byte[] nameBytes = meshName.getBytes();
        byte[] adv = new byte[3 + 4 + 2 + nameBytes.length + 15];
        int i = 0;
        for (int b : new int[]{2, 0x01, 0x06, 3, 0xFF, 0x11, 0x02, nameBytes.length + 1, 0x09}) {
            adv[i++] = (byte) b;
        }
        System.arraycopy(nameBytes, 0, adv, i, nameBytes.length);
        i += nameBytes.length;
        byte[] mesh = {14, (byte) 0xFF, 0x11, 0x02, 0x11, 0x02, mac[0], mac[1], mac[2], mac[3],
                (byte) mainType, (byte) secondType, 1, (byte) address, (byte) (address >> 8)};
        System.arraycopy(mesh, 0, adv, i, mesh.length);
        // The signal strength is fixed at -50 and the timestamp at 0, whereas a real scan reports
        // the measured RSSI and the time the packet arrived.
        return new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0);
    }

    /** The status record of DC/DB: addr, online, dataType, 4 state bytes, first 3 MAC bytes. */
    private byte[] status() {
        byte[] r = {(byte) address, 1, (byte) dataType, 0, 0, 0, 0, mac[0], mac[1], mac[2]};
        if (dataType == 5) {
            r[3] = (byte) modeId;
            r[4] = (byte) switchTime;
            r[5] = (byte) (switchTime >> 8);
            r[6] = (byte) fade;
        } else {
            r[3] = (byte) (on ? 1 : 0);
            r[4] = (byte) level;
            r[5] = (byte) (dataType == 4 ? cct : hue);
            r[6] = (byte) sat;
        }
        return r;
    }

    /** Applies a status or scene record: dataType, then its 4 state bytes. */
    private void apply(int type, byte a, byte b, byte c, byte d) {
        dataType = type;
        if (type == 5) {
            modeId = a & 0xFF;
            switchTime = (b & 0xFF) | (c & 0xFF) << 8;
            fade = d & 0xFF;
            on = true;
            return;
        }
        on = a != 0;
        level = type >= 2 ? b & 0xFF : level;
        if (type == 3) {
            hue = c & 0xFF;
            sat = d & 0xFF;
        } else if (type == 4) {
            cct = c & 0xFF;
        }
    }

    /** The F3 sub-commands (MeshController's pass-through section). */
    private void control(byte[] p) {
        switch (p[0]) {
            case 0x01:
                // off after a delay (seconds, callSwitchAndDelay): it stays on until then
                offDelay = p[1] == 0 ? (p[2] & 0xFF) | (p[3] & 0xFF) << 8 : 0;
                on = p[1] != 0 || (on && offDelay > 0);
                dataType = dataType == 5 ? defaultDataType() : dataType;
                break;
            case 0x0F: offDelay = 0; break;
            case 0x02: level = p[1] & 0xFF; break;
            case 0x03: level = p[1] & 0xFF; on = p[2] != 0; break;
            case 0x04: apply(3, (byte) (on ? 1 : 0), (byte) level, p[1], p[2]); break;
            case 0x05: apply(3, p[3], (byte) level, p[1], p[2]); break;
            case 0x06: apply(3, p[4], p[3], p[1], p[2]); break;
            case 0x07: apply(3, p[4], (byte) level, p[1], p[2]); break;
            case 0x09: apply(4, p[2], (byte) level, p[1], (byte) 0); break;
            case 0x15: cct = p[1] & 0xFF; dataType = 4; break;
            case 0x0B: apply(5, p[1], p[2], p[3], p[4]); break;
            case 0x16: apply(5, p[1], (byte) switchTime, (byte) (switchTime >> 8), (byte) fade); break;
            case 0x0C: dataType = defaultDataType(); break;
            case 0x0E: blinks++; break;
            default: break;
        }
    }

    /**
     * Runs one command addressed to this light; returns its replies, each src lo, src hi, opcode,
     * 10 parameter bytes.
     */
    synchronized List<byte[]> handle(int op, byte[] p) {
        List<byte[]> replies = new ArrayList<>();
        int id = p[1] & 0xFF;
        switch (op) {
            case 0xF3: control(p); reply(replies, 0xDC, status()); break;
            case 0xDA: reply(replies, 0xDB, status()); break;
            case 0xEF: {
                byte[] s = scenes.get(p[0] & 0xFF);
                if (s != null) {
                    apply(s[0], s[1], s[2], s[3], s[4]);
                    reply(replies, 0xDC, status());
                }
                break;
            }
            case 0xEE:
                if (p[0] == 1) {
                    scenes.put(id, Arrays.copyOfRange(p, 2, 7));
                } else {
                    scenes.remove(id);
                }
                break;
            case 0xC0:
                if (id == 0xFF || scenes.containsKey(id)) {
                    byte[] index = new byte[10];
                    int n = 0;
                    for (int scene : scenes.keySet()) {
                        if (n < 8) index[n++] = (byte) scene;
                    }
                    index[9] = (byte) 0xAA;
                    reply(replies, 0xC1, index);
                }
                break;
            case 0xD7: group(p[0] != 0, p[1]); break;
            case 0xDD: reply(replies, 0xD4, Arrays.copyOf(groups, 10)); break;
            // The clock is stored as written and never advances, so E8 returns exactly the bytes
            // last set, whereas a real device's clock keeps running.
            case 0xD8: time = Arrays.copyOf(p, 7); break;
            case 0xE8: reply(replies, 0xE9, Arrays.copyOf(time, 10)); break;
            case 0xD9: alarm(p); break;
            case 0xE6:
                if (id == 0xFF) {
                    byte[] ids = new byte[10];
                    ids[0] = (byte) 0xAA;
                    int n = 1;
                    for (int alarm : alarms.keySet()) {
                        if (n < 10) ids[n++] = (byte) alarm;
                    }
                    reply(replies, 0xE7, ids);
                } else if (alarms.containsKey(id)) {
                    reply(replies, 0xE7, alarms.get(id));
                }
                break;
            case 0xE0:
                if (Arrays.equals(Arrays.copyOfRange(p, 2, 8), mac)) {
                    address = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                    reply(replies, 0xE1, new byte[10]);
                    reply(replies, 0xDC, status());
                }
                break;
            case 0xE3:
                meshName = FACTORY_NAME;
                password = FACTORY_PASSWORD;
                Arrays.fill(groups, (byte) -1);
                scenes.clear();
                alarms.clear();
                break;
            case 0xEA: info(replies, p); break;
            case 0xF0: name = new String(p, 0, 9, StandardCharsets.UTF_8).replace("\0", "").trim(); break;
            case 0xF2: powerMemory = p[0] == 0; break;
            case 0xF6:
                if (p[0] == 1) {
                    mainType = p[1] & 0xFF;
                }
                secondType = p[p[0] == 1 ? 2 : 1] & 0xFF;
                break;
            case 0xF7: oneKey = p.clone(); break;
            case 0xCC:
                for (int i = 0; i < 3; i++) {
                    checkKey[i] = (p[2 * i] & 0xFF) | (p[2 * i + 1] & 0xFF) << 8;
                }
                break;
            case 0xFE:
                meshName = new String(p, 0, PDK_NAME_LENGTH, StandardCharsets.UTF_8);
                password = new String(p, PDK_NAME_LENGTH, 10 - PDK_NAME_LENGTH, StandardCharsets.UTF_8).replace("\0", "");
                shadowOf(device).setName(meshName);
                break;
            default:
                break;
        }
        return replies;
    }

    /** EA 10 sub-code: answered by EB sub-code ‖ data. */
    private void info(List<byte[]> replies, byte[] p) {
        byte[] r = new byte[10];
        r[0] = p[1];
        switch (p[1] & 0xFF) {
            case 0xF1: {
                boolean anyMac = p[2] == 0 && p[3] == 0 && p[4] == 0;
                if (!anyMac && (p[2] != mac[0] || p[3] != mac[1] || p[4] != mac[2])) {
                    return;
                }
                r[1] = (byte) mainType;
                r[2] = (byte) secondType;
                r[3] = (byte) firmware;
                System.arraycopy(mac, 0, r, 4, 6);
                break;
            }
            case 0xF0: {
                byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(bytes, 0, r, 1, Math.min(9, bytes.length));
                break;
            }
            case 0xF2: r[1] = (byte) (powerMemory ? 0 : 1); break;
            case 0xF7:
                if (p[2] == 1) {
                    if (mainType != 0x20) {
                        return;
                    }
                    r[1] = 1;
                    for (int i = 0; i < 6; i++) {
                        r[2 + i] = mac[5 - i];
                    }
                } else {
                    System.arraycopy(oneKey, 0, r, 1, 9);
                }
                break;
            case 0xF8: r[1] = (byte) heartbeat; break;
            case 0xCC: {
                // the copyright value the app checks (MeshDevice.buildEncode)
                int value = firmware + (((firmware & 0xFF) | 0x11) << ((firmware >> 8 | 2) % 10)) + checkKey[2] + checkKey[0] + checkKey[1];
                r[1] = (byte) value;
                r[2] = (byte) (value >> 8);
                break;
            }
            default:
                return;
        }
        reply(replies, 0xEB, r);
    }

    private void group(boolean add, byte id) {
        int free = -1;
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == id) {
                if (!add) {
                    groups[i] = -1;
                }
                return;
            }
            if (groups[i] == -1 && free < 0) {
                free = i;
            }
        }
        if (add && free >= 0) {
            groups[free] = id;
        }
    }

    /** D9: 00 = add (id 0 takes the next free id), 01 = delete (FF = all), 02 = modify. */
    private void alarm(byte[] p) {
        int id = p[1] & 0xFF;
        if (p[0] == 1) {
            if (id == 0xFF) {
                alarms.clear();
            } else {
                alarms.remove(id);
            }
            return;
        }
        if (id == 0) {
            while (alarms.containsKey(++id)) {
                // next free id
            }
        }
        byte[] record = p.clone();
        record[0] = 0;
        record[1] = (byte) id;
        alarms.put(id, record);
    }

    private void reply(List<byte[]> replies, int op, byte[] params) {
        byte[] r = new byte[13];
        r[0] = (byte) address;
        r[1] = (byte) (address >> 8);
        r[2] = (byte) op;
        System.arraycopy(params, 0, r, 3, 10);
        replies.add(r);
    }

    // ------------------------------------------------------------------ GATT link

    /** From connectGatt (the shadow's connection interceptor): serve the link and connect it. */
    private void attach(BluetoothGatt gatt) {
        Link l = new Link(gatt);
        synchronized (this) {
            link = l;
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        l.app = shadow.getGattCallback();
        shadow.setGattCallback(l);
        shadow.addDiscoverableService(l.service);
        shadow.allowCharacteristicNotification(l.notify);
        shadow.notifyConnection(device.getAddress());
    }

    /** One GATT link with the app: sits between the shadow and the app's callback. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattService service = new BluetoothGattService(MeshUuid.SERVICE.value, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = characteristic(MeshUuid.CHARACTERISTIC_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        final BluetoothGattCharacteristic command = characteristic(MeshUuid.CHARACTERISTIC_COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        final BluetoothGattCharacteristic pair = characteristic(MeshUuid.CHARACTERISTIC_PAIR, 0);
        BluetoothGattCallback app;
        private byte[] token;
        private boolean notifying;
        private int seq = RANDOM.nextInt(0xFFFFFF);

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
        }

        private BluetoothGattCharacteristic characteristic(MeshUuid uuid, int properties) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid.value,
                    properties | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(c);
            return c;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (MeshLight.this) {
                    if (link == this) {
                        link = null;
                    }
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            if (c == pair) {
                pair.setValue(login(value));
            }
            app.onCharacteristicWrite(g, c, status);
            if (c == command) {
                byte[] plain = open(value);
                if (plain != null) {
                    relay(plain);
                }
            } else if (c == notify && value.length > 0 && value[0] == 1) {
                synchronized (this) {
                    notifying = true;
                }
                List<byte[]> reports = new ArrayList<>();
                for (MeshLight light : mesh()) {
                    synchronized (light) {
                        light.reply(reports, 0xDC, light.status());
                    }
                }
                send(reports);
            }
        }

        private List<MeshLight> mesh() {
            return air.meshOf(getMeshName(), getPassword());
        }

        /** PAIR write 0C randm(8) proof(8): 0D rands(8) proof(8) and a session key, or 0E. */
        private byte[] login(byte[] w) {
            byte[] key = meshKey();
            byte[] randm = Arrays.copyOfRange(w, 1, 9);
            synchronized (this) {
                token = null;
                if (w.length != 17 || w[0] != 0x0C || !Arrays.equals(Arrays.copyOfRange(w, 9, 17), proof(randm, key))) {
                    return new byte[]{0x0E};
                }
                byte[] rands = new byte[8];
                RANDOM.nextBytes(rands);
                byte[] both = Arrays.copyOf(randm, 16);
                System.arraycopy(rands, 0, both, 8, 8);
                token = LeBleUtils.reverse(aes(key, both));
                byte[] answer = new byte[17];
                answer[0] = 0x0D;
                System.arraycopy(rands, 0, answer, 1, 8);
                System.arraycopy(proof(rands, key), 0, answer, 9, 8);
                return answer;
            }
        }

        private byte[] meshKey() {
            byte[] n = Arrays.copyOf(getMeshName().getBytes(), 16);
            byte[] k = Arrays.copyOf(getPassword().getBytes(), 16);
            for (int i = 0; i < 16; i++) {
                n[i] ^= k[i];
            }
            return n;
        }

        private byte[] proof(byte[] random, byte[] key) {
            byte[] e = aes(Arrays.copyOf(random, 16), key);
            return LeBleUtils.reverse(Arrays.copyOfRange(e, 8, 16));
        }

        /** Decrypts a command (seq 3, MIC 2, payload 15); null if not logged in or the MIC is wrong. */
        private synchronized byte[] open(byte[] w) {
            if (token == null || w.length != 20) {
                return null;
            }
            byte[] p = w.clone();
            byte[] nonce = {mac[0], mac[1], mac[2], mac[3], 1, p[0], p[1], p[2]};
            xor(nonce, p, 5);
            byte[] mic = mic(nonce, p, 5);
            return mic[0] == p[3] && mic[1] == p[4] ? p : null;
        }

        /** Encrypts a notification (seq 3, src 2, MIC 2, payload 13). */
        private synchronized byte[] seal(byte[] r) {
            seq = (seq + 1) & 0xFFFFFF;
            byte[] p = new byte[20];
            p[0] = (byte) seq;
            p[1] = (byte) (seq >> 8);
            p[2] = (byte) (seq >> 16);
            p[3] = r[0];
            p[4] = r[1];
            p[7] = r[2];
            p[8] = 0x11;
            p[9] = 0x02;
            System.arraycopy(r, 3, p, 10, 10);
            byte[] nonce = {mac[0], mac[1], mac[2], p[0], p[1], p[2], p[3], p[4]};
            byte[] mic = mic(nonce, p, 7);
            p[5] = mic[0];
            p[6] = mic[1];
            xor(nonce, p, 7);
            return p;
        }

        /** CBC-MAC of p[start..20) under nonce ‖ length (one block). */
        private byte[] mic(byte[] nonce, byte[] p, int start) {
            byte[] block = Arrays.copyOf(nonce, 16);
            block[8] = (byte) (20 - start);
            block = cipher(block);
            for (int i = start; i < 20; i++) {
                block[i - start] ^= p[i];
            }
            return cipher(block);
        }

        /** XORs p[start..20) with the block of 0 ‖ nonce (one block). */
        private void xor(byte[] nonce, byte[] p, int start) {
            byte[] counter = new byte[16];
            System.arraycopy(nonce, 0, counter, 1, 8);
            byte[] stream = cipher(counter);
            for (int i = start; i < 20; i++) {
                p[i] ^= stream[i - start];
            }
        }

        private byte[] cipher(byte[] block) {
            return LeBleUtils.reverse(aes(token, block));
        }

        /** A command of the app: run by every light of the mesh it is addressed to. */
        private void relay(byte[] p) {
            if (p[8] != 0x11 || p[9] != 0x02) {
                return;
            }
            int dst = (p[5] & 0xFF) | (p[6] & 0xFF) << 8;
            byte[] params = Arrays.copyOfRange(p, 10, 20);
            List<byte[]> replies = new ArrayList<>();
            for (MeshLight light : mesh()) {
                if (light.accepts(dst)) {
                    replies.addAll(light.handle(p[7] & 0xFF, params));
                }
            }
            send(replies);
        }

        private void send(List<byte[]> replies) {
            for (byte[] r : replies) {
                byte[] packet;
                synchronized (this) {
                    if (!notifying || token == null) {
                        return;
                    }
                    packet = seal(r);
                }
                app.onCharacteristicChanged(gatt, notify, packet);
            }
        }
    }

    private static byte[] aes(byte[] key, byte[] data) {
        try {
            return AES.encrypt(key, data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
