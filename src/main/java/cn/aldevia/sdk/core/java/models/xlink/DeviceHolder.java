/*
 * Identifies a device by a mac string and a pid string and compares holders on both. A non-empty
 * pid is required for any match, and isEqualIfOnlyPid relaxes the mac check when this holder has
 * no mac yet.
 */
package cn.aldevia.sdk.core.java.models.xlink;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;

public class DeviceHolder {

    private String mMac; // mac地址
    private String mPid; // pid

    public String getMac() {
        return mMac;
    }

    public String getPid() {
        return mPid;
    }

    public DeviceHolder setMac(String mac) {
        mMac = mac;
        return this;
    }

    public DeviceHolder setPid(String pid) {
        mPid = pid;
        return this;
    }

    /**
     * 是否一样<p/>
     * 如果当前保存的mac为空而传入的mac不为空，那么只要pid相同就表示一样<p/>
     * 其它情况，则使用{@link #isEqual(String, String)}
     */
    public boolean isEqualIfOnlyPid(String mac, String pid) {
        if (StringUtil.isEmpty(pid)) {
            return false;
        }

        // For example, a holder with pid "p1" and no mac matches ("AA", "p1"), while a holder with
        // mac "BB" does not.
        if (StringUtil.isEmpty(mMac) && !StringUtil.isEmpty(mac)) {
            return StringUtil.equals(pid, mPid);
        }

        return StringUtil.equals(pid, mPid) && StringUtil.equals(mac, mMac);
    }

    /**
     * 是否一样
     */
    public boolean isEqual(String mac, String pid) {
        if (StringUtil.isEmpty(pid)) {
            return false;
        }
        return StringUtil.equals(pid, mPid) && StringUtil.equals(mac, mMac);
    }

    @Override
    public String toString() {
        return "{" +
                "\"mac\":" + mMac +
                ",\"pid\":" + mPid +
                '}';
    }

    @Override
    public int hashCode() {
        // Adding the two hash codes keeps the hash in line with equals, which compares both
        // fields; a null field contributes 0.
        int result = mMac != null ? mMac.hashCode() : 0;
        result += mPid != null ? mPid.hashCode() : 0;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (CommonUtil.isClassEquals(getClass(), obj)) {
            DeviceHolder holder = (DeviceHolder) obj;
            // The other holder runs isEqual on this holder's mac and pid, so both must match by
            // StringUtil.equals, and this holder's pid must be non-empty.
            return holder.isEqual(mMac, mPid);
        }

        return false;
    }
}
