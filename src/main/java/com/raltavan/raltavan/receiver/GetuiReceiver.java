/*
 * Handles broadcasts from the push SDK, choosing the branch by the bundle's action code. For a
 * data message it sends a feedback receipt, decodes the payload into a Message, and then either
 * opens MessageActivity right away or posts a system notification. That notification leads to
 * MessageActivity when the app's tasks are running, or to the welcome screen when they are not.
 * For a client-id message it passes the id to LoginDao on a background thread.
 */
package com.raltavan.raltavan.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.raltavan.raltavan.activity.AcWelcome;
import com.raltavan.raltavan.dao.LoginDao;
import com.raltavan.raltavan.model.Message;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.List;

public class GetuiReceiver extends BroadcastReceiver {

    // 系统消息通知id
    public static final int MESSAGE_SYSTEM = 200;

    /*
     * 系统消息子类型
     */
    public static final int SUB_TYPE_SYSTEM_BIND = 101;
    public static final int SUB_TYPE_SYSTEM_UNBIND = 102;
    public static final int SUB_TYPE_SYSTEM_CHANGE_ROLE = 103;
    public static final int SUB_TYPE_SYSTEM_CHECKED = 104;

    public static final int SUB_TYPE_FEED_AT = 31;
    public static final int SUB_TYPE_FEED_COMMENT_AT = 32;
    public static final int SUB_TYPE_FEED_FAVORITE = 33;
    
    /*
     * 消息类型
     */
    private static final int TYPE_SYSTEM = 1;
    private static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_FEED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                // taskid and messageid are sent back as a receipt before the payload is examined,
                // so the receipt goes out even when the payload is missing or cannot be parsed.
                // The result is only printed.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    final Message message = Message.getFromJson(data);
                    if (message != null) {
                        // When Local.isAction reports true, the dialog activity starts at once and
                        // no notification is posted.
                        if (Local.isAction(context)) {
                            gotoMessageActivity(context, message);
                        } else {
                            NotificationManager nm = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            Notification notification = new Notification();
                            notification.icon = R.drawable.img_notification_logo;

                            notification.tickerText = message.getContent();

                            // FLAG_AUTO_CANCEL removes the notification from the tray once the
                            // user taps it.
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notification.defaults = Notification.DEFAULT_SOUND
                                    | Notification.DEFAULT_VIBRATE;

                            Intent it = null;
                            // Tapping opens the message dialog only if the app's task is found.
                            // Otherwise it opens the welcome screen, and the message itself is not
                            // passed on.
                            if (checkApplicationLive(context)) {
                                it = startIntent(context, message);
                            } else {
                                it = startApplication(context);
                            }
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                            // every push, so its extras are replaced by the newest message.
                            PendingIntent pd = PendingIntent.getActivity(context, 0, it,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            notification.setLatestEventInfo(context,
                                    message.getTitle(),
                                    message.getContent(),
                                    pd);
                            // The fixed id MESSAGE_SYSTEM makes each new push replace the previous
                            // notification, so only the latest one is shown.
                            nm.notify(MESSAGE_SYSTEM, notification);
                        }
                    }
                }
                break;
            case 10002:
                // The id is captured as final for the Runnable. The call runs on a new thread so
                // it does not block onReceive, which Android runs on the main thread.
                final String cid = bundle.getString("clientid");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginDao.getInstance().getui(cid);
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    // 检测程序是否在运行
    private boolean checkApplicationLive(Context context) {
        // Looks at up to 100 running tasks; the app counts as running only if a task's top and
        // base activities are both in package com.ty.raltavan.
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 tasks returned are checked. If the app's task is not among them, the
        // app counts as not running.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("com.ty.raltavan") &&
                    info.baseActivity.getPackageName().equals("com.ty.raltavan")) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    private void gotoMessageActivity(Context context, Message message) {
        Intent it = startIntent(context, message);
        context.startActivity(it);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's context,
     * not from an Activity. The Message travels as a Serializable extra under the key "message",
     * which MessageActivity reads.
     */
    private Intent startIntent(Context context, Message message) {
        Intent it = new Intent(context, MessageActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        it.putExtras(bundle);
        return it;
    }

    /**
     * Opens the welcome screen with no extras, so the pushed message is not shown on this path.
     */
    private Intent startApplication(Context context) {
        Intent it = new Intent(context, AcWelcome.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return it;
    }

    public static StringBuilder payloadData = new StringBuilder();

}
