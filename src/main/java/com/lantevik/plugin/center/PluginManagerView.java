package com.lantevik.plugin.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantevik.plugin.CrackPrefs;
import com.lantevik.plugin.CommodityInfo;
import com.lantevik.plugin.LogUtils;
import com.lantevik.plugin.PayHelper;
import com.lantevik.plugin.PluginController;
import com.lantevik.plugin.center.crack.terrariapaid.R;

/**
 * 显隐大部分ui
 */
@SuppressLint("ViewConstructor")
public class PluginManagerView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    public static final String ISINSTALLEDPKGNAME = "isInstalledPkgName";
    private static Integer prevX = null;
    private static Integer prevY = null;
    @SuppressLint("StaticFieldLeak")
    public Activity currentActivity;
    public MessageHandler handler;
    public boolean pluginAutoHide = true;
    public WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    public WindowManager.LayoutParams layoutParams_dialog = new WindowManager.LayoutParams();
    public WindowManager windowManager;
    private Context targetContext;
    private WindowManager sysWindowManager;
    private View pluginView; // 插件菜单
    private View dialog;// 弹窗
    private View orderView;// 功能点选
    private LinearLayout ll_root_main;
    private Context selfContext;
    private FrameLayout pluginContainerView;
    private DownloadAppView downloadAppView;
    private PurchaseView purchaseView;
    private PromotionView promotionView;
    enum ViewState {ShowDrag, ShowPlugView, ShowDialog}
    private static ViewState currentShow = ViewState.ShowPlugView;
    private boolean resumed = false;

    @SuppressLint("ClickableViewAccessibility")
    public PluginManagerView(Activity activity) {

        super(activity);
        try {
            selfContext = PluginController.getInstance().context;
            targetContext = activity.getApplicationContext();
            sysWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            handler = new MessageHandler(activity.getMainLooper());

            inflate(selfContext, R.layout.f_main, this);
            ImageView dragBar = findViewById(R.id.dragbar);
            ll_root_main = findViewById(R.id.ll_root_main);
            findViewById(R.id.menu_mod).setOnClickListener(this);
            findViewById(R.id.menu_order).setOnClickListener(this);
            findViewById(R.id.menu_tip).setOnClickListener(this);
            pluginContainerView = findViewById(R.id.pluginEntryView);

            //用来显现 PluginManagerView
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.type = PluginController.getInstance().windowType;
            //用来显现 广告弹出框
            layoutParams_dialog.gravity = Gravity.CENTER;//居中
            layoutParams_dialog.width = ViewGroup.LayoutParams.MATCH_PARENT;//撑满全部
            layoutParams_dialog.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams_dialog.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams_dialog.format = PixelFormat.TRANSLUCENT;
            layoutParams_dialog.type = PluginController.getInstance().windowType;
            //注册监听
            setOnTouchListener(this);
            dragBar.setOnClickListener(this);
            dragBar.setOnTouchListener(new DragListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 添加插件主界面
    private void addPluginView(View view) {

        if (view != null) {

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            pluginContainerView.removeAllViews();
            pluginContainerView.addView(view);
        }
    }

    // 切换界面
    private void switchShowState(ViewState state) {
        currentShow = state;
        switch (currentShow) {
            case ShowDrag:
                ll_root_main.setVisibility(View.GONE);
                break;
            case ShowPlugView:
                ll_root_main.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateLayout(int startX, int startY, int deltaX, int deltaY, int maxX, int maxY) {

        prevX = layoutParams.x = Math.min(maxX, Math.max(0, startX + deltaX));
        prevY = layoutParams.y = Math.min(maxY, Math.max(0, startY + deltaY));
        updateLayout(layoutParams);

    }

    /**
     * 更新view的坐标位置
     */
    private void updateLayout(WindowManager.LayoutParams layoutParams) {

        setLayoutParams(layoutParams);
        if (currentActivity != null) {
            try {
                WindowManager windowManager = currentActivity.getWindowManager();
                if (this.layoutParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                    windowManager = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
                }
                assert windowManager != null;
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        }
    }

    public void addDialog(View v) {
        dialog = v;
        if (dialog.getParent() != null) {
            windowManager.removeView(dialog);
        }
        windowManager.addView(dialog, layoutParams_dialog);
    }

    public void addDialog(CommodityInfo info) {

        if (purchaseView == null) {
            purchaseView = new PurchaseView(selfContext,this);
        }
        purchaseView.updateUI(info);
        dialog = purchaseView;
        if (dialog.getParent() != null) {
            windowManager.removeView(dialog);
        }
        windowManager.addView(dialog, layoutParams_dialog);
    }

        public void addDialogDownloadAppView(CommodityInfo info) {
            if (downloadAppView == null) {
                downloadAppView = new DownloadAppView(selfContext, this);
            }
            if(!downloadAppView.setCommodityInfo(info)){
                dialog = downloadAppView;
                if (dialog.getParent() != null) {
                    windowManager.removeView(dialog);
                }
                windowManager.addView(dialog, layoutParams_dialog);
            }
        }

    public void closeDialog() {

        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null) {
                        windowManager.removeView(dialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog = null;
            }
        });
    }

    public void closePlugin() {

        switchShowState(ViewState.ShowDrag);
    }

    public void enableKeypadFocus(boolean enable) {

        try {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getLayoutParams();
            if (enable) {
                lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            updateLayout(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getSelfContext() {
        return selfContext;
    }

    public void hidePlugin() {

        switchShowState(ViewState.ShowDrag);
    }

    public static boolean isCompanionInstalled() {
        Bundle bundle = new Bundle();
        bundle.putString(ISINSTALLEDPKGNAME, "com.brivivan.sz.h1z1.d1");
        Bundle result = PayHelper.getInstance().callProvider(ISINSTALLEDPKGNAME,bundle);
        return result != null && result.getBoolean(ISINSTALLEDPKGNAME);
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }
    public void onActivityDestroy(Activity activity) {
        handler.removeCallbacksAndMessages(null);
    }
    // ### activity lifecycle:
    public void onActivityPaused(Activity activity) {
        resumed = false;
        handler.removeCallbacksAndMessages(null);
        try {
            if (windowManager != null) {
                if (getParent() != null) {
                    windowManager.removeView(this);
                }
                if (dialog != null) {
                    windowManager.removeViewImmediate(dialog);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onActivityResumed(Activity activity) {
        resumed = true;
        currentActivity = activity;
        if (downloadAppView != null) {
            downloadAppView.onActivityResumed(activity);
        }

        for (CommodityInfo info: PluginController.getInstance().commodities) {
            info.trialRemaining = CrackPrefs.preferences.getInt(info.commodityId + "_Trial", info.trialRemaining);
            if(CrackPrefs.isPurchased(info.commodityId)){
                info.paid = true;
            }
        }

        handler.sendEmptyMessageDelayed(0, 1200);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.dragbar:
                switchShowState(currentShow == ViewState.ShowDrag ? ViewState.ShowPlugView : ViewState.ShowDrag);
                break;
            case R.id.menu_mod:
                enableKeypadFocus(false);
                if (pluginView == null) {
                    pluginView = PluginController.getInstance().uiCallback.OnPluginUIShow();
                }
                addPluginView(pluginView);
                break;

            case R.id.menu_order:
                enableKeypadFocus(true);
                addPluginView(orderView);
                break;
            case R.id.menu_tip:
                if (promotionView == null) {
                    promotionView = new PromotionView(selfContext, this,false);
                }
                addDialog(promotionView);
                break;
        }
    }

    //隐藏 ui
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (currentShow == ViewState.ShowPlugView && pluginAutoHide) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                    (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight())
                ){
                    switchShowState(ViewState.ShowDrag);
                    return true;
                }
            else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                switchShowState(ViewState.ShowDrag);
                return true;
            }
        }
        return false;
    }

    public final class MessageHandler extends Handler {
        MessageHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case  0: //main进来后直接 显示这个界面
                    if (currentActivity != null && resumed && currentActivity.getWindow().getDecorView().getWidth() != 0) {
                        try {
                            windowManager = currentActivity.getWindowManager();
                            if (getParent() != null) {
                                ((ViewGroup) getParent()).removeView(PluginManagerView.this);
                            }
                            windowManager.addView(PluginManagerView.this, layoutParams);
                            if (dialog != null && dialog.getParent() == null) {
                                windowManager.addView(dialog, layoutParams_dialog);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                            return;
                        }

                        if(prevX != null && prevY != null){

                            WindowManager.LayoutParams lp = (WindowManager.LayoutParams)getLayoutParams();
                            lp.x = prevX;lp.y = prevY;
                            updateLayout(lp);
                        }
                        setVisibility(VISIBLE);
                        if (pluginView == null) {
                            pluginView = PluginController.getInstance().uiCallback.OnPluginUIShow();
                        }
                        if (orderView == null) {
                            orderView = new OrderView(selfContext);
                            sendEmptyMessage(1); // 菜单首次显示后检查推荐应用
                        }
                        addPluginView(pluginView);
                        LogUtils.logMessage( String.format( "<MSG_SHOW_PLUGINMANAGER> %s %s(%s,%s)"
                                , currentActivity, PluginManagerView.this, currentActivity.getWindow(), currentActivity.getWindowManager()));
                        removeMessages(0);
                    } else if (resumed) {
                        sendEmptyMessageDelayed(0, 1200); // 界面尚未布局, 稍后再显示
                    }
                    break;

                case 1: // 检查是否已安装指定应用
                    if (!isCompanionInstalled()) {
                        addDialog(new PromotionView(selfContext,PluginManagerView.this,true));
                    }
                    break;
            }
        }
    }

    final class DragListener implements View.OnTouchListener {
        private boolean isDrag = false;
        private int downX, downY, decorWidth, decorHeight, startX, startY, rawX, rawY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            boolean consumed = false;
            rawX = (int) event.getRawX();
            rawY = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    decorWidth = currentActivity.getWindow().getDecorView().getRight() - currentActivity.getWindow().getDecorView().getLeft();
                    decorHeight = currentActivity.getWindow().getDecorView().getBottom() - currentActivity.getWindow().getDecorView().getTop();
                    isDrag = false;
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isDrag) {
                        PluginManagerView.this.updateLayout(startX, startY, rawX - downX, rawY - downY, decorWidth, decorHeight);
                    } else if (Math.abs(rawX - downX) < (view.getWidth() / 4) && Math.abs(rawY - downY) < (view.getHeight() / 4)) {
                        break;
                    } else {
                        isDrag = true;
                    }
                    consumed = isDrag;
                    break;

                case MotionEvent.ACTION_UP:
                    consumed = isDrag;
                    isDrag = false;
                    break;
            }
            return consumed;
        }
    }
}
