/*
 * Wraps an Android Message behind the SDK's XMessageable interface, exposing its what, obj, arg1
 * and arg2 fields and its callback. Keyed values travel as one string: convertXBundle2Bundle
 * stores XBundle.toString under KEY_XLINK_XBUNDLE, and convertBundle2XBundle rebuilds it with
 * XBundle.fromString. getValue parses the message data once and caches the resulting XBundle.
 * release recycles the Message and swaps in a newly obtained one.
 */
package cn.aldevia.wrapper.handler;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;

import cn.aldevia.sdk.common.handler.XBundle;
import cn.aldevia.sdk.common.handler.XMessageable;

public class XLinkMessage implements XMessageable{

    public static final String KEY_XLINK_XBUNDLE = "key_xlink_xbundle";

    /**
     * A null input gives a null output in both directions.
     */
    public static Bundle convertXBundle2Bundle(XBundle xBundle){
        Bundle bundle = null;
        if(xBundle != null){
            String str = xBundle.toString();
            bundle = new Bundle();
            bundle.putString(KEY_XLINK_XBUNDLE, str);
        }
        return bundle;
    }

    public static XBundle convertBundle2XBundle(Bundle bundle){
        XBundle xBundle = null;
        if(bundle != null){
            String str = bundle.getString(KEY_XLINK_XBUNDLE);
            xBundle = XBundle.fromString(str);
        }
        return xBundle;
    }

    private Message mMsg;
    private XBundle mBundle;

    public XLinkMessage(){
        mMsg = Message.obtain();
    }

    public XLinkMessage(@NonNull Message aMsg){
        mMsg = aMsg;
    }

    public Message getMessage(){
        return mMsg;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XMessageable#getMsgId()
     */
    @Override
    public int getMsgId() {
        return mMsg.what;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XMessageable#getObj()
     */
    @Override
    public Object getObj() {
        return mMsg.obj;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XMessageable#getArg1()
     */
    @Override
    public int getArg1() {
        return mMsg.arg1;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XMessageable#getArg2()
     */
    @Override
    public int getArg2() {
        return mMsg.arg2;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XMessageable#getRunnable()
     */
    @Override
    public Runnable getRunnable() {
        return mMsg.getCallback();
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XMessageable#getValue(java.lang.String)
     */
    @Override
    public Object getValue(String key) {
        Object value = null;
        if(key != null && mMsg.getData() != null){
            // The bundle is parsed on the first keyed lookup and then reused for every later key.
            if(mBundle == null){
                mBundle = convertBundle2XBundle(mMsg.getData());
            }
            if(mBundle != null){
                value = mBundle.get(key);
            }
        }
        return value;
    }


    /*
     * @see cn.aldevia.sdk.common.handler.XMessageable#getValue(java.lang.Class, java.lang.String, java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(Class<T> aClazz, String key, T defaultValue) {
        Object value = getValue(key);
        // The type check uses exact class equality, so an Integer stored under a key that is asked
        // for as Long.class returns defaultValue, and so does any subclass instance.
        return value != null && value.getClass() == aClazz ? (T)value : defaultValue;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XMessageable#release()
     */
    @Override
    public void release() {
        // A recycled Message must not be used again, so a fresh one replaces it and the getters
        // keep working.
        mMsg.recycle();
        mMsg = Message.obtain();
    }




}
