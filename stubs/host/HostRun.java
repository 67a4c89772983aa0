package host;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lantevik.plugin.PluginController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the host app, which is not rebuilt: it registers its provider, loads the stub
 * plug-in, starts the centre and opens a game activity under Robolectric.
 * Run: mvn -q test -Dtest=HostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    public static StubPlugin plugin;

    /** Registers the host's provider, then loads the plug-in and starts the centre. */
    public static void start(boolean companionInstalled) {
        Robolectric.setupContentProvider(HostProvider.class, HostProvider.AUTHORITY);
        HostProvider.paid = false;
        HostProvider.payCalls.clear();
        if (companionInstalled) {
            installCompanion();
        }
        restart();
    }

    /** The host loads the plug-in again and hands it to the centre. */
    public static void restart() {
        Context app = RuntimeEnvironment.getApplication();
        plugin = new StubPlugin(app);
        PluginController.getInstance().start(app, plugin, plugin, plugin.commodities, plugin.promotionImage);
    }

    public static ActivityController<Activity> launchGame() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        idle(1200);
        return game;
    }

    public static void installCompanion() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.brivivan.sz.h1z1.d1";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** After the main looper is idle: the newest window that holds a view of this type, or null. */
    public static <T extends View> T shown(Class<T> type) {
        idle(0);
        T found = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(root) && root.isAttachedToWindow()) {
                found = type.cast(root);
            }
        }
        return found;
    }

    @Test
    public void run() {
        start(false);
        launchGame();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            print(root, "");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
