/*
 * Reacts to screen-on and boot broadcasts by deciding whether the LockScreen service should run.
 * When phone-state permission is held, it first records the call state. It then restarts the
 * service only if the network is up, no call is ringing or active, and the lock-screen setting is
 * on. Any other action or condition stops the lock screen through WeatherUtils.stopLockScreen.
 */
package com.elvivan.weather.forecast.hourly.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.elvivan.weather.forecast.hourly.utils.LockScreenManager;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.utility.DebugLog;

public class ReceiverLockScreen extends BroadcastReceiver {

    public ReceiverLockScreen() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(LockScreenManager.getInstance().hasPhoneStatePermission(context)){
            TelephonyManager telephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this block is skipped, and the call flags keep their
            // current values.
            int callState = telephony.getCallState();
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    ringing = false;
                    offHook = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    offHook=true;
                    ringing=false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    // A ringing state leaves offHook as it was.
                    ringing=true;
                    break;
                default:
                    break;
            }
        }

        // Any action other than screen-on or boot-completed always goes to the else branch and
        // stops the lock screen.
        if (WeatherUtils.isNetworkAvailable(context)
                && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals("android.intent.action.BOOT_COMPLETED"))
                && !offHook && !ringing
                && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",context)) {
            try {
                Intent lockScreenIntent = new Intent(context, LockScreen.class);
                // Stopping before starting makes the service begin fresh instead of only receiving
                // another start command.
                context.stopService(lockScreenIntent);
                lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(lockScreenIntent);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            WeatherUtils.stopLockScreen(context);
        }
    }
    /**
     * While either flag is true, the lock screen is not started. Both are volatile so that a write
     * on one thread is seen on others.
     */
    public volatile boolean ringing=false;
    public volatile boolean offHook=false;

}
