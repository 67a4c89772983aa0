/*
 * A trial of "god" runs from start to end against the real one-second countdown timer. The trial
 * count is decremented and saved, the plug-in's manager gets code 9 then code 10, the countdown
 * row is removed at the end, the purchase dialog reopens, and the saved count survives a restart.
 */
package com.lantevik.plugin.center;

import android.app.Activity;
import android.widget.ListView;

import com.lantevik.plugin.CommodityInfo;
import com.lantevik.plugin.CrackPrefs;
import com.lantevik.plugin.center.crack.terrariapaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import host.HostRun;

import static com.lantevik.plugin.center.PurchaseTest.buy;
import static com.lantevik.plugin.center.PurchaseTest.text;
import static host.HostRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    // The countdown window ticks on a real timer, once a second.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            HostRun.idle(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void trialCountsDownThenEndsAndItsCountSurvivesARestart() throws Exception {
        HostRun.start(true);
        ActivityController<Activity> game = HostRun.launchGame();
        CommodityInfo god = HostRun.plugin.commodities.get(0);
        // Starting a trial lowers trialRemaining from 3 to 2, saves it under "god_Trial", sends
        // code 9 with the id under the key "Commodityid", and closes the dialog.
        buy(0).findViewById(R.id.tv_trial_confirm).performClick();
        assertEquals(2, god.trialRemaining);
        assertEquals(2, CrackPrefs.preferences.getInt("god_Trial", 0));
        assertEquals(Arrays.asList(9), HostRun.plugin.codes);
        assertEquals("god", HostRun.plugin.bundles.get(0).getString("Commodityid"));
        assertNull(shown(PurchaseView.class));

        final ListView list = shown(TrialCoolDownView.class).findViewById(R.id.trial_list);
        assertEquals("无敌 试玩中", text(list.getChildAt(0), R.id.trial_name));
        // The countdown starts at TRIAL_SECONDS, 60, and the first tick shows 59.
        assertEquals("60", text(list.getChildAt(0), R.id.trial_progress));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "59".equals(text(list.getChildAt(0), R.id.trial_progress));
            }
        });
        // Setting the shared field to 1 makes the next tick end the trial without waiting out the
        // full 60 seconds.
        god.countdown = 1; // the last second of the trial
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HostRun.plugin.codes.size() == 2;
            }
        });
        // At the end the manager gets code 10, the list is empty, and the purchase dialog is open
        // again with the count still at 2.
        assertEquals(10, (int) HostRun.plugin.codes.get(1));
        assertEquals("god", HostRun.plugin.bundles.get(1).getString("Commodityid"));
        assertEquals(0, list.getCount());
        assertEquals("剩余试玩次数：2", text(shown(PurchaseView.class), R.id.tv_trial_desc_2));

        // After a reload the dialog still shows 2 trials left, read from the saved key.
        game.pause();
        HostRun.restart();
        HostRun.launchGame();
        assertEquals("剩余试玩次数：2", text(buy(0), R.id.tv_trial_desc_2));
    }
}
