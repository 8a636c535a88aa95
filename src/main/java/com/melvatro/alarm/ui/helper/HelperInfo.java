/*
 * Holds the texts and optional action list shown by the help screen. String resources are resolved
 * at construction. Actions are kept only when every intent resolves to an activity on this device;
 * otherwise the list is emptied, hasActions turns false, and the screen falls back to the manual
 * text. buildText joins summary and manual text into one string.
 */
package com.melvatro.alarm.ui.helper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.melvatro.alarm.MainApplication;

import java.util.ArrayList;

public class HelperInfo {
    /**
     * Static and shared by all instances; it is fetched lazily from the application context on the
     * first resolve check.
     */
    private static PackageManager packageManager = null;
    private String summary = "";
    private String manualActions = "";
    private ArrayList<HelperAction> actions = null;
    public HelperInfo(int summary, int manualActions, ArrayList<HelperAction> actions) {
        Resources r = MainApplication.getAppContext().getResources();
        // Ids of zero or below, such as the -1 some helpers pass, leave the text as the empty
        // string.
        if(summary > 0)
            this.summary = r.getString(summary);

        if(manualActions > 0)
            this.manualActions = r.getString(manualActions);

        this.actions = actions;
        // The caller's list is held by reference, so clearing it below empties that same list. For
        // example, if the first of two intents resolves and the second does not, both are dropped.
        if(this.actions != null) {
            // drop all actions if any of them cannot be resolved on this device
            boolean allValid = true;
            for(HelperAction action : this.actions) {
                if (!canResolve(action.getIntent())) {
                    allValid = false;
                    break;
                }
            }

            if(!allValid)
                this.actions.clear();
        }
    }

    private boolean canResolve(Intent intent) {
        if(intent == null)
            return false;

        if(packageManager == null)
            packageManager = MainApplication.getAppContext().getPackageManager();

        // resolveActivityInfo returns null when no installed activity can handle the intent.
        return intent.resolveActivityInfo(packageManager, 0) != null;
    }

    public String getSummary() {
        return summary;
    }

    public String getManualActions() {
        return manualActions;
    }

    public ArrayList<HelperAction> getActions() {
        return actions;
    }

    public boolean hasActions() {
        return actions != null && !actions.isEmpty();
    }

    /**
     * Each part is trimmed, and a non-empty summary is followed by a newline, so a summary-only
     * result ends in "\n". The replace collapses newline pairs in one pass, so "a\n\n\nb" becomes
     * "a\n\nb", not "a\nb".
     */
    public String buildText() {
        String text = "";
        if(summary != null && !summary.trim().isEmpty()) {
            text += summary.trim();
            text += "\n";
        }

        if(manualActions != null && !manualActions.trim().isEmpty())
            text += manualActions.trim();

        text = text.replace("\n\n", "\n");
        return  text;
    }
}
