/*
 * Exercises assorted support classes under Robolectric with a plain Application: the sun-position
 * calculator, the persisted app-locale record and its serial executor, the startup initializer,
 * the button background builder, the packed Duration conversion, argument-count checking for
 * Invocable, and the layout manager that absorbs binding errors. The initializer tests cover
 * dependency ordering, cached results, cycle detection and a concurrent request for the same
 * component. Each test builds its subject directly from the shared application context. The
 * initializer tests also share the static created list, which records create calls in order and is
 * cleared before it is read.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.Initializer;
import androidx.startup.StartupException;

import com.eldevex.common_ui.view.adapter.NpaLinearLayoutManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.reflect.Invocable;
import app.startup.AppInitializer;
import kotlin.time.DurationUnit;
import time.Duration;
import ui.button.MaterialButtonHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryPartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sunCalculatorGivesDayAtNoonNightAtMidnightAndPolarStates() {
        // state is expected to be 0 at local noon and 1 at local midnight; sunrise and sunset
        // become -1 when the sun never crosses the horizon, while state still tells the two polar
        // cases apart.
        SunCalculator sun = new SunCalculator();
        // Warsaw, 2024-06-21: local noon is 10:00 UTC, local midnight 22:00 UTC.
        long noon = 1718964000000L;
        sun.calculate(noon, 52.23, 21.01);
        assertEquals(0, sun.state);
        assertTrue(sun.sunrise < noon && noon < sun.sunset);
        // Twelve hours after local noon is local midnight at the same place.
        sun.calculate(noon + 12 * 3600_000L, 52.23, 21.01);
        assertEquals(1, sun.state);
        // Svalbard: polar night in December, midnight sun in June, no crossing either way.
        sun.calculate(1734782400000L, 78.2, 15.6);
        assertEquals(1, sun.state);
        assertEquals(-1, sun.sunrise);
        assertEquals(-1, sun.sunset);
        // The same instant as the first noon, at the northern latitude, gives state 0 with no
        // sunrise: the sun stays up.
        sun.calculate(noon, 78.2, 15.6);
        assertEquals(0, sun.state);
        assertEquals(-1, sun.sunrise);
    }

    @Test
    public void appLocalesStorageSavesLoadsAndDeletesOnEmpty() {
        AppLocalesStorage.saveLocales(context, "pl-PL,en-US");
        assertEquals("pl-PL,en-US", AppLocalesStorage.loadLocales(context));
        // Saving an empty string deletes the record file rather than writing it empty, and loading
        // with no file gives an empty string.
        AppLocalesStorage.saveLocales(context, "");
        assertFalse(new File(context.getFilesDir(), "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file").exists());
        assertEquals("", AppLocalesStorage.loadLocales(context));
    }

    @Test
    public void serialExecutorKeepsOrderWhenATaskThrows() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The second task's exception escapes on the worker thread; a no-op default handler keeps
        // it from failing the run, and the finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
            CountDownLatch done = new CountDownLatch(1);
            AppLocalesStorage.SerialExecutor executor =
                    new AppLocalesStorage.SerialExecutor(new AppLocalesStorage.ThreadExecutor());
            // The first task sleeps 50 ms, so if tasks ran in parallel, tasks 2 and 3 would finish
            // before it and break the expected order.
            executor.execute(() -> { sleep(); ran.add(1); });
            // A throwing task must not stop the queue: task 3 and the latch task still have to run
            // after it.
            executor.execute(() -> { ran.add(2); throw new IllegalStateException("task fails"); });
            executor.execute(() -> ran.add(3));
            // Counting down in the last task means the await returns only after every earlier task
            // has run.
            executor.execute(done::countDown);
            assertTrue(done.await(30, TimeUnit.SECONDS));
            assertEquals(Arrays.asList(1, 2, 3), ran);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
    }

    public static final List<String> created = new ArrayList<>();

    public static class First implements Initializer<String> {
        @Override public String create(Context context) { created.add("first"); return "first"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Collections.emptyList(); }
    }

    /**
     * Depends on First, so initializing Second must create First before it.
     */
    public static class Second implements Initializer<String> {
        @Override public String create(Context context) { created.add("second"); return "second"; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Collections.singletonList(First.class); }
    }

    /**
     * CycleA and CycleB each name the other as a dependency, so initializing either one closes a
     * loop.
     */
    public static class CycleA implements Initializer<Object> {
        @Override public Object create(Context context) { return null; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Collections.singletonList(CycleB.class); }
    }

    public static class CycleB implements Initializer<Object> {
        @Override public Object create(Context context) { return null; }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Collections.singletonList(CycleA.class); }
    }

    /** Its create asks the same initializer for itself again from a second thread, and waits for that thread. */
    public static class Contended implements Initializer<String> {
        /**
         * Set by the test to the initializer under test, so the second thread reaches the same
         * instance.
         */
        static AppInitializer shared;
        /**
         * Started on the first create; any later create sees it non-null and returns without
         * starting another thread.
         */
        static Thread second;

        @Override public String create(Context context) {
            created.add("contended");
            if (second == null) {
                second = new Thread(() -> shared.initializeComponent(Contended.class, new HashSet<>()));
                second.start();
                // Spins until the second thread is BLOCKED, waiting on whatever the first thread
                // holds during create, or has ended, so create returns only once the contention
                // has actually happened.
                while (second.isAlive() && second.getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
            }
            return "contended";
        }

        @Override public List<Class<? extends Initializer<?>>> dependencies() { return Collections.emptyList(); }
    }

    @Test
    public void appInitializerCreatesDependenciesFirstOnceAndReportsCycle() throws InterruptedException {
        created.clear();
        AppInitializer initializer = new AppInitializer(context);
        Bundle metadata = new Bundle();
        // Only entries whose value is androidx.startup are initialized, and the String entry with
        // another value is skipped; Second is listed before First, yet First is created first
        // because of the dependency.
        metadata.putString(Second.class.getName(), "androidx.startup");
        metadata.putString(First.class.getName(), "androidx.startup");
        metadata.putString(String.class.getName(), "other");
        initializer.initializeFromMetadata(metadata);
        assertEquals(Arrays.asList("first", "second"), created);
        // A second request returns the stored result without calling create again, so created
        // still holds two entries.
        assertEquals("second", initializer.initializeComponent(Second.class, new HashSet<>()));
        assertEquals(2, created.size());
        try {
            initializer.initializeComponent(CycleA.class, new HashSet<>());
            fail();
        } catch (StartupException e) {
            // The cycle message sits on the innermost cause, so the loop walks down the wrapped
            // exceptions to reach it.
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            assertEquals("Cannot initialize " + CycleA.class.getName() + ". Cycle detected.", cause.getMessage());
        }

        // a second thread asking while the first creates waits for it and gets the same result
        created.clear();
        Contended.shared = initializer;
        assertEquals("contended", initializer.initializeComponent(Contended.class, new HashSet<>()));
        // After the join, created holds one entry, so the second thread's request waited and took
        // the stored result instead of creating again.
        Contended.second.join();
        assertEquals(Collections.singletonList("contended"), created);
    }

    @Test
    public void updateBackgroundBuildsTheLayerOrderTheGettersRead() {
        // MaterialButton needs a MaterialComponents theme, so the button is built on a themed
        // wrapper.
        Context themed = new ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents_Light);
        MaterialButton button = new MaterialButton(themed);
        MaterialButtonHelper helper = new MaterialButtonHelper(button, new ShapeAppearanceModel());
        ColorStateList stroke = ColorStateList.valueOf(Color.RED);
        helper.strokeColor = stroke;
        helper.strokeWidth = 3;
        helper.rippleColor = ColorStateList.valueOf(Color.BLUE);
        // updateBackground installs backgroundLayer as the button's background: a RippleDrawable
        // whose layers give the stroked main shape, a separate surface shape with a zero stroke
        // colour, and the mask under android.R.id.mask.
        helper.updateBackground();
        assertSame(helper.backgroundLayer, button.getBackground());
        MaterialShapeDrawable main = helper.getBackgroundDrawable(false);
        MaterialShapeDrawable surface = helper.getBackgroundDrawable(true);
        assertNotSame(main, surface);
        assertSame(stroke, main.getStrokeColor());
        assertEquals(3f, main.getStrokeWidth(), 0f);
        assertEquals(0, surface.getStrokeColor().getDefaultColor());
        assertSame(((RippleDrawable) helper.backgroundLayer).findDrawableByLayerId(android.R.id.mask), helper.getMaskDrawable());
        ShapeAppearanceModel rounded = ShapeAppearanceModel.builder().setAllCornerSizes(8f).build();
        // A new shape model reaches all three drawables, not only the main one.
        helper.setShapeAppearanceModel(rounded);
        assertSame(rounded, main.getShapeAppearanceModel());
        assertSame(rounded, surface.getShapeAppearanceModel());
        assertSame(rounded, helper.getMaskDrawable().getShapeAppearanceModel());
    }

    @Test
    public void durationConvertToDecodesUnitBitAndInfinities() {
        // As these expectations require, the low bit selects the unit: 7 is 3 with the bit set,
        // read as 3 ms or 3000 µs; 4000 is 2000 with the bit clear, read as 2000 ns or 2 µs.
        assertEquals(3000, Duration.convertTo(7, DurationUnit.MICROSECONDS));
        assertEquals(2, Duration.convertTo(4000, DurationUnit.MICROSECONDS));
        // The two infinite markers convert to the long extremes in any unit.
        assertEquals(Long.MAX_VALUE, Duration.convertTo(Duration.INFINITE, DurationUnit.DAYS));
        assertEquals(Long.MIN_VALUE, Duration.convertTo(Duration.NEG_INFINITE, DurationUnit.DAYS));
        // A millisecond value this near the top of the range is too large in nanoseconds, so the
        // conversion saturates to Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, Duration.convertTo((Long.MAX_VALUE >> 2) | 1, DurationUnit.NANOSECONDS));
    }

    @Test
    public void checkArgsRejectsAMismatchedCount() throws Exception {
        // regionMatches takes four parameters, but the count is checked against getParameterTypes,
        // which lists two; so two arguments pass and three are refused.
        Member member = String.class.getMethod("regionMatches", int.class, String.class, int.class, int.class);
        Invocable<Member> invocable = new Invocable<Member>() {
            @Override public Member getRawMember() { return member; }
            @Override public List<Type> getParameterTypes() { return Arrays.asList(String.class, int.class); }
            @Override public Type getResponseType() { return boolean.class; }
            @Override public Object call(Object[] args) { return null; }
        };
        Invocable.ArgumentChecks.checkArgs(invocable, new Object[]{"a", 1});
        try {
            Invocable.ArgumentChecks.checkArgs(invocable, new Object[]{"a", 1, 2});
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Callable expects 2 arguments, but 3 were provided.", e.getMessage());
        }
    }

    @Test
    public void npaLinearLayoutManagerSwallowsTheIndexError() {
        // One entry behind a count of 3, as after a change without notify: binding reads past its end.
        List<String> items = Collections.singletonList("a");
        RecyclerView list = new RecyclerView(context);
        // Built with no attributes; binding position 1 throws IndexOutOfBoundsException from the
        // one-entry list, and the manager absorbs it instead of letting the layout crash.
        list.setLayoutManager(new NpaLinearLayoutManager(context, null, 0, 0));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
                return new RecyclerView.ViewHolder(view) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { items.get(position); }
            @Override public int getItemCount() { return 3; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 50);
        // At 50 px tall, the list has room for one 40 px row and part of a second, yet only the
        // first child remains after the failed bind.
        assertEquals(1, list.getChildCount());
        list.scrollBy(0, 60);
        // Scrolling by 60 px finishes without an exception, and the first child's top stays at 0.
        assertEquals(0, list.getChildAt(0).getTop());
    }
}
