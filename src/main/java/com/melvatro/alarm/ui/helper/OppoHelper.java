/*
 * Returns a HelperInfo built from the shared optional summary text and this device's manual
 * instructions, with a null third argument.
 */
package com.melvatro.alarm.ui.helper;

import com.melvatro.alarm.R;

public class OppoHelper {
    public static HelperInfo createHelper() {
        // Optional summary plus manual instructions; no launchable actions.
        return new HelperInfo(R.string.optional_helper_summary, R.string.oppo_manual_actions, null);
    }
}
