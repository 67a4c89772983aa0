package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host app's content provider (the one PayHelper calls). "pay" records the pay
 * bundle and answers payResult false unless a test's own call sets {@link #paid};
 * "isInstalledPkgName" asks the package manager whether the named package is installed.
 */
public class HostProvider extends ContentProvider {
    public static final String AUTHORITY = "com.brivivan.pz.h1z1.c5.ContentProviderEvent";
    public static boolean paid;
    public static final List<Bundle> payCalls = new ArrayList<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("pay".equals(method)) {
            payCalls.add(extras);
            result.putBoolean("payResult", paid);
        } else if ("isInstalledPkgName".equals(method)) {
            try {
                getContext().getPackageManager().getPackageInfo(extras.getString(method), 0);
                result.putBoolean(method, true);
            } catch (PackageManager.NameNotFoundException e) {
                result.putBoolean(method, false);
            }
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
