package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.JsonBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A device data point: index, value type and value, where it came from (CoreConstant FROM_*), and
 * the product template's description of it.
 * <p>
 * Wire form, one point after another: index (1 byte), then a big-endian short whose high 4 bits
 * are the type code (the DataPointValueType ordinal, BOOL = 0 ... BYTE_ARRAY = 11) and whose low
 * 12 bits are the value length, then the value. Numbers are big-endian in their type's width (BOOL
 * and BYTE 1, SHORT and USHORT 2, INT, UINT and FLOAT 4, LONG, ULONG and DOUBLE 8), STRING is
 * UTF-8, BYTE_ARRAY is the bytes; a point with no value has length 0. Parsed values are Boolean,
 * Byte, Short, Integer (USHORT, INT), Long (UINT, LONG, ULONG), Float, Double, String or byte[].
 */
public class XLinkCoreDataPoint implements Cloneable {

    private static final int MAX_VALUE_LENGTH = 0x0FFF;

    private int index;
    private DataPointValueType type;
    private Object value;
    private int fromWhere;

    private String id;
    private String name;
    private long max;
    private long min;
    private String description;
    private String symbol;
    private boolean collect;
    private boolean readable;
    private boolean writable;

    public XLinkCoreDataPoint(int index, DataPointValueType type) {
        this(index, type, null);
    }

    public XLinkCoreDataPoint(int index, DataPointValueType type, Object value) {
        this.index = index;
        this.type = type;
        this.value = value;
    }

    /**
     * type is a wire type code; an unknown code gives BYTE.
     */
    public XLinkCoreDataPoint(int index, int type) {
        this(index, typeOf(type));
    }

    private static DataPointValueType typeOf(int code) {
        DataPointValueType[] types = DataPointValueType.values();
        return code >= 0 && code < types.length ? types[code] : DataPointValueType.BYTE;
    }

    public int getIndex() {
        return index;
    }

    public DataPointValueType getType() {
        return type;
    }

    public void setType(DataPointValueType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The value exactly as it was set or parsed.
     */
    public Object getRawValue() {
        return value;
    }

    public int getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * Copies the template's description (id, name, range, symbol, flags); index, type, value and
     * source stay.
     */
    public void applyInfo(XLinkCoreDataPoint template) {
        id = template.id;
        name = template.name;
        max = template.max;
        min = template.min;
        description = template.description;
        symbol = template.symbol;
        collect = template.collect;
        readable = template.readable;
        writable = template.writable;
    }

    @Override
    public XLinkCoreDataPoint clone() {
        try {
            return (XLinkCoreDataPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Points are the same point when index and type match; values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XLinkCoreDataPoint)) {
            return false;
        }
        XLinkCoreDataPoint other = (XLinkCoreDataPoint) o;
        return index == other.index && type == other.type;
    }

    @Override
    public int hashCode() {
        return index * 31 + (type == null ? 0 : type.hashCode());
    }

    @Override
    public String toString() {
        JsonBuilder json = JsonBuilder.newJsonBuilder().put("index", index).put("type", type);
        if (value instanceof byte[]) {
            json.putBytesToHex("value", (byte[]) value);
        } else {
            json.put("value", value);
        }
        return json.put("from", fromWhere).put("name", name).toString();
    }

    /**
     * Bit 7 of a cloud probe result's flag: the points come with their template indexes.
     */
    public static boolean hasCloudDpTemplateFlag(byte flag) {
        return (flag & 0x80) != 0;
    }

    /**
     * Bit 7 of a local probe result's flag: the result carries the device's data points.
     */
    public static boolean hasLocalDpFlag(byte flag) {
        return hasCloudDpTemplateFlag(flag);
    }

    public static byte[] packetDataPoints(Collection<? extends XLinkCoreDataPoint> dataPoints) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (dataPoints != null) {
            for (XLinkCoreDataPoint dp : dataPoints) {
                byte[] value = dp.valueBytes();
                if (value.length > MAX_VALUE_LENGTH) {
                    throw new IllegalArgumentException("data point " + dp.index + " value too long: " + value.length);
                }
                int head = dp.type.ordinal() << 12 | value.length;
                out.write(dp.index);
                out.write(head >> 8);
                out.write(head);
                out.write(value, 0, value.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * Parses every point of the payload and marks each with fromWhere. A null payload gives an
     * empty list; a truncated one throws.
     */
    public static List<XLinkCoreDataPoint> parseDataPoints(byte[] payload, int fromWhere) {
        List<XLinkCoreDataPoint> dataPoints = new ArrayList<>();
        if (payload == null) {
            return dataPoints;
        }
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        while (buffer.hasRemaining()) {
            int index = buffer.get() & 0xFF;
            int head = buffer.getShort() & 0xFFFF;
            byte[] value = new byte[head & MAX_VALUE_LENGTH];
            buffer.get(value);
            XLinkCoreDataPoint dp = new XLinkCoreDataPoint(index, head >> 12);
            dp.value = value.length == 0 ? null : dp.valueOf(value);
            dp.fromWhere = fromWhere;
            dataPoints.add(dp);
        }
        return dataPoints;
    }

    private byte[] valueBytes() {
        if (value == null) {
            return new byte[0];
        }
        switch (type) {
            case BOOL:
                return new byte[]{(byte) (Boolean.TRUE.equals(value) || value instanceof Number && ((Number) value).intValue() != 0 ? 1 : 0)};
            case FLOAT:
                return ByteBuffer.allocate(4).putFloat(((Number) value).floatValue()).array();
            case DOUBLE:
                return ByteBuffer.allocate(8).putDouble(((Number) value).doubleValue()).array();
            case STRING:
                return value.toString().getBytes(StandardCharsets.UTF_8);
            case BYTE_ARRAY:
                return (byte[]) value;
            default:
                int width = numberWidth();
                long number = ((Number) value).longValue();
                byte[] bytes = new byte[width];
                for (int i = width - 1; i >= 0; i--, number >>= 8) {
                    bytes[i] = (byte) number;
                }
                return bytes;
        }
    }

    private Object valueOf(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        switch (type) {
            case BOOL:
                return bytes[0] != 0;
            case BYTE:
                return buffer.get();
            case SHORT:
                return buffer.getShort();
            case USHORT:
                return buffer.getShort() & 0xFFFF;
            case INT:
                return buffer.getInt();
            case UINT:
                return buffer.getInt() & 0xFFFFFFFFL;
            case LONG:
            case ULONG:
                return buffer.getLong();
            case FLOAT:
                return buffer.getFloat();
            case DOUBLE:
                return buffer.getDouble();
            case STRING:
                return new String(bytes, StandardCharsets.UTF_8);
            default:
                return bytes;
        }
    }

    private int numberWidth() {
        switch (type) {
            case SHORT:
            case USHORT:
                return 2;
            case INT:
            case UINT:
                return 4;
            case LONG:
            case ULONG:
                return 8;
            default:
                return 1;
        }
    }
}
