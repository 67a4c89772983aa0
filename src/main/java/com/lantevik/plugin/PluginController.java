/*
 * Singleton holding the centre's shared state (host context, plug-in, commodity list, main-thread
 * handler and the two overlay views) and forwarding activity lifecycle events to one lazily built
 * PluginManagerView. start must run before any activity event, because it creates the handler and
 * assigns the preferences that the views and CrackPrefs depend on. Calling start again clears both
 * views, so the next activity builds fresh ones. TrialEndRunnable links the countdown window back
 * to the purchase dialog when a trial ends.
 */
package com.lantevik.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.lantevik.plugin.center.PluginManagerView;
import com.lantevik.plugin.center.TrialCoolDownView;

import java.util.List;

/**
 * 插件中心的入口：宿主调用start，之后随游戏界面的生命周期显示菜单。
 */
public class PluginController implements Application.ActivityLifecycleCallbacks {
    /**
     * 每次试玩的秒数
     */
    public static final int TRIAL_SECONDS = 60;

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread can see a
     * reference to a partly constructed controller.
     */
    private static volatile PluginController instance;

    public Context context;
    public Plugin plugin;
    public Plugin.UICallback uiCallback;
    public int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    /**
     * The same list the host passed in, not a copy. The views set paid, trialRemaining and
     * countdown on its elements, and OrderView rereads them each time it is shown.
     */
    public List<CommodityInfo> commodities;
    public Handler handler;
    public Bitmap promotionImage;
    public PluginManagerView pluginManagerView;
    public TrialCoolDownView trialCoolDownView;

    /**
     * The first null check skips locking once the instance exists. The second check, made under
     * the class lock, stops two threads that both saw null from each creating a controller.
     */
    public static PluginController getInstance() {
        if (instance == null) {
            synchronized (PluginController.class) {
                if (instance == null) {
                    instance = new PluginController();
                }
            }
        }
        return instance;
    }

    /**
     * 由宿主调用：context 用于加载插件中心的资源，其余为已加载的插件及其商品和推广图。
     */
    public void start(Context context, Plugin plugin, Plugin.UICallback uiCallback,
                      List<CommodityInfo> commodities, Bitmap promotionImage) {
        this.context = context;
        this.plugin = plugin;
        this.uiCallback = uiCallback;
        this.commodities = commodities;
        this.promotionImage = promotionImage;
        // Bound to the main looper, so work posted from any thread runs on the thread that may
        // touch views.
        handler = new Handler(Looper.getMainLooper());
        // Every later CrackPrefs call depends on this assignment; before it, isPurchased and
        // savePurchased dereference null.
        CrackPrefs.preferences = context.getSharedPreferences("crack_prefs", Context.MODE_PRIVATE);
        // Dropping the views makes the next activity event build new ones on that activity.
        // Windows the old views still hold are not removed here.
        pluginManagerView = null;
        trialCoolDownView = null;
        // Assumes the application context is an Application; any other type makes this cast throw
        // ClassCastException.
        Application application = (Application) context.getApplicationContext();
        // Unregistering a callback that was never registered does nothing, so this pair keeps
        // exactly one registration even when start runs several times, as the tests do.
        application.unregisterActivityLifecycleCallbacks(this); // 再次启动时不重复注册
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Builds the view on the first activity that reports any event, then reuses it for every later
     * activity, whichever one that is.
     */
    private PluginManagerView managerView(Activity activity) {
        if (pluginManagerView == null) {
            pluginManagerView = new PluginManagerView(activity);
        }
        return pluginManagerView;
    }

    /**
     * Every activity in the process reaches the same menu view, not only the game's.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        managerView(activity).onActivityCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        managerView(activity).onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        managerView(activity).onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * A destroy event arriving before any other event still builds the view first, then hands it
     * the destroy.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        managerView(activity).onActivityDestroy(activity);
    }

    /**
     * 试玩结束：从倒计时窗口移除该商品，并再次弹出购买框。
     */
    public static class TrialEndRunnable implements Runnable {
        private final PluginController controller;
        private final CommodityInfo commodity;

        public TrialEndRunnable(PluginController controller, CommodityInfo commodity) {
            this.controller = controller;
            this.commodity = commodity;
        }

        /**
         * Requires both views to exist; if start has just cleared them, this throws a
         * NullPointerException. The commodity leaves the countdown list before its purchase dialog
         * opens again.
         */
        @Override
        public void run() {
            controller.trialCoolDownView.removeData(commodity);
            controller.pluginManagerView.addDialog(commodity);
        }
    }
}
