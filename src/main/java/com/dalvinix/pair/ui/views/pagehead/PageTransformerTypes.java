package com.dalvinix.pair.ui.views.pagehead;

public enum PageTransformerTypes {
    /**
     * Comments give the Chinese name of each effect.
     */
    DEPTH,//深度
    ZOOMOUT,//缩小
    ROTATE,//旋转
    SCALE,//缩放
    FLIP,//翻转
    ACCORDION,//手风琴
}
