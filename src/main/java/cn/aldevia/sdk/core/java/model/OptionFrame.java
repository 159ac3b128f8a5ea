/*
 * Carries one option frame: a type byte, a signed 16-bit value length and the value bytes.
 */
package cn.aldevia.sdk.core.java.model;

public class OptionFrame {

	public byte packetType;

	public short packetLen;

	public byte[] packetValue;

	public OptionFrame() {
	}

	public OptionFrame(byte packetType, short packetLen, byte[] packetValue) {
		this.packetType = packetType;
		this.packetLen = packetLen;
		this.packetValue = packetValue;
	}

	/**
	 * A packetLen of 5 gives a frame length of 8.
	 */
	public int getFrameLen() {
		return 3 + packetLen;
	}
}
