package app.core;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.util.Pair;

import java.io.File;
import java.util.HashMap;

import io.reactivex.internal.functions.ObjectHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one background task per key in observables and one main-thread subject per key in subscriptions. emit feeds
 * whichever subject is currently registered for the key.
 */
public final class StateCache {

    public HashMap<String, Pair<Subject<State>, Disposable>> subscriptions = new HashMap<>();
    public HashMap<String, Observable<?>> observables = new HashMap<>();

    /**
     * Deletes depth-first: children go before their directory, because only an empty directory can
     * be removed. With deleteMe false, f is emptied but kept.
     */
    public static void deleteRecursively(File f, boolean deleteMe) {
        if (f.isDirectory())
            for (File c : f.listFiles())
                deleteRecursively(c, true);
        if (deleteMe)
            f.delete();
    }

    /**
     * Does nothing when no handler is registered for key, so a state emitted then is dropped.
     */
    public final void emit(final State state, final String key) {
        Pair<Subject<State>, Disposable> subscription = subscriptions.get(key);
        if (subscription != null) subscription.first.onNext(state);
    }

    /**
     * A key's task is started only once. Later calls for the same key only swap the handler.
     */
    public final void subscribe(String key, final Consumer<Object> consumer) {
        // Disposes the previous handler's subscription before replacing it, so only the newest
        // handler receives states for key. It is stored before the task starts, so no state is lost.
        Pair<Subject<State>, Disposable> previous = subscriptions.get(key);
        if (previous != null) {
            previous.second.dispose();
            subscriptions.remove(key);
        }
        final Subject<State> subject = PublishSubject.create();
        final Scheduler mainScheduler = AndroidSchedulers.mainThread();
        if (mainScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The handler always runs on the main thread, whatever thread calls emit.
        final Disposable disposable = subject.observeOn(mainScheduler).subscribe(consumer);
        subscriptions.put(key, new Pair(subject, disposable));
        if (!observables.containsKey(key)) {
            Observable source = Observable.create(new TaskRunner(this, 0, key));
            observables.put(key, source);
            Scheduler scheduler = Schedulers.io();
            ObjectHelper.requireNonNull(scheduler, "scheduler is null");
            Observable scheduledSource = source.subscribeOn(scheduler);
            // Start the task on the background scheduler right away
            try {
                // Fatal errors propagate. Any other failure is rethrown as a NullPointerException
                // with the original as its cause.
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

    public static abstract class State {

        public static final class DownloadedState extends State {
            @Nullable
            public String filePath;

            public DownloadedState() {
                super();
            }
        }

        public static final class ProgressState extends State {
            public int progress;

            public ProgressState() {
                super();
            }
        }

        public static final class ErrorState extends State {
            @Nullable
            public Exception exception;
            @Nullable
            public String message;

            public ErrorState(String message) {
                super();
                this.message = message;
            }
            public ErrorState() {
                super();
            }
        }
    }
}
