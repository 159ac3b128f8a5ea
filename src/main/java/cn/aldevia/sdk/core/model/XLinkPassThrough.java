/*
 * Carries a pass-through payload as a type code plus text and keeps an optional cached byte form.
 * Instances built from bytes keep those bytes and decode them to text. setType and setPayload drop
 * the cache, so getPayloadBytes then re-encodes the current text. Type codes 0 to 2 index
 * TYPE_DESC and are the only ones checkIfDataValid accepts.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;

import java.util.Arrays;

public class XLinkPassThrough {
    public static final String TAG = "XLinkPassThrough";

    public static final int TYPE_UTF8_STRING = 0;

    public static final int TYPE_JSON = 1;

    public static final int TYPE_BASE_64 = 2;

    public static final String[] TYPE_DESC = {"UTF-8", "JSON", "BASE-64"};

    private int mType;

    private String mData;

    private byte[] mCacheData;

    public static XLinkPassThrough createXLinkPassThroughFromByte(int type, byte[] jsonbytes) {
        return new XLinkPassThrough(type, jsonbytes);
    }

    public XLinkPassThrough() {
        // -1 marks an unset type, so checkIfDataValid stays false until setType is called.
        mType = -1;
    }

    private XLinkPassThrough(int type, byte[] data) {
        mType = type;
        mCacheData = data;
        try {
            mData = StringUtil.getString(mCacheData);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "XlinkPassThrough parse bytes to String error");
        }
    }

    public boolean checkIfDataValid() {
        return getType() == TYPE_UTF8_STRING || getType() == TYPE_JSON || getType() == TYPE_BASE_64;
    }

    public int getType() {
        return mType;
    }

    public String getPayload() {
        return mData;
    }

    public XLinkPassThrough setType(int type) {
        mType = type;
        notifyDataChanged();
        return this;
    }

    public XLinkPassThrough setPayload(String payload) {
        mData = payload;
        notifyDataChanged();
        return this;
    }

    public byte[] getPayloadBytes() {
        if (mCacheData == null) {
            return StringUtil.getBytes(mData);
        }
        return mCacheData;
    }

    private void notifyDataChanged() {
        mCacheData = null;
    }

    @Override
    public String toString() {
        String typeDesc = "";
        // Guards the TYPE_DESC lookup so that a type of -1, or any other unknown code, cannot
        // index past the array.
        if (checkIfDataValid()) {
            typeDesc = ",typeDesc:" + TYPE_DESC[mType];
        }
        return "{"
                + " payloadType:" + mType
                + typeDesc
                + ", payload: " + mData
                + ", payloadBytes : " + Arrays.toString(mCacheData)
                + "}";
    }
}
