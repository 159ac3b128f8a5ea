/*
 * Models one alarm or timer action for a device, along with its ten-byte wire form. Bytes 0 and 1
 * are event and alarm id. Byte 2 packs cmd in bits 0-3, type in bits 4-6 and enable in bit 7.
 * Bytes 3-5 are week mask, hour and minute, and bytes 6-9 depend on cmd. The byte[] constructor
 * decodes this layout and getParams encodes it, with getAction rebuilding byte 2 from the week
 * mask. The week helpers test and flip single bits of the mask, and fromatWeek turns the mask into
 * a localized label.
 */
package com.lannedex.mesh.ble.bean.alarm;

import android.content.Context;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.utils.LeColorUtils;
import com.lannedex.utils.LeLogUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** 闹钟、定时设置 */
public class MeshAlarm implements Serializable {

	public enum Alarm_Type {
		TYPE_ONCE, TYPE_WEEK
	}

	public enum Alarm_Enable {
		CLOSE, OPEN
	}

	public enum WEEK {
		SUN, MON, TUE, WED, THU, FRI, SAT
	}

	/**
	 * Shared 24-hour pattern that matches getTime output; MeshAlarmGroup.overTime parses both of
	 * its times with it.
	 */
	public static SimpleDateFormat FORMAT_ALARM_TIME = new SimpleDateFormat(
			"HH:mm", Locale.getDefault());

	/** 策略ID */
	private byte alarmId;
	/** 类型：方式 */
	private byte function;
	/** 类型：类型，等于0代表只发送一次 */
	private byte type;
	/** 类型：使能 ,0：disable，1：enable */
	private byte enable;
	/**
	 * 星期:bit0-bit6 分别表示星期天到星期六的作用，0表示不执行，1表示执行。 <br>
	 * bit7 保留； 例如：00111110代表星期一到星期五执行
	 */
	private byte week;
	/** 默认0 */
	private byte event;
	/** 触发器：month */
	private byte month;
	/** 触发器：day */
	private byte day;

	/** 触发时间：时 */
	private byte hour;
	/** 触发时间：分 */
	private byte minute;

	/** 0x01:Off/open, 0x02:Dimming, 0x03:Color Setting, 0x04:CCT, 0x05:Dynamic */
	private byte cmd;

	/** 开关状态 */
	private boolean isOpen;
	/** 情景ID */
	private byte sceneId;
	/** 灯光亮度 */
	private byte level;
	/** 色温 */
	private byte cct;
	/** 动态流ID */
	private byte dynamicId;
	/** 动态流切换时间 */
	private int switchTime;
	/** 动态流渐变时间 */
	private byte fadeTime;
	/** 色调 */
	private byte hue;
	/** 饱和度 */
	private byte sat;
	/** 色值 */
	private int color;

	/**
	 * Device the alarm belongs to; MeshAlarmGroup finds and removes alarms by this device's short
	 * address.
	 */
	private MeshDevice tagDevice;

	/**
	 * Defaults to cmd 0x01, a one-time type, enabled, and no week days set.
	 */
	public MeshAlarm() {
		event = 0;
		alarmId = 0;
		cmd = 1;
		type = (byte) Alarm_Type.TYPE_ONCE.ordinal();
		enable = (byte) Alarm_Enable.OPEN.ordinal();
		week = 0x00;
	}

	/**
	 * Sets only time, enable and week mask, so cmd stays 0 and getParams writes nothing past byte
	 * 5.
	 */
	public MeshAlarm(byte hour, byte minute, byte enable, byte week) {
		this.hour = hour;
		this.minute = minute;
		this.enable = enable;
		this.week = week;
	}

	/**
	 * Needs at least seven bytes, and up to ten for cmd 0x03 or 0x05; a shorter array throws
	 * ArrayIndexOutOfBoundsException. For example, byte 2 = 0x93 decodes to cmd 3, type 1, enable
	 * 1.
	 */
	public MeshAlarm(byte[] params) {
		event = params[0];
		alarmId = params[1];
		cmd = (byte) (params[2] & 0x0F);
		// The masks after each shift remove the sign-extension bits of the signed byte.
		type = (byte) ((params[2] >> 4) & 0x07);
		enable = (byte) ((params[2] >> 7) & 0x01);
		week = params[3];
		hour = params[4];
		minute = params[5];
		// For a cmd outside 0x01-0x05, every payload field keeps its default.
		switch (cmd) {
		case 0x01:
			isOpen = params[6] == 0 ? false : true;
			break;
		case 0x02:
			isOpen = params[6] == 0 ? false : true;
			level = params[7];
			break;
		case 0x03:
			isOpen = params[6] == 0 ? false : true;
			level = params[7];
			hue = params[8];
			sat = params[9];
			// Hue and saturation are each scaled to 0..1 and lightness is fixed at 0.399. The
			// resulting color is not written back by getParams.
			this.color = LeColorUtils.HSL2RGB((hue & 0xff) / 255f,
					(sat & 0xff) / 255f, 0.399F);
			break;
		case 0x04:
			isOpen = params[6] == 0 ? false : true;
			level = params[7];
			cct = params[8];
			break;
		case 0x05:
			dynamicId = params[6];
			// Switch time is read low byte first, e.g. 0x10 then 0x02 gives 0x0210 = 528.
			switchTime = (params[7] & 0x00FF) | (params[8] << 8);
			fadeTime = params[9];
			break;
		}
	}

