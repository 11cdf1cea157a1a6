/*
 * Activation screen that asks the user to grant usage-data access and notification-listener access
 * before entering MainActivity. onCreate wires two buttons that open the matching system settings
 * pages and a start button that proceeds only once usage access is granted. Each onResume,
 * including the return from a settings page, calls uiRefresh, which re-reads both grants, shows
 * either the button or its OK image for each, and re-registers the app's screen receiver with the
 * listener state. Back key presses are consumed so Back does not leave this screen.
 */
package com.galmera.applauncher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galmera.applauncher.utils.Utility;

public class ActivatePandaActivity extends Activity {

    /**
     * Written only by uiRefresh and read by the start button; the false default is replaced on the
     * first onResume, before any click can arrive.
     */
    boolean isUsageAccessEnabled = false;
    boolean isNotificationListenerEnabled = false;
    Button button_activate_2;
    ImageView imageview_activate_ok_2;
    Button button_activate_3;
    ImageView imageview_activate_ok_3;
    Button button_start;

    boolean isGoClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        button_activate_2 = (Button)findViewById(R.id.activate_2_button);
        imageview_activate_ok_2 = (ImageView)findViewById(R.id.activate_ok_2_imageview);
        button_activate_3 = (Button)findViewById(R.id.activate_3_button);
        imageview_activate_ok_3 = (ImageView)findViewById(R.id.activate_ok_3_imageview);
        button_start = (Button)findViewById(R.id.start_button);

        button_activate_2.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // This settings action exists only from Lollipop on, hence the annotation; below
                // Lollipop uiRefresh marks usage access as granted, so this button is set GONE and
                // never clicked.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
                Toast.makeText(ActivatePandaActivity.this, ActivatePandaActivity.this.getResources().getString(R.string.please_check), Toast.LENGTH_LONG).show();
            }
        });
        button_activate_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grant is not returned here; it is picked up by uiRefresh when the user comes
                // back and onResume runs.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
                Toast.makeText(ActivatePandaActivity.this, ActivatePandaActivity.this.getResources().getString(R.string.please_check), Toast.LENGTH_LONG).show();
            }
        });
        button_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only usage access gates entry; the notification listener is optional and just
                // changes how the screen receiver is registered.
                if (isUsageAccessEnabled) {
                    // action statistics.
                    Utility.sendUserAction(ActivatePandaActivity.this, "Activation/Start");
                    // start application main activity.
                    Intent intent = new Intent(ActivatePandaActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the activation screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                } else {
                    Toast.makeText(ActivatePandaActivity.this, getResources().getString(R.string.activate_permission), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.sendScreenName(this, "Activation");
        uiRefresh();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void uiRefresh() {
        // Older releases have no usage-access setting, so the step is treated as done and its
        // whole settings row is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout llSettings2 = (LinearLayout)findViewById(R.id.settings2_layout);
            llSettings2.setVisibility(View.GONE);
            isUsageAccessEnabled = true;
        } else
            isUsageAccessEnabled = Utility.isUsageDataAccessEnable(this);
        if (isUsageAccessEnabled) {
            button_activate_2.setVisibility(View.GONE);
            imageview_activate_ok_2.setVisibility(View.VISIBLE);
        } else {
            button_activate_2.setVisibility(View.VISIBLE);
            imageview_activate_ok_2.setVisibility(View.GONE);
        }
        // This setting lists the enabled notification listeners; null or empty means none are
        // enabled, so the listener is not enabled.
        String notificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (notificationListeners != null && !notificationListeners.isEmpty()) {
            // Checks whether the stored list text contains this app's package name anywhere.
            if(notificationListeners.contains(getPackageName())) {
                isNotificationListenerEnabled = true;
            } else {
                isNotificationListenerEnabled = false;
            }
        } else
            isNotificationListenerEnabled = false;
        if (isNotificationListenerEnabled) {
            button_activate_3.setVisibility(View.GONE);
            imageview_activate_ok_3.setVisibility(View.VISIBLE);
        } else {
            button_activate_3.setVisibility(View.VISIBLE);
            imageview_activate_ok_3.setVisibility(View.GONE);
        }

        // Runs on every resume, so unregistering first and then registering with the freshly read
        // listener state keeps a single registration that matches the current grant.
        ProcessApp app = (ProcessApp)ProcessApp.getInstance();
        app.unRegScreenReceiver();
        app.regScreenReceiver(isNotificationListenerEnabled);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // disable backkey while activation
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the event, so the default Back handling that would
                // finish the activity never runs; all other keys fall through.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
