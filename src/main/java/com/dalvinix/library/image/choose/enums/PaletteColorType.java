package com.dalvinix.library.image.choose.enums;

/**
 * 配色类型
 */
public enum PaletteColorType {
    // 明亮
    VIBRANT,
    // 偏亮
    LIGHT_VIBRANT,
    // 偏暗
    DARK_VIBRANT,
    // 柔和
    MUTED,
    // 偏亮
    LIGHT_MUTED,
    // 偏暗
    DARK_MUTED
}
