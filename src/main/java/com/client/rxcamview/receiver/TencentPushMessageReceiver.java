/*
 * Handles callbacks from the Tencent XG push SDK. A pass-through text message carries an alarm as
 * JSON. Its pushID, channelID, alarmType and alarmTime are copied into a Bundle and sent to
 * PNotificationService through startService with a fixed action. A registration result sets the
 * registered flag through Utils and puts the token in the static
 * PushRegisterIntentService.tencentToken. An unregistration result clears the flag. The other
 * callbacks only log or show a toast, apart from the empty notification-shown handler.
 */
package com.client.rxcamview.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.service.PushRegisterIntentService;
import com.client.rxcamview.util.Utils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentPushMessageReceiver extends XGPushBaseReceiver {
    public static final String TAG = TencentPushMessageReceiver.class.getSimpleName();

    // 1.通知的显示
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
    }

    /**
     * Parses the alarm fields of a pass-through message and forwards them to PNotificationService.
     */
    @Override
    public void onTextMessage(Context context,
                              XGPushTextMessage message) {
        String text = "tencent透传消息 message=\"" + message.getContent() + "\" customContentString=" + message.getCustomContent();
        Log.e(TAG, text);

        // Empty content is dropped silently. Content that is not valid JSON, or a present field
        // that cannot be read as the expected type, ends in the catch below, and no service is
        // started.
        if (!TextUtils.isEmpty(message.getContent())) {
            try {
                JSONObject ContentJson = new JSONObject(message.getContent());
                // Each field keeps its default ("" or 0) when its key is absent or JSON null. So a
                // message that holds only pushID still reaches the service, with channel and alarm
                // type 0.
                String pushID = "";
                int channelID = 0;
                int alarmType = 0;
                String alarmTime = "";

                if (!ContentJson.isNull("pushID")) {
                    pushID = ContentJson.getString("pushID");
                }
                if (!ContentJson.isNull("channelID")) {
                    channelID = ContentJson.getInt("channelID");
                }
                if (!ContentJson.isNull("alarmType")) {
                    alarmType = ContentJson.getInt("alarmType");
                }
                if (!ContentJson.isNull("alarmTime")) {
                    alarmTime = ContentJson.getString("alarmTime");
                }
                // The service is addressed by class. The action string and the four extra keys are
                // all it receives about the alarm.
                Intent intent = new Intent(context, PNotificationService.class);
                intent.setAction("com.raysharp.intent.action.xg.RECEIVE");
                Bundle extras = new Bundle();
                extras.putString("pushID", pushID);
                extras.putInt("channelID", channelID);
                extras.putInt("alarmType", alarmType);
                extras.putString("alarmTime", alarmTime);
                intent.putExtras(extras);
                context.startService(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    // 2. 通知被打开 或者点击通知 回调
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action type 0 is a click and 2 is a removal. Any other value leaves text empty, so an
        // empty line is logged at the end.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被点击：" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被移除：" + message;
        }
        // This toast shows the whole result on every call that gets past the null check, whichever
        // branch ran above.
        CustomToast.makeText(context, "通知信息为:" + message.toString(), 2000, 0).show();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // Only the "key" entry of the custom content is read, and it is only logged. A
                // malformed string is caught and printed.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(TAG, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.e(TAG, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text;
        // Error code 0 means success. Any other code only logs the code and leaves the flag and
        // the token untouched.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            Utils.setRegister(context, true);
            // The token goes into a static field rather than persistent storage, so it lasts only
            // as long as the process.
            PushRegisterIntentService.tencentToken = message.getToken();

        } else {
            text = message + "注册失败，错误代码为" + errorCode;
        }
        Log.e(TAG, text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text;
        if (errorCode == 0) {
            text = "反注册成功";
            // Clearing the flag on success mirrors setRegister(true) in onRegisterResult. On
            // failure the flag keeps its earlier value.
            Utils.setRegister(context, false);
        } else {
            text = "反注册失败，错误码为" + errorCode;
        }
        Log.e(TAG, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text;
        // Tag results change no state. They only log the tag name with success or the error code.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置标签成功";
        } else {
            text = "\"" + tagName + "\"设置标签失败，错误码为" + errorCode;
        }
        Log.d(TAG, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text;
        // Like the set-tag callback, a delete result is only logged, with the tag name and the
        // error code on failure.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除标签成功";
        } else {
            text = "\"" + tagName + "\"删除标签失败，错误码为" + errorCode;
        }
        Log.d(TAG, text);
    }
}
