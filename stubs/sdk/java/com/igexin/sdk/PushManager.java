// Stand-in of the Getui push SDK (com.igexin.sdk.PushManager) for this project. There is no push
// server here: initialize gives this install its client id and hands it to the app's receiver, and
// deliverPayload stands for the server pushing a message. Both reach the receiver the way the push
// service does, as a broadcast with action "com.igexin.sdk.action.<PUSH_APPID>", where PUSH_APPID is
// the meta-data of that name in the app's manifest.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "igexin_push";
    private static final String KEY_CLIENT_ID = "clientid";

    // Values of the "action" extra the receiver switches on.
    private static final int GET_MSG_DATA = 10001;
    private static final int GET_CLIENTID = 10002;

    private static final PushManager INSTANCE = new PushManager();

    // "taskid/messageid" of every message delivered, so feedback is accepted only for those.
    private final Set<String> delivered = new HashSet<String>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the push service for the app: the client id is made once per install and kept, then
     * handed to the app's receiver (action 10002, extra "clientid").
     */
    public void initialize(Context context) {
        String clientId = getClientid(context);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        Bundle extras = new Bundle();
        extras.putInt("action", GET_CLIENTID);
        extras.putString("clientid", clientId);
        broadcast(context, extras);
    }

    /** The client id of this install, or null while initialize has never run. */
    public String getClientid(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID, null);
    }

    /** Accepts the receiver's feedback (e.g. 90001, "received") for a message it was delivered. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        synchronized (delivered) {
            return delivered.contains(taskid + "/" + messageid);
        }
    }

    /**
     * Delivers a pass-through message to the app's receiver as the push service does (action 10001,
     * extras "payload", "taskid", "messageid"). This is where a push server would come in; tests call it.
     */
    public static void deliverPayload(Context context, byte[] payload, String taskid, String messageid) {
        synchronized (INSTANCE.delivered) {
            INSTANCE.delivered.add(taskid + "/" + messageid);
        }
        Bundle extras = new Bundle();
        extras.putInt("action", GET_MSG_DATA);
        extras.putByteArray("payload", payload);
        extras.putString("taskid", taskid);
        extras.putString("messageid", messageid);
        broadcast(context, extras);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void broadcast(Context context, Bundle extras) {
        String appId = readAppId(context);
        if (appId == null) {
            // Without an app id the service cannot address the app's receiver.
            Log.w(TAG, "no PUSH_APPID meta-data in the manifest; nothing delivered");
            return;
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    private static String readAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get("PUSH_APPID") == null) {
                return null;
            }
            // A value of digits only comes back as a number, so it is read as an Object.
            return String.valueOf(info.metaData.get("PUSH_APPID"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
