/*
 * Checks that a LocalSession and a device-side Encryptor from EncryptManager reach the same
 * Diffie-Hellman secret. The device half is built only from what the session exposes: P, G and the
 * app's public key. The test then checks that traffic encrypted with the default cipher under that
 * secret can be read by plain AES-CBC keyed with the MD5 of the secret, and the reverse.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.encrypt.DHKeyPair;
import cn.aldevia.sdk.core.java.encrypt.DHParamSpec;
import cn.aldevia.sdk.core.java.encrypt.DataCipher;
import cn.aldevia.sdk.core.java.encrypt.EncryptManager;
import cn.aldevia.sdk.core.java.encrypt.Encryptor;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocalSessionCryptoTest {

    @Test
    public void sessionAgreesOnTheDeviceKeyAndItsAesTrafficRoundTrips() throws Exception {
        // The app's session for a device that takes P up to 64 bytes with key exchange method 0.
        LocalSession app = new LocalSession((short) 64, (byte) 0);
        // The length is read straight off the P bytes the session will hand to the device.
        assertEquals(64, app.getDHParamP().length);

        // The device answers in the group it was sent, with its own key pair.
        Encryptor device = EncryptManager.getInstance().getEncryptor((byte) 0);
        // P comes back as unsigned big-endian bytes, so BigInteger(1, ...) keeps it positive even
        // when its top bit is set. G is a single byte, widened here and wrapped in a one-byte
        // array below.
        DHParamSpec group = new DHParamSpec(new BigInteger(1, app.getDHParamP()), BigInteger.valueOf(app.getDHParamG()));
        DHKeyPair deviceKeys = device.createKeyPair(group);
        // The device computes its secret from the app's public key before the app has seen the
        // device's key, so each side derives the secret on its own.
        byte[] deviceSecret = device.generateKey(app.getAppSessionPubKey(), deviceKeys.privateKey.getEncoded(),
                app.getDHParamP(), new byte[]{app.getDHParamG()});

        app.setDevSessionPubKey(EncryptManager.getInstance().getEncryptor((byte) 0), deviceKeys.publicKey.getEncoded());
        app.setSessionId("s1");
        assertTrue(app.isSessionValid());
        // Both sides must hold byte-identical secrets. A mismatch in P, G or key encoding fails
        // here rather than later as unreadable traffic.
        assertArrayEquals(deviceSecret, app.getSessionSecretKey());

        // Session traffic: AES-128-CBC under MD5 of the secret. The local tasks send through the
        // default cipher's encrypt() and read replies through its decrypt().
        byte[] deviceKey = ByteUtil.digestMD5(deviceSecret);
        byte[] request = EncryptManager.defaultCipher.encrypt("set 1".getBytes(StandardCharsets.UTF_8), app.getSessionSecretKey());
        // The app encrypted with the raw secret and the device decrypts with its MD5 digest. This
        // holds only if the default cipher derives that digest from the session key itself.
        assertEquals("set 1", new String(DataCipher.decryptAESCBC(request, deviceKey), StandardCharsets.UTF_8));
        byte[] reply = DataCipher.encryptAESCBC("ok".getBytes(StandardCharsets.UTF_8), deviceKey);
        // This is the reverse path: a reply made with the digest key must decrypt under the raw
        // session secret.
        assertEquals("ok", new String(EncryptManager.defaultCipher.decrypt(reply, app.getSessionSecretKey()), StandardCharsets.UTF_8));
    }
}
