/*
 * Finds mesh peripherals, connects to the first one found, logs in, and forwards controller events
 * to one Callback. start() creates a HandlerThread whose handler runs LoopEventTask every 1500 ms.
 * scan() or reScan() enter scan mode, where each pass restarts scanning and checks a 40-second
 * timeout. ScanCallback queues scan results for a worker thread that hands the first new
 * peripheral to MeshController.connect. The atomic started, mode and status values are shared by
 * the handler thread, that worker and controller callbacks, and start() must run before scan().
 */
package com.lannedex.ble.lib.mesh;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lannedex.ble.lib.command.Command;
import com.lannedex.utils.LeBleUtils;
import com.lannedex.utils.LeLogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MeshAdapter {

    public static final int STATE_IDLE = -1;
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_LOGINING = 2;
    public static final int STATE_LOGIN = 3;
    public static final int STATE_LOGOUT = 4;
    public static final int STATE_MESH_OFFLINE = 5;
    public static final int STATE_MESH_SCAN_COMPLETED = 6;
    public static final int STATE_MESH_SCAN_TIMEOUT = 7;
    public static final int STATE_SCANING = 8;
    public static final int STATE_SCAN_COMPLETE = 9;
    public static final int STATE_SCAN_TIMEOUT = 10;

    /**
     * Reasons passed to Callback.onDisconnect for a failed connection or login.
     */
    public static final int ERROR_CODE_CONNECT_FAIL = 0x01;
    public static final int ERROR_CODE_LOGIN_FAIL = 0x02;

    /**
     * Only one mode is held at a time; LoopEventTask acts on MODE_SCAN_MESH and
     * MODE_AUTO_CONNECT_MESH and does nothing for the rest.
     */
    private static final int MODE_IDLE = -1;
    private static final int MODE_SCAN_MESH = 0x02;
    private static final int MODE_UPDATE_MESH = 0x04;
    private static final int MODE_AUTO_CONNECT_MESH = 0x08;
    private static final int MODE_OTA = 0x10;
    private static final int MODE_DELETE = 0x20;

    private MeshMultScan meshMultScan;
    private MeshController meshController;
    private MeshController.ControllerCallback controllerCallback;
    /**
     * Keyed by MAC; ScanCallback.process adds a peripheral only while the map is empty, so it
     * holds at most one entry, the one being connected.
     */
    private Map<String, MeshPeripheral> meshPeripheralList = null;
    private Callback mCallback;
    private Context mContext;

    private HandlerThread mainThread = null;
    private Runnable loopTask = null;
    private Handler loopHandler = null;
    private boolean loopRunning = false;
    /**
     * Start time of the current scan; LoopEventTask reports a timeout 40000 ms after it unless
     * isScan is true.
     */
    private long lastScanTime = 0;
    private ScanCallback mScanCallback;
    /**
     * When true, the scan-mode timeout is disabled and scanning continues until stopped.
     */
    private boolean isScan = false;

    private final AtomicBoolean isStarted = new AtomicBoolean(false);
    private final AtomicInteger mode = new AtomicInteger(MODE_IDLE);
    private final AtomicInteger status = new AtomicInteger(STATE_IDLE);



    public MeshAdapter() {
        loopRunning = false;
        meshMultScan = MeshMultScan.getInstance();
        meshPeripheralList = new HashMap<String, MeshPeripheral>();
        // Dispatches on event code. Code 0 stops scanning and calls onConnect, and 3 idles the
        // loop and logs in. Codes 1 and 4 clear the peripheral list and scan queue and report a
        // login or connect failure. Codes 22 and 90 forward received bytes.
        meshController = new MeshController(controllerCallback = new MeshController.ControllerCallback() {
            @Override
            public void onMeshEvent(MeshEvent event) {
                switch (event.event) {
                    case 0:
                        meshMultScan.stopScan();
                        if (mCallback != null) {
                            mCallback.onConnect(meshController);
                        }
                        break;

                    case 4:
                        meshPeripheralList.clear();
                        if (mScanCallback != null) {
                            mScanCallback.cleanup();
                        }
                        if (mCallback != null) {
                            mCallback.onDisconnect(meshController, ERROR_CODE_CONNECT_FAIL);
                        }
                        break;
                    case 3:
                        exectMode(MODE_IDLE);
                        enableLoop(false);
                        setState(STATE_CONNECTED);
                        login();
                        break;
                    case 1:
                        LeLogUtils.v("LOGIN_FAILURE");
                        exectMode(MODE_IDLE);
                        enableLoop(false);
                        meshPeripheralList.clear();
                        mScanCallback.cleanup();

                        if (mCallback != null) {
                            mCallback.onDisconnect(meshController, ERROR_CODE_LOGIN_FAIL);
                        }

                        break;
                    case 22:
                    { byte[] receive = (byte[]) event.obj;
                        if (receive != null) {
                            // Frames shorter than 20 bytes are dropped before bytes 3 to 9 are
                            // read.
                            if (receive.length < 20) {
                                return;
                            }

                            int response = receive[7] & 0xff;
                            // Bytes 8 and 9 form a big-endian id; e.g. 0x11 and 0x02 give 4352 + 2
                            // = 4354, the only accepted value.
                            int vendId = (receive[8] << 8) + receive[9];
                            if (vendId != 4354) {
                                return;
                            }
                            // receive[4] << 8 has a zero low byte and the mask keeps only the low
                            // byte, so this equals receive[3] & 0xff; e.g. 0x85 gives 133.
                            int data = (int) ((receive[3] + (receive[4] << 8)) & 0xff);
                            LeLogUtils.v(String.format(Locale.getDefault(), "receive[%s]", LeBleUtils.byte2Hex(receive)));

                            if (mCallback != null) {
                                // The byte 7 value is cast back to byte, so responses of 128 and
                                // above reach onNotify as negative ints.
                                mCallback.onNotify(meshController.getMeshPeripheral(), mode.get(), (byte) response, data, receive);
                            }
                        }
                        break;
                    }
                    case 90:
                        byte[] resData = (byte[]) event.obj;
                        if (mCallback != null) {
                            Command command = new Command();
                            command.datas = resData;
                            mCallback.onCommandResponse(meshController.getMeshPeripheral(), mode.get(), command, true);
                        }
                        break;

                    default:
                        break;
                }
            }
        });


    }



    /**
     * Enables notifications on the controller, then passes the one-byte value 1 to
     * updateNotification.
     */
    public void startNotify() {
        meshController.enableNotification();
        meshController.updateNotification(new byte[] { 1 });
    }



    /**
     * Ignored before start(). Resets lastScanTime so the 40-second timeout counts from now, then
     * enters scan mode and starts the loop, keeping the current filters and callback.
     */
    public void reScan() {
        if (!isStarted.get()) {
            return;
        }

        lastScanTime = System.currentTimeMillis();

        exectMode(MODE_SCAN_MESH);

        enableLoop(true);
    }



    /**
     * A second call only logs. MeshController and MeshMultScan are recreated if stop() cleared
     * them. isStarted is set last, after the handler thread, loop task and scan callback exist.
     */
    public void start(Context context) {
        if (isStarted.get()) {
            LeLogUtils.i("MeshAdapter has started...");
            return;
        }

        mContext = context;

        mainThread = new HandlerThread("MeshAdapter Thread");
        mainThread.start();
        loopHandler = new Handler(mainThread.getLooper());

        loopTask = new LoopEventTask();
        if (meshMultScan == null) {
            meshMultScan = MeshMultScan.getInstance();
        }
        if (meshController == null) {
            meshController = new MeshController(controllerCallback);
        }
        mScanCallback = new ScanCallback();
        meshMultScan.setLeScanCallback(mScanCallback);

        exectStart(true);
    }



    /**
     * Returns silently unless started with a connected peripheral. Name and password are copied to
     * exactly 16 bytes: a 5-byte name gains 11 zero bytes, and a 20-byte one keeps its first 16.
     */
    private void login() {
        if (!isStarted.get()) {
            return;
        }

        if (meshController == null) {
            return;
        }

        MeshPeripheral peripheral = meshController.getMeshPeripheral();
        if (peripheral == null) {
            return;
        }
        if (!peripheral.isConnected()) {
            return;
        }

        byte[] name = peripheral.getMeshName();
        byte[] password = peripheral.getPassWord();
        byte[] meshName = Arrays.copyOf(name, 16);
        byte[] passWord = Arrays.copyOf(password, 16);

        meshController.login(meshName, passWord);
    }



    /**
     * Posts only when not already running, so two self-reposting chains never exist. Disabling
     * removes every pending message on loopHandler. The task checks loopRunning before reposting.
     */
    private void enableLoop(boolean enable) {
        if (loopHandler == null || loopTask == null) {
            return;
        }

        if (enable) {
            if (!loopRunning) {
                loopHandler.post(loopTask);
            }
        } else {
            loopHandler.removeCallbacks(loopTask);
            loopHandler.removeCallbacksAndMessages(null);
        }

        loopRunning = enable;
    }



    /**
     * Compare-and-set loop that retries until it stores newValue, whatever the previous value;
     * exectMode does the same for mode.
     */
    private void exectStart(boolean newValue) {
        for (;;) {
            boolean expect = isStarted.get();
            if (isStarted.compareAndSet(expect, newValue)) {
                return;
            }
        }
    }



    public void exectMode(int newValue) {
        for (;;) {
            int expect = mode.get();
            if (mode.compareAndSet(expect, newValue)) {
                return;
            }
        }
    }



    private synchronized void setState(int newState) {
    }



    /**
     * No-op before start() or when already idle. Otherwise it idles the mode, stops the loop and
     * scanning, and disconnects only when asked.
     */
    public void idleMode(boolean disconnect) {
        if (!isStarted.get()) {
            return;
        }

        if (mode.get() == MODE_IDLE) {
            // already idle
            return;
        }

        exectMode(MODE_IDLE);

        enableLoop(false);

        if (disconnect) {
            meshController.disconnect();
        }

        meshMultScan.stopScan();
    }



    public boolean isMeshSupport() {
        return (meshMultScan != null) && meshMultScan.isSupport(mContext);
    }



    public boolean isEnable() {
        return (meshMultScan != null) && meshMultScan.isEnabled();
    }



    /**
     * Also stops scanning and the loop directly, because idleMode returns early when the adapter
     * is idle or not started.
     */
    public void stopScan() {
        isScan = false;
        idleMode(true);
        MeshMultScan.getInstance().stopScan();
        enableLoop(false);
    }



    public void updateMeshParameters(List<MeshParameters> parameters) {
        meshMultScan.clearParameters();
        meshMultScan.addFilterParameters(parameters);
    }



    /**
     * Returns without effect before start(), while a scan is running, for null or empty filters,
     * or when BLE is not supported.
     */
    public void scan(List<MeshParameters> parameters, boolean isScan, Callback callback) {
        if (!isStarted.get()) {
            LeLogUtils.v("search before start...");
            return;
        }

        if (mode.get() == MODE_SCAN_MESH) {
            LeLogUtils.v("MODE_SCAN_MESH return...");
            return;
        }
        if (parameters == null || parameters.isEmpty()) {
            return;
        }
        if (!meshMultScan.isSupport(mContext)) {
            LeLogUtils.v("ble unSupport return...");
            return;
        }

        setState(STATE_IDLE);

        // While mCallback is null, ScanCallback.onLeScan drops results and controller events are
        // not forwarded, so stopping the old scan and connection reaches no callback.
        mCallback = null;
        meshMultScan.stopScan();
        while (meshMultScan.isScanning()) {
        }
        meshController.disconnect();

        this.isScan = isScan;
        meshPeripheralList.clear();
        meshMultScan.clearParameters();
        meshMultScan.addFilterParameters(parameters);

        // Mode goes idle before the new callback is installed and only then to scan mode.
        // lastScanTime is reset so the timeout counts from this call.
        exectMode(MODE_IDLE);
        mCallback = callback;
        lastScanTime = System.currentTimeMillis();
        exectMode(MODE_SCAN_MESH);
        enableLoop(true);
    }



    /**
     * Unless forced, changes are ignored while idle; unless sync, repeating the current value is
     * ignored. The retry loop captures the old value, so going from 6 to 7 reports
     * onStatusChanged(controller, mode, 6, 7).
     */
    private synchronized void setStatus(int status, boolean force, boolean sync) {
        if (!force && (mode.get() == MODE_IDLE)) {
            return;
        }

        if (!sync && this.status.get() == status) {
            return;
        }

        int obj = STATE_IDLE;
        for (;;) {
            obj = this.status.get();
            if (this.status.compareAndSet(obj, status)) {
                break;
            }
        }

        if (mCallback != null) {
            mCallback.onStatusChanged(meshController, mode.get(), obj, status);
        }

    }



    private void setStatus(int status, boolean force) {
        setStatus(status, force, false);
    }



    private void setStatus(int status) {
        setStatus(status, false, false);
    }



    /**
     * isStarted is cleared first so reScan, scan and login stop acting. After that the loop,
     * scanner, handler, controller and thread are released, and the nulled scanner and controller
     * are rebuilt by the next start().
     */
    public void stop() {
        if (!isStarted.get()) {
            LeLogUtils.i("MeshAdapter has not start...");
            return;
        }

        exectStart(false);

        lastScanTime = 0;
        exectMode(MODE_IDLE);

        idleMode(true);

        enableLoop(false);

        meshMultScan.destory();
        meshMultScan = null;

        loopHandler.removeCallbacks(loopTask);
        loopHandler.removeCallbacksAndMessages(null);
        loopHandler = null;

        if (meshController != null) {
            meshController.disconnect();
            meshController = null;
        }

        mainThread.quit();
        mainThread = null;

        if (mScanCallback != null) {
            mScanCallback.cancel();
            mScanCallback = null;
        }

    }



    /**
     * Runs on the adapter thread and reposts itself every 1500 ms while the loop is enabled and
     * loopHandler is non-null, whatever the mode.
     */
    private final class LoopEventTask implements Runnable {
        private boolean pause = false;
        private long lastUpdateTime = 0;

        private static final int DELAYMILLIS = 1500;



        @Override
        public void run() {
            switch (mode.get()) {
                case MODE_IDLE:
                    break;

                case MODE_SCAN_MESH:
                    scan();
                    break;

                case MODE_UPDATE_MESH:
                    break;

                case MODE_AUTO_CONNECT_MESH:
                    autoConnect();
                    break;

                case MODE_DELETE:
                    break;

                case MODE_OTA:
                    break;
                default:
                    break;
            }

            if (loopHandler != null && loopRunning) {
                loopHandler.postDelayed(this, DELAYMILLIS);
            }
        }



        /**
         * If the scanner cannot start, the mode goes idle and later passes do nothing. Otherwise
         * each pass checks for a found peripheral, or for 40000 ms since lastScanTime while isScan
         * is false.
         */
        private void scan() {
            if (!startScan()) {
                exectMode(MODE_IDLE);
                return;
            }

            setState(STATE_SCANING);

            if (meshPeripheralList.size() >= 1) {// 发现至少1个即停止
                LeLogUtils.v("正在连接ing");
                // setStatus skips a repeat of the same status, so repeated passes after a find
                // report completion once.
                setStatus(STATE_MESH_SCAN_COMPLETED);
                setState(STATE_SCAN_COMPLETE);
                setState(STATE_CONNECTING);
            } else {
                long now = System.currentTimeMillis();
                if (!isScan) {
                    // e.g. with lastScanTime 1000, a pass at 41000 or later fires; Math.abs also
                    // makes a clock moved back by 40 s or more fire it.
                    if (Math.abs(now - lastScanTime) >= 40000) {
                        LeLogUtils.e("scan timeout...");
                        // Statuses are reported before idleMode, since setStatus ignores unforced
                        // changes once the mode is idle. The connection is kept, and onDisconnect
                        // gets STATE_MESH_SCAN_TIMEOUT with a null controller.
                        setStatus(STATE_MESH_SCAN_TIMEOUT);
                        setStatus(STATE_MESH_SCAN_COMPLETED);
                        idleMode(false);
                        enableLoop(false);
                        if (mCallback != null) {
                            mCallback.onDisconnect(null, STATE_MESH_SCAN_TIMEOUT);
                        }
                    }
                }
            }
        }



        /**
         * Keeps scanning while no peripheral is known and stops the scanner once one has been
         * found.
         */
        private void autoConnect() {
            if (!startScan()) {
                exectMode(MODE_IDLE);
                return;
            }

            if (pause && (System.currentTimeMillis() - lastUpdateTime < DELAYMILLIS)) {
                // still paused
                return;
            } else {
                pause = false;
            }

            if (meshPeripheralList.isEmpty()) {
                checkOffline();
            } else {
                meshMultScan.stopScan();
            }
        }



        /**
         * Reports true when the scanner is already running or starts now; false makes callers idle
         * the mode.
         */
        private boolean startScan() {
            if (meshMultScan.isScanning()) {
                return true;
            }
            if (!meshMultScan.startScan(null)) {
                return false;
            }
            return true;
        }



        private void stopScan() {
            meshMultScan.stopScan();
        }



        private void checkOffline() {
        }
    }

    /**
     * Scanner callbacks queue peripherals, and a worker thread started on each scan start drains
     * them, waiting on mQueue while it is empty.
     */
    private final class ScanCallback implements com.lannedex.ble.lib.scan.ScanCallback<MeshPeripheral> {

        private final Queue<MeshPeripheral> mQueue = new ConcurrentLinkedQueue<MeshPeripheral>();
        /**
         * MACs of queued peripherals, so a device seen again before processing is not queued
         * twice.
         */
        private final Map<String, MeshPeripheral> mMap = new ConcurrentHashMap<String, MeshPeripheral>();
        private final AtomicBoolean mCancelled = new AtomicBoolean(false);
        private Thread mThread;



        ScanCallback() {
            mCancelled.set(false);
        }



        @Override
        public void onScanFail(int errorCode) {
            LeLogUtils.d(String.format(Locale.getDefault(), "search fail(errorId=%d)", errorCode));
            if (mCallback != null) {
                mCallback.onError(errorCode);
            }
        }



        @Override
        public void onStartedScan() {
            mCancelled.set(false);
            start();
        }



        @Override
        public void onStoppedScan() {
            cleanup();
            cancel();
        }



        @Override
        public void onLeScan(MeshPeripheral peripheral) {
            LeLogUtils.v(String.format(Locale.getDefault(), "Scan found name[%s] mac[%s]", peripheral.getName(), peripheral.getMac()));

            // Results are dropped while no adapter callback is set, for example during scan()
            // setup.
            if (mCallback == null) {
                return;
            }

            if (mMap.containsKey(peripheral.getMac())) {
                return;
            }

            synchronized (mQueue) {
                mQueue.add(peripheral);
                mMap.put(peripheral.getMac(), peripheral);
                mQueue.notifyAll();
            }
        }



        /**
         * notifyAll wakes a waiting worker so it sees the flag and leaves its loop.
         */
        public void cancel() {
            mCancelled.set(true);
            synchronized (mQueue) {
                mQueue.notifyAll();
            }
        }



        public void cleanup() {
            synchronized (mQueue) {
                mQueue.clear();
                mMap.clear();
            }
        }



        private void start() {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waits only while the queue is empty; an interrupt is printed and the loop
                    // continues. After cancellation the worker clears any leftovers.
                    while (!mCancelled.get()) {
                        synchronized (mQueue) {
                            if (mQueue.isEmpty()) {
                                try {
                                    mQueue.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        process();
                    }

                    cleanup();
                }
            });
            mThread.start();
        }



        private void process() {
            MeshPeripheral peripheral = mQueue.poll();
            if (peripheral == null) {
                return;
            }

            // Removing the MAC lets the same device be queued again by a later result.
            mMap.remove(peripheral.getMac());

            synchronized (MeshAdapter.this) {
                if (meshPeripheralList.containsKey(peripheral.getMac())) {
                    return;
                }
            }

            // Only a peripheral arriving while the list is empty is stored and connected. Every
            // processed one is still reported through onLeScan, whose boolean result is ignored.
            if (meshPeripheralList.size() == 0) {
                setState(STATE_CONNECTING);

                meshPeripheralList.put(peripheral.getMac(), peripheral);
                meshController.connect(mContext, peripheral);
            }

            if (mCallback != null) {
                mCallback.onLeScan(peripheral, mode.get(), peripheral.getScanRecord());
            }
        }
    }

    /**
     * onDisconnect receives ERROR_CODE_CONNECT_FAIL, ERROR_CODE_LOGIN_FAIL or
     * STATE_MESH_SCAN_TIMEOUT as its reason. onNotify receives the byte 7 value as commandId and
     * the byte 3 value as vendorId.
     */
    public interface Callback {

        public void onError(int errorCode);

        public void onStatusChanged(MeshController controller, int mode, int oldStatus, int newStatus);

        public boolean onLeScan(MeshPeripheral peripheral, int mode, byte[] scanRecord);

        public void onNotify(MeshPeripheral peripheral, int mode, int commandId, int vendorId, byte[] data);

        public void onCommandResponse(MeshPeripheral peripheral, int mode, Command operation, boolean isSuccess);

        public void onDisconnect(MeshController controller, int reason);

        public void onConnect(MeshController controller);
    }

    public MeshController getMeshController() {
        return meshController;
    }
}
