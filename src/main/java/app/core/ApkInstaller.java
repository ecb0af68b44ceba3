/*
 * Installs an APK from a file path in one of two ways, chosen by whether the app is device owner.
 * As device owner, it streams the file into a PackageInstaller session and commits it without a
 * prompt, with the result broadcast to the caller's receiver under an action built from the
 * package name. Otherwise it opens the system install screen through an ACTION_VIEW intent.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public final class ApkInstaller {

    /**
     * Only isDeviceOwner is read from this, and it picks the install branch.
     */
    @NotNull
    public LockTaskManager capabilities;

    public ApkInstaller(@NotNull LockTaskManager capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * The receiver is registered here on each device-owner call, so the caller must be ready to
     * handle the status broadcast. Any IOException from opening, reading or writing the file
     * propagates to the caller.
     */
    public final void installPackage(@NotNull String path, @NotNull Context context, @NotNull String appPackageName, @NotNull BroadcastReceiver installReceiver) throws IOException {
        Intrinsics.checkNotNullParameter(appPackageName, "appPackageName");
        Intrinsics.checkNotNullParameter(installReceiver, "installReceiver");

        boolean isDeviceOwner = capabilities.isDeviceOwner();
        if (isDeviceOwner) {
            final File file = new File(path);
            final InputStream in = new FileInputStream(file);

            // Per-package action, for example "com.x" gives "INSTALL_ACTION_com.x". The filter and
            // the callback intent use the same string, so the receiver only matches this package's
            // result.
            final String packageInstallerAction = "INSTALL_ACTION_" + appPackageName;

            // From API 33 a receiver must declare whether it is exported. Not exported means only
            // broadcasts sent from this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(installReceiver, new IntentFilter(packageInstallerAction), Context.RECEIVER_NOT_EXPORTED);
            else context.registerReceiver(installReceiver, new IntentFilter(packageInstallerAction));

            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);

            // The session id is reused below as the PendingIntent request code, so each session
            // gets its own PendingIntent.
            final int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);

            final OutputStream out = session.openWrite("my_app_session", 0, 0);

            // Copies the file in 64 KiB chunks until read returns -1.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Flushes the written bytes to disk before the streams close and the session commits.
            session.fsync(out);
            in.close();
            out.close();

            final Intent callbackIntent = new Intent(packageInstallerAction);
            // Explicit, as Android 14 refuses a mutable PendingIntent around an implicit Intent.
            callbackIntent.setPackage(context.getPackageName());
            // From API 31 a mutability flag is required. Mutable lets the installer add its status
            // extras to the broadcast.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, callbackIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            IntentSender statusReceiver = pendingIntent.getIntentSender();
            // Commit returns at once; the install result arrives later as a broadcast to
            // installReceiver.
            session.commit(statusReceiver);
            session.close();

        } else {
            Intent promptInstall;
            // Below API 24 a raw file URI can be handed to the installer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                promptInstall = new Intent(Intent.ACTION_VIEW);
                promptInstall.setDataAndType(Uri.parse("file:///".concat(path)), "application/vnd.android.package-archive");
                promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            } else {
                promptInstall = new Intent(Intent.ACTION_VIEW);

                final File file = new File(path);
                // From API 24 a file URI can't be passed to another app, so a content URI is built
                // through FileProvider. The authority must match a provider declared by the app.
                final Uri uriForFile = FileProvider.getUriForFile(context, "com.eldevex.launcher", file);

                promptInstall.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the installer activity read the content URI.
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            context.startActivity(promptInstall);
        }
    }
}
