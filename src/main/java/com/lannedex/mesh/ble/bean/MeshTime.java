/*
 * Holds a date and time and converts it to and from a seven-byte form: the year in two bytes, then
 * month, day, hour, minute and second as one unsigned byte each. The byte constructor and parse
 * read that form, and toParams writes it. The Calendar constructor fills the same fields from a
 * calendar.
 */
package com.lannedex.mesh.ble.bean;

import com.lannedex.utils.LeBleUtils;

import java.util.Calendar;
import java.util.Locale;

public class MeshTime implements MeshParse {

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	public MeshTime() {
	}

	public MeshTime(byte... params) {
		// Input shorter than seven bytes leaves every field at zero.
		if (params == null || params.length < 7) {
			return;
		}

		year = (params[0] & 0xFF) | (params[1] & 0xFF) << 8;
		// The merge result replaces the year computed on the line above.
		year = LeBleUtils.merge(params[0], params[1]);
		month = params[2] & 0xFF;
		day = params[3] & 0xFF;
		hour = params[4] & 0xFF;
		minute = params[5] & 0xFF;
		second = params[6] & 0xFF;
	}

	public MeshTime(Calendar calendar) {
		if (calendar == null) {
			return;
		}

		year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so January is stored as 1.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
	}

	@Override
	public void parse(byte... params) {
		// On null or short input the earlier values are kept unchanged.
		if (params == null || params.length < 7) {
			return;
		}

		year = LeBleUtils.merge(params[0], params[1]);
		month = params[2] & 0xFF;
		day = params[3] & 0xFF;
		hour = params[4] & 0xFF;
		minute = params[5] & 0xFF;
		second = params[6] & 0xFF;
	}

	@Override
	public byte[] toParams() {
		// The year is written low byte first, e.g. 0x0123 gives 0x23 then 0x01. Any field above
		// 255 loses its upper bits.
		return new byte[] { (byte) (year & 0xFF), (byte) ((year >> 8) & 0xFF),
				(byte) (month & 0xFF), (byte) (day & 0xFF),
				(byte) (hour & 0xFF), (byte) (minute & 0xFF),
				(byte) (second & 0xFF) };
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(),
				"%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour,
				minute, second);
	}

}
