package com.dalvinix.pair.tool.crop;

/**
 * What a touch does to a crop region: nothing, move it, or grow/shrink it by an edge.
 */
public enum CropMode {
    None, Move, Grow
}
