package com.dalvinix.pair.tool.crop;

/**
 * Holds the picture that the crop view currently shows (null when it shows none).
 */
public class CropSource {
    private static CropInput sSource;

    public static CropInput getSource() {
        return sSource;
    }

    static void setSource(CropInput source) {
        sSource = source;
    }
}
