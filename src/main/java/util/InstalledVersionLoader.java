package util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the installed version code of a package as the current version that VersionChecker compares
 * against the server's versions. Null when the package is not installed.
 */
public final class InstalledVersionLoader {

    @Nullable
    public static String load(Context context, String packageName) {
        try {
            return String.valueOf(PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