	public byte getCmd() {
		return cmd;
	}

	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	/**
	 * Hour and minute are masked to unsigned values, e.g. 9 and 5 give "09:05".
	 */
	public String getTime() {
		return String.format(Locale.getDefault(), "%02d:%02d", hour & 0xff,
				minute & 0xff);
	}

	public byte getFunction() {
		return function;
	}

	public void setFunction(byte function) {
		this.function = function;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getEnable() {
		return enable;
	}

	public void setEnable(byte enable) {
		this.enable = enable;
	}

	public byte getWeek() {
		return week;
	}

	public void setWeek(byte week) {
		this.week = week;
	}

	public byte getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(byte alarmId) {
		this.alarmId = alarmId;
	}

	public MeshDevice getTagDevice() {
		return tagDevice;
	}

	public void setTagDevice(MeshDevice tagDevice) {
		this.tagDevice = tagDevice;
	}

	public boolean isEnable() {
		// Only the exact value 1 counts as enabled.
		return enable == 0x01;
	}

	public void changeEnable(boolean enable) {
		this.enable = (byte) (enable ? 1 : 0);
	}

	public boolean isOnce() {
		// A zero week mask means a one-time alarm, the same test getAction uses to pick the type.
		return this.week == 0;
	}

	public boolean isSun() {
		return checkWeek(WEEK.SUN);
	}

	public boolean isMon() {
		return checkWeek(WEEK.MON);
	}

	public boolean isTue() {
		return checkWeek(WEEK.TUE);
	}

	public boolean isWed() {
		return checkWeek(WEEK.WED);
	}

	public boolean isThu() {
		return checkWeek(WEEK.THU);
	}

	public boolean isFri() {
		return checkWeek(WEEK.FRI);
	}

	public boolean isSat() {
		return checkWeek(WEEK.SAT);
	}

	/**
	 * @param week
	 *            如果bit为1代表这一天有闹钟
	 */
	public boolean checkWeek(WEEK week) {
		// Bit n of the mask belongs to WEEK ordinal n, with SUN at bit 0. For example, mask 0x3E
		// with MON (1) gives (0x3E >>> 1) & 1 = 1.
		return (((this.week & 0xff) >>> week.ordinal()) & 1) == 0x01;
	}

	/**
	 * 如果bit为1代表这一天有闹钟
	 */
	public void changeWeek(WEEK week) {
		// XOR flips that day's bit, so a second call restores the mask; e.g. 0x00 with SUN gives
		// 0x01.
		this.week = (byte) ((1 << week.ordinal()) ^ this.week);
	}

	public byte getHour() {
		return hour;
	}

	public byte getMinute() {
		return minute;
	}

	public byte getHue() {
		return hue;
	}

	public void setHue(byte hue) {
		this.hue = hue;
	}

	public byte getSat() {
		return sat;
	}

	public void setSat(byte sat) {
		this.sat = sat;
	}

	/**
	 * This int overload keeps only the low 8 bits.
	 */
	public void setMinute(int minute) {
		this.minute = (byte) minute;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Hour, minute, week and enable are formatted as signed byte values, and the key is logged at
	 * error level before it is returned.
	 */
	public String getKey() {
		String s = String
				.format(Locale.getDefault(), "%d-%d-%d-%d", hour, minute, week,
						enable);
		LeLogUtils.e("key=" + s);
		return s;
	}

	/**
	 * Preset masks are checked before the per-day list: 0x7F for all seven days, 0x3E for Monday
	 * to Friday, 0x41 for Sunday and Saturday. Any other mask lists each set day from Sunday on,
	 * each followed by a space.
	 */
	public String fromatWeek(Context context) {
		StringBuilder builder = new StringBuilder();
		if (isOnce()) {
			builder.append(context.getString(R.string.lable_week_once));
		} else if (week == 0x7F) {
			builder.append(context.getString(R.string.lable_week_everyday));
		} else if (week == 0x3E) {
			builder.append(context.getString(R.string.lable_week_workday));
		} else if (week == 0x41) {
			builder.append(context.getString(R.string.lable_week_weekend));
		} else {
			if (isSun()) {
				builder.append(context.getString(R.string.lable_week_sunday));
				builder.append(" ");
			}
			if (isMon()) {
				builder.append(context.getString(R.string.lable_week_monday));
				builder.append(" ");
			}
			if (isTue()) {
				builder.append(context.getString(R.string.lable_week_tuesday));
				builder.append(" ");
			}
			if (isWed()) {
				builder.append(context
						.getString(R.string.lable_week_wednesday));
				builder.append(" ");
			}
			if (isThu()) {
				builder.append(context.getString(R.string.lable_week_thursday));
				builder.append(" ");
			}
			if (isFri()) {
				builder.append(context.getString(R.string.lable_week_friday));
				builder.append(" ");
			}
			if (isSat()) {
				builder.append(context.getString(R.string.lable_week_saturday));
				builder.append(" ");
			}
		}
		return builder.toString();
	}

	public byte getEvent() {
		return event;
	}

	public void setEvent(byte event) {
		this.event = event;
	}

	/**
	 * Always returns ten bytes, laid out as the byte[] constructor reads them. For cmd 0x03 and
	 * 0x04, byte 6 is forced to 1 regardless of isOpen.
	 */
	public byte[] getParams() {
		byte[] b = new byte[10];
		b[0] = event;
		b[1] = alarmId;
		// getAction also overwrites the type field as a side effect.
		b[2] = getAction();
		b[3] = week;
		b[4] = hour;
		b[5] = minute;
		// Bytes a cmd does not write stay zero, and an unknown cmd leaves bytes 6-9 all zero.
		switch (getCmd()) {
		case 0x01:
			b[6] = isOpen() ? (byte) 0x01 : (byte) 0x00;
			break;
		case 0x02:
			b[6] = isOpen() ? (byte) 0x01 : (byte) 0x00;
			b[7] = level;
			break;
		case 0x03:
			b[6] = (byte) 0x01;
			b[7] = level;
			b[8] = hue;
			b[9] = sat;
			break;
		case 0x04:
			b[6] = (byte) 0x01;
			b[7] = level;
			b[8] = cct;
			break;
		case 0x05:
			b[6] = dynamicId;
			// Low byte first, the same order the byte[] constructor reads.
			b[7] = (byte) (switchTime & 0x00FF);
			b[8] = (byte) ((switchTime >> 8) & 0xFF);
			b[9] = fadeTime;
			break;
		}
		return b;
	}

	/**
	 * Sets type to 0 for a zero week mask and to 1 otherwise, then packs it. For example, cmd 2,
	 * week 0x3E and enable 1 give 0x02 | 0x10 | 0x80 = 0x92.
	 */
	public byte getAction() {
		if (week == 0x00) {
			type = (byte) Alarm_Type.TYPE_ONCE.ordinal();
		} else {
			type = (byte) Alarm_Type.TYPE_WEEK.ordinal();
		}
		// Bits beyond 4 for cmd, 3 for type and 1 for enable are dropped.
		return (byte) ((cmd & 0x0F) | ((type & 0x07) << 4) | ((enable & 0x01) << 7));
	}

	public byte getMonth() {
		return month;
	}

	public void setMonth(byte month) {
		this.month = month;
	}

	public byte getDay() {
		return day;
	}

	public void setDay(byte day) {
		this.day = day;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public void setMinute(byte minute) {
		this.minute = minute;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public byte getSceneId() {
		return sceneId;
	}

	public void setSceneId(byte sceneId) {
		this.sceneId = sceneId;
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public byte getCct() {
		return cct;
	}

	public void setCct(byte cct) {
		this.cct = cct;
	}

	public byte getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(byte dynamicId) {
		this.dynamicId = dynamicId;
	}

	public int getSwitchTime() {
		return switchTime;
	}

	public void setSwitchTime(int switchTime) {
		this.switchTime = switchTime;
	}

	public byte getFadeTime() {
		return fadeTime;
	}

	public void setFadeTime(byte fadeTime) {
		this.fadeTime = fadeTime;
	}

	public void setColor(int color) {
		this.color = color;
	}

}
