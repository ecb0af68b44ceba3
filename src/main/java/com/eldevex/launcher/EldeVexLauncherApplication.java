/*
 * Application entry point that installs a crash handler, sets the default font family, keeps a
 * static application context and builds the shared core services once in a fixed order, exposing
 * them as public fields for the rest of the app.
 */
package com.eldevex.launcher;

import android.app.Application;
import android.content.Context;

import app.version.VersionRepository;

import app.core.ApkInstaller;
import app.core.VersionChecker;
import app.core.ApplicationListLoader;
import app.core.CrashHandler;
import app.core.LockTaskManager;
import app.core.AppPreferences;
import app.core.StateCache;

import font.FontManager;

public class EldeVexLauncherApplication extends Application {
    public VersionRepository repository;
    public StateCache stateCache;
    public AppPreferences storage;
    public VersionChecker versionChecker;
    public LockTaskManager lockTaskManager;
    public ApplicationListLoader applicationListLoader;
    public ApkInstaller apkInstaller;

    public static Context appContext;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Installed before anything else so failures during the setup below already reach the
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getBaseContext()));

        // Set before any views exist, since views built without attributes read this default.
        FontManager.defaultFamily = FontManager.FontFamily.DM_SANS;

        appContext = getApplicationContext();
        // Order matters: storage feeds repository and applicationListLoader, applicationListLoader
        // feeds lockTaskManager, and lockTaskManager feeds apkInstaller.
        storage = new AppPreferences(getApplicationContext());
        repository = new VersionRepository(storage);
        versionChecker = new VersionChecker(repository);

        // Depends on no other service, so its position among the others is free.
        stateCache = new StateCache();
        applicationListLoader = new ApplicationListLoader(storage, repository);

        lockTaskManager = new LockTaskManager(getApplicationContext(), storage, applicationListLoader);
        apkInstaller = new ApkInstaller(lockTaskManager);
    }
}
