/*
 * Robolectric tests of small helpers: byte-size formatting at each unit boundary, a serial
 * executor's ordering and one-task-at-a-time running, the shape of the log timestamp, and the
 * bundle PayHelper builds for the host's pay call.
 */
package com.lantevik.plugin;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import host.HostRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void formatSizePicksTheUnitAtEachBound() {
        // Zero prints with no decimals; every other size has two. 1023 stays in bytes, 1024
        // becomes 1.00KB, 1536 / 1024 = 1.50KB, and 2147483648 = 2 × 1024³ gives 2.00GB.
        assertEquals("0B", SizeFormatter.formatSize(0));
        assertEquals("1023.00B", SizeFormatter.formatSize(1023));
        assertEquals("1.00KB", SizeFormatter.formatSize(1024));
        assertEquals("1.50KB", SizeFormatter.formatSize(1536));
        assertEquals("1.00MB", SizeFormatter.formatSize(1048576));
        assertEquals("2.00GB", SizeFormatter.formatSize(2147483648L));
    }

    @Test
    public void serialExecutorRunsOneAtATimeInOrderPastAThrowingTask() throws Exception {
        SerialExecutor executor = new SerialExecutor();
        final List<Integer> order = new ArrayList<>();
        final AtomicInteger running = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            final int n = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A failing assert here throws inside the executor, not the test. It shows up
                    // instead as a missing entry in order, which makes the final check fail.
                    assertEquals(1, running.incrementAndGet());
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ignored) {
                    }
                    order.add(n);
                    running.decrementAndGet();
                    // Task 1 throws only after recording itself, so the test proves tasks 2 and 3
                    // still run after a task fails.
                    if (n == 1) {
                        throw new IllegalStateException("task 1 fails");
                    }
                    if (n == 3) {
                        done.countDown();
                    }
                }
            });
        }
        // await returns false if task 3 has not finished within five seconds, which fails the test
        // instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 1, 2, 3), order);
    }

    @Test
    public void timestampHasTheLogShape() {
        // Expected form: "(MM月dd HH:mm:ss) ", parenthesised with a trailing space.
        assertTrue(LogUtils.currentTimestamp().matches("\\(\\d\\d月\\d\\d \\d\\d:\\d\\d:\\d\\d\\) "));
    }

    @Test
    public void purchaseBundleCarriesThePayFieldsAndThePluginOnlyWhenLoaded() {
        // With the plug-in loaded by HostRun, commodity 0 is "god" priced at 600 fen, sold once
        // (cnt 1) for an amount of 600.
        HostRun.start(true);
        CommodityInfo god = HostRun.plugin.commodities.get(0);
        Bundle bundle = PayHelper.buildPurchaseBundle(god);
        assertEquals("god", bundle.getString("commodityId"));
        assertEquals("无敌", bundle.getString("item"));
        assertEquals(600, bundle.getInt("price"));
        assertEquals(600, bundle.getInt("amount"));
        assertEquals(1, bundle.getInt("cnt"));
        assertEquals("demo.mod", bundle.getString("pluginPkgName"));
        assertEquals(7, bundle.getInt("pluginVercode"));

        // Clearing the plug-in shows that the package fields come only from a loaded plug-in,
        // while the pay fields are still filled.
        PluginController.getInstance().plugin = null;
        bundle = PayHelper.buildPurchaseBundle(god);
        assertFalse(bundle.containsKey("pluginPkgName"));
        assertFalse(bundle.containsKey("pluginVercode"));
        assertEquals(600, bundle.getInt("amount"));
    }
}
