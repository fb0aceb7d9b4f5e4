/*
 * Sets up the app when its process starts. In the main process it records screen metrics, the
 * version and the device's ANDROID_ID, creates the cache folders, starts a server-time sync on a
 * background thread and sets up Fresco and the image-edit SDK. The Rong IM client is set up both
 * there and in the io.rong.push process. It also keeps an insertion-ordered list of activities,
 * which callers add to and remove from and which the exit and clear methods finish by class name,
 * plus a separate temporary list that is finished in one batch. Static helpers build and start
 * intents, attach extras, apply transitions and can finish the caller, and the logout methods
 * reset AppCache and then either reopen login or end the process.
 */
package com.dalvinix.pair;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.android.http.RequestManager;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.dalvinix.pair.im.manager.MessageNotifier;
import com.dalvinix.pair.im.manager.RongConnectManager;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.AppGuideActivity;
import com.dalvinix.pair.ui.activity.LoginActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.util.AppConstants;
import com.dalvinix.pair.util.AppManager;
import com.dalvinix.pair.util.AppPaths;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.PreferenceStore;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.pinguo.edit.sdk.PGEditImageLoader;
import us.pinguo.edit.sdk.base.PGEditSDK;

/**
 * 整个应用共享的信息
 */
public class SysApplication extends MultiDexApplication {
    /**
     * Set to the running application in onCreate and handed out by getInstance.
     */
    private static SysApplication instance;

    public static final String TAG = SysApplication.class.getSimpleName();//tag
    // 消息推送应用相关配置文件
    public static final String SP_FILE_NAME = "push_msg_sp";

    /**
     * Static so that getDeviceToken needs no instance; it stays null until onCreate has run in the
     * main process.
     */
    private static String mDeviceToken; // 唯一标识用户登录设备
    /**
     * Filled by initVersionCode; if the package lookup fails, these stay 0 and null.
     */
    private int mVersionCode;
    private String mVersionName;

    private PreferenceStore mSpUtil;

    /**
     * Decided once in onCreate and used to gate all setup that belongs only to the main process.
     */
    private boolean mMainProcess; // 是不是应用主进程

    /**
     * Set only in the main process, so other processes read 0 from these.
     */
    public static float DENSITY;
    public static int SCREENWIDTH;
    public static int SCREENHEIGHT;

    /**
     * 保存在栈中的Activity.
     */
    private List<Activity> mActivityList = new ArrayList<>();

    /**
     * 临时保存的Activity.
     */
    private List<Activity> tempActivityList = new ArrayList<>();


    /**
     * 增加一个临时Activity.
     *
     * @param activity Activity
     * @see SysApplication#tempActivityList
     */
    public void addTempActivity(Activity activity) {
        if (tempActivityList != null) {
            tempActivityList.add(activity);
        }
    }

