/*
 * Wraps one BluetoothDevice for GATT use; every connect, disconnect, result and notification event
 * comes through a Link and is dropped unless that Link is still current. Commands queue and run
 * one at a time: next() moves the head into current, execute() starts the GATT call and arms a
 * timeout on the main-thread handler, and complete() or the timeout ends the command and calls
 * next() again. Shared state is guarded by the Peripheral's monitor, while subclass hooks and
 * command callbacks run outside it.
 */
package com.lannedex.ble.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lannedex.ble.lib.command.Command;
import com.lannedex.ble.lib.command.CommandCallback;
import com.lannedex.ble.lib.command.CommandContext;
import com.lannedex.ble.lib.command.CommandType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A GATT peripheral found by a scan. It connects, runs one Command at a time on its characteristics
 * (each with a success, error or timeout callback) and reports the link through the protected hooks
 * subclasses override. A local disconnect() reports no onDisconnect; a link the device drops does.
 */
public class Peripheral {

    /**
     * Ten seconds from the start of a read or write until timeoutTask runs; notify commands finish
     * at once and arm no timeout.
     */
    private static final int COMMAND_TIMEOUT = 10 * 1000;

    protected final BluetoothDevice device;
    protected final byte[] scanRecord;
    protected int rssi;

    private final byte[] macBytes;
    /**
     * Bound to the main Looper, so delayed commands and timeouts run on the main thread, whatever
     * thread queued them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The current connection attempt or link; null when disconnected. */
    private Link link;
    /**
     * Set by connect() once connectGatt returns, or by the connected callback, whichever comes
     * first; cleared together with link on any disconnect.
     */
    private BluetoothGatt gatt;
    /**
     * True only from the current Link's successful connected callback until the next disconnect;
     * sendCommand refuses commands while it is false.
     */
    private boolean connected = false;

