/*
 * Robolectric tests of the order list, the purchase dialog's buttons for each kind of commodity,
 * and payment through the host's provider, including that a paid result is saved and still holds
 * after a restart. The static helpers are shared with CompanionTest and TrialTest.
 */
package com.lantevik.plugin.center;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantevik.plugin.CommodityInfo;
import com.lantevik.plugin.CrackPrefs;
import com.lantevik.plugin.PayHelper;
import com.lantevik.plugin.PluginController;
import com.lantevik.plugin.center.crack.terrariapaid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.HostProvider;
import host.HostRun;

import static host.HostRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private ActivityController<Activity> game;

    @Before
    public void startCentre() {
        HostRun.start(true);
        game = HostRun.launchGame();
    }

    /**
     * The order tab puts an OrderView as the first child of pluginEntryView; that view is rebuilt
     * from the shared list each time it is attached.
     */
    static OrderView openOrders() {
        PluginManagerView menu = PluginController.getInstance().pluginManagerView;
        menu.findViewById(R.id.menu_order).performClick();
        return (OrderView) ((FrameLayout) menu.findViewById(R.id.pluginEntryView)).getChildAt(0);
    }

    /**
     * Row index equals commodity index, because OrderView adds one row per commodity in list
     * order.
     */
    static PurchaseView buy(int row) {
        openOrders().getChildAt(row).performClick();
        return shown(PurchaseView.class);
    }

    static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int visibility(View dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    /**
     * Clicking a pay button queues the payment on PayHelper's executor. Waiting for an empty task
     * submitted afterwards relies on that executor running tasks in submission order, so the
     * payment is finished before the test checks the result.
     */
    private static void pay(int button) throws Exception {
        buy(0).findViewById(button).performClick();
        PayHelper.getInstance().executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    @Test
    public void orderListsCommoditiesAndTapOpensThePurchaseDialog() {
        OrderView orders = openOrders();
        // StubPlugin has three commodities: god (trial allowed, three trials left), one with
        // trials not allowed, and a type-3 one with no trials left.
        assertEquals(3, orders.getChildCount());
        assertEquals("无敌  ￥6.00  未购买", ((TextView) orders.getChildAt(0)).getText().toString());
        PurchaseView dialog = buy(0);
        assertEquals("无敌", text(dialog, R.id.tv_purchase_func_titile));
        assertEquals("￥6.00", text(dialog, R.id.tv_purchase_price));
        assertEquals("开启无敌", text(dialog, R.id.tv_purchase_fun_desc));
        assertEquals("剩余试玩次数：3", text(dialog, R.id.tv_trial_desc_2));
    }

    @Test
    public void purchaseDialogShowsTrialAndFreeButtonsOnlyWhenTheyApply() {
        // Row 0 shows the trial button and hides the free button. Row 1 hides both the trial
        // button and the trial count. Row 2, type 3 with no trials left, shows only the free
        // button.
        PurchaseView dialog = buy(0);
        assertEquals(View.VISIBLE, visibility(dialog, R.id.tv_trial_confirm));
        assertEquals(View.GONE, visibility(dialog, R.id.tv_pay_ffad));
        dialog = buy(1); // trials not allowed
        assertEquals(View.GONE, visibility(dialog, R.id.tv_trial_confirm));
        assertEquals(View.GONE, visibility(dialog, R.id.tv_trial_desc_2));
        dialog = buy(2); // type 3, no trials left
        assertEquals(View.GONE, visibility(dialog, R.id.tv_trial_confirm));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.tv_pay_ffad));
        dialog.findViewById(R.id.purchase_close).performClick();
        assertNull(shown(PurchaseView.class));
    }

    @Test
    public void paymentGoesToTheHostAndItsAnswerIsKept() throws Exception {
        CommodityInfo god = HostRun.plugin.commodities.get(0);
        // The Alipay button sends platform "alipay". The host answers false, so the commodity
        // stays unpaid, yet the dialog still closes.
        pay(R.id.tv_pay_ali);
        Bundle sent = HostProvider.payCalls.get(0);
        assertEquals("alipay", sent.getString("platform"));
        assertEquals("god", sent.getString("commodityId"));
        assertEquals(600, sent.getInt("price"));
        assertFalse(god.paid);
        assertNull(shown(PurchaseView.class));

        // With paid set, the host answers payResult true, so the WeChat payment marks god paid and
        // saves it under "god".
        HostProvider.paid = true;
        pay(R.id.tv_pay_wecaht);
        assertEquals("wechat", HostProvider.payCalls.get(1).getString("platform"));
        assertTrue(god.paid);
        assertTrue(CrackPrefs.isPurchased("god"));

        // The reloaded plug-in's commodity comes back paid, and the order row reads "已购买".
        game.pause();
        HostRun.restart();
        HostRun.launchGame();
        assertTrue(HostRun.plugin.commodities.get(0).paid);
        assertEquals("无敌  ￥6.00  已购买", ((TextView) openOrders().getChildAt(0)).getText().toString());
    }
}
