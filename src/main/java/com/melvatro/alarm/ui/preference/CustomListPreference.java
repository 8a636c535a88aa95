/*
 * A list preference whose row layout carries an extra information line. setInformation may run
 * before the row view exists, so the text is stored and applied again in onBindView once the
 * TextView has been found. Null or empty text hides the line.
 */
package com.melvatro.alarm.ui.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melvatro.alarm.R;

import dalrivik.AppLog;

public class CustomListPreference extends ListPreference {
    private TextView infoView = null;
    private String information = null;

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_common_layout);
    }

    public void setInformation(String info) {
        information = info;
        // Before the first bind, infoView is null, so only the field changes and the view is
        // updated at bind time.
        if(information == null || information.isEmpty()) {
            if(infoView != null) {
                infoView.setVisibility(View.GONE );
                infoView.setText("");
            }
        } else {
            AppLog.logDebug("alarmapp", "setInformation " + information);
            if(infoView != null) {
                infoView.setVisibility(View.VISIBLE );
                infoView.setText(information);
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Logged before the lookup, so it shows the view from the previous bind, or null on the
        // first.
        AppLog.logDebug("alarmapp", "onBindView, mTxtInformation=" + infoView);
        infoView = (TextView) view.findViewById(R.id.txtInformation);
        // Re-applies the stored text, because each bind may hand over a fresh view.
        setInformation(information);
    }
}
