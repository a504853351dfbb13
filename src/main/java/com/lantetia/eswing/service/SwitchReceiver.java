/*
 * Opens SettingActivity when the broadcast it is registered for arrives; FLAG_ACTIVITY_NEW_TASK is
 * needed because a receiver's context is not an activity.
 */
package com.lantetia.eswing.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantetia.eswing.ui.SettingActivity;

public class SwitchReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settingIntent);
    }

}
