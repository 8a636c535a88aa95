package com.melvatro.alarm;

/**
 * Attribute arrays of the custom views, declared in res/values/attrs.xml.
 */
public final class Styleable {
    /**
     * 0 track colour, 1 active colour, 2 on-text colour, 3 text size, 4 off-text colour,
     * 5 orientation, 6 width scale, 7 height scale.
     */
    public static final int[] customeToggleButton = R.styleable.customeToggleButton;

    /**
     * 0 min, 1 max, 2 step, 3 unit.
     */
    public static final int[] numberPickerCustomProperties = R.styleable.numberPickerCustomProperties;
}
