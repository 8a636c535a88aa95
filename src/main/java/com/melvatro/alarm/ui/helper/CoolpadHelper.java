/*
 * Builds a HelperInfo with manual instructions only: the -1 summary id is skipped and there are no
 * action buttons.
 */
package com.melvatro.alarm.ui.helper;

import com.melvatro.alarm.R;

public class CoolpadHelper {
    public static HelperInfo createHelper() {
        return new HelperInfo(-1, R.string.coolpad_manual_actions, null);
    }
}
