/*
 * Static fields holding two bitmaps and integer settings, shared app-wide and starting at fixed
 * defaults.
 */
package com.welmeria.blurimage;

import android.graphics.Bitmap;

public class Common {
    public static Bitmap bmA=null;
    public static Bitmap bmB = null;
    public static int prog = 50;
    public static int redno = 128;
    public static int blueno = 128;
    public static int greenno = 128;
    public static int brightno = 65;
    public static int contrastno = 0;
    /**
     * Integer division truncates 23715 / 100 to 237, about 93 percent of 255.
     */
    public static int saturationno = (93 * 255) / 100;
}
