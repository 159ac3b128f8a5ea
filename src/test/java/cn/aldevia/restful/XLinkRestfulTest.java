/*
 * Each test starts a fresh CloudHost, points XLinkApiConfig at its URL and port, and initializes
 * XLinkRestful with the shared XLinkUser. Every call made through getApplicationApi therefore goes
 * to that host with that user's tokens. register and logIn are helpers the tests call in that
 * order. The tests check user info after login, the error codes parsed from failed logins, and
 * that an expired token or a 403 with an empty body leads the client to refresh and repeat the
 * call.
 */
package cn.aldevia.restful;

import cn.aldevia.restful.api.app.ApplicationApiProxy;
import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.v5.manager.XLinkUser;

import com.lannedex.hosts.CloudHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The REST layer against the stand-in cloud: register and log in, login errors, token refresh. */
public class XLinkRestfulTest {

    private static final String MAIL = "ann@mesh.example";

    private CloudHost mCloud;
    private final XLinkUser mUser = new XLinkUser();

    @Before
    public void setUp() throws IOException {
        // The host is started for each test and closed in tearDown, so accounts and tokens never
        // carry over from one test to the next.
        mCloud = CloudHost.start();
        XLinkApiConfig.getInstance().setServerUrl(mCloud.url());
        XLinkApiConfig.getInstance().setServerPort(mCloud.port());
        XLinkRestful.init(XLinkApiConfig.getInstance().getServerHost(), mUser, null, null, false);
    }

    @After
    public void tearDown() {
        mCloud.close();
    }

    private static ApplicationApiProxy api() {
        return XLinkRestful.getApplicationApi();
    }

    private void register(String password) throws IOException {
        UserAuthApi.EmailRegisterRequest request = new UserAuthApi.EmailRegisterRequest();
        request.email = MAIL;
        request.password = password;
        request.nickname = "Ann";
        request.corpId = "corp";
        request.localLang = XLinkRestfulEnum.LocalLang.EN_US;
        request.source = XLinkRestfulEnum.UserSource.ANDROID;
        // The registration result is asserted here, so a failed registration stops the test before
        // any login.
        assertEquals(MAIL, api().registEmailAccount(request).execute().body().email);
    }

    private Response<UserAuthApi.UserAuthResponse> logIn(String mail, String password) throws IOException {
        UserAuthApi.UserAuthRequest request = new UserAuthApi.UserAuthRequest();
        request.corpId = "corp";
        request.email = mail;
        request.password = password;
        Response<UserAuthApi.UserAuthResponse> response = api().authorizeUser(request).execute();
        // Only a successful login copies the uid and both tokens into mUser. A failed one leaves
        // mUser as it was, so the error tests inspect just the Response.
        if (response.isSuccessful()) {
            mUser.setUid(response.body().userId);
            mUser.setAccessToken(response.body().accessToken);
            mUser.setRefreshToken(response.body().refreshToken);
        }
        return response;
    }

    @Test
    public void registeredUserLogsInAndReadsOwnInfo() throws IOException {
        register("secret1");
        logIn(MAIL, "secret1");

        UserApi.UserInfoResponse info = api().getUserInfo(mUser.getUid()).execute().body();
        assertEquals(MAIL, info.email);
        assertEquals("Ann", info.nickname);
        assertEquals(XLinkRestfulEnum.UserSource.ANDROID, info.source);
    }

    @Test
    public void loginErrorsCarryTheServerCodes() throws IOException {
        register("secret1");

        Response<UserAuthApi.UserAuthResponse> wrongPassword = logIn(MAIL, "secret2");
        assertFalse(wrongPassword.isSuccessful());
        // parseError reads the server's error code out of the failed Response. Here the address is
        // registered but the password is wrong.
        assertEquals(XLinkRestfulError.ACCOUNT_PASSWORD_ERROR, XLinkRestfulError.parseError(wrongPassword).code);

        Response<UserAuthApi.UserAuthResponse> unknownUser = logIn("bob@mesh.example", "secret1");
        // An address that was never registered must give USER_NOT_EXISTS, not the password error.
        assertEquals(XLinkRestfulError.USER_NOT_EXISTS, XLinkRestfulError.parseError(unknownUser).code);
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() throws IOException {
        register("secret1");
        logIn(MAIL, "secret1");
        String oldToken = mUser.getAccessToken();
        mCloud.expireTokens();

        // The test makes a single call and expects a body, so any refresh and retry has to happen
        // inside the client.
        Response<UserApi.UserInfoResponse> response = api().getUserInfo(mUser.getUid()).execute();

        assertEquals(MAIL, response.body().email);
        assertNotEquals(oldToken, mUser.getAccessToken());
        // userOf links the new token to the same uid. It returns 0 for the old token, showing the
        // host no longer ties that token to any user.
        assertEquals(mUser.getUid(), mCloud.userOf(mUser.getAccessToken()));
        assertEquals(0, mCloud.userOf(oldToken));
    }

    @Test
    public void forbiddenWithAnEmptyBodyIsRefreshedAndTheCallRetried() throws IOException {
        register("secret1");
        logIn(MAIL, "secret1");
        String oldToken = mUser.getAccessToken();
        AtomicBoolean first = new AtomicBoolean(true);
        // Replaces the user-info route. The first request throws CloudHost.Fail with a null body,
        // and later ones return the registered user. The AtomicBoolean gives the lambda a one-shot
        // switch it can flip.
        mCloud.on("GET", "/v2/user/\\d+", CloudHost.Auth.USER, r -> {
            if (first.getAndSet(false)) {
                throw new CloudHost.Fail(4031021, null); // 403 with no body
            }
            return mCloud.user(MAIL);
        });

        Response<UserApi.UserInfoResponse> response = api().getUserInfo(mUser.getUid()).execute();

        assertEquals(MAIL, response.body().email);
        assertNotEquals(oldToken, mUser.getAccessToken());
        assertEquals(mUser.getUid(), mCloud.userOf(mUser.getAccessToken()));
    }
}
