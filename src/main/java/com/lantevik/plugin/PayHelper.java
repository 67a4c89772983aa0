/*
 * Builds the parameter Bundle for a one-item purchase and sends Bundles to a content provider
 * through the plugin controller's context, both as static helpers. A lazily created singleton
 * holds a single-thread executor that callers can queue work on.
 */
package com.lantevik.plugin;

import android.net.Uri;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PayHelper {
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    private static volatile PayHelper instance;

    /**
     * 将CommodityInfo组装为支付参数Bundle。
     *
     * @param commodityInfo
     * @return
     */
    public static Bundle buildPurchaseBundle(CommodityInfo commodityInfo) {
        Bundle purchaseBundle = new Bundle();
        purchaseBundle.putString("body", "简版盒子充值");//物品名称
        purchaseBundle.putInt("goodsType", commodityInfo.goodsType);
        // The plugin package name and version code are added only when a plugin is loaded;
        // otherwise the Bundle has neither key.
        if (PluginController.getInstance().plugin != null) {
            purchaseBundle.putString("pluginPkgName", PluginController.getInstance().plugin.getPluginName());
            purchaseBundle.putInt("pluginVercode", PluginController.getInstance().plugin.getPluginInfo().versionCode);
        }
        purchaseBundle.putString("commodityId", commodityInfo.commodityId);
        purchaseBundle.putString("goodsId", "");//给个默认值
        purchaseBundle.putString("item", commodityInfo.itemName);//商品名称
        purchaseBundle.putInt("price", commodityInfo.price);//商品单价
        // The total equals the unit price because the count is fixed at 1.
        purchaseBundle.putInt("amount", commodityInfo.price);//商品总价
        purchaseBundle.putInt("cnt", 1);//商品数量
        purchaseBundle.putString("cpOrderId", "");//自定义参数
        purchaseBundle.putString("reserved", "");//自定义参数
        purchaseBundle.putString("pkgName", "com.brivivan.pz.h1z1.c5");
        return purchaseBundle;
    }

    /**
     * Calls the provider method named by string with b as extras and returns its result, or null
     * if the call throws.
     */
    public static Bundle callProvider(String string, Bundle b) {
        Bundle bundle = null;
        try {
            bundle = PluginController.getInstance().context.getContentResolver().call(
                    Uri.parse("content://com.brivivan.pz.h1z1.c5.ContentProviderEvent/#"),
                    string, null, b);
        } catch (Exception e) {
            e.getMessage();
        }
        return bundle;
    }

    public static PayHelper getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that take the unsynchronized path.
        if (instance == null) {
            synchronized (PayHelper.class) {
                if (instance == null) {
                    instance = new PayHelper();
                }
            }
        }
        return instance;
    }

}
