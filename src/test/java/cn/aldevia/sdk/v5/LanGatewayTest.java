package cn.aldevia.sdk.v5;

import android.app.Application;
import android.os.Looper;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.module.subscription.XLinkAddDeviceTask;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.connection.XLinkScanDeviceTask;
import cn.aldevia.sdk.v5.module.main.XLinkGatewayConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.wrapper.XLinkAndroidSDK;

import com.lannedex.hosts.GatewayDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanGatewayTest {

    private static final String PID = "160fa8b7889e03e9160fa8b7889e6601";
    private static final String MAC = "A0B1C2D3E4F5";

    private GatewayDevice gateway;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayDevice.start(PID, MAC);
        XLinkAndroidSDK.init(new XLinkGatewayConfig.Builder().build());
        XLinkAndroidSDK.start();
    }

    @After
    public void tearDown() {
        XLinkAndroidSDK.stop();
        gateway.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void addDeviceLocally() throws Exception {
        final XDevice[] added = new XDevice[1];
        final XLinkCoreException[] failed = new XLinkCoreException[1];
        XDevice device = new XDevice();
        device.setMacAddress(MAC);
        device.setProductId(PID);
        device.setProtocolVersion((byte) 6);
        XLinkAddDeviceTask task = XLinkAddDeviceTask.newBuilder().setXDevice(device).setNeedSubscription(false)
                .setTimeout(20000).setListener(new XLinkTaskListener<XDevice>() {
                    @Override public void onComplete(XDevice d) { added[0] = d; }
                    @Override public void onStart() { }
                    @Override public void onError(XLinkCoreException e) { failed[0] = e; }
                }).build();
        XLinkSDK.startTask(task);
        await(() -> added[0] != null || failed[0] != null);
        assertEquals(null, failed[0]);
        assertTrue(gateway.isPaired() && gateway.hasSession());
    }

    @Test
    public void scanFindsTheGateway() throws Exception {
        final List<XDevice> found = new CopyOnWriteArrayList<>();
        XLinkScanDeviceTask task = XLinkScanDeviceTask.newBuilder().setProductIds(PID).setTimeout(15000)
                .setScanDeviceListener(new XLinkScanDeviceListener() {
                    @Override public void onScanResult(XDevice device) { found.add(device); }
                    @Override public void onComplete(Void v) { }
                    @Override public void onStart() { }
                    @Override public void onError(XLinkCoreException e) { }
                }).build();
        XLinkSDK.startTask(task);
        await(() -> !found.isEmpty());
        task.cancel();
        assertEquals(MAC, found.get(0).getMacAddress());
    }
}
