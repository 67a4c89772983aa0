/*
 * Tests of the companion app: the promotion shown at launch only while the app is missing, its
 * image linking to the browser, and the free unlock of the type-3 commodity "speed", either at
 * once or on the resume that follows installing the app.
 */
package com.lantevik.plugin.center;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.lantevik.plugin.CommodityInfo;
import com.lantevik.plugin.CrackPrefs;
import com.lantevik.plugin.PluginController;
import com.lantevik.plugin.center.crack.terrariapaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.HostRun;

import static com.lantevik.plugin.center.PurchaseTest.buy;
import static host.HostRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanionTest {

    private static void assertBrowserOpened(ActivityController<Activity> game) {
        // getNextStartedActivity returns the intent the game activity launched: a VIEW intent for
        // the download link, which must be https.
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PromotionView.DOWNLOAD_URL, intent.getDataString());
        assertEquals("https", intent.getData().getScheme());
    }

    @Test
    public void promotionWithDownloadShowsOnlyWhenTheCompanionIsMissing() {
        // Without the companion, launching the game shows PromotionView by itself, with the gamead
        // drawable as a clickable image.
        HostRun.start(false);
        ActivityController<Activity> game = HostRun.launchGame();
        PromotionView promotion = shown(PromotionView.class);
        ImageView image = promotion.findViewById(R.id.promotion_iv);
        assertEquals(R.drawable.gamead, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertBrowserOpened(game);
        promotion.findViewById(R.id.promotion_close).performClick();
        assertNull(shown(PromotionView.class));
        PluginController.getInstance().pluginManagerView.findViewById(R.id.menu_tip).performClick();
        assertEquals("关闭", PurchaseTest.text(shown(PromotionView.class), R.id.promotion_close));

        // Once the companion is installed and the plug-in reloaded, launching shows no promotion.
        game.pause();
        HostRun.installCompanion();
        HostRun.restart();
        HostRun.launchGame();
        assertNull(shown(PromotionView.class));
    }

    @Test
    public void freeCommodityUnlocksAtOnceWhenTheCompanionIsInstalled() {
        HostRun.start(true);
        HostRun.launchGame();
        // Row 2 is the type-3 commodity. With the companion present, the free button unlocks it
        // and saves it without showing the download dialog; idle(100) runs the posted UI work
        // first.
        buy(2).findViewById(R.id.tv_pay_ffad).performClick();
        HostRun.idle(100);
        assertNull(shown(DownloadAppView.class));
        assertTrue(HostRun.plugin.commodities.get(2).paid);
        assertTrue(CrackPrefs.isPurchased("speed"));
    }

    @Test
    public void freeCommodityUnlocksOnResumeAfterTheCompanionIsDownloaded() {
        HostRun.start(false);
        ActivityController<Activity> game = HostRun.launchGame();
        // The launch promotion is closed first so the later window checks see only the purchase
        // and download dialogs.
        shown(PromotionView.class).findViewById(R.id.promotion_close).performClick();
        HostRun.idle(0);
        CommodityInfo speed = HostRun.plugin.commodities.get(2);
        buy(2).findViewById(R.id.tv_pay_ffad).performClick();
        HostRun.idle(100);
        DownloadAppView download = shown(DownloadAppView.class);
        download.findViewById(R.id.download_confirm).performClick();
        assertBrowserOpened(game);
        assertFalse(speed.paid);

        // Installing while paused means the next resume finds the app, unlocks "speed", saves it
        // and closes the download dialog. The 1200 ms covers the delayed show after resume.
        game.pause();
        HostRun.installCompanion();
        game.resume();
        HostRun.idle(1200);
        assertTrue(speed.paid);
        assertTrue(CrackPrefs.isPurchased("speed"));
        assertNull(shown(DownloadAppView.class));
    }
}
