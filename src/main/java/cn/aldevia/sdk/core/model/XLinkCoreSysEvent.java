/*
 * Fields are public; matchEventType widens the short eventType to int, so a type such as 65535
 * never matches.
 */
package cn.aldevia.sdk.core.model;

/**
 * A system event from the cloud ($e): its type and the payload that goes with it.
 */
public class XLinkCoreSysEvent {
    public short eventType;
    public byte[] eventPayload;

    public boolean matchEventType(int type) {
        return eventType == type;
    }
}
