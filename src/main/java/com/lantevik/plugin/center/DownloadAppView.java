/*
 * Dialog for commodities that unlock for free once a companion app is installed. setCommodityInfo
 * stores the commodity and unlocks it at once if the app is already present; otherwise the caller
 * shows this dialog, which offers a download link. Each later resume checks again, and a
 * successful unlock also closes the dialog through PluginManagerView.
 */
package com.lantevik.plugin.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lantevik.plugin.CommodityInfo;
import com.lantevik.plugin.CrackPrefs;
import com.lantevik.plugin.center.crack.terrariapaid.R;

/**
 * 安装推荐应用即可免费解锁商品（type 3）：未安装时提供下载。
 */
@SuppressLint("ViewConstructor")
public class DownloadAppView extends FrameLayout implements View.OnClickListener {
    private final PluginManagerView pluginManagerView;
    /**
     * Null until setCommodityInfo runs, which is why onActivityResumed checks it before use.
     */
    private CommodityInfo info;

    public DownloadAppView(Context context, PluginManagerView pluginManagerView) {
        super(context);
        this.pluginManagerView = pluginManagerView;
        inflate(context, R.layout.f_download, this);
        findViewById(R.id.download_confirm).setOnClickListener(this);
        findViewById(R.id.download_close).setOnClickListener(this);
    }

    /**
     * 已安装推荐应用时直接解锁并返回true；否则返回false，由调用方显示下载框。
     */
    public boolean setCommodityInfo(CommodityInfo info) {
        this.info = info;
        return unlockIfInstalled();
    }

    // 从下载回到游戏时，若已安装则解锁并关闭下载框
    public void onActivityResumed(Activity activity) {
        // The !paid check keeps later resumes from saving and closing again after the commodity is
        // already unlocked.
        if (info != null && !info.paid && unlockIfInstalled()) {
            pluginManagerView.closeDialog();
        }
    }

    /**
     * Precondition: info is set. The unlock is saved under the commodity id, so a reloaded plug-in
     * finds it purchased after a restart.
     */
    private boolean unlockIfInstalled() {
        if (!PluginManagerView.isCompanionInstalled()) {
            return false;
        }
        info.paid = true;
        CrackPrefs.savePurchased(info.commodityId, true);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm and close buttons have this listener, so every other click here is a
        // close.
        if (v.getId() == R.id.download_confirm) {
            PromotionView.startBrowser(getContext(), PromotionView.DOWNLOAD_URL);
        } else {
            pluginManagerView.closeDialog();
        }
    }
}