    /**
     * 清除所有临时Activity.
     *
     * @see SysApplication#tempActivityList
     */
    public void clearTempActivity() {
        if (tempActivityList != null) {
            // Null entries are skipped, and every activity is finished before the list is emptied
            // so that no reference outlives the batch.
            for (Activity activity : tempActivityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            tempActivityList.clear();
        }
    }

    /**
     * Returns the object that onCreate stored.
     */
    public static SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("SysApplication onCreate");
        // Stored first so that anything set up below that calls getInstance receives this object.
        instance = this;

        mMainProcess = isMainProcess(this);

        if (mMainProcess) {
            // 存储一些屏幕信息
            DENSITY = getResources().getDisplayMetrics().density;
            SCREENWIDTH = getResources().getDisplayMetrics().widthPixels;
            SCREENHEIGHT = getResources().getDisplayMetrics().heightPixels;
            RequestManager.getInstance().init(this);
            AppManager.getInstance().init(getApplicationContext());
            initVersionCode(); //缓存版本版本号
            // ANDROID_ID is read through the content resolver and becomes the value returned by
            // getDeviceToken.
            mDeviceToken = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); // 设备标识
            // The folders are made before initFresco, whose disk cache points at
            // AppPaths.IMAGE_CACHE_DIR.
            initFilePath(); // 本地缓存库等加载
            // The sync runs on its own thread so that onCreate does not wait for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServerTimeManager.getInstance().syncServerTime();
                }
            }).start(); // 获取同步服务器时间
            MobclickAgent.openActivityDurationTrack(false);
            initFresco(this);
            PGEditImageLoader.initImageLoader(this);
            PGEditSDK.instance().initSDK(this);
        }

        // Rong is set up in the main process and in the process named exactly "io.rong.push", and
        // every other process skips it. RongIMClient.init must run before the manager gets its
        // context and registers its listeners.
        if(mMainProcess || "io.rong.push".equals(getCurProcessName(getApplicationContext()))){
            RongIMClient.init(this);
            //融云服务连接与各种监听注册
            RongConnectManager.getInstance().setContext(this);
            RongConnectManager.getInstance().registerListeners();
        }
    }

    /**
     * Finds this process's name by matching its pid against the running app processes, and returns
     * null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * fresco缓存设置
     *
     * @param context Context
     */
    private void initFresco(Context context) {
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);

        configureCaches(context, builder);

        Fresco.initialize(context, builder.build());
    }

    /**
     * Disk images go to an image_pipeline folder under AppPaths.IMAGE_CACHE_DIR, capped at 40 *
     * 1024 * 1024 = 41,943,040 bytes, computed as a long.
     */
    private void configureCaches(Context context, ImagePipelineConfig.Builder builder) {
        // Fresco reads these arguments in order as maximum cache bytes, maximum entries,
        // eviction-queue bytes, eviction-queue entries and maximum bytes per entry. Only the two
        // byte budgets are bounded, both by MEMORY_CACHE_MAX_SIZE, and the rest are left open with
        // Integer.MAX_VALUE.
        final MemoryCacheParams mMemoryCacheParams = new MemoryCacheParams(AppConstants.MEMORY_CACHE_MAX_SIZE, // 缓存的最大容量
                Integer.MAX_VALUE, // 充许缓存对象的最大数量，超过这个缓存容器会报错
                AppConstants.MEMORY_CACHE_MAX_SIZE, // 最大使用空间
                Integer.MAX_VALUE, // 最大放入缓存对象 个数
                Integer.MAX_VALUE); // 最大放入 单个缓存 的最大容量

        // The supplier returns the same params object on every call, so the memory limits stay
        // fixed for the life of the process.
        builder.setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return getParams();
            }

            public MemoryCacheParams getParams() {
                return mMemoryCacheParams;
            }
        }).setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(AppPaths.IMAGE_CACHE_DIR))
                .setBaseDirectoryName("image_pipeline")
                .setMaxCacheSize(40 * 1024 * 1024L) // 40MB 磁盘缓存
                .build());
    }

    /**
     * 缓存版本号
     */
    private void initVersionCode() {
        PackageManager manager = this.getPackageManager();
        try {
            // Flag 0 asks only for basic package info; on NameNotFoundException the error is
            // logged and the fields keep their defaults.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            mVersionCode = info.versionCode;
            mVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "NameNotFoundException : " + e.getMessage());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only requests a collection when the system reports low memory, and the runtime is free
        // to ignore it.
        System.gc();
    }

    /**
     * 检测当前进程是否为应用主进程
     *
     * @param context Context
     * @return 主进程: true.
     * 其他进程：false.
     */
    private boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                // The process counts as main only if its name equals the package name exactly; any
                // other name, or no matching pid, gives false.
                return appProcess.processName.equals(getPackageName());
            }
        }
        return false;
    }

    private void init() {
        mSpUtil = new PreferenceStore(this, SP_FILE_NAME);
    }

    public static String getDeviceToken() {
        return mDeviceToken;
    }

    /**
     * Does the same work as initVersionCode, also passes the version code to AppCache, and reads
     * ANDROID_ID into mDeviceToken.
     */
    private void initDeviceInfo() {
        // 获取版本号
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            mVersionCode = info.versionCode;
            mVersionName = info.versionName;
            AppCache.instance().updateVersionCode(mVersionCode);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "NameNotFoundException : " + e.getMessage());
        }

        mDeviceToken = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 初始化文件夹路径
     */
    private void initFilePath() {
        String[] path = new String[]{
                AppPaths.USER_DIR,//用户文件夹路径
                AppPaths.PHOTO_DIR,//照片生成中心路径
                AppPaths.IMAGE_CACHE_DIR,//图片缓存文件夹路径
                AppPaths.IMAGE_EDIT_DIR,//图片编辑文件夹路径
                AppPaths.AVATAR_DIR//拍照图片作为头像存储路径
        };
        // mkdirs also creates any missing parent folders; paths that already exist as directories
        // are left alone, and a failed mkdirs is not reported.
        for (int i = 0; i < path.length; i++) {
            File file = new File(path[i]);
            if (!file.isDirectory())
                file.mkdirs();
        }
    }

    /**
     * 获取当前版本号
     *
     * @return version code.
     */
    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * 获取当前版本名称
     *
     * @return 当前版本名称
     */
    public String getVersionName() {
        return mVersionName;
    }


    /**
     * 将一个Activity加入栈中管理
     *
     * @param activity Activity
     */
    public void addActivity(Activity activity) {
        // The list keeps insertion order, which getTopActivity relies on when it treats the last
        // added entry as the top.
        mActivityList.add(activity);
        Logger.debug(TAG, "added activity = " + activity.getClass().getSimpleName() + "   count = " + mActivityList.size());
    }

    /**
     * 从栈中移除一个Activity
     *
     * @param activity Activity
     */
    public void removeActivity(Activity activity) {
        // Removes the first matching entry, and does nothing if the activity was never added.
        mActivityList.remove(activity);
        Logger.debug(TAG, "removed activity = " + activity.getClass().getSimpleName() + "   count = " + mActivityList.size());
    }

    public Activity getTopActivity() {
        if (mActivityList.size() > 0) {
            // Returns the most recently added activity, or null when the list is empty.
            return mActivityList.get(mActivityList.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * 除指定Activity外结束所有Activity
     *
     * @param activity 保留的Activity类名
     */
    public void exit(String activity) {
        // Compares fully qualified class names. For example, passing
        // "com.dalvinix.pair.ui.activity.MainActivity" finishes everything except MainActivity
        // instances. The list itself is not changed here, and any exception is printed and stops
        // the loop.
        try {
            for (int i = 0; i < mActivityList.size(); i++) {
                if (mActivityList.get(i).getClass().getName().equals(activity) == false) {
                    if (mActivityList.get(i) != null)
                        mActivityList.get(i).finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出所有Activity
     */
    public void exit() {
        try {
            for (Activity activity : mActivityList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the process ends even if finishing an activity throws.
            System.exit(0);
        }
    }

    public boolean isActivityExist() {
        if (mActivityList.size() > 0)
            return true;
        else
            return false;
    }


    /**
     * Finishes every tracked activity whose fully qualified class name equals the argument;
     * entries stay in the list unless removeActivity(Activity) is called for them.
     */
    public void removeActivity(String activity) {

        try {
            for (int i = 0; i < mActivityList.size(); i++) {
                if (mActivityList.get(i).getClass().getName().equals(activity) == true) {
                    mActivityList.get(i).finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 除目标外全部关闭
     *
     * @param activity 保留的Activity类名
     */
    public void clearOther(String activity) {

        try {
            // Null entries are skipped, and a collection is requested in finally whether or not
            // the loop throws.
            for (Activity act : mActivityList) {
                if (act != null && act.getClass().getName().equals(activity) == false) {
                    act.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
    }

    /**
     * 结束指定类名的Activity
     *
     * @param activity 要结束的Activity类名
     */
    public void exit(String activity, int top) {

        // Uses the same matching and finishing as removeActivity(String).
        try {
            for (int i = 0; i < mActivityList.size(); i++) {
                if (mActivityList.get(i).getClass().getName().equals(activity) == true) {
                    mActivityList.get(i).finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * MainActivity
     *
     * @return Activity
     */
    public Activity getMainActivity() {
        // Returns the first MainActivity in insertion order, or null if there is none.
        if (mActivityList != null && mActivityList.size() > 0) {
            for (Activity activity : mActivityList) {
                if (activity instanceof MainActivity) {
                    return activity;
                }
            }
        }
        return null;
    }

    public static void startActivity(Context sender, Intent intent) {
        startActivity(sender, intent, false);
    }

    public static void startActivity(Context sender, Intent intent, boolean finishCurActivity) {
        startActivity(sender, intent, finishCurActivity, false);
    }

    public static void startActivity(Context sender, Intent intent,
                                     boolean finishCurActivity, boolean finishAll) {

        // NEW_TASK lets a non-Activity context, such as the application, start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sender.startActivity(intent);
        // The slide transition is applied only when finishAll is set; finishCurActivity on its own
        // finishes the sender without it.
        if (finishAll && sender instanceof Activity) {
            ((Activity) sender).overridePendingTransition(R.anim.in_from_right, R.anim.in_to_left);
        }

        if (finishCurActivity && sender instanceof Activity) {
            ((Activity) sender).finish();
        }
    }

    public static void startActivity(Context sender, Class<?> target) {
        startActivity(sender, target, false, null, null);
    }

    public static void startActivity(Context sender, Class<?> target, Bundle extras) {
        startActivity(sender, target, false, extras, null);
    }

    public static void startActivity(Context sender, Class<?> target, boolean finishCurActivity) {
        startActivity(sender, target, finishCurActivity, null, null);
    }

    public static void startActivity(Context sender, Class<?> target, boolean finishCurActivity, Bundle bundle, String extraName) {
        Intent intent = new Intent(sender, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With extraName, the bundle is nested under that key and read back with
        // getBundleExtra(extraName); without it, the bundle's entries are merged into the intent
        // at top level.
        if (bundle != null) {
            if (extraName != null)
                intent.putExtra(extraName, bundle);
            else
                intent.putExtras(bundle);
        }

        sender.startActivity(intent);
        // The slide transition is applied for any Activity sender and skipped for other contexts.
        if (sender instanceof Activity) {
            ((Activity) sender).overridePendingTransition(R.anim.in_from_right, R.anim.in_to_left);
        }
        if (finishCurActivity && sender instanceof Activity) {
            ((Activity) sender).finish();
        }
    }

    public static void startActivityAlphaAnim(Context sender, Class<?> target, boolean finishCurActivity, Bundle bundle, String extraName) {
        Intent intent = new Intent(sender, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            if (extraName != null)
                intent.putExtra(extraName, bundle);
            else
                intent.putExtras(bundle);
        }
        sender.startActivity(intent);

        if (sender instanceof Activity) {
            ((Activity) sender).overridePendingTransition(R.anim.in_from_alpha, R.anim.in_to_alpha);
        }
        if (finishCurActivity && sender instanceof Activity) {
            ((Activity) sender).finish();
        }
    }

    /**
     * sender must be an Activity; any other Context fails the cast with a ClassCastException.
     */
    public static void startActivityForResult(Context sender, Intent intent, int requestCode) {
        ((Activity) sender).startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike startActivity, this sets no NEW_TASK flag; with that flag, Android would hand back a
     * cancelled result straight away.
     */
    public static void startActivityForResult(Context sender, Class<?> target, int requestCode, Bundle bundle, String extraName) {
        Intent intent = new Intent(sender, target);
        if (bundle != null) {
            if (extraName != null)
                intent.putExtra(extraName, bundle);
            else
                intent.putExtras(bundle);
        }
        ((Activity) sender).startActivityForResult(intent, requestCode);
    }

    public void logoutAndRelogin() {
        // Push unregistration and clearing notifications both happen before the session is reset.
        XGPushManager.unregisterPush(getApplicationContext()); // 注销推送

        MessageNotifier.getInstance().cancelAll(); // 清空所有Notification Manager中的缓存
        // 最后重新登陆
        String number = AppCache.instance().getCellphone();
        Bundle extras = new Bundle();
        extras.putString("login", "login_again");
        extras.putBoolean("logout", true);
        if (!ToolUtils.isEmpty((CharSequence) number))
            extras.putString("number", number);

        AppCache.instance().logout();
        // Started from the application instance, which the NEW_TASK flag set in startActivity
        // allows; no activity is finished here.
        startActivity(instance, LoginActivity.class, extras);

    }

    /**
     * 登出并退出应用
     */
    public void logout() {
        AppCache.instance().logout();
        // exit ends with System.exit(0), so nothing after this call runs.
        exit();
    }

    public void startGuideActivity(Activity activity) {
        // An activity held in the temporary list goes back instead of opening the guide; any other
        // activity opens AppGuideActivity and finishes itself.
        if (tempActivityList.contains(activity)) {
            activity.onBackPressed();
        } else {
            startActivity(activity, AppGuideActivity.class, true);
        }
    }

    /**
     * Returns the same field as getVersionCode.
     */
    public int getmVersionCode() {
        return mVersionCode;
    }
}
