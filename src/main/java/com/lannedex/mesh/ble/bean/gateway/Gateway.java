/*
 * Tracks one gateway's cloud device, its child devices and which child address is bound to which
 * mesh group or device address, and builds the byte payload that asks the gateway to bind targets
 * to children. Gateway data points feed parseBindChildDevice, through parseXLinkDataPoint, and
 * parseChildDeviceState, which fill arrayBind and arrayStatus. bind and getUnBindDevice then read
 * arrayBind together with arrayChildDevice. UI flags and event values travel with the object. The
 * whole state crosses component boundaries as a Parcel, where writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.lannedex.mesh.ble.bean.gateway;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import com.lannedex.mesh.ble.bean.BaseDevice;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.gateway.EventGateway;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Gateway implements Parcelable{
    //Gateway method
    public static final int GATEWAY_SWICTH_CHILD_DEVICE = 1;
    public static final int GATEWAY_BIND_CHILD_DEVICE = 2;

    /**
     * Bytes per entry in the bind payload: the child address, then the group address low byte and
     * high byte. bind refuses an entry when fewer bytes than this remain.
     */
    public static final int GATEWAY_BIND_DATA_POINT_LENGTH = 3;
    private XDevice xDevice;
    /**
     * The gateway mac; parseChildDeviceState requires it as the prefix of every child key.
     */
    private String mac;
    //EventBus event
    private EventAbs.EVENT event = EventAbs.EVENT.GW_SYNC_DEVICE_LIST;
    private EventGateway.EVEN_GATEWAY even_gateway = EventGateway.EVEN_GATEWAY.START;
    //UI
    private boolean loading = false;
    private boolean loadDataPoint = false;
    private boolean scanChildDevice = false;
    private boolean oldConnect = false;
    /**
     * Maps the number that follows the gateway mac in a child key to that child's last reported
     * on/off value.
     */
    private ArrayMap<Integer, Boolean> arrayStatus = new ArrayMap<>();

    /**
     * Maps a child address (one unsigned byte) to the 16-bit mesh group or device address it is
     * bound to, as last reported by the gateway. Keys are unique, so each child holds one binding.
     */
    private ArrayMap<Integer, Integer> arrayBind = new ArrayMap<>();
    /**
     * Children keyed by mac string; adding a device whose mac is already present replaces the
     * earlier one.
     */
    private ArrayMap<String, XDevice> arrayChildDevice = new ArrayMap<>();
    /**
     * Subscribed children, keyed by mac in the same way as arrayChildDevice.
     */
    private ArrayMap<String, XDevice> arraySubscribeChildDevice = new ArrayMap<>();
    public Gateway(String mac) {
        this.mac = mac;
    }
    public XDevice getDevice() {
        return xDevice;
    }
    public void setDevice(XDevice xDevice) {
        this.xDevice = xDevice;
    }
    /**
     * mesh device data manager
     * */
    public void clearChildDevice(){
        arrayChildDevice.clear();
    }
    public void addChildDevice(XDevice xDevice){
        arrayChildDevice.put(xDevice.getMacAddress(),xDevice);
    }
    public void removeChildDevice(XDevice xDevice){
        arrayChildDevice.remove(xDevice.getMacAddress());
    }
    public void clearSubscribeChildDevice(){
        arraySubscribeChildDevice.clear();
    }
    public void addSubscribeChildDevice(XDevice xDevice){
        arraySubscribeChildDevice.put(xDevice.getMacAddress(),xDevice);
    }
    public void removeSubscribeChildDevice(XDevice xDevice){
        arraySubscribeChildDevice.remove(xDevice.getMacAddress());
    }
    /**
     * Returns the live map rather than a copy, so changes a caller makes are seen by bind and
     * getUnBindDevice.
     */
    public ArrayMap<String,XDevice> getArrayChildDevice(){
        return arrayChildDevice;
    }

    public void setArrayChildDevice(ArrayMap<String,XDevice> arrayChildDevice){
        this.arrayChildDevice = arrayChildDevice;
    }

    public ArrayMap<String,XDevice> getArraySubscribeChildDevice(){
        return arraySubscribeChildDevice;
    }

    public void setArraySubscribeChildDevice(ArrayMap<String,XDevice> arraySubscribeChildDevice){
        this.arraySubscribeChildDevice = arraySubscribeChildDevice;
    }
    /**
     * True only when a device is set and its cloud connection state equals CONNECTED; a missing
     * device counts as offline.
     */
    public boolean connect(){
        if(xDevice == null){
            return false;
        }
        if(xDevice.getCloudConnectionState().equals(XDevice.State.CONNECTED)){
            return true;
        }
        return false;
    }
    public int getBindChildCount(){
        return arrayBind.size();
    }
    public ArrayMap<Integer, Integer> getArrayBind(){
        return arrayBind;
    }
    /**
     * Empties the three maps, but leaves arrayStatus, the device, the mac and the UI flags as they
     * are; reset clears the flags.
     */
    public void clear(){
        arrayChildDevice.clear();
        arraySubscribeChildDevice.clear();
        arrayBind.clear();
    }
    /**
     * Replaces arrayBind with the payload's entries; null or empty input returns early and keeps
     * the old entries. Example: {5, 5, 0x01, 0x02, 7, 0x03, 0x00} claims five entries but holds
     * two, so count is min(5, 6/3) = 2 and the map becomes 5 -> 0x0201 (513) and 7 -> 3.
     */
    public void parseBindChildDevice(byte[] data){
        // layout: count, then per entry: addr, groupAddr low byte, groupAddr high byte
        if(data == null || data.length<=0){
            return;
        }

        arrayBind.clear();
        // Clamping the count to the bytes actually present keeps arraycopy inside the array when
        // the leading count byte is too large.
        int count = Math.min(data[0] & 0xff, (data.length - 1) / 3);
        int addr, groupAddr;
        for(int i = 0;i<count;i++){
            byte[] temp = new byte[3];
            System.arraycopy(data,i*3+1,temp,0,3);
            addr = temp[0] & 0xff;
            groupAddr = temp[1] & 0xff;
            groupAddr |= (temp[2] & 0xff)<<8;
            arrayBind.put(addr,groupAddr);
        }
    }
    /**
     * Dispatches a gateway data point by index, sending index 2 byte arrays to
     * parseBindChildDevice. Returns false only for a null point, and true otherwise, even for
     * indexes or types it does not handle.
     */
    private boolean parseXLinkDataPoint(XLinkDataPoint xLinkDataPoint){
        if(xLinkDataPoint == null){
            return false;
        }

        switch (xLinkDataPoint.getIndex()){
            case 1://状态 
                if(xLinkDataPoint.getType().equals(DataPointValueType.BOOL)){
                    boolean status = (boolean)xLinkDataPoint.getValue();
                }
                break;
            case 2://绑定子设备
                if(xLinkDataPoint.getType().equals(DataPointValueType.BYTE_ARRAY)){
                    parseBindChildDevice((byte[]) xLinkDataPoint.getValue());
                }
                break;
        }
        return true;
    }

    /**
     * Stores a child's on/off value when the point is index 1 of type BOOL and the key begins with
     * this gateway's mac. The rest of the key is read as a decimal number. Example: with mac "AB",
     * key "AB12" stores the value under 12, while "XAB12" returns false. A non-numeric suffix
     * makes Integer.valueOf throw NumberFormatException.
     */
    public boolean parseChildDeviceState(String key, XLinkDataPoint xLinkDataPoint){
        if(TextUtils.isEmpty(key) || xLinkDataPoint == null){
            return false;
        }
        if(xLinkDataPoint.getIndex() == 1 && xLinkDataPoint.getType().equals(DataPointValueType.BOOL)){
            int position = key.indexOf(mac);
            if(position != 0){
                return false;
            }
            position = Integer.valueOf(key.substring(mac.length()));
            arrayStatus.put(position,(Boolean)xLinkDataPoint.getValue());
            return true;
        }
        return false;
    }
    /**
     * Returns the first child, in the map's iteration order, whose mac string equals the decimal
     * text of no value in arrayBind. Returns null when there are no children or every child
     * matches. With an empty arrayBind, the first child is returned.
     */
    public XDevice getUnBindDevice(){
        boolean result;
        for(int i = 0; i< arrayChildDevice.size(); i++){
            result = false;
            XDevice xDevice = arrayChildDevice.valueAt(i);
            for(int j = 0;j<arrayBind.size();j++){
                String mac = xDevice.getMacAddress();//来自子设备
                String macBind = String.valueOf(arrayBind.valueAt(j));///来自mesh组+设备
                if(mac.equals(macBind)){
                    result = true;
                    break;
                }
            }
            if(!result){
                return xDevice;
            }
        }
        return null;
    }
    /**
     * Builds the bind payload: byte 0 holds the entry count, followed by one three-byte entry per
     * target in list order. Each target reuses the child address already bound to its group
     * address, or else takes the first child whose mac does not end in an address chosen earlier
     * in this call. Example: with no bindings, children ending 0A then 0B, and targets group
     * 0x0102 then device 0x0003, the result is 02 0A 02 01 0B 03 00 00 00 00. The array is always
     * ten bytes, with any unused tail left zero.
     */
    public byte[] bind(List<BaseDevice> listDeviceGroup){
        List<Integer> listID = new ArrayList<>();
        int groupAddr;
        int addr;
        boolean result;
        // Room for only three entries (1 + 3 × 3 = 10 bytes); a list that needs a fourth entry
        // gets null.
        ByteBuffer byteBuffer = ByteBuffer.allocate(10);
        byteBuffer.put((byte)0);
        int i = 0;
        // Stopping at the child count drops extra targets without rejecting them; after the loop,
        // i is the number of entries written.
        for( i=0; i<listDeviceGroup.size() && i<arrayChildDevice.size(); i++){
            BaseDevice device = listDeviceGroup.get(i);
            // Anything that is not a MeshGroup is cast to MeshDevice, so the list may hold only
            // these two kinds.
            if(device instanceof MeshGroup){
                groupAddr = ((MeshGroup) device).getGroupId();
            }else{
                groupAddr = ((MeshDevice) device).getShortAddr();
            }
            addr = 0;
            //find gateway groupAddr
            for(int j = 0;j<arrayBind.size();j++){
                if(arrayBind.valueAt(j) == groupAddr){
                    addr = arrayBind.keyAt(j);
                    break;
                }
            }
            if(addr == 0){
                //find subdevice addr
                result = false;
                // Takes the first child in map order whose mac matches no address in listID; if
                // every child is used, addr stays 0.
                for(XDevice xDevice:arrayChildDevice.values()){
                    result = false;
                    String mac = xDevice.getMacAddress();//来自子设备
                    for(int id:listID){
                        // A child counts as used when its mac string ends with an address chosen
                        // earlier in this call, written as the mac is: two upper-case hex digits.
                        if(mac.endsWith(String.format("%02X", id))){
                            result = true;
                            break;
                        }
                    }
                    if(!result){
                        byte[] macData = xDevice.getMac();
                        // The last mac byte, unsigned, becomes the address.
                        addr = macData[macData.length-1] & 0xff;
                        break;
                    }
                }
            }
            // Returns null for the whole payload if any entry gets no address or no room.
            if(addr == 0 || byteBuffer.remaining() < GATEWAY_BIND_DATA_POINT_LENGTH){
                return null;
            }
            // Recording the address makes later targets in this call skip the child that owns it,
            // including a child reused from arrayBind.
            listID.add(addr);
            byteBuffer.put((byte)addr);
            byteBuffer.put((byte)(groupAddr & 0xff));
            byteBuffer.put((byte)(groupAddr>>8 & 0xff));
        }
        // The count is written last, over the placeholder at position 0, because it is known only
        // after the loop.
        byteBuffer.put(0,(byte) i);
        return byteBuffer.array();
    }
    /**
     * Gateway EventBus event
     * */
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
    public EventAbs.EVENT getEvent() {
        return event;
    }
    public void setEvent(EventAbs.EVENT event) {
        this.event = event;
    }
    public EventGateway.EVEN_GATEWAY getEvenGateway() {
        return even_gateway;
    }
    public void setEvenGateway(EventGateway.EVEN_GATEWAY even_gateway) {
        this.even_gateway = even_gateway;
    }
    public boolean isLoading() {
        return loading;
    }
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
    public boolean isLoadDataPoint() {
        return loadDataPoint;
    }
    public void setLoadDataPoint(boolean loadDataPoint) {
        this.loadDataPoint = loadDataPoint;
    }
    public boolean isScanChildDevice() {
        return scanChildDevice;
    }
    public void setScanChildDevice(boolean scanChildDevice) {
        this.scanChildDevice = scanChildDevice;
    }
    public boolean isOldConnect() {
        return oldConnect;
    }
    public void setOldConnect(boolean oldConnect) {
        this.oldConnect = oldConnect;
    }
    /**
     * Clears only the four UI flags; the maps, device and event values stay as they are.
     */
    public void reset(){
        setLoading(false);
        setOldConnect(false);
        setLoadDataPoint(false);
        setScanChildDevice(false);
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    protected Gateway(Parcel in) {
        xDevice = (XDevice) in.readSerializable();
        mac = in.readString();
        int tmpEvent = in.readInt();
        // -1 stands for a null enum, and any other number is an ordinal, so writer and reader must
        // share the same order of enum constants.
        event = tmpEvent == -1 ? null : EventAbs.EVENT.values()[tmpEvent];
        int tmpEven_gateway = in.readInt();
        even_gateway = tmpEven_gateway == -1 ? null : EventGateway.EVEN_GATEWAY.values()[tmpEven_gateway];
        loading = in.readByte() != 0;
        loadDataPoint = in.readByte() != 0;
        scanChildDevice = in.readByte() != 0;
        oldConnect = in.readByte() != 0;

        int size;
        Integer key2;
        Boolean v1;
        Integer v2;

        // Each map arrives as a count followed by that many key/value pairs, read in map order:
        // status, bind, children, subscribed children.
        size = in.readInt();
        arrayStatus = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            key2 = (Integer) in.readValue(Integer.class.getClassLoader());
            v1 = (Boolean) in.readValue(Boolean.class.getClassLoader());
            arrayStatus.put(key2,v1);
        }

        size = in.readInt();
        arrayBind = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            key2 = (Integer) in.readValue(Integer.class.getClassLoader());
            v2 = (Integer) in.readValue(Integer.class.getClassLoader());
            arrayBind.put(key2,v2);
        }

        String key3;
        XDevice v3;
        size = in.readInt();
        arrayChildDevice = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            key3 = in.readString();
            v3 = (XDevice) in.readSerializable();
            arrayChildDevice.put(key3,v3);
        }

        size = in.readInt();
        arraySubscribeChildDevice = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            key3 = in.readString();
            v3 = (XDevice) in.readSerializable();
            arraySubscribeChildDevice.put(key3,v3);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor: device, mac, two enum ordinals (-1 for null), four flags
        // as bytes, then each map as a count plus pairs.
        dest.writeSerializable(xDevice);
        dest.writeString(mac);
        dest.writeInt(event == null ? -1 : event.ordinal());
        dest.writeInt(even_gateway == null ? -1 : even_gateway.ordinal());
        dest.writeByte((byte) (loading ? 1 : 0));
        dest.writeByte((byte) (loadDataPoint ? 1 : 0));
        dest.writeByte((byte) (scanChildDevice ? 1 : 0));
        dest.writeByte((byte) (oldConnect ? 1 : 0));

        dest.writeInt(arrayStatus.size());
        for(Map.Entry<Integer,Boolean> entry: arrayStatus.entrySet()){
            dest.writeValue(entry.getKey());
            dest.writeValue(entry.getValue());
        }

        dest.writeInt(arrayBind.size());
        for(Map.Entry<Integer,Integer> entry: arrayBind.entrySet()){
            dest.writeValue(entry.getKey());
            dest.writeValue(entry.getValue());
        }

        dest.writeInt(arrayChildDevice.size());
        for(Map.Entry<String,XDevice> entry: arrayChildDevice.entrySet()){
            dest.writeString(entry.getKey());
            dest.writeSerializable(entry.getValue());
        }

        dest.writeInt(arraySubscribeChildDevice.size());
        for(Map.Entry<String,XDevice> entry: arraySubscribeChildDevice.entrySet()){
            dest.writeString(entry.getKey());
            dest.writeSerializable(entry.getValue());
        }
    }
    /**
     * Lets Android rebuild a Gateway from a parcel through the protected constructor.
     */
    public static final Creator<Gateway> CREATOR = new Creator<Gateway>() {
        @Override
        public Gateway createFromParcel(Parcel in) {
            return new Gateway(in);
        }

        @Override
        public Gateway[] newArray(int size) {
            return new Gateway[size];
        }
    };
}
