// Stand-in for the Getui push SDK: no network; initialize() broadcasts a made-up client id (action 10002) to the app's receiver.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    /** The action the app's push receiver is registered for. */
    public static final String ACTION = "com.igexin.sdk.action.YOUR_GETUI_APPID";

    private static final PushManager INSTANCE = new PushManager();

    public final String clientId = UUID.randomUUID().toString().replace("-", "");
    public volatile boolean on;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        on = true;
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public void stopService(Context context) {
        on = false;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return on;
    }
}
