/*
 * Runs a background service that listens for connectivity and media-eject broadcasts through one
 * receiver. When the network drops it stops location updates and clears connected; when a network
 * comes back after a drop it restarts them. A media eject shuts the whole app and its process
 * down. onStartCommand opens MainActivity for push starts and returns START_STICKY, and
 * onTaskRemoved schedules the service to start again through AlarmManager. onCreate registers the
 * receiver and onDestroy unregisters it, so the two must stay paired.
 */
package com.dalvinix.pair.im.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.tool.LocationHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.MainActivity;

public class IMCoreService extends Service {

    private static final String tag = IMCoreService.class.getSimpleName();

    private Context context;
    /**
     * Starts true, so the first broadcast that finds a live network does not restart location;
     * only a broadcast that comes after a loss does.
     */
    private boolean connected = true;
    private MessageManager messageManager;
    private NetworkInfo networkInfo;
    private ConnectivityManager connectivityManager;

    private void registerConnectivityReceiver() {
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter
                .addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, connectivityFilter);
        // Media eject broadcasts carry a file: data URI, so this filter needs the file scheme
        // added or it would never match them.
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addDataScheme("file");
        registerReceiver(networkReceiver, mediaFilter);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(tag, "CONNECTIVITY_ACTION");
            // Connectivity changes are skipped entirely while AppCache reports a conflict value of
            // 1, and connected then keeps whatever value it had.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)&&AppCache.instance().getConflict()!=1) {
                connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (!connected) {
                        LocationHelper.getInstance().startLocation();
                        connected = true;
                    }
                } else {
                    LocationHelper.getInstance().stopLocation();
                    // connected is set back to true once location is restarted.
                    connected = false;
                }

            } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                // Runs in order: the app-level exit first, then the service stop, then the process
                // kill.
                SysApplication.getInstance().exit();
                IMCoreService.this.stopSelf();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(tag, "onCreate");
        context = this;
        registerConnectivityReceiver();
        messageManager = MessageManager.getInstance();
        int currentapiVersion = Build.VERSION.SDK_INT;
        Logger.debug(tag, "currentapiVersion = " + currentapiVersion);
        // Only below SDK 18 does the service move to the foreground, with notification id 100 and
        // a blank Notification; on newer versions this step is skipped.
        if (currentapiVersion < 18) {
            startForeground(100, new Notification());// 设置后台进程为前台进程
        }

        AppCache.instance();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate, and one unregisterReceiver call removes both filters because both were
        // registered with the same receiver.
        stopForeground(true);
        unregisterReceiver(networkReceiver);
        Logger.debug(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(tag, "onStartCommand");
        if (!ToolUtils.isExternalStorageMounted()) {
            this.stopSelf();
        }
        // The intent is null when the system restarts a sticky service, so the push flag falls
        // back to false.
        boolean isPush = intent != null && intent.getBooleanExtra("push", false);
        if (isPush) {
            SysApplication.startActivity(context, MainActivity.class);
        }

        if (!ToolUtils.isLoggedIn(context)) {
            this.stopSelf();
        }

        // 让服务重启
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(this, IMCoreService.class);
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(),
                1, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        //调用 AlarmManager　通知系统重启该服务,1s后开启
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; FLAG_ONE_SHOT
        // with request code 1 lets this PendingIntent fire only once.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
        Logger.info(tag, "onTaskRemoved");
    }
}
