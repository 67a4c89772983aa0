/*
 * Robolectric tests of the floating PluginManagerView over a game activity. They cover the delay
 * before it appears, folding and dragging by the drag bar, folding on outside touches, the focus
 * flag for each tab, the promotion dialog, and how pause and resume take the windows off and put
 * them back.
 */
package com.lantevik.plugin.center;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevik.plugin.PluginController;
import com.lantevik.plugin.center.crack.terrariapaid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.HostRun;

import static host.HostRun.idle;
import static host.HostRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CentreTest {
    private ActivityController<Activity> game;
    private PluginManagerView menu;

    /**
     * Each test starts a fresh centre with the companion installed, opens a game, and folds the
     * menu so that every test begins with the root hidden.
     */
    @Before
    public void startCentre() {
        HostRun.start(true);
        game = HostRun.launchGame();
        menu = PluginController.getInstance().pluginManagerView;
        menu.hidePlugin();
    }

    private int rootVisibility() {
        return menu.findViewById(R.id.ll_root_main).getVisibility();
    }

    /**
     * Folding first makes the drag-bar tap always toggle to the open state.
     */
    private void unfold() {
        menu.hidePlugin();
        menu.findViewById(R.id.dragbar).performClick();
        assertEquals(View.VISIBLE, rootVisibility());
    }

    /**
     * Arguments of obtain: downTime, eventTime, action, x, y, metaState. The coordinates are in
     * the target view's own space.
     */
    private static boolean touch(View v, int action, float x, float y) {
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private TextView container() {
        return (TextView) ((FrameLayout) menu.findViewById(R.id.pluginEntryView)).getChildAt(0);
    }

    @Test
    public void menuShowsOverTheGameAfterTheDelayWithThePluginView() {
        // A second activity is set up after the first pauses. The menu is not shown at 1000 ms but
        // is shown by 1200 ms, so the show delay lies between the two.
        game.pause();
        Robolectric.buildActivity(Activity.class).setup();
        idle(1000);
        assertNull(shown(PluginManagerView.class));
        idle(200);
        assertSame(menu, shown(PluginManagerView.class));
        assertEquals("插件功能菜单", container().getText().toString());
    }

    @Test
    public void dragBarTapFoldsAndDragStaysInsideTheWindow() {
        View dragBar = menu.findViewById(R.id.dragbar);
        // Starting folded, the first tap opens the root and the second folds it again.
        dragBar.performClick();
        assertEquals(View.VISIBLE, rootVisibility());
        dragBar.performClick();
        assertEquals(View.GONE, rootVisibility());

        View decor = game.get().getWindow().getDecorView();
        int startX = menu.layoutParams.x;
        int startY = menu.layoutParams.y;
        // Position is the start place plus the pointer's offset from the down point, clamped to
        // the decor size: a move to 5000 stops at the decor width and height, and -5000 stops at
        // 0.
        touch(dragBar, MotionEvent.ACTION_DOWN, 100, 100);
        touch(dragBar, MotionEvent.ACTION_MOVE, 5000, 5000);
        touch(dragBar, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(decor.getWidth(), menu.layoutParams.x);
        assertEquals(decor.getHeight(), menu.layoutParams.y);
        touch(dragBar, MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(0, menu.layoutParams.x);
        // From the down point at (100,100), the move to (150,130) is an offset of (50,30), so the
        // final place is start + (50,30), whatever clamping happened on the way.
        touch(dragBar, MotionEvent.ACTION_MOVE, 150, 130);
        // The up event ending a drag is consumed but does not toggle the fold, so the root stays
        // hidden.
        assertTrue(touch(dragBar, MotionEvent.ACTION_UP, 150, 130));
        assertEquals(startX + 50, menu.layoutParams.x);
        assertEquals(startY + 30, menu.layoutParams.y);
        assertEquals(View.GONE, rootVisibility());
    }

    @Test
    public void outsideTouchAndThePluginFoldTheMenu() {
        unfold();
        // A touch inside the menu's bounds keeps it open; ACTION_OUTSIDE folds it.
        touch(menu, MotionEvent.ACTION_DOWN, menu.getWidth() - 1, menu.getHeight() - 1);
        assertEquals(View.VISIBLE, rootVisibility());
        touch(menu, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertEquals(View.GONE, rootVisibility());
        unfold();
        // A down event at negative coordinates lies outside the view, so it also folds the menu.
        touch(menu, MotionEvent.ACTION_DOWN, -5, -5);
        assertEquals(View.GONE, rootVisibility());
        unfold();
        // With pluginAutoHide off, outside touches are ignored, but closePlugin still folds the
        // menu.
        menu.pluginAutoHide = false;
        touch(menu, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertEquals(View.VISIBLE, rootVisibility());
        menu.closePlugin();
        assertEquals(View.GONE, rootVisibility());
    }

    @Test
    public void modMenuShowsThePluginViewWithKeypadFocusOff() {
        // The order tab leaves the window focusable. The mod tab sets FLAG_NOT_FOCUSABLE and shows
        // the plug-in's own view.
        menu.findViewById(R.id.menu_order).performClick();
        int flags = ((WindowManager.LayoutParams) menu.getLayoutParams()).flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        menu.findViewById(R.id.menu_mod).performClick();
        flags = ((WindowManager.LayoutParams) menu.getLayoutParams()).flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals("插件功能菜单", container().getText().toString());
    }

    @Test
    public void tipShowsThePromotionImageAndCloses() {
        // The tip button opens PromotionView with the bitmap the host passed in and a close button
        // labelled "关闭".
        menu.findViewById(R.id.menu_tip).performClick();
        PromotionView promotion = shown(PromotionView.class);
        ImageView image = promotion.findViewById(R.id.promotion_iv);
        assertSame(HostRun.plugin.promotionImage, ((BitmapDrawable) image.getDrawable()).getBitmap());
        TextView close = promotion.findViewById(R.id.promotion_close);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        idle(0);
        assertNull(shown(PromotionView.class));

        // Restarting with a null promotion image makes the tip dialog fall back to the bundled
        // gamead_end drawable.
        game.pause();
        PluginController.getInstance().start(RuntimeEnvironment.getApplication(), HostRun.plugin, HostRun.plugin,
                HostRun.plugin.commodities, null);
        HostRun.launchGame();
        PluginController.getInstance().pluginManagerView.findViewById(R.id.menu_tip).performClick();
        image = shown(PromotionView.class).findViewById(R.id.promotion_iv);
        assertEquals(R.drawable.gamead_end, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pauseTakesMenuAndDialogOffAndResumeShowsThemAtTheKeptPlace() {
        View dragBar = menu.findViewById(R.id.dragbar);
        // Given the offset rule above, the final move to (40,60) from a down at (0,0) leaves the
        // menu at 40,60, which must survive the pause.
        touch(dragBar, MotionEvent.ACTION_DOWN, 0, 0);
        touch(dragBar, MotionEvent.ACTION_MOVE, 200, 200);
        touch(dragBar, MotionEvent.ACTION_MOVE, 40, 60);
        menu.findViewById(R.id.menu_tip).performClick();
        // Pausing removes both the menu window and the open dialog. A resume followed by 1200 ms
        // restores both, the menu at its kept place.
        game.pause();
        assertNull(shown(PluginManagerView.class));
        assertNull(shown(PromotionView.class));
        game.resume();
        idle(1200);
        assertSame(menu, shown(PluginManagerView.class));
        assertNotNull(shown(PromotionView.class));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) menu.getLayoutParams();
        assertEquals(40, lp.x);
        assertEquals(60, lp.y);

        // The activity is destroyed before the show delay passes after its last resume, so the
        // menu never comes back.
        game.pause();
        game.resume();
        game.pause().stop().destroy();
        idle(1200);
        assertNull(shown(PluginManagerView.class));
    }
}
