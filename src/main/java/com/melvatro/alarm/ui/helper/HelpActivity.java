/*
 * Fetches the device's HelperInfo from HelperFactory on each resume and fills a dialog-style
 * screen from it: an optional summary, then either up to three action buttons or a
 * manual-instructions text. If the factory returns null, the activity closes at once. The OK
 * button also closes it, and first saves a "hide_helper" preference when the don't-show-again box
 * is ticked. Views are looked up once in onCreate and reused by onResume, so the lookups must stay
 * in onCreate.
 */
package com.melvatro.alarm.ui.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvatro.alarm.R;

import dalrivik.UserIdPrefs;

// Shows manufacturer-specific instructions and shortcuts to the related system settings.

public class HelpActivity extends Activity implements View.OnClickListener {
    private TextView summaryView = null;
    private TextView manualActionView = null;
    private CheckBox showAgainBox = null;
    private Button okButton = null;
    private Button actionButton1 = null, actionButton2 = null, actionButton3 = null;
    private HelperInfo helper = null;

    /**
     * Left empty and without a call to super, so the back key does not close this screen and OK
     * becomes the normal way out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        // Only a ticked box writes the preference; an unticked box leaves any earlier saved value
        // as it was.
        if(showAgainBox.isChecked())
            UserIdPrefs.savePreference("hide_helper", "true");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        summaryView = (TextView) findViewById(R.id.txtHelperSummary);
        showAgainBox = (CheckBox) findViewById(R.id.ckxHelperShowAgain);
        okButton = (Button) findViewById(R.id.btnOk);
        manualActionView = (TextView) findViewById(R.id.txtHelperManualAction);
        actionButton1 = (Button) findViewById(R.id.btnHelperAction1);
        actionButton2 = (Button) findViewById(R.id.btnHelperAction2);
        actionButton3 = (Button) findViewById(R.id.btnHelperAction3);

        // Together with the ignored back key, this stops a touch outside the window from
        // dismissing the screen.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume rather than cached, so returning from a settings screen
        // re-checks which action intents resolve.
        helper = HelperFactory.getHelper();
        if(helper == null) {
            finish();
            return;
        }

        String summary = helper.getSummary();
        // An empty summary, as HelperInfo keeps when its summary id is -1, hides the view instead
        // of leaving a blank line.
        if(summary == null || summary.isEmpty()) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
        }

        showAgainBox.setText(R.string.no_show_again);
        okButton.setText(R.string.helper_ok);
        okButton.setOnClickListener(this);

        Button[] actionButtons = new Button[]{actionButton1, actionButton2, actionButton3};
        if(helper.hasActions()) {
            manualActionView.setVisibility(View.GONE);
            // Only the first three actions get buttons. For example, with two actions n2 is 2:
            // buttons 1 and 2 are filled and button 3 is hidden by the next loop.
            int n2 = Math.min(actionButtons.length, helper.getActions().size());
            for(int i=0; i<n2; i++) {
                Button btn = actionButtons[i];
                HelperAction action = helper.getActions().get(i);
                btn.setVisibility(View.VISIBLE);
                btn.setText(action.getText());
                btn.setOnClickListener(new ActionClickListener(this, action));
            }

            for(int i=n2; i<actionButtons.length; i++) {
                actionButtons[i].setVisibility(View.GONE);
            }

        } else {
            // With no resolvable actions, all three buttons are hidden and the manual text is
            // shown, which is the empty string if the helper set none.
            for(Button btn : actionButtons)
                btn.setVisibility(View.GONE);

            manualActionView.setVisibility(View.VISIBLE);
            manualActionView.setText(helper.getManualActions());
        }
    }
}
