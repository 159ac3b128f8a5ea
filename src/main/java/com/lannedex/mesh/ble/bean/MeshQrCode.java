/*
 * Builds and reads the share payload carried in a mesh QR code. encrypt serializes a user name,
 * password, optional name, grade, group list and scene list behind a three-byte header. It XORs
 * the body with qr_code_key from a random start index and leaves the result in buffer, which
 * getQrText renders as upper-case hex. decode reverses this from a hex string: it checks the
 * header against the key table, parses the fields, and renames that user's default groups and
 * scenes to match. Both methods overwrite the same fields and buffer, so an instance reflects
 * whichever ran last.
 */
package com.lannedex.mesh.ble.bean;

import android.text.TextUtils;

import com.lannedex.utils.LeBleUtils;
import com.lannedex.utils.LeLogUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MeshQrCode implements Serializable {

    /**
     * Minimum payload size in bytes; decode rejects hex strings shorter than twice this.
     */
    private static final int MIN_LENGTH = 18;
    private List<MeshGroup> groupList;
    private List<MeshScene> sceneList;
    private MeshShare meshShare;
    private int grade;
    private int keyIndex;
    private byte[] userName;
    private byte[] password;
    private int userNameLength;
    private int passwordLength;
    private int nameLength;
    private byte[] name;

    /**
     * Holds the encrypted payload after encrypt, or the header plus decrypted body after decode;
     * getQrText prints whichever is here.
     */
    private ByteBuffer buffer;

    // 256-byte XOR key table; replace with the real key
    private static final byte[] qr_code_key = new byte[256];

    public MeshQrCode() {
    }

    public MeshQrCode(int grade) {
        this();
        this.grade = grade;
    }

    /**
     * Together, groupsSize and scenesSize must cover every group and scene entry plus the two
     * count bytes. Each entry takes two id bytes, one length byte and the UTF-8 name.
     */
    public void encrypt(MeshShare meshShare,
                        List<MeshGroup> groupList, int groupsSize,
                        List<MeshScene> sceneList, int scenesSize) {

        //取出密钥
        Random random = new Random();
        // nextInt(255) yields 0 to 254, so the start index always fits in the unsigned header
        // byte.
        keyIndex = random.nextInt(255) % qr_code_key.length;

        try {
            //设置用户名
            userName = meshShare.getUserName().getBytes("utf-8");
            userNameLength = userName.length;
            //设置密码
            password = meshShare.getUserKey().getBytes("utf-8");
            passwordLength = password.length;

            if(!TextUtils.isEmpty(meshShare.getName())) {
                name = meshShare.getName().getBytes("utf-8");
                nameLength = name.length;
            } else {
                name = null;
                nameLength = 0;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //设置组内容
        this.groupList = groupList;
        //设置场景内容
        this.sceneList = sceneList;

        //设置长度
        int length = 4 + getUserNameLength() + 1 + getPasswordLength() + 1 + getNameLength() + 1
                + groupsSize + scenesSize;
        // Allocates 7 fixed bytes (3 header bytes, 3 length prefixes, grade) plus the three
        // strings and groupsSize + scenesSize. A total that is too small makes put throw
        // BufferOverflowException; any extra room stays zero and is still encrypted.
        buffer = ByteBuffer.allocate(length);
        //输出第一个数字是keyIndex
        buffer.put((byte) keyIndex);

        // Header bytes 1 and 2 are index ^ key[index] for two consecutive indexes. With index 5
        // they use key[5] and key[6], and the body then starts at key[7]; decode recomputes these
        // to check the table.
        for (int i = 1; i < 3; i++) {
            //加密第index 和 index 1 两个数
            byte cur = (byte) (keyIndex ^ qr_code_key[keyIndex]);
            buffer.put(cur);
            ++keyIndex;
        }

        // The plain body is built separately and XORed into buffer afterwards; it is three bytes
        // shorter because the header is written directly.
        ByteBuffer buff = ByteBuffer.allocate(length - 3);
        // Each length prefix is one byte, so a string must stay under 256 UTF-8 bytes to read back
        // intact.
        buff.put((byte) getUserNameLength());
        buff.put(getUserName());
        buff.put((byte) getPasswordLength());
        buff.put(getPassword());
        buff.put((byte) getNameLength());
        if (getNameLength() > 0) {
            buff.put(getName());
        }

        //grade
        buff.put((byte) getGrade());
        //put group
        buff.put((byte) groupList.size());
        for (MeshGroup group : groupList) {
            int groupId = group.getGroupId();
            byte[] value = null;
            try {
                value = group.getGroupName().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            buff.put((byte) (groupId & 0xFF));
            buff.put((byte) ((groupId >> 8) & 0xFF));
            // If encoding failed, a one-byte name 0x01 is written so the entry still carries a
            // length that decode can read.
            if (value == null) {
                buff.put((byte)0x01);
                buff.put((byte)0x01);
            } else {
                buff.put((byte) value.length);
                buff.put(value);
            }
        }

        //写入场景信息
        buff.put((byte) sceneList.size());
        for (MeshScene scene : sceneList) {
            int sceneId = scene.getSceneId();
            byte[] value = null;
            try {
                value = scene.getSceneName().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            buff.put((byte) (sceneId & 0xFF));
            buff.put((byte) ((sceneId >> 8) & 0xFF));
            if (value == null) {
                buff.put((byte)0x01);
                buff.put((byte)0x01);
            } else {
                buff.put((byte) value.length);
                buff.put(value);
            }
        }

        // Encrypts body byte k-3 into position k and wraps the key index to 0 at the end of the
        // table. A start index of 254 uses key[254] and key[255] in the header and restarts the
        // body at key[0].
        for (int k = 3; k < buffer.array().length; ++k, ++keyIndex) {
            if (keyIndex >= qr_code_key.length) {
                keyIndex = 0;
            }
            byte cur = (byte) (buff.get(k - 3) ^ qr_code_key[keyIndex]);
            buffer.put(cur);
        }
    }


    // 逐一解码
    // 按key序列执行异或运算
    public boolean decode(String bytesString) {

        //对数据包的包头和数据长度进行校验
        if (bytesString == null || bytesString.length() < MIN_LENGTH * 2 || bytesString.length() % 2 != 0) {
            // Null input, odd length, or fewer than 36 hex characters (18 bytes) is rejected
            // before any parsing.
            return false;
        }

        ByteBuffer originBuff = ByteBuffer.allocate(bytesString.length() / 2);
        originBuff.put(hexStringToBytes(bytesString));
        // Byte 0 is the plain key index the encoder chose.
        keyIndex = originBuff.get(0) & 0xFF;

        //创建临时缓冲区
        buffer = ByteBuffer.allocate(bytesString.length() / 2);
        buffer.put((byte) keyIndex);

        //解析KeyIndex位
        boolean isValidBytes = true;
        int i = 1;
        for (; i < 3; i++) {
            // Undoes the header XOR and requires the result to equal the key table entry at that
            // index. Any mismatch stops decoding and returns false without parsing a field.
            byte cur = (byte) (originBuff.get(i) ^ keyIndex);
            if (cur == qr_code_key[keyIndex]) {
                isValidBytes = true;
            } else {
                isValidBytes = false;
                break;
            }
            buffer.put(cur);

            keyIndex++;
        }



        //对整个数据包进行解析
        if (isValidBytes) {
            // Decrypts the body with the same wrapping key index the encoder used, continuing from
            // the index after the two header entries.
            while (i < originBuff.limit()) {

                if (keyIndex >= qr_code_key.length) {
                    keyIndex = 0;
                }

                byte cur = (byte) (originBuff.get(i) ^ qr_code_key[keyIndex]);
                buffer.put(cur);
                keyIndex++;
                i++;
            }

            // 解析
            //解析User
            buffer.flip();
            LeLogUtils.i(String.format(Locale.getDefault(), "decode[%s]",
                    LeBleUtils.byte2Hex(buffer.array())));
            // Skips the key index and the two header bytes, then reads fields in the order encrypt
            // wrote them, treating lengths as unsigned.
            buffer.position(3);
            userNameLength = buffer.get() & 0xFF;
            userName = new byte[userNameLength];
            buffer.get(userName);
            passwordLength = buffer.get() & 0xFF;
            password = new byte[passwordLength];
            buffer.get(password);
            nameLength = buffer.get() & 0xFF;
            if (nameLength > 0) {
                name = new byte[nameLength];
                buffer.get(name);
            }

            //解析grade
            grade = buffer.get();
            int groupSize = buffer.get() & 0xFF;
            // Starts from the default groups for this user name; a payload id that matches none of
            // them is read and dropped.
            groupList = MeshGroup.getGroups(new String(userName));
            for (int j = 0; j < groupSize; ++j) {
                int groupId = (buffer.get() & 0xFF) + ((buffer.get() & 0xFF) << 8);
                int length = buffer.get() & 0xFF;
                byte[] value = new byte[length];
                buffer.get(value);
                for (MeshGroup meshGroup : groupList) {
                    if (meshGroup.getGroupId() == groupId) {
                        meshGroup.setGroupName(new String(value));
                        break;
                    }
                }
            }
            int scenesSize = buffer.get() & 0xFF;
            // Default scenes come from MeshScene.getScenes, and only those whose id matches a
            // payload entry take the payload name.
            sceneList = MeshScene.getScenes(new String(userName));
            for (int sceneIndex = 0; sceneIndex < scenesSize; ++sceneIndex) {
                int sceneId = (buffer.get() + (buffer.get() << 8)) & 0xFF;
                int length = buffer.get() & 0xFF;
                byte[] value = new byte[length];
                buffer.get(value);
                for (MeshScene meshScene : sceneList) {
                    if (meshScene.getSceneId() == sceneId) {
                        meshScene.setSceneName(new String(value));
                        break;
                    }
                }
            }

            return true;
        }


        return false;
    }

    public int getUserNameLength() {
        return userNameLength;
    }

    public MeshShare getMeshShare() {
        return meshShare;
    }

    public void setMeshShare(MeshShare meshShare) {
        this.meshShare = meshShare;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(byte grade) {
        this.grade = grade;
    }

    public void setUserNameLength(byte userNameLength) {
        this.userNameLength = userNameLength;
    }

    public byte[] getUserName() {
        return userName;
    }

    public void setUserName(byte[] userName) {
        this.userName = userName;
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public void setPasswordLength(byte passwordLength) {
        this.passwordLength = passwordLength;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public byte getKeyIndex() {
        return (byte) keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public List<MeshGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<MeshGroup> groupList) {
        this.groupList = groupList;
    }

    public List<MeshScene> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<MeshScene> sceneList) {
        this.sceneList = sceneList;
    }

    public int getNameLength() {
        return nameLength;
    }

    public void setNameLength(int nameLength) {
        this.nameLength = nameLength;
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }

    /**
     * Returns an empty string before encrypt or decode has run. Otherwise it gives two upper-case
     * hex digits per byte of buffer, so an 18-byte payload yields 36 characters.
     */
    public String getQrText() {
        if (buffer == null) {
            return "";
        }

        LeLogUtils.i("qr code" + String.format(Locale.getDefault(), "[%s]",
                LeBleUtils.byte2Hex(buffer.array())));

        StringBuilder builder = new StringBuilder();
        byte[] values = buffer.array();
        for (int i = 0; i < values.length; ++i) {
            builder.append(String.format(Locale.getDefault(), "%02X", values[i] & 0xFF));
        }
        String text = builder.toString().toUpperCase().trim();

        return text;
    }

    /**
     * Returns null for null or empty input. An odd trailing character is ignored because the byte
     * count is half the string length, rounded down; lower-case digits work since the string is
     * upper-cased first.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        // 每两个字符描述一个字节
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];

        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte)
                    (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Maps one upper-case hex digit to its value by its position in the digit string.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


}
