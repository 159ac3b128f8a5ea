/*
 * Set reply with return codes; isSuccess masks ret to unsigned, so only 0 counts as success while
 * 1 and 2 do not.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SetResponsePacket extends TLVHeaderPacket {

	public static final int RET_CODE_SUCCESS = 0;

	public static final int RET_CODE_FAIL = 1;

	public static final int RET_CODE_UNAUTH = 2;

	public short msgId;

	public byte ret;

	public boolean isSuccess() {
		return (ret & 0xff) == 0;
	}
}
