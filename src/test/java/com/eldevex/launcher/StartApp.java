package com.eldevex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import api.model.RemoteServerType;

import com.eldevex.launcher.ui.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.squareup.picasso.PicassoProvider;

import stubs.VersionServer;

/**
 * The README start command (run only on demand: mvn test -Dtest=StartApp): starts the stub version
 * server, points the custom-server setting at it, starts LauncherActivity, presses the
 * first-configuration button like a user, then prints the visible texts of the screen it shows and
 * writes a PNG of it (path in -DstartApp.png, default target/launcher-screen.png), and stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        VersionServer stub = new VersionServer(new File("stubs"));
        stub.start(0);
        try {
            EldeVexLauncherApplication app = (EldeVexLauncherApplication) RuntimeEnvironment.getApplication();
            app.storage.setRemoteServerType(RemoteServerType.CUSTOM);
            app.storage.setRemoteServer(stub.url());
            com.eldevex.launcher.ui.LauncherActivityTest.prepareDevice(app);
            // Android creates the manifest's providers when the app starts; Robolectric only on demand. The tests
            // leave FileProvider out: its static path cache would keep one test's temporary folders for the next.
            Robolectric.setupContentProvider(FileProvider.class);
            Robolectric.setupContentProvider(PicassoProvider.class);
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            if (activity.screenState.getState() == LauncherActivity.State.INIT_APP_CONFIG) {
                activity.findViewById(R.id.initConfigButton).performClick();
                com.eldevex.launcher.ui.LauncherActivityTest.waitFor(() -> activity.screenState.getState() != LauncherActivity.State.INIT_APP_CONFIG_PROGRESS);
            }
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.screenState.getState());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("startApp.png", "target/launcher-screen.png")).getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } finally {
            stub.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
