/*
 * Mutable holder for one String value, left null by the no-arg constructor.
 */
package cn.aldevia.sdk.v5.manager;

public final class StringHolder {

    public String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public StringHolder() { }

}
