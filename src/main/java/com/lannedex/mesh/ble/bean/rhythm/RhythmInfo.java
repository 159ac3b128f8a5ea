/*
 * Persisted rhythm settings for music-driven lighting: colour-order mode, change mode, peak
 * brightness, a hue window and the loop mode, stored in the RhythmInfo table through xUtils column
 * annotations. getHue maps a position to a hue inside the window according to the colour mode.
 * reset() puts each stored field back to its initial value and reseeds the random source. The
 * random source and order index are marked transient, so the table does not store them.
 */
package com.lannedex.mesh.ble.bean.rhythm;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Locale;
import java.util.Random;

@Table(name = "RhythmInfo")
public class RhythmInfo implements Serializable {
	public static final String COLUMN_RHYTHM_INFO_COLOR_MODE_ID = "color_mode_id";
	public static final String COLUMN_RHYTHM_INFO_COLOR_RANGE_MIN = "color_range_min";
	public static final String COLUMN_RHYTHM_INFO_COLOR_RANGE_MAX = "color_range_max";
	public static final String COLUMN_RHYTHM_INFO_CHANGE_MODE_ID = "change_mode_id";
	public static final String COLUMN_RHYTHM_INFO_MAX_BRIGHTNESS = "max_brightness";
	public static final String COLUMN_RHYTHM_INFO_COLOR_LOOP_ID = "loop_id";

	//颜色顺序
	public static final int COLOR_MODE_SMART = 0;
	public static final int COLOR_MODE_ORDER = 1;
	public static final int COLOR_MODE_RANDOM = 2;

	//颜色渐变、跳变、迪斯科
	public static final int CHANGE_MODE_GRADUAL = 0;
	public static final int CHANGE_MODE_LEAP = 1;
	public static final int CHANGE_MODE_DISCO = 2;

	//播放循环模式
	public static final int MUSIC_LOOP_SINGLE = 0; //单首播放
	public static final int MUSIC_LOOP_RANDOM = 1; //随机播放
	public static final int MUSIC_LOOP_LIST = 2;   //列表循环

	public static final int RANDOM_MIN = 0;
	public static final int RANDOM_MAX = 360;

	@Id
	private int id;

	@Column(column = COLUMN_RHYTHM_INFO_COLOR_MODE_ID)
	private int colorModeId = COLOR_MODE_SMART;

	@Column(column = COLUMN_RHYTHM_INFO_CHANGE_MODE_ID)
	private int changeModeId = CHANGE_MODE_GRADUAL;

	@Column(column = COLUMN_RHYTHM_INFO_MAX_BRIGHTNESS)
	private int maxBrightness = 255;

	@Column(column = COLUMN_RHYTHM_INFO_COLOR_RANGE_MIN)
	private int colorRangeMin = 0;

	@Column(column = COLUMN_RHYTHM_INFO_COLOR_RANGE_MAX)
	private int colorRangeMax = 360;

	@Column(column = COLUMN_RHYTHM_INFO_COLOR_LOOP_ID)
	private int loopId = MUSIC_LOOP_LIST;   //循环状态

	/**
	 * Seeded from the clock here and again in reset(); only the random colour mode draws from it.
	 */
	@Transient
	private Random random = new Random(System.currentTimeMillis());
	@Transient
	private int orderIndex = 0;

	public int getChangeModeId() {
		return changeModeId;
	}

	public boolean isDiscoMode() {
		return getChangeModeId() == CHANGE_MODE_DISCO;
	}

	public void setChangeModeId(int changeModeId) {
		this.changeModeId = changeModeId;
	}

	public int getMaxBrightness() {
		return maxBrightness;
	}

	public void setMaxBrightness(int maxBrightness) {
		this.maxBrightness = maxBrightness;
	}

	public int getColorRangeMin() {
		return colorRangeMin;
	}

	public void setColorRangeMin(int colorRangeMin) {
		this.colorRangeMin = colorRangeMin;
	}

	public int getColorRangeMax() {
		return colorRangeMax;
	}

	public void setColorRangeMax(int colorRangeMax) {
		this.colorRangeMax = colorRangeMax;
	}

	public void setColorRange(int min, int max) {
		this.colorRangeMin = min;
		this.colorRangeMax = max;
	}

	public int getColorModeId() {
		return colorModeId;
	}

	public void setColorModeId(int colorModeId) {
		this.colorModeId = colorModeId;
	}

	/**
	 * 色环,色温范围
	 */
	public int getColorRange() {
		// Width of the hue window, e.g. 360 for the default 0 to 360.
		return colorRangeMax - colorRangeMin;
	}

	/**
	 * 按颜色模式计算色相
	 */
	public int getHue(float index, int total) {
		int value;
		switch (getColorModeId()) {
			case COLOR_MODE_ORDER:
				// Guards the division; range/total is integer division, so range 360 and total 4
				// give a step of 90, and index 2 maps to min + 180.
				if (total <= 0) total = 1;
				value = (int) (index * (getColorRange() / total)) + getColorRangeMin();
				break;
			case COLOR_MODE_RANDOM:
				// colorRangeMax must be above zero for nextInt; the modulo folds the draw into
				// range+1 values, so min 100 and max 200 give nextInt(200) % 101 + 100, a hue from
				// 100 to 200.
				value = random.nextInt(getColorRangeMax()) % (getColorRange() + 1) + getColorRangeMin();
				break;
			case COLOR_MODE_SMART:
			default:
				// Here index scales the full width, so it acts as a fraction: index 0.5 over 0 to
				// 360 gives 180.
				value = (int) (index * (getColorRange()) + getColorRangeMin());
				break;
		}
		return value;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLoopId() {
		return loopId;
	}

	public void setLoopId(int loopId) {
		this.loopId = loopId;
	}

	/**
	 * Same values as the field initialisers, so a reset object stores what a new one would.
	 */
	public void reset() {
		colorModeId = COLOR_MODE_SMART;
		changeModeId = CHANGE_MODE_GRADUAL;
		maxBrightness = 255;
		colorRangeMin = RANDOM_MIN;
		colorRangeMax = RANDOM_MAX;
		loopId = MUSIC_LOOP_LIST;

		random = new Random(System.currentTimeMillis());
		orderIndex = 0;
	}

	@Override
	public String toString() {
		// The transient random source and order index are left out of the text.
		return String.format(Locale.getDefault(), "colorModeId=[%d] changeModeId[%d] brightness[%d] Range[%d,%d] loopId[%d]", colorModeId, changeModeId, maxBrightness, colorRangeMin, colorRangeMax, loopId);
	}
}
