/*
 * Runs version checks on the io scheduler and delivers CheckState values to consumers on the main
 * thread, keyed by VersionData. Each key gets one background Observable, created with a TaskRunner
 * given this checker and mode 1, and started only on the first request. Each key also holds one
 * PublishSubject subscription, replaced whenever a new consumer registers. VersionData doesn't
 * override equals or hashCode, so keys compare by identity, and a new but equal instance starts a
 * second check.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.util.Pair;

import java.util.HashMap;

import api.model.SortableEntry;
import app.version.VersionRepository;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.ObjectHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VersionChecker {
    @NotNull
    public final VersionRepository api;
    /**
     * Entries are never removed here, so the check for a key runs once for the life of this
     * checker.
     */
    @NotNull
    public final HashMap<VersionData, Observable<?>> observables;
    /**
     * For each key, the subject that feeds the consumer and the disposable of that consumer's
     * subscription.
     */
    @NotNull
    public final HashMap<VersionData, Pair<Subject<CheckState>, Disposable>> subscriptions;

    public VersionChecker(@NotNull VersionRepository api) {
        this.api = api;
        this.observables = new HashMap();
        this.subscriptions = new HashMap();
    }

    public final void checkVersion(@NotNull VersionData versionData, @NotNull Consumer<Object> checkingConsumer) {
        Intrinsics.checkNotNullParameter(versionData, "versionData");
        Intrinsics.checkNotNullParameter(checkingConsumer, "checkingConsumer");
        // The consumer is stored before the check starts, so a quick result still reaches it.
        resubscribeCheck(versionData, checkingConsumer);
        // Later calls for the same key only swap the consumer; they start no new check.
        if (!this.observables.containsKey(versionData)) {
            Observable source = Observable.create(new TaskRunner(this, 1, versionData));
            this.observables.put(versionData, source);
            Scheduler scheduler = Schedulers.io();
            ObjectHelper.requireNonNull(scheduler, "scheduler is null");
            Observable scheduledSource = source.subscribeOn(scheduler);
            // Start the check on the background scheduler right away
            try {
                // Subscribes with no handlers, only to start the task on the io scheduler.
                scheduledSource.subscribe();
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                NullPointerException npe = new NullPointerException("subscribeActual failed");
                npe.initCause(e);
                throw npe;
            }
        }
    }

    /**
     * Disposes the old consumer's subscription first, so only the newest consumer receives states.
     * A PublishSubject does not replay, so states emitted before this call are not seen.
     */
    public final void resubscribeCheck(@NotNull VersionData versionData, @NotNull Consumer<Object> checkingConsumer) {
        Intrinsics.checkNotNullParameter(checkingConsumer, "checkingConsumer");
        HashMap subscriptionMap = this.subscriptions;
        Pair existing = (Pair) subscriptionMap.get(versionData);
        if (existing != null) {
            ((Disposable) existing.second).dispose();
            subscriptionMap.remove(versionData);
        }

        Subject subject = PublishSubject.create();
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        if (mainScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // observeOn moves delivery to the main thread, so the consumer can update the UI.
        Disposable disposable = subject.observeOn(mainScheduler).subscribe(checkingConsumer);
        subscriptionMap.put(versionData, new Pair(subject, disposable));
    }

    /**
     * ResultState carries the entry found; FailureState carries an error message.
     */
    public static abstract class CheckState {

        public static final class ResultState extends CheckState {
            @Nullable
            public SortableEntry result;
        }

        public static final class FailureState extends CheckState {
            @Nullable
            public String error;
        }
    }

    public static final class VersionData {
        @Nullable
        public final String currentVersion;
        @NotNull
        public final String appType;
        @Nullable
        public final String versionType;

        public VersionData(@Nullable String currentVersion, @NotNull String appType, @Nullable String versionType) {
            Intrinsics.checkNotNullParameter(appType, "appType");
            this.currentVersion = currentVersion;
            this.appType = appType;
            this.versionType = versionType;
        }
    }
}
