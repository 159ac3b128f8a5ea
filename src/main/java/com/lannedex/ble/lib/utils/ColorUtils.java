/*
 * Converts between packed Android colors, HSL triples scaled to 0..255, and "#rrggbb" text.
 * hsl2Color and Rgb2Hsl each compute their own formula, and Color2Hsl just unpacks a color for
 * Rgb2Hsl.
 */
package com.lannedex.ble.lib.utils;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Returns one channel in 0..1. vH is wrapped once into 0..1, and its sixth of the hue circle
	 * then picks a rising ramp, the plateau v2, a falling ramp or the floor v1.
	 */
	private static double Hue_2_RGB(double v1, double v2, double vH) {
		double result = 0;

		// Hue_2_RGB( v1,v2,h )
		// If ( vH < 0 ) vH += 1
		// If ( vH > 1 ) vH -= 1
		// If ( ( 6 * vH ) < 1 ) vR = v1 + ( v2 - v1 ) * 6 * vH
		// If ( ( 2 * vH ) < 1 ) vR = v2
		// If ( ( 3 * vH ) < 2 ) vR = v1 + ( v2 - v1 ) * ( ( 2 / 3 ) - vH ) * 6
		// return ( v1 )

		if (vH < 0) {
			vH += 1;
		}

		if (vH > 1) {
			vH -= 1;
		}

		if ((6 * vH) < 1) {
			result = v1 + ((v2 - v1) * 6 * vH);
		} else {
			if ((2 * vH) < 1) {
				result = v2;
			} else {
				if ((3 * vH) < 2) {
					result = v1 + (v2 - v1) * ((2.0 / 3.0) - vH) * 6;
				} else {
					result = v1;
				}
			}
		}

		return result;
	}

	/**
	 * calculate RGB value with HSL.
	 */
	public static int hsl2Color(int H, int S, int L) {
		float h, s, l;
		float R = 0;
		float G = 0;
		float B = 0;
		float var_1, var_2;
		float var_H;

		// Hue is divided by 250 below, while S and L are divided by 255, so 255 means 1.0.
		h = 0.0f + H;
		s = (float) S / 255.f;
		l = (float) L / 255.f;

		var_2 = l < .5f ? l * (1.f + s) : (l + s) - (s * l);
		var_1 = 2.f * l - var_2;
		// Zero saturation gives gray. For example, L=128 gives l≈0.502 and rgb(128,128,128).
		if (S == 0) {
			R = l * 255f;
			G = l * 255f;
			B = l * 255f;
		} else {
			// Red, green and blue sample the hue offset by +1/3, 0 and -1/3. The wrap below brings
			// any offset back into 0..1.
			float[] tmp = new float[] { (float) (0.3333333f + h / 250.f), (float) (h / 250.f), (float) ((h / 250.f) - 0.3333333f) };
			for (int i = 0; i < 3; i++) {
				if (tmp[i] < 0.f) {
					tmp[i] += 1.f;
				}
				if (tmp[i] > 1.f) {
					tmp[i] -= 1.f;
				}
				if ((6.f * tmp[i]) < 1.f) {
					tmp[i] = var_1 + (var_2 - var_1) * 6.f * tmp[i];
				} else {
					if ((2.f * tmp[i]) < 1.f) {
						tmp[i] = var_2;
					} else {
						if ((3.f * tmp[i]) < 2) {
							tmp[i] = var_1 + (var_2 - var_1) * ((2.f / 3.f) - tmp[i]) * 6.f;
						} else {
							tmp[i] = var_1;
						}
					}
				}
			}
			R = tmp[0] * 255.f;
			G = tmp[1] * 255.f;
			B = tmp[2] * 255.f;
		}
		return Color.rgb((int) R, (int) G, (int) B);
	}

	/**
	 * int color turn into hsl.
	 */
	public static void Color2Hsl(int colors, int[] hsl) {
		int r = Color.red(colors);
		int g = Color.green(colors);
		int b = Color.blue(colors);
		Rgb2Hsl(r, g, b, hsl);
	}

	/**
	 * Writes hue, saturation and lightness into rgb[0..2], each scaled to 0..255, with hue taken
	 * in degrees and then divided by 360. For example, pure red (255,0,0) gives hue 0, lightness
	 * 0.5 and saturation 1, so the array holds {0, 255, 127}.
	 */
	public static void Rgb2Hsl(int r, int g, int b, int rgb[]) {
		float h;
		float s;
		float l;
		float r2 = r / 255f;
		float g2 = g / 255f;
		float b2 = b / 255f;
		float max = Math.max(Math.max(r2, g2), b2);
		float min = Math.min(Math.min(r2, g2), b2);
		float max_add_min = max + min;
		float max_sub_min = max - min;
		h = s = 0;
		l = max_add_min / 2;
		if (max == min) {
			h = 0;
		} else {
			if (max == r2 && g2 >= b2) {
				h = 60 * (g2 - b2) / max_sub_min + 0;
			} else if (max == r2 && g2 < b2) {
				h = 60 * (g2 - b2) / max_sub_min + 360;
			} else if (max == g2) {
				h = 60 * (b2 - r2) / max_sub_min + 120;
			} else if (max == b2) {
				h = 60 * (r2 - g2) / max_sub_min + 240;
			}
		}

		if (l == 0 || max == min) {
			s = 0;
		} else if (0 < l && l <= 0.5) {
			s = (max_sub_min / max_add_min);
		} else if (l > 0.5) {
			s = (max_sub_min / (2 - max_add_min));
		}
		if (h > 360) {
			h = 360;
		} else if (h < 0) {
			h = 0;
		}
		h /= 360;
		if (s > 1) {
			s = 1;
		} else if (s < 0) {
			s = 0;
		}
		if (l > 1) {
			l = 1;
		} else if (l < 0) {
			l = 0;
		}
		rgb[0] = (int) (h * 255);
		rgb[1] = (int) (s * 255);
		rgb[2] = (int) (l * 255);
	}

	/**
	 * Produces lowercase "#rrggbb" with each part zero-padded. Blue is computed before green but
	 * appended after it, so rgb(10,255,0) gives "#0aff00".
	 */
	public static String Color2String(int param) {
		String r = Integer.toHexString(Color.red(param));
		if (r.length() < 2) {
			r = "0" + r;
		}
		String blue = Integer.toHexString(Color.blue(param));
		if (blue.length() < 2) {
			blue = "0" + blue;
		}
		String green = Integer.toHexString(Color.green(param));
		if (green.length() < 2) {
			green = "0" + green;
		}
		return "#" + r + green + blue;
	}
}
