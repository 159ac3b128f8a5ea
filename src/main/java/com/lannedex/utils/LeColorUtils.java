/*
 * Converts colors between packed ints, 0-255 RGB channels, HSL and "#rrggbb" text. COLOR2HSL
 * unpacks a color and hands the channels to RGB2HSL. RGB2HSL writes hue, saturation and lightness
 * into the caller's array, each scaled to 0-255 rather than to degrees or percent. HSL2RGB goes
 * the other way, taking fractions in 0-1 and using Hue2RGB for each channel; it logs the result
 * before packing it.
 */
package com.lannedex.utils;

import android.graphics.Color;

import java.util.Locale;

public class LeColorUtils {
    /**
     * hSL needs at least three slots; it is filled in place rather than returned.
     */
    public static void COLOR2HSL(int color, int[] hSL) {
       int  r = Color.red(color);
       int  g = Color.green(color);
       int  b = Color.blue(color);
        RGB2HSL(r, g, b, hSL);
    }

    public static void RGB2HSL(int r, int g, int b, int[] hsl) {
        float R=(float)r/255;                     //RGB values = From 0 to 255
        float G=(float)g/255;
        float B=(float)b/255;

        float min = Math.min(Math.min(R, G), B);    //Min. value of RGB
        float max = Math.max(Math.max(R, G), B);    //Max. value of RGB
        float del_Max = max - min;             //Delta RGB value

        float L = (max + min) / 2;
        float S = 0;
        float H = 0;

        if(del_Max==0)                     //This is a gray, no chroma...
        {
            H=0;                            //Lum=0, 灰色
            S=0;
        }
        else                                    //Chromatic data...
        {
            // Saturation divides the channel spread by max+min in the darker half and by 2-max-min
            // in the lighter half; pure red (255,0,0) gives L 0.5, S 1 and H 0, stored as {0, 255,
            // 127}.
            if(L<=0.5)
                S=del_Max/(max+min);
            else if(L>0.5)
                S=del_Max/(2-max-min);
            else
                S=0;
        }

        if (max==R&&G>=B){
            H=0+60*(G-B)/del_Max;
        }else if (max==R&&G<B){
            H=360+60*(G-B)/del_Max;
        }else if (max==G){
            H=120+60*(B-R)/del_Max;
        }else if (max==B){
            H=240+60*(R-G)/del_Max;
        }else {
            H=0;
        }
        if (H>360){
            H=360;
        }else if (H<0){
            H=0;
        }
        // Hue goes from degrees to a 0-1 fraction before the same 0-255 scaling as S and L, so 120
        // degrees becomes 85.
        H/=360;
        if (S>1){
            S=1;
        }else if (S<0){
            S=0;
        }
        if (L>1){
            L=1;
        }else if (L<0){
            L=0;
        }
        hsl[0] = (int) (H*255);
        hsl[1] = (int) (S*255);
        hsl[2] = (int) (L*255);
    }

    public static String Color2String(int color) {
        String redHex = Integer.toHexString(Color.red(color));
        if (redHex.length() < 2) {
            redHex = '0' + redHex;
        }
        String blueHex = Integer.toHexString(Color.blue(color));
        if (blueHex.length() < 2) {
            blueHex = '0' + blueHex;
        }
        String greenHex = Integer.toHexString(Color.green(color));
        if (greenHex.length() < 2) {
            greenHex = '0' + greenHex;
        }
        // Alpha is dropped and the digits are lowercase, so Color.rgb(255, 8, 0) gives "#ff0800".
        return '#' + redHex + greenHex + blueHex;
    }

    public static int HSL2RGB(float h, float s, float l) {
        double r, g, b;
        double temp1, temp2, tempR, tempG, tempB;

        if (s == 0)    //如果饱和度为0，则为灰色
        {
            // With zero saturation every channel equals the lightness, so the result is a gray.
            r = g = b = l;
        } else           //否则，根据H S L的值计算RGB值
        {
            if (l < 0.5)
                temp2 = l * (1 + s);
            else
                temp2 = (l + s) - (l * s);

            temp1 = 2 * l - temp2;

            // The red and blue offsets sit a third of the circle either side of green; Hue2RGB
            // wraps them back into 0-1.
            tempR = h + 1.0f / 3.0f;
            tempG = h;
            tempB = h - 1.0f / 3.0f;

            r = Hue2RGB(temp1, temp2, tempR);
            g = Hue2RGB(temp1, temp2, tempG);
            b = Hue2RGB(temp1, temp2, tempB);
        }
        LeLogUtils.i(String.format(Locale.getDefault(),"RGB(%d,%d,%d)", (int) (r * 255), (int) (g * 255), (int) (b * 255)));

        return Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    private static double Hue2RGB(double temp1, double temp2, double tempH) {
        if (tempH < 0) tempH += 1;
        if (tempH > 1) tempH -= 1;
        double result;
        // The thresholds are 1/6, 1/2 and 2/3, the first and last as float values widened to
        // double; between 1/6 and 1/2 the channel stays at temp2, the larger bound.
        if (tempH < 0.1666666716337204)
            result = temp1 + ((temp2 - temp1) * 6 * tempH);
        else if (tempH >= 0.1666666716337204 && tempH < 0.5)
            result = temp2;
        else if (tempH >= 0.5 && tempH < 0.6666666865348816)
            result = temp1 + ((temp2 - temp1) * 6 * (0.6666666865348816 - tempH));
        else
            result = temp1;
        return result;
    }
}
