package app.core;

import common.CoroutineLauncher;

import sources.ScheduledSource;
import sources.TaskSource;
import observers.SubscriberSink;
import observers.Subscription;
import schedulers.Schedulers;
import subjects.PublishSubject;
import streams.Subject;
import scheduling.Scheduler;
import mainthread.AndroidSchedulers;
import mainthread.MainScheduler;
import disposables.Disposable;
import functions.ViewEventHandler;

import android.util.Pair;

import java.io.File;
import java.util.HashMap;

import checks.Preconditions;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one background task per key in obs and one main-thread subject per key in sub. emit feeds
 * whichever subject is currently registered for the key.
 */
public final class StateCache {

    public HashMap<String, Pair<Subject<State>, Disposable>> sub;
    public HashMap<String, TaskSource<?>> obs;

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
     * Does nothing when no handler is registered for token, so a state emitted then is dropped.
     */
    public final void emit(final State state, final String token) {
        Pair<Subject<State>, Disposable> tmpSub = sub.get(token);
        if (tmpSub != null) ((PublishSubject) tmpSub.first).onNext(state);
    }

    /**
     * A key's task is started only once. Later calls for the same key only swap the handler.
     */
    public final void subscribe(String key, final ViewEventHandler<Object> runnable) {
        if (!obs.containsKey(key)) {
            TaskSource source = new TaskSource<>(new BackgroundTask(this, 0, key));
            obs.put(key, source);
            Scheduler scheduler = Schedulers.BACKGROUND;
            Preconditions.requireNonNull(scheduler, "scheduler is null");
            ScheduledSource scheduledSource = new ScheduledSource<>(source, scheduler);
            SubscriberSink sink = new SubscriberSink<>();
            // Start the task on the background scheduler right away
            try {
                // Fatal errors propagate. Any other failure is rethrown as a NullPointerException
                // with the original as its cause.
                scheduledSource.subscribeActual(sink);
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                CoroutineLauncher.throwIfFatal(e);
                NullPointerException npe = new NullPointerException("subscribeActual failed");
                npe.initCause(e);
                throw npe;
            }
        }
        // Disposes the previous handler's subscription before replacing it, so only the newest
        // handler receives states for key.
        Pair<Subject<State>, Disposable> tmpSub = sub.get(key);
        if (tmpSub != null) {
            tmpSub.second.dispose();
            sub.remove(key);
        }
        final Subject<State> tmpSubject = new PublishSubject<>();
        final MainScheduler mainScheduler = AndroidSchedulers.MAIN_THREAD;
        if (mainScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The handler always runs on the main thread, whatever thread calls emit.
        final Subscription disposable = tmpSubject.observeOn(mainScheduler).subscribe(runnable);
        sub.put(key, new Pair(tmpSubject, disposable));
    }

    public static abstract class State {

        public static final class TextState extends State {
            @Nullable
            public String text;

            public TextState() {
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
            public Exception e;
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
