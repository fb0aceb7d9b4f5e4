/*
 * Loads native zbar on class load; decode runs in native code.
 */
package com.dalvinix.pair.jni;

public class ZbarManager {

     static {
        System.loadLibrary("zbar");
    }



    public native String decode(byte[] data, int width, int height, boolean isCrop, int x, int y, int cwidth, int cheight);
}
