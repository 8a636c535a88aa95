/*
 * Builds a helper with a summary, manual instructions and two buttons that open the vendor's
 * startup-manager and protected-apps screens by intent action. If either intent fails to resolve,
 * HelperInfo drops both and only the text is shown.
 */
package com.melvatro.alarm.ui.helper;

import android.content.Intent;

import com.melvatro.alarm.R;

import java.util.ArrayList;

public class HuaweiHelper {
    public static HelperInfo createHelper() {
        ArrayList<HelperAction> actions = new ArrayList<>();
        Intent startupManagerIntent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
        actions.add(new HelperAction(startupManagerIntent, R.string.huawei_set_autostart_app));

        Intent protectionIntent = new Intent("huawei.intent.action.HSM_PROTECTED_APPS");
        actions.add(new HelperAction(protectionIntent, R.string.huawei_set_proctection_app));

        return new HelperInfo(R.string.helper_summary, R.string.huawei_manual_actions, actions);
    }
}
