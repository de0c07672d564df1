package com.elvilia.gdtutil;

/**
 * Where GDTUtil and GDTUtil2 put a banner: the top or the bottom edge of the activity.
 */
public enum BannerPosition {
    TOP, BOTTOM
}
