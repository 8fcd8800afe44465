/*
 * Handles Baidu push callbacks. A bind result stores the channel id used for registration. Each
 * pass-through message is read as JSON and turned into an intent that starts PNotificationService.
 */
package com.client.rxcamview.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.service.PushRegisterIntentService;
import com.client.rxcamview.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

    /**
     * A successful bind gives the channel id that PushRegisterIntentService sends to Baidu devices.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        Log.e(TAG, "baidu bind errorCode=" + errorCode + " channelId=" + channelId);
        // errorCode 0 is success; on any other code nothing is stored, so registration keeps its
        // earlier state.
        if (errorCode == 0) {
            Utils.setRegister(context, true);
            PushRegisterIntentService.baiduToken = channelId;
        }
    }

    /**
     * Parses the alarm fields of a pass-through message and forwards them to PNotificationService.
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Log.e(TAG, "baidu message=\"" + message + "\" customContentString=" + customContentString);
        try {
            // A message that is not a JSON object throws JSONException and is only logged, so no
            // service starts for it.
            JSONObject json = new JSONObject(message);
            Intent intent = new Intent(context, PNotificationService.class);
            intent.setAction("com.raysharp.intent.action.bd.RECEIVE");
            // optString and optInt return a default value for a missing field instead of throwing,
            // so a message that lacks alarm fields still reaches the service.
            intent.putExtra("pushID", json.optString("pushID"));
            intent.putExtra("channelID", json.optString("channelID"));
            intent.putExtra("alarmType", json.optInt("alarmType"));
            intent.putExtra("alarmTime", json.optString("alarmTime"));
            context.startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
