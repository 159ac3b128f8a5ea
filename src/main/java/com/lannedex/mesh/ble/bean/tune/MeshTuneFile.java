/*
 * Reads a tune file from the app's assets, decodes it with the inherited key table MESH_DATE_KEY
 * and builds a MeshTune from it. Parsing yields the timestamp, name, total time, one element per
 * listed id with its 16-byte effects, and a scene element at index 0 holding 5-byte scene effects.
 * encrypt does nothing. A failed or short read returns null.
 */
package com.lannedex.mesh.ble.bean.tune;

import android.content.Context;
import android.content.res.AssetManager;

import com.lannedex.mesh.ble.bean.IMeshParse;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.utils.LeBleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 静态的曲线文件
 */
public class MeshTuneFile implements IMeshParse<MeshTune>, Serializable {

    private String filePath;
    private Context context;

    private MeshTuneFile(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void encrypt(MeshTune data) {
        // do nothing
    }

    /**
     * Each call builds a new instance; nothing is cached.
     */
    public static MeshTuneFile getInstance(Context context, String filePath) {
        return new MeshTuneFile(context, filePath);
    }

    @Override
    public MeshTune encode() {
        boolean result = true;

        MeshTune tune = new MeshTune(1 + 3);
        byte[] datas = null;
        InputStream inputStream = null;
        try {
            AssetManager am = context.getAssets();
            inputStream = am.open(filePath);

            // Treats available() as the whole asset size. The result is false if a single read
            // returns fewer bytes than that.
            int length = inputStream.available();
            datas = new byte[length];
            result = inputStream.read(datas) == length;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (result) {
            ByteBuffer buffer = ByteBuffer.allocate(datas.length);
            // The first byte is the starting offset into the key table and is kept as is. The next
            // two bytes are a check: each, XORed with the running offset, must equal the key byte
            // at that offset.
            int pos = datas[0] & 0xFF;
            buffer.put((byte) pos);
            boolean rightKey = true;
            int i = 1;
            for (; (i < 3) && rightKey; i++, pos++) {
                byte temp = (byte) (datas[i] ^ pos);
                rightKey = (temp == MESH_DATE_KEY[pos]);
                if (rightKey) {
                    buffer.put(temp);
                } else {
                    break;
                }
            }

            if (rightKey) {
                // The body continues from the offset after the check bytes and wraps to 0 at the
                // end of the table. For example, a first byte of 5 checks bytes 1 and 2 against
                // key[5] and key[6], and byte 3 is then XORed with key[7].
                for (; i < datas.length; i++) {
                    buffer.put((byte) (datas[i] ^ MESH_DATE_KEY[pos]));
                    pos++;
                    if (pos >= MESH_DATE_KEY.length) {
                        pos = 0;
                    }
                }

                // Position 3 skips the offset and check bytes. What follows is an 8-byte
                // timestamp, a 1-byte name length and the name, a 4-byte total time, then the
                // element ids and the effect and scene records.
                buffer.flip();
                buffer.position(3);
                byte[] buf = new byte[8];
                buffer.get(buf);

                long timestamp = LeBleUtils.bytes2Long(buf);

                tune.setTimestamp(timestamp);

                int length = buffer.get() & 0xff;
                buf = new byte[length];
                buffer.get(buf);     //曲线名称
                // Decodes the name with the platform default charset.
                tune.setTuneName(new String(buf));

                buf = new byte[4];
                buffer.get(buf);
                int totalTime = LeBleUtils.bytes2int(buf);
                tune.setTotalTime(totalTime);

                int elementSize = buffer.get() & 0xff;    //曲线元素个数
                byte[] elementIds = new byte[elementSize];
                buffer.get(elementIds);        //曲线元素ID列表

                // The count is two bytes, low byte first. For example, 0x2C 0x01 gives 44 + 256 =
                // 300 records of 16 bytes.
                int tuneSize = (buffer.get() & 0xff) + ((buffer.get() & 0xff) << 8);
                List<MeshTuneEffect> effects = new ArrayList<>();
                // Keys are the current millis plus the record index, so keys are distinct within
                // one decode. A rejected record still uses up its index.
                long unique = System.currentTimeMillis();
                for (int j = 0;j<tuneSize;j++){
                    buf = new byte[16];
                    buffer.get(buf);
                    MeshTuneEffect effect = new MeshTuneEffect();

                    boolean b = effect.parseEffect(buf);
                    if (b){
                        effect.setUniqueKey(Long.toString(unique + j));
                        effect.setTimestamp(timestamp);
                        effects.add(effect);
                    }
                }

                // Each id read from the file is matched against the effects' element ids. The
                // element itself gets the sequential id j + 1, and effects that match no listed id
                // are dropped.
                for (int j = 0; j < elementSize; j++) {
                    int id = elementIds[j] & 0xff;
                    MeshTuneElement<MeshDevice> element = new MeshTuneElement<>();
                    element.setElementId(j + 1);
                    element.setTimestamp(timestamp);
                    List<MeshTuneEffect> effectList = element.getEffectList();
                    for (MeshTuneEffect effect : effects){
                        if (effect.getElementId() == id){
                            effectList.add(effect);
                        }
                    }
                    // Inserting at j + 1 keeps index 0 for the scene element set below.
                    tune.getElementList().add(j + 1, element);
                }

                int sceneSize = (buffer.get() & 0xff) + ((buffer.get() & 0xff) << 8);  //场景的长度
                // The fresh MeshScene target makes this element type 3 with that scene's id as its
                // address.
                MeshTuneElement<MeshScene> element = new MeshTuneElement<MeshScene>(new MeshScene(), 0);
                for (int j = 0; j < sceneSize; j++) {
                    buf = new byte[5];
                    buffer.get(buf);

                    MeshTuneEffect effect = new MeshTuneEffect();
                    effect.setElementId(0);
                    effect.setTimestamp(timestamp);
                    boolean ok = effect.parseEffectScene(buf);
                    if (ok) {
                        element.addEffect(effect);
                    }
                }
                tune.getElementList().set(0, element);
            }

            // Rewrites each effect's element id from the file's id to the sequential id of the
            // element holding it.
            for (MeshTuneElement element : tune.getElementList()) {
                element.changeEffectId(element.getElementId());
            }

            return result ? tune : null;
        } else {
            return null;
        }
    }
}
