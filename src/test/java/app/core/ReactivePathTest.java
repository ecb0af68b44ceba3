package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import api.model.RemoteServerType;

import com.eldevex.launcher.EldeVexLauncherApplication;
import com.eldevex.launcher.ui.LauncherActivityTest;
import com.eldevex.launcher.ui.admin.AppUpdateView;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.VersionServer;

/**
 * Version checks and APK downloads on the reactive path (VersionChecker, StateCache, TaskRunner)
 * against the stub server, and the silent install that follows a download.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactivePathTest {

    private VersionServer stub;
    private boolean stubRunning;
    private EldeVexLauncherApplication app;

    /** Records the states a view would get, and whether any arrived off the main thread. */
    private static final class Recorder implements Consumer<Object> {
        final List<Object> states = new ArrayList<>();
        boolean offMainThread;

        @Override
        public void accept(Object state) {
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            states.add(state);
        }
    }

    @Before
    public void startStub() throws Exception {
        stub = new VersionServer(new File("stubs"));
        stub.start(0);
        stubRunning = true;
        app = (EldeVexLauncherApplication) RuntimeEnvironment.getApplication();
        app.storage.setRemoteServerType(RemoteServerType.CUSTOM);
        app.storage.setRemoteServer(stub.url());
    }

    @After
    public void stopStub() {
        if (stubRunning) {
            stub.stop();
        }
    }

    /** Runs the main looper, where the consumers are called, until done holds (10 s at most). */
    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static long count(List<String> log, String prefix) {
        return log.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void versionCheckDeliversTheResultOnTheMainThreadToTheLatestConsumerOnly() throws Exception {
        VersionChecker.VersionData data = new VersionChecker.VersionData("310", "ANDROID_POS", "PROD");
        Recorder replaced = new Recorder();
        Recorder latest = new Recorder();

        app.versionChecker.checkVersion(data, replaced);
        app.versionChecker.checkVersion(data, latest);
        awaitMain(() -> !latest.states.isEmpty());

        assertEquals(1, latest.states.size());
        VersionChecker.CheckState.ResultState result = (VersionChecker.CheckState.ResultState) latest.states.get(0);
        assertEquals(Integer.valueOf(320), result.result.sortOrder);
        assertFalse(latest.offMainThread);
        assertTrue(replaced.states.isEmpty());
        // The second call only swapped the consumer: one check reached the server.
        assertEquals(1, count(stub.log, "GET /api/app_versions"));
    }

    @Test
    public void versionCheckThatFailsBeforeCheckVersionReturnsStillDeliversTheFailure() throws Exception {
        stub.stop();
        stubRunning = false;
        Recorder consumer = new Recorder();

        // The check runs to its end inside checkVersion, on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            app.versionChecker.checkVersion(new VersionChecker.VersionData("310", "ANDROID_POS", "PROD"), consumer);
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        shadowOf(Looper.getMainLooper()).idle();

        VersionChecker.CheckState.FailureState failure = (VersionChecker.CheckState.FailureState) consumer.states.get(0);
        assertNotNull(failure.error);
        assertFalse(consumer.offMainThread);
    }

    @Test
    public void downloadEmitsProgressThenTheFilePath() throws Exception {
        String url = stub.url() + "/files/tillpoint-320.apk";
        Recorder consumer = new Recorder();

        app.stateCache.subscribe(url, consumer);
        awaitMain(() -> !consumer.states.isEmpty()
                && consumer.states.get(consumer.states.size() - 1) instanceof StateCache.State.DownloadedState);

        assertEquals(2, consumer.states.size());
        assertEquals(100, ((StateCache.State.ProgressState) consumer.states.get(0)).progress);
        String path = ((StateCache.State.DownloadedState) consumer.states.get(1)).filePath;
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/tillpoint-320.apk").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        assertEquals(app.getExternalCacheDir(), new File(path).getParentFile());
        assertFalse(consumer.offMainThread);
        // The finished task frees its key, so a later download of the same URL starts afresh.
        assertFalse(app.stateCache.observables.containsKey(url));
    }

    @Test
    public void downloadOfAMissingFileThatEndsBeforeSubscribeReturnsStillEmitsAnErrorState() throws Exception {
        Recorder consumer = new Recorder();

        // The download runs to its end inside subscribe, on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            app.stateCache.subscribe(stub.url() + "/files/missing.apk", consumer);
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        shadowOf(Looper.getMainLooper()).idle();

        StateCache.State.ErrorState error = (StateCache.State.ErrorState) consumer.states.get(0);
        assertTrue(error.message, error.message.contains("404"));
        assertEquals(1, consumer.states.size());
    }

    @Test
    public void silentInstallAsDeviceOwnerReportsSuccessToTheRow() throws Exception {
        LauncherActivityTest.setDeviceOwner(app);
        File apk = new File(app.getExternalCacheDir(), "tillpoint.apk");
        Files.copy(new File("stubs/data/files/tillpoint-320.apk").toPath(), apk.toPath());
        // The package as the committed session leaves it (the receiver checks it is there).
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.eldevex.app";
        installed.versionName = "3.2.0";
        shadowOf(app.getPackageManager()).installPackage(installed);
        AppUpdateView row = new AppUpdateView(app);
        row.setAppPackageName("com.eldevex.app");

        // A finished download hands the file to the installer, as StateCache does.
        StateCache.State.DownloadedState downloaded = new StateCache.State.DownloadedState();
        downloaded.filePath = apk.getPath();
        row.accept(downloaded);
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        assertEquals(1, installer.getAllSessions().size());
        // The system reports the committed session through its PendingIntent, adding the status.
        // (Robolectric's commit also sends it, without any status: the row takes that one as a failure.)
        Intent callback = new Intent("INSTALL_ACTION_com.eldevex.app").setPackage(app.getPackageName());
        PendingIntent status = PendingIntent.getBroadcast(app, installer.getAllSessions().get(0).getSessionId(), callback,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // The installer asks the user first: its screen is shown, and the row waits for the final status.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        status.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(apk.exists());
        status.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the success branch empties the APK cache.
        assertFalse(apk.exists());
    }
}
