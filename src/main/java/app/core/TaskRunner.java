/*
 * Performs background work inside an RxJava Observable, with the constructor's integer choosing
 * the task and an owner object providing shared state. Kind 0 streams an APK download into the
 * external cache and reports progress, completion or errors through the owner's emit method. Any
 * other kind asks the owner's API for the latest version and pushes a result or failure state to a
 * subject stored in the owner's subscriptions map. Both branches then remove the request's entries
 * from the owner's observables and subscriptions maps and complete its subject, so a later
 * identical request starts fresh.
 */
package app.core;

import api.model.SortableEntry;

import android.util.Pair;

import com.eldevex.launcher.EldeVexLauncherApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.Subject;

/**
 * The owner and argument must match the kind: a StateCache with a URL string for 0, otherwise a
 * VersionChecker with its request data.
 */
public final class TaskRunner implements ObservableOnSubscribe<Object> {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public TaskRunner(Object owner, int kind, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void subscribe(ObservableEmitter<Object> emitter) {
        // kind 0 downloads an APK into the external cache, any other kind looks up the latest version
        switch (kind) {
            case 0: {
                // The endpoint string is both the download URL and the key into the owner's maps.
                StateCache cache = (StateCache) owner;
                String endpoint = (String) argument;
                HashMap observables = cache.observables;
                HashMap subscriptions = cache.subscriptions;
                try {
                    try {
                        // A random UUID file name keeps concurrent downloads from overwriting each
                        // other's files.
                        File outFile = new File(EldeVexLauncherApplication.appContext.getExternalCacheDir(), "/" + UUID.randomUUID().toString() + ".apk");
                        // Only spaces are percent-encoded; other characters in the endpoint are
                        // passed to URL unchanged.
                        String modifiedEndpoint = endpoint.replaceAll(" ", "%20");
                        System.out.println(("Download new version from:" + modifiedEndpoint));
                        URL url = new URL(modifiedEndpoint);
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        // Both timeouts are five seconds, so a stalled connection or read fails
                        // into the catch block.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        connection.connect();
                        if (connection.getResponseCode() != 200) {
                            String msg = ("Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                            cache.emit(new StateCache.State.ErrorState(msg), endpoint);
                            // This break exits the switch from inside try, but the finally block
                            // below still runs and cleans up the maps.
                            break;
                        }
                        // getContentLength returns -1 when the length is unknown, which disables
                        // progress reporting below.
                        int fileSize = connection.getContentLength();
                        InputStream inputStream = connection.getInputStream();
                        String filePath = outFile.getPath();
                        FileOutputStream out = new FileOutputStream(outFile);
                        byte[] buffer = new byte[4096];
                        long total = 0;
                        int prevProgress = 0;
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            total += read;
                            boolean gotSize = fileSize > 0;
                            // The old percentage is read before the assignment, so a state is
                            // emitted only when the value changes; with 10000 bytes, reads of 4096
                            // each give 40, then 81, then 100.
                            if (gotSize && prevProgress != (prevProgress = (int) ((total * 100) / fileSize))) {
                                StateCache.State.ProgressState state = new StateCache.State.ProgressState();
                                state.progress = prevProgress;
                                cache.emit(state, endpoint);
                            }
                            out.write(buffer, 0, read);
                        }
                        out.close();
                        inputStream.close();
                        connection.disconnect();
                        // The downloaded state is emitted only after the file stream is closed, so
                        // the path points at a complete file.
                        StateCache.State.DownloadedState state = new StateCache.State.DownloadedState();
                        state.filePath = filePath;
                        cache.emit(state, endpoint);
                    } catch (Exception e) {
                        e.printStackTrace();
                        StateCache.State.ErrorState state = new StateCache.State.ErrorState();
                        state.exception = e;
                        cache.emit(state, endpoint);
                    }
                } finally {
                    // Runs on success, HTTP error and exception alike, so the endpoint never stays
                    // registered after the task ends.
                    observables.remove(endpoint);
                    Pair p = (Pair) subscriptions.get(endpoint);
                    if (p != null) {
                        ((Subject) p.first).onComplete();
                        subscriptions.remove(endpoint);
                    }
                }
                break;
            }
            default: {
                VersionChecker checker = (VersionChecker) owner;
                VersionChecker.VersionData request = (VersionChecker.VersionData) argument;
                HashMap observables = checker.observables;
                HashMap subscriptions = checker.subscriptions;
                try {
                    // The call blocks on the subscribing thread until the API answers or throws.
                    SortableEntry result = checker.api.findLatestVersion(request.currentVersion, request.appType, request.versionType);
                    VersionChecker.CheckState.ResultState state = new VersionChecker.CheckState.ResultState();
                    state.result = result;
                    Pair p = (Pair) subscriptions.get(request);
                    // The state is delivered only if a subject is still registered for this exact
                    // request object.
                    if (p != null && p.first != null) {
                        ((Subject) p.first).onNext(state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                    // A null or empty exception message is replaced by a fixed fallback text so
                    // the failure state always carries a message.
                    if (msg == null || msg.length() == 0) {
                        msg = "Nieznany błąd";
                    }
                    VersionChecker.CheckState.FailureState state = new VersionChecker.CheckState.FailureState();
                    state.error = msg;
                    Pair p = (Pair) subscriptions.get(request);
                    if (p != null && p.first != null) {
                        ((Subject) p.first).onNext(state);
                    }
                }
                // This cleanup runs after either the result or the failure was delivered,
                // completing the subject only after its last value.
                observables.remove(request);
                Pair p = (Pair) subscriptions.get(request);
                if (p != null) {
                    ((Subject) p.first).onComplete();
                    subscriptions.remove(request);
                }
                break;
            }
        }
    }
}
