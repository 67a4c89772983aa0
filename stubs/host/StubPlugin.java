/*
 * Acts as a fixed plug-in package "demo.mod", version code 7, and as its own manager and UI
 * callback; each call only appends its code and bundle to public lists, and the constructor fills
 * three commodities.
 */
package host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantevik.plugin.CommodityInfo;
import com.lantevik.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the plug-in that the host loads: its name and version, a manager that records each
 * call from the centre, a plain menu view, three commodities and a promotion image.
 */
public class StubPlugin implements Plugin, Plugin.Manager, Plugin.UICallback {
    public final List<Integer> codes = new ArrayList<>();
    public final List<Bundle> bundles = new ArrayList<>();
    public final List<CommodityInfo> commodities = new ArrayList<>();
    public final Bitmap promotionImage = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
    private final Context context;
    private final PackageInfo packageInfo = new PackageInfo();

    public StubPlugin(Context context) {
        this.context = context;
        packageInfo.packageName = "demo.mod";
        packageInfo.versionCode = 7;
        promotionImage.eraseColor(Color.YELLOW);
        add("god", "无敌", 600, 1, true, 3);
        add("coins", "金币", 1200, 1, false, 0);
        add("speed", "加速", 300, 3, true, 0);
    }

    private void add(String id, String name, int price, int type, boolean trialAllowed, int trials) {
        CommodityInfo info = new CommodityInfo();
        info.commodityId = id;
        info.name = name;
        info.itemName = name;
        info.title = "<b>" + name + "</b>";
        info.description = "开启" + name;
        info.price = price;
        info.goodsType = 1;
        info.type = type;
        info.trialAllowed = trialAllowed;
        info.trialRemaining = trials;
        commodities.add(info);
    }

    @Override
    public String getPluginName() {
        return packageInfo.packageName;
    }

    @Override
    public PackageInfo getPluginInfo() {
        return packageInfo;
    }

    @Override
    public Manager getPluginManager() {
        return this;
    }

    @Override
    public void call(Plugin plugin, String pluginName, int code, Bundle bundle) {
        codes.add(code);
        bundles.add(bundle);
    }

    @Override
    public View OnPluginUIShow() {
        TextView view = new TextView(context);
        view.setText("插件功能菜单");
        return view;
    }
}
