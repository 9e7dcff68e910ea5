package com.renrirex.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Receiver that hands the incoming intent to the intent service named in the
 * application's manifest meta data ("intent_service_push").<br/>
 * You must have in manifest - permission android.permission.WAKE_LOCK
 */
public class Gcmbr extends WakefulBroadcastReceiver {

    public final String TAG = "___________GCMBR______________";


    private final String mKeyMetadata = "intent_service_push";




    /**
     * Constructor.
     */
    public Gcmbr() {

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Log.v(TAG, "pakage name : " + context.getPackageName());

            ApplicationInfo appInfo;

            // Without GET_META_DATA the returned metaData bundle is not filled in.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            String intentService = appInfo.metaData.getString(getKetMetadata());

            // The meta data value must name a service class inside this application's own package.
            ComponentName comp = new ComponentName(context.getPackageName(), intentService);
            // Retargets the received intent, extras included, to the service and starts it while
            // holding a wake lock; the service must call completeWakefulIntent to release it.
            startWakefulService(context, intent.setComponent(comp));
            // Reports success back to the sender of an ordered broadcast.
            setResultCode(Activity.RESULT_OK);

        } catch (PackageManager.NameNotFoundException e) {

            Log.v(TAG, "NameNotFoundException : " + e.getMessage());

        }

    }


    /**
     * Get the key for retrieving the intent service from the manifest meta data.
     * This method may be overridden by subclasses.
     *
     * @return the key for retrieving the intent service for the manifest meta data.
     */
    public String getKetMetadata() {
        return mKeyMetadata;
    }
}
