package cn.aldevia.sdk.v5;

import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.module.http.XLinkUserAuthorizeTask;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import com.lannedex.hosts.CloudBroker;
import com.lannedex.hosts.CloudHost;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's cloud jobs through XLinkSDK and its tasks, as a caller starts them, against the
 * stand-in cloud (CloudHost REST + CloudBroker MQTT on loopback). XLinkSDK is initialised once per
 * process, so one config serves every test; each test starts the SDK and logs a new user in.
 */
public class XLinkSDKCloudTest {

    private static final AtomicInteger USERS = new AtomicInteger();
    private static final BlockingQueue<Object> EVENTS = new LinkedBlockingQueue<>();
    private static CloudHost cloud;
    private static CloudBroker broker;

    private String mail;
    private int uid;

    @BeforeClass
    public static void initSdk() throws Exception {
        cloud = CloudHost.start();
        broker = CloudBroker.start(cloud);
        XLinkHandlerHelper.getInstance().setHandlerHelperable(new JvmHandlers());
        XLinkSDK.init(XLinkConfig.newBuilder()
                .setApiServer(cloud.url(), cloud.port())
                .setCloudServer(broker.host(), broker.port())
                .setEnableSSL(false)
                .setXLinkCloudListener(new XLinkCloudListener() {
                    @Override
                    public void onCloudStateChanged(CloudConnectionState state) {
                        EVENTS.add(state);
                    }

                    @Override
                    public void onEventNotify(EventNotify eventNotify) {
                        EVENTS.add(eventNotify);
                    }
                })
                .setUserListener(EVENTS::add)
                .build());
    }

    @Before
    public void startAndLogIn() throws Exception {
        EVENTS.clear();
        XLinkSDK.start();
        mail = "user" + USERS.incrementAndGet() + "@mesh.example";
        uid = cloud.addUser(mail, "secret1");
    }

    @After
    public void stop() {
        XLinkSDK.logoutAndStop();
    }

    private UserAuthApi.UserAuthResponse logIn(String password) throws Exception {
        return run(XLinkUserAuthorizeTask.newBuilder().setEmail(mail, password).setCorpId("corp"));
    }

    private static <V> V run(Task.Builder<?, ?, V> builder) throws Exception {
        CompletableFuture<V> done = new CompletableFuture<>();
        builder.setListener(new TaskListenerAdapter<V>() {
            @Override
            public void onComplete(Task<V> task, V result) {
                done.complete(result);
            }

            @Override
            public void onError(Task<V> task, Throwable error) {
                done.completeExceptionally(error);
            }
        });
        XLinkSDK.startTask(builder.build());
        return done.get(30, TimeUnit.SECONDS);
    }

    private static Object next(Class<?> type) throws InterruptedException {
        for (Object e; (e = EVENTS.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(e)) {
                return e;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void logInConnectsTheCloud() throws Exception {
        UserAuthApi.UserAuthResponse auth = logIn("secret1");

        assertEquals(uid, auth.userId);
        assertEquals(uid, XLinkSDK.getUser().getUid());
        assertTrue(XLinkSDK.getUserManager().isUserAuthorized());
        assertEquals(CloudConnectionState.CONNECTED, XLinkSDK.getDeviceManager() != null
                ? cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager.getInstance().getConnectionState() : null);
    }
}
