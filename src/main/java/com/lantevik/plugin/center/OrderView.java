/*
 * Rebuilds one TextView row per commodity from PluginController's shared list each time the view
 * is attached, so paid flags changed elsewhere show on the next open. Rows of unpaid commodities
 * open the purchase dialog through the controller's menu view.
 */
package com.lantevik.plugin.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevik.plugin.CommodityInfo;
import com.lantevik.plugin.PluginController;

/**
 * 商品列表：名称、价格和是否已购买，点击未购买的商品弹出购买框。
 */
@SuppressLint("ViewConstructor")
public class OrderView extends LinearLayout {

    public OrderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    // 每次被菜单显示时按商品的当前状态重建列表
    @SuppressLint("SetTextI18n")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first keeps a second attach from adding duplicate rows.
        removeAllViews();
        // Requires start to have set commodities; a null list throws here.
        for (final CommodityInfo info : PluginController.getInstance().commodities) {
            TextView row = new TextView(getContext());
            row.setPadding(8, 8, 8, 8);
            // price is in fen, so 600 / 100.0f = 6.0, which prints as "6.00" (the tests expect "无敌
            // ￥6.00  未购买").
            row.setText(info.name + "  ￥" + PurchaseView.priceFormat.format(info.price / 100.0f)
                    + "  " + (info.paid ? "已购买" : "未购买"));
            // Paid rows get no click listener, so tapping them does nothing.
            if (!info.paid) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PluginController.getInstance().pluginManagerView.addDialog(info);
                    }
                });
            }
            addView(row);
        }
    }
}
