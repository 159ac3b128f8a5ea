/*
 * Null-safe emptiness test and UTF-8 Base64 encoding, the two text helpers the REST layer needs.
 */
package cn.aldevia.restful;

import okio.ByteString;

/**
 * Small text helpers of the REST layer.
 */
public class HttpUtils {

    /**
     * Null and zero-length strings count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The upload request's JSON as Base64 of its UTF-8 bytes, the form the upload path takes in
     * its content query parameter.
     */
    public static String uploadRequestToBase64(String json) {
        return ByteString.encodeUtf8(json).base64();
    }
}