    private final Queue<CommandContext> commands = new LinkedList<>();
    /**
     * The command in flight; while it is non-null next() starts nothing, and only finish() and
     * clear() set it back to null.
     */
    private CommandContext current;
    /** Tag of the ENABLE_NOTIFY command of each characteristic whose notifications are on. */
    private final Map<UUID, Object> notifyTags = new ConcurrentHashMap<>();

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            CommandContext context;
            BluetoothGatt g;
            // Both are read under the monitor but used outside it, so if the command finishes in
            // between, finish() below returns false.
            synchronized (Peripheral.this) {
                context = current;
                g = gatt;
            }
            if (context == null || g == null) {
                return;
            }
            // A callback whose timeout() returns true runs the same command again with a fresh
            // timeout; otherwise the command ends with no success or error callback and the queue
            // moves on.
            if (context.callback != null && context.callback.timeout(Peripheral.this, context.command)) {
                execute(context, g);
            } else if (finish(context)) {
                next();
            }
        }
    };

    public Peripheral(BluetoothDevice device, byte[] scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;

        // "AA:BB:CC:DD:EE:FF" -> FF EE DD CC BB AA, the order the mesh uses
        String[] parts = device.getAddress().split(":");
        macBytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Writes part i to index length-1-i; with six parts, part 1 lands at index 4. A part
            // that is not hex throws NumberFormatException out of the constructor.
            macBytes[parts.length - 1 - i] = (byte) Integer.parseInt(parts[i], 16);
        }
    }

    public void connect(Context context) {
        Link l;
        synchronized (this) {
            if (link != null) {
                return;
            }
            // The new Link is recorded before connectGatt is called, so its callbacks, which may
            // arrive before connectGatt returns, pass the link check.
            l = link = new Link();
        }
        BluetoothGatt g = device.connectGatt(context, false, l);
        boolean stale;
        synchronized (this) {
            // Stale means that disconnect() or a disconnect callback replaced link while
            // connectGatt ran. A null result without that interference frees link so connect() can
            // be tried again, and gatt is set only if the connected callback has not set it
            // already.
            stale = link != l;
            if (!stale && g == null) {
                link = null;
            } else if (!stale && gatt == null) {
                gatt = g;
            }
        }
        if (stale && g != null) {
            // disconnected while connecting
            g.close();
        }
    }

    public void disconnect() {
        BluetoothGatt g;
        synchronized (this) {
            // marked disconnected first: gatt.disconnect() may report DISCONNECTED at once
            g = gatt;
            link = null;
            gatt = null;
            connected = false;
            // Drops the queued commands, the command in flight and the notify tags without calling
            // any of their callbacks.
            clear();
        }
        handler.removeCallbacks(timeoutTask);
        if (g != null) {
            // Disconnected and closed outside the monitor; since link is already null, this Link's
            // disconnected callback is ignored.
            g.disconnect();
            g.close();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public boolean sendCommand(Command command, CommandCallback callback) {
        synchronized (this) {
            // Returns false when not connected or when command is null, and then the callback is
            // never called; true means queued, not yet sent.
            if (!connected || command == null) {
                return false;
            }
            commands.add(new CommandContext(callback, command));
        }
        next();
        return true;
    }

    public String getMac() {
        return device.getAddress();
    }

    public byte[] getMacBytes() {
        return macBytes;
    }

    public String getName() {
        return device.getName();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    protected void onServicesDiscovered(List<BluetoothGattService> gattServices) {
    }

    protected void onNotify(byte[] value, UUID service, UUID characteristic, Object tag) {
    }

    protected void onRssiChanged() {
    }

    /**
     * Called after connected is set and before service discovery starts; a command sent this early
     * can find no service and fail with GATT_FAILURE.
     */
    protected void onConnect() {
    }

    protected void onDisconnect() {
    }

    private void clear() {
        commands.clear();
        current = null;
        notifyTags.clear();
    }

    /** Starts the next queued command unless one is in flight. */
    private void next() {
        final CommandContext context;
        final BluetoothGatt g;
        synchronized (this) {
            // Any one of the three stops here: one command at a time, none without a GATT, and
            // nothing to start.
            if (current != null || gatt == null || commands.isEmpty()) {
                return;
            }
            context = current = commands.poll();
            g = gatt;
        }
        // With a delay of 200 the command starts 200 ms later on the main thread, and no timeout
        // is armed during the wait.
        if (context.command.delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute(context, g);
                }
            }, context.command.delay);
        } else {
            execute(context, g);
        }
    }

    private void execute(CommandContext context, BluetoothGatt g) {
        Command command = context.command;
        // A missing service or characteristic fails the command at once with GATT_FAILURE as its
        // error.
        BluetoothGattService service = g.getService(command.serviceUUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(command.characteristicUUID);
        if (characteristic == null) {
            complete(context, false, null, BluetoothGatt.GATT_FAILURE);
            return;
        }

        if (command.commandType == CommandType.ENABLE_NOTIFY || command.commandType == CommandType.DISABLE_NOTIFY) {
            boolean enable = command.commandType == CommandType.ENABLE_NOTIFY;
            boolean ok = g.setCharacteristicNotification(characteristic, enable);
            if (ok && enable) {
                // The stored tag decides which notifications reach onNotify; a null command tag is
                // replaced by the UUID, because ConcurrentHashMap rejects null values.
                notifyTags.put(characteristic.getUuid(), command.tag == null ? characteristic.getUuid() : command.tag);
            } else if (ok) {
                notifyTags.remove(characteristic.getUuid());
            }
            complete(context, ok, null, BluetoothGatt.GATT_FAILURE);
            return;
        }

        // the answer may come before the call returns, so the timeout goes first
        handler.removeCallbacks(timeoutTask);
        // Together with the removal just above, this keeps at most one timeout pending, even when
        // timeoutTask runs the same command again.
        handler.postDelayed(timeoutTask, COMMAND_TIMEOUT);
        boolean started;
        if (command.commandType == CommandType.READ) {
            started = g.readCharacteristic(characteristic);
        } else {
            // WRITE_NO_RESPONSE selects the no-response write type; every other type, WRITE
            // included, uses the default write with response.
            characteristic.setWriteType(command.commandType == CommandType.WRITE_NO_RESPONSE
                    ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(command.datas);
            started = g.writeCharacteristic(characteristic);
        }
        // If the stack refuses to start the call, the command ends with GATT_FAILURE and the queue
        // moves on; complete() also cancels the timeout just armed.
        if (!started) {
            complete(context, false, null, BluetoothGatt.GATT_FAILURE);
        }
    }

    /** Ends the command in flight (if it is still that one), reports it and starts the next. */
    private void complete(CommandContext context, boolean success, Object result, int error) {
        // A late result, for a command already ended by timeout or disconnect, stops here without
        // any callback.
        if (!finish(context)) {
            return;
        }
        // Callbacks run outside the monitor, so they may call sendCommand; a command sent from one
        // starts in that call, and the next() below then finds it in flight.
        if (context.callback != null) {
            if (success) {
                context.callback.success(this, context.command, result);
            } else {
                context.callback.error(this, context.command, error);
            }
        }
        next();
    }

    private boolean finish(CommandContext context) {
        synchronized (this) {
            // Identity check: only the command still in flight can be finished, and finishing the
            // same context a second time returns false.
            if (current != context || context == null) {
                return false;
            }
            current = null;
        }
        handler.removeCallbacks(timeoutTask);
        return true;
    }

    private void onCommandDone(Link l, boolean success, Object result, int status) {
        CommandContext context;
        synchronized (this) {
            if (link != l) {
                return;
            }
            context = current;
        }
        // current may be null when no command is in flight; complete() then stops at finish().
        complete(context, success, result, status);
    }

    private void onValueChanged(Link l, BluetoothGattCharacteristic characteristic, byte[] value) {
        synchronized (this) {
            if (link != l) {
                return;
            }
        }
        // Read outside the monitor because notifyTags is a concurrent map; a characteristic with
        // no stored tag is ignored, so notifications arrive only after a successful ENABLE_NOTIFY.
        Object tag = notifyTags.get(characteristic.getUuid());
        if (tag != null) {
            onNotify(value, characteristic.getService().getUuid(), characteristic.getUuid(), tag);
        }
    }

    /** The GATT callback of one connection attempt; callbacks of an older attempt are ignored. */
    private final class Link extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // A connection counts only with GATT_SUCCESS; any status with STATE_DISCONNECTED goes
            // to the branch below, and every other combination is ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (Peripheral.this) {
                    // Repeated connected callbacks for the same link do nothing, so onConnect runs
                    // once per link.
                    if (link != this || connected) {
                        return;
                    }
                    gatt = g;
                    connected = true;
                }
                onConnect();
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect of the current link clears everything, whatever the status; a
                // first connection that fails also lands here and reports onDisconnect, even
                // though onConnect never ran.
                synchronized (Peripheral.this) {
                    if (link != this) {
                        return;
                    }
                    link = null;
                    gatt = null;
                    connected = false;
                    clear();
                }
                handler.removeCallbacks(timeoutTask);
                // Closed here because on this path no disconnect() call closes the GATT.
                g.close();
                onDisconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            synchronized (Peripheral.this) {
                if (link != this || status != BluetoothGatt.GATT_SUCCESS) {
                    return;
                }
            }
            Peripheral.this.onServicesDiscovered(g.getServices());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onCommandDone(this, status == BluetoothGatt.GATT_SUCCESS, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            onCommandDone(this, status == BluetoothGatt.GATT_SUCCESS, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onCommandDone(this, status == BluetoothGatt.GATT_SUCCESS, null, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onValueChanged(this, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            onValueChanged(this, characteristic, value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            synchronized (Peripheral.this) {
                // Only a successful read on the current link updates rssi and calls onRssiChanged.
                if (link != this || status != BluetoothGatt.GATT_SUCCESS) {
                    return;
                }
                rssi = value;
            }
            onRssiChanged();
        }
    }
}
