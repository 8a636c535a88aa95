/*
 * Maps the build's manufacturer string to a Manufacturer value and returns the matching
 * HelperInfo. It returns null for Samsung and for unrecognised makers, and HelpActivity then
 * closes with nothing to show. Detection upper-cases the name and runs substring tests in a fixed
 * order, so the first keyword found decides the group.
 */
package com.melvatro.alarm.ui.helper;

import android.os.Build;

import java.util.Locale;

import dalrivik.AppLog;

public class HelperFactory {
    public static HelperInfo getHelper() {
        HelperInfo helper = null;
        switch (detectManufacturer()) {
            case Coolpad:
                helper = CoolpadHelper.createHelper();
                break;
            case Huawei:
                helper = HuaweiHelper.createHelper();
                break;
            case Lenovo:
                helper = LenovoHelper.createHelper();
                break;
            case OPPO:
                helper = OppoHelper.createHelper();
                break;
            case Meizu:
                helper = MeizuHelper.createHelper();
                break;
            // A recognised maker that gets no helper, so null is returned exactly as for Other.
            case Samsung:
                break;
            case Other:
                break;
            case Vivo:
                helper = VivoHelper.createHelper();
                break;
            case Xiaomi:
                helper = XiaomiHelper.createHelper();
                break;
        }
        return helper;
    }

    private static Manufacturer detectManufacturer() {
        String phone_maker_name = Build.MANUFACTURER;
        // A null MANUFACTURER field is treated as an unknown maker rather than causing a failure.
        if(phone_maker_name == null)
            return Manufacturer.Other;

        // Trimming and upper-casing with Locale.US make the tests independent of case and of the
        // device language. For example, " huawei " becomes "HUAWEI".
        phone_maker_name = phone_maker_name.trim().toUpperCase(Locale.US);
        AppLog.logInfo("alarmapp", "phone is " + phone_maker_name);

        // The checks run top to bottom, so a name containing two keywords maps to the earlier
        // branch.
        if (phone_maker_name.contains("HUAWEI")) {
            return Manufacturer.Huawei;
        } else if(phone_maker_name.contains("SAMSUNG")) {
            return Manufacturer.Samsung;
        } else if(phone_maker_name.contains("XIAOMI")) {
            return Manufacturer.Xiaomi;
        } else if(phone_maker_name.contains("OPPO")) {
            return Manufacturer.OPPO;
        } else if(phone_maker_name.contains("MEIZU")) {
            return Manufacturer.Meizu;
        } else if(phone_maker_name.contains("COOLPAD") || phone_maker_name.contains("YULONG")) {
            return Manufacturer.Coolpad;
        } else if(phone_maker_name.contains("LENOVO")) {
            return Manufacturer.Lenovo;
        } else if(phone_maker_name.contains("VIVO") || phone_maker_name.contains("BBK")) {
            return Manufacturer.Vivo;
        } else {
            return Manufacturer.Other;
        }
    }
}
