/*
 * Supplies a one-time first-launch flow, a view-height helper and a delayed refresh post. First
 * launch is detected by whether a stored flag is present; the flag is written during that check,
 * so the setup actions in handleFirstLaunch run once per install of preferences.
 */
package com.melvatro.alarm.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import dalrivik.Navigator;
import dalrivik.UserIdPrefs;

public class WelcomeActivity extends Activity
{
    protected Handler refreshHandler = new RefreshHandler(this);
    
    private boolean isFirstLaunch()
    {
        boolean launched = false;
        
        // Only the flag's presence is checked, not its value. Saving it right away makes every
        // later call return false.
        String pref = UserIdPrefs.getPreference( "is_welcomed_already", null);
        
        if (pref == null)
        {
            launched = true;
            UserIdPrefs.savePreference("is_welcomed_already", (Boolean.TRUE).toString());
        }
        
        return launched;
    }
    
    protected void setViewHeight(View imageView, int height)
    {
        if (imageView != null)
        {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            
            // The view must already have layout params, or this throws.
            params.height = height;
            
            imageView.setLayoutParams(params);
        }
    }
    
    protected void scheduleAlarmCompute()
    {
        // Message 101 reaches RefreshHandler five seconds later.
        this.refreshHandler.sendEmptyMessageDelayed(101, 5000);
    }
    
    protected boolean handleFirstLaunch()
    {
        boolean isFirst = isFirstLaunch();
        
        if (isFirst)
        {
            // On first launch, the music pull broadcast is sent before the add-alarm screen opens.
            Navigator.sendMusicPullBroadcast(this);
            
            Navigator.openAddAlarm(this);
        }
        
        return isFirst;
    }
}
