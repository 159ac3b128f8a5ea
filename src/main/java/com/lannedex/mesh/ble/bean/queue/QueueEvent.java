/*
 * Holds one queued command for an address, with its tag, optional parameter bytes and retry
 * bookkeeping. Each retry() stamps the send time and counts an attempt. isTimeout() and canRetry()
 * then decide between resending and giving up, allowing at most three attempts. canPoll is a
 * one-way flag: once set it stays true.
 */
package com.lannedex.mesh.ble.bean.queue;

public class QueueEvent {
    public static final int DELAY = 400;
    public static final int DELAY2 = 5;
    public static final int MAX_COUNT = 3;
    public int addr;
    public byte tag;
    public byte commond;//命令
    private byte[] params;     //参数
    private long startTime;   //发送时间
    private int retryCount;   //重试次数
    private boolean canPoll = false;

    public QueueEvent(int addr, byte commond, byte tag) {
        this.addr = addr;
        this.tag = tag;
        this.commond = commond;
        this.retryCount = 0;
        canPoll = false;
    }

    public QueueEvent(int addr, byte commond, byte tag, byte[] params) {
        this.addr = addr;
        this.tag = tag;
        this.commond = commond;
        this.retryCount = 0;
        this.params = params;
        canPoll = false;
    }

    public QueueEvent(int addr, byte tag) {
        this.addr = addr;
        this.tag = tag;
        this.retryCount = 0;
        canPoll = false;
    }


    public boolean isTimeout() {
        // startTime is zero until retry() first runs, so before that this always reports a
        // timeout; abs() also counts a clock jump of 400 ms or more in either direction.
        return Math.abs(System.currentTimeMillis() - startTime) >= DELAY;
    }

    public boolean canRetry() {
        return this.retryCount < MAX_COUNT;
    }

    public void retry() {
        this.startTime = System.currentTimeMillis();
        this.retryCount += 1;
    }

    public void setCanPoll() {
        this.canPoll = true;
    }

    public boolean isCanPoll() {
        return canPoll;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public byte[] getParams() {
        return this.params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }
}
