/*
 * Converts one category record between bytes and its model object, with no header of its own. The
 * layout is a 4-byte id, a type byte, a 2-byte name length and the name, a 4-byte parent id, a
 * 2-byte child count with 4 bytes per child id, then a 2-byte extension length and the extension
 * bytes. Each length is read before its payload and also drives parseLen, so the response parser
 * can step past a record using parseLen alone.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryInfo;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CategoryInfoPacketParser {


    public static final CategoryInfo parse(byte[] src) throws Exception {
        CategoryInfo result = new CategoryInfo();
        parse(src, result);
        return result;
    }

    public static int parse(byte[] src, CategoryInfo result) throws Exception {
        // Reading starts at index 0, so the returned position equals the bytes this one record
        // consumed, and any bytes after it are ignored.
        int offset = 0;
        int length = src.length - offset;
        ByteBuffer buffer = ByteBuffer.wrap(src, offset, length);
            result.categoryId = buffer.getInt();
            result.categoryType = buffer.get();
            result.nameLen = buffer.getShort();
            // nameLen is a signed short; a negative value or one past the remaining bytes raises
            // BufferUnderflowException before any allocation.
            checkLength(buffer, result.nameLen);
            byte[] nameArray = new byte[result.nameLen];
            if(nameArray.length > 0) {
                buffer.get(nameArray);
                // Left unset when the length is zero, so a fresh record keeps its initial name.
                result.name = nameArray;
            }
            result.parentCategoryId = buffer.getInt();
            result.childrenCategoryIdArraySize = buffer.getShort();
            // Checked as size × 4 bytes: a child count of 2 needs 8 remaining bytes.
            checkLength(buffer, result.childrenCategoryIdArraySize * 4);
            byte[] childrenCategoryIdArrayArray = new byte[result.childrenCategoryIdArraySize * 4];
            if(childrenCategoryIdArrayArray.length > 0) {
                buffer.get(childrenCategoryIdArrayArray);
                result.childrenCategoryIdArray = childrenCategoryIdArrayArray;
            }
            result.extendDataLen = buffer.getShort();
            checkLength(buffer, result.extendDataLen);
            byte[] extendDataArray = new byte[result.extendDataLen];
            if(extendDataArray.length > 0) {
                buffer.get(extendDataArray);
                result.extendData = extendDataArray;
            }
        return buffer.position();
    }

    public static byte[] toBytes(CategoryInfo t) throws Exception {
        if (t == null) {
            return null;
        }
        byte[] data = new byte[parseLen(t)];
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.putInt(t.categoryId);
        buffer.put(t.categoryType);
        buffer.putShort(t.nameLen);

        if (t.name != null && t.name.length != 0) {
            buffer.put(t.name);
        } else {
            // Without name bytes, nameLen zero bytes are written so the output length still
            // matches parseLen.
            buffer.put(new byte[t.nameLen]);
        }
        buffer.putInt(t.parentCategoryId);
        buffer.putShort(t.childrenCategoryIdArraySize);

        if (t.childrenCategoryIdArray != null && t.childrenCategoryIdArray.length != 0) {
            buffer.put(t.childrenCategoryIdArray);
        } else {
            buffer.put(new byte[t.childrenCategoryIdArraySize * 4]);
        }
        buffer.putShort(t.extendDataLen);

        if (t.extendData != null && t.extendData.length != 0) {
            buffer.put(t.extendData);
        } else {
            buffer.put(new byte[t.extendDataLen]);
        }

        return buffer.array();
    }


    public static int parseLen(CategoryInfo t) {
        if (t == null) {
            return 0;
        }
        // The fixed part is 4+1+2+4+2+2 = 15 bytes; with nameLen 5, two children and no extension
        // data the total is 15 + 5 + 8 + 0 = 28.
        int len = 0;
        len += 4;
        len += 1;
        len += 2;
        len += t.nameLen;
        len += 4;
        len += 2;
        len += t.childrenCategoryIdArraySize * 4;
        len += 2;
        len += t.extendDataLen;
        return len;
    }

    private static void checkLength(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

}
