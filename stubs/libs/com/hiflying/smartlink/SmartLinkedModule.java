/*
 * Stand-in for the HiFlying SmartLink SDK's SmartLinkedModule (a vendor jar no registry serves):
 * the module that answered MulticastSmartLinker.
 */
package com.hiflying.smartlink;

public class SmartLinkedModule {
    private final String mac;

    public SmartLinkedModule(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
