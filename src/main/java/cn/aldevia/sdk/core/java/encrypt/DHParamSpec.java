package cn.aldevia.sdk.core.java.encrypt;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * The group a session's key agreement runs in: prime P and generator G.
 */
public class DHParamSpec extends DHParameterSpec {
    public DHParamSpec(BigInteger p, BigInteger g) {
        super(p, g);
    }
}
