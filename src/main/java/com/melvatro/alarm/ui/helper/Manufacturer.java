/*
 * Maker groups that HelperFactory detects; Other covers unmatched names and a null name.
 */
package com.melvatro.alarm.ui.helper;

public enum Manufacturer {
    Huawei, Samsung, Xiaomi, Meizu, Coolpad, Lenovo, OPPO, Vivo, Other
};
