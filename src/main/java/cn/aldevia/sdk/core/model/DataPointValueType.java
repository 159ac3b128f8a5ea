/*
 * Lists the value kinds that a data point may hold.
 */
package cn.aldevia.sdk.core.model;

public enum DataPointValueType {
    BOOL,
    BYTE,
    SHORT,
    USHORT,
    INT,
    UINT,
    LONG,
    ULONG,
    FLOAT,
    DOUBLE,
    STRING,
    BYTE_ARRAY;
}
