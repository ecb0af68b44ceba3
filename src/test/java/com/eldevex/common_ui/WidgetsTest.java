/*
 * Exercises the shared UI widgets under Robolectric: the font-aware text widgets, the progress
 * bar, the line-wrapping layout, the square image view, and the inflation of the app's layouts
 * with their generated bindings. Widgets are built from a themed context and from attribute sets
 * made by attrs. Each layout goes through one measure pass, with an exact width and an unspecified
 * height, and then one layout pass, so the asserted edges are the ones onLayout assigns. Children
 * are plain views that report a fixed size, so every spacing figure can be traced with small whole
 * numbers.
 */
package com.eldevex.common_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldevex.common_ui.view.layout.LinesLayout;
import com.eldevex.common_ui.view.widget.Button;
import com.eldevex.common_ui.view.widget.EditText;
import com.eldevex.common_ui.view.widget.ImageSquareView;
import com.eldevex.common_ui.view.widget.ProgressBar;
import com.eldevex.common_ui.view.widget.TextView;
import com.eldevex.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import databinding.AdminViewBinding;
import databinding.AppItemBinding;
import databinding.MainViewBinding;
import databinding.UpdateApplicationBinding;
import font.FontManager;
import font.FontManager.FontFamily;
import font.FontManager.FontStyle;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
    /**
     * The theme wrapper lets styled attributes and theme references resolve when the widgets read
     * them, on top of the application Robolectric creates for each test.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Arguments are read in pairs: each even index must be an Integer attribute id and the next
     * one its String value, or the casts throw ClassCastException. A call with no arguments gives
     * an empty attribute set.
     */
    private static AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    /** A child with a fixed measured size. */
    private View box(int width, int height) {
        // The anonymous view ignores both measure specs, so the parent can neither shrink nor
        // stretch it, and every span asserted below comes straight from width and height.
        return new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(width, height);
            }
        };
    }

    /**
     * Every child is 40x10. With a width of 100 and a spacing of 10, a line holds two children
     * (40+10+40 = 90); a third would end at 140 and wraps.
     */
    private LinesLayout lines(int width, int childCount, Object... pairs) {
        LinesLayout layout = new LinesLayout(context, attrs(pairs));
        for (int i = 0; i < childCount; i++) {
            layout.addView(box(40, 10));
        }
        return layOut(layout, width);
    }

    /**
     * The unspecified height lets the layout pick its own height from its lines, and laying out
     * from (0,0) makes child edges read directly in the layout's coordinates.
     */
    private static LinesLayout layOut(LinesLayout layout, int width) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, width, layout.getMeasuredHeight());
        return layout;
    }

    private static void assertSpan(View view, int left, int right) {
        assertEquals(left, view.getLeft());
        assertEquals(right, view.getRight());
    }

    @Test
    public void fontWidgetsTakeTheirTypefaceFromTheAttributes() {
        FontManager fonts = FontManager.getInstance();
        // Typefaces are compared by identity below, so these checks rely on FontManager handing
        // out one instance per style and family.
        Object bold = fonts.getTypeface(context, FontStyle.BOLD, FontFamily.DM_SANS);
        Object regular = fonts.getTypeface(context, FontStyle.REGULAR, null);
        assertNotNull(bold);
        assertNotSame(bold, regular);

        // A missing cuFontFamily resolves to the same instance as DM_SANS. A missing cuFontStyle,
        // or a null attribute set, gives the regular typeface.
        assertSame(bold, new TextView(context, attrs(R.attr.cuFontStyle, "bold")).getTypeface());
        assertSame(bold, new Button(context, attrs(R.attr.cuFontFamily, "dm_sans", R.attr.cuFontStyle, "bold")).getTypeface());
        assertSame(regular, new EditText(context, attrs(R.attr.cuFontFamily, "dm_sans")).getTypeface());
        assertSame(regular, new TextView(context, null).getTypeface());
    }

    @Test
    public void progressBarShowsItsMessageInTheGivenColours() {
        // The px units need no density scaling, so the indicator size reaches the layout params
        // unchanged as 30. The colour string must come out exactly as Color.GREEN.
        ProgressBar bar = new ProgressBar(context, attrs(R.attr.pb0Horizontal, "true", R.attr.pb3Message, "Ładowanie",
                R.attr.pb4MessageColor, "#FF00FF00", R.attr.pb6IndicatorSize, "30px", R.attr.cuFontStyle, "bold"));
        assertEquals(View.VISIBLE, bar.messageView.getVisibility());
        assertEquals("Ładowanie", bar.messageView.getText().toString());
        assertEquals(Color.GREEN, bar.messageView.getCurrentTextColor());
        assertSame(FontManager.getInstance().getTypeface(context, FontStyle.BOLD, null), bar.messageView.getTypeface());
        assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());
        // The message's left padding comes from the message_margin dimension, not from any
        // attribute.
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.message_margin), bar.messageView.getPaddingLeft());
        assertEquals(30, bar.indicator.getLayoutParams().width);
        // Unless pb7DrawBackground is false, the bar paints itself with a ColorDrawable of
        // material_shade_3; the plain bar below gets no background at all.
        assertEquals(context.getColor(R.color.material_shade_3), ((ColorDrawable) bar.getBackground()).getColor());

        // an empty message only hides the view; the old text stays
        bar.setMessage("");
        assertEquals(View.GONE, bar.messageView.getVisibility());
        assertEquals("Ładowanie", bar.getMessage());

        // With no pb3Message the message view starts GONE. Without pb0Horizontal the bar is
        // vertical, and without pb6IndicatorSize the indicator width falls back to the
        // indicator_size dimension.
        ProgressBar plain = new ProgressBar(context, attrs(R.attr.pb7DrawBackground, "false"));
        assertEquals(View.GONE, plain.messageView.getVisibility());
        assertEquals(null, plain.getBackground());
        assertEquals(LinearLayout.VERTICAL, plain.getOrientation());
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.indicator_size), plain.indicator.getLayoutParams().width);
    }

    @Test
    public void linesLayoutWrapsChildrenIntoLines() {
        // Trace: child 0 spans 0–40 and child 1 spans 50–90. Child 2 would end at 140 > 100, so it
        // opens line two at top 10 + 10 = 20, and the height is 10 + 10 + 10 = 30.
        LinesLayout layout = lines(100, 3, R.attr.ll5Spacing, "10px");
        assertEquals(30, layout.getMeasuredHeight());
        assertSpan(layout.getChildAt(0), 0, 40);
        assertSpan(layout.getChildAt(1), 50, 90);
        assertSpan(layout.getChildAt(2), 0, 40);
        assertEquals(20, layout.getChildAt(2).getTop());

        // the child that opens a line counts in that line's height, not in the one above
        LinesLayout mixed = new LinesLayout(context, attrs(R.attr.ll5Spacing, "12px"));
        for (int[] size : new int[][]{{70, 20}, {50, 30}, {60, 25}, {40, 20}}) {
            mixed.addView(box(size[0], size[1]));
        }
        layOut(mixed, 200);
        // Trace at width 200 with a spacing of 12: 70, then 12 + 50 gives 132, then 12 + 60 gives
        // 204 > 200, so the third child wraps. Line one is max(20, 30) = 30 tall, so the third
        // child's top is 30 + 12 = 42. Line two holds 60 + 12 + 40 = 112 and is max(25, 20) = 25
        // tall, so the height is 42 + 25 = 67.
        assertEquals(42, mixed.getChildAt(2).getTop());
        assertEquals(67, mixed.getMeasuredHeight());

        // an exact width is kept whatever the padding
        LinesLayout padded = new LinesLayout(context, attrs(R.attr.ll5Spacing, "10px"));
        padded.setPadding(10, 0, 10, 0);
        padded.addView(box(40, 10));
        // The padding totals 20, but an EXACTLY spec of 100 must still give a measured width of
        // 100.
        assertEquals(100, layOut(padded, 100).getMeasuredWidth());
    }

    @Test
    public void linesLayoutMaxLinesCutsChildrenAndShowsTheMoreButton() {
        LinesLayout layout = lines(100, 3, R.attr.ll5Spacing, "10px", R.attr.ll2MaxLines, "1",
                R.attr.ll3MoreButton, "@layout/spinner_item");
        // The layout inflates the spinner_item resource and appends it as a fourth child, after
        // the three boxes.
        assertEquals(4, layout.getChildCount());
        View more = layout.getChildAt(3);
        assertSame(more, layout.moreButton);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertSpan(layout.getChildAt(0), 0, 40);
        // the second child gives its place to the button, the third does not fit at all
        assertSpan(layout.getChildAt(1), 0, 0);
        assertSpan(layout.getChildAt(2), 0, 0);
        // Child 0 ends at 40, so the button starts after one gap at 50, where child 1 would have
        // gone. The hidden children are placed with zero width at the origin.
        assertSpan(more, 50, 50 + more.getMeasuredWidth());
        // a pass that keeps the button shown asks for no new layout
        layout.onLayout(false, 0, 0, 100, layout.getMeasuredHeight());
        // If a pass that keeps the button visible requested a new layout, the layout would loop
        // without end. onLayout is callable here because LinesLayout exposes it.
        assertFalse(layout.isLayoutRequested());

        // a button set later also goes last
        LinesLayout set = new LinesLayout(context, attrs(R.attr.ll5Spacing, "10px", R.attr.ll2MaxLines, "1"));
        for (int i = 0; i < 3; i++) {
            set.addView(box(40, 10));
        }
        View button = box(20, 10);
        // Setting the button after the children are added must still leave it as the last child.
        // The button is 20 wide, so it spans 50–70.
        set.setMoreButton(button);
        layOut(set, 100);
        assertSame(button, set.getChildAt(3));
        assertSpan(button, 50, 70);

        // without a more button the children past the last line get no room, until the line is wide enough
        LinesLayout cut = lines(100, 3, R.attr.ll5Spacing, "10px", R.attr.ll2MaxLines, "1");
        assertSpan(cut.getChildAt(1), 50, 90);
        assertSpan(cut.getChildAt(2), 0, 0);
        layOut(cut, 150);
        // At width 150 three children fit (0–40, 50–90, 100–140), so the third one gets its room
        // back without any button.
        assertSpan(cut.getChildAt(2), 100, 140);
    }

    @Test
    public void linesLayoutArrangementsShiftEachLine() {
        // end: the free width less the gaps, minus 2px
        LinesLayout end = lines(100, 3, R.attr.ll5Spacing, "10px", R.attr.ll1Arrangement, "end");
        // The offset is the width minus the children minus the gaps, minus 2. Line one: 100 − 80 −
        // 10 − 2 = 8, so 8–48 and 58–98. Line two: 100 − 40 − 2 = 58.
        assertSpan(end.getChildAt(0), 8, 48);
        assertSpan(end.getChildAt(1), 58, 98);
        assertSpan(end.getChildAt(2), 58, 98);
        // end, lines of unequal heights: each line starts below the tallest child of the line above
        LinesLayout tall = new LinesLayout(context, attrs(R.attr.ll5Spacing, "10px", R.attr.ll1Arrangement, "end"));
        for (int height : new int[]{10, 30, 10}) {
            tall.addView(box(60, height));
        }
        // Each 60-wide child fills a line on its own. Trace of the tops: line one starts at 0 with
        // height 10, line two at 10 + 10 = 20 with height 30, and line three at 20 + 30 + 10 = 60.
        layOut(tall, 100);
        assertEquals(20, tall.getChildAt(1).getTop());
        assertEquals(60, tall.getChildAt(2).getTop());
        // centre: half of the free width less the gaps
        LinesLayout center = lines(100, 3, R.attr.ll5Spacing, "10px", R.attr.ll1Arrangement, "center");
        // The free width is 10 on line one, so the shift is 5. On line two it is 60, so the lone
        // child shifts by 30 and spans 30–70.
        assertSpan(center.getChildAt(0), 5, 45);
        assertSpan(center.getChildAt(1), 55, 95);
        assertSpan(center.getChildAt(2), 30, 70);
        // spread: each child of a full line grows by its share; a lone child stays
        LinesLayout spread = lines(100, 3, R.attr.ll5Spacing, "10px", R.attr.ll1Arrangement, "spread");
        // On line one the free 10 is split between two children, so each grows by 5: 0–45, then a
        // gap of 10, then 55–100.
        assertSpan(spread.getChildAt(0), 0, 45);
        assertSpan(spread.getChildAt(1), 55, 100);
        assertSpan(spread.getChildAt(2), 0, 40);
    }

    @Test
    public void imageSquareViewTakesItsHeightForBothSides() {
        ImageSquareView image = new ImageSquareView(context, null);
        image.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        // Both specs are exact, yet the measured width follows the 40 height instead of the
        // offered 100.
        assertEquals(40, image.getMeasuredWidth());
        assertEquals(40, image.getMeasuredHeight());
    }

    @Test
    public void everyLayoutInflatesWithItsBinding() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each row pairs a layout id with its generated binding class. The static bind(View)
        // method is found and called by reflection, and the result is checked by
        // assertAllFieldsSet.
        Object[][] bound = {
                {R.layout.admin_view, AdminViewBinding.class},
                {R.layout.item_app_update, AppItemBinding.class},
                {R.layout.view_main, MainViewBinding.class},
                {R.layout.update_application, UpdateApplicationBinding.class},
        };
        for (Object[] row : bound) {
            View root = inflater.inflate((Integer) row[0], null, false);
            Method bind = ((Class<?>) row[1]).getMethod("bind", View.class);
            assertAllFieldsSet(bind.invoke(null, root));
        }
        for (int layout : new int[]{R.layout.spinner_item, R.layout.spinner_dropdown_item}) {
            // Each spinner layout must contain a view with the platform id text1.
            assertNotNull(inflater.inflate(layout, null, false).findViewById(android.R.id.text1));
        }
        ViewGroup confirm = new LinearLayout(context);
        // Inflating into a real parent with attachToRoot set lets the inflater apply layout params
        // to the inflated root. Because both confirm layouts share one parent, the lookups below
        // search both of them.
        inflater.inflate(R.layout.delete_application_confirm, confirm, true);
        inflater.inflate(R.layout.terminal_id_delete_confirm, confirm, true);
        assertNotNull(confirm.findViewById(R.id.onlyDeleteTeamViewer));
        assertNotNull(confirm.findViewById(R.id.startDefaultAppDeleteButton));
        assertNotNull(confirm.findViewById(R.id.startDefaultAppCancelButton));

        ViewGroup keypad = new LinearLayout(context);
        inflater.inflate(R.layout.edit_text_view, keypad, true);
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (int digit = 0; digit < keys.length; digit++) {
            // Each digit key carries its digit as a String tag. LauncherActivityTest.typeCode
            // finds keys only by this tag.
            assertEquals(String.valueOf(digit), keypad.findViewById(keys[digit]).getTag());
        }
        for (int id : new int[]{R.id.buttonDelete, R.id.pinText, R.id.lockMessage, R.id.countdownText, R.id.keypad}) {
            assertNotNull(keypad.findViewById(id));
        }
        // The explicit cast makes the test throw ClassCastException if the confirm view is not an
        // android.widget.Button.
        assertNotNull((android.widget.Button) keypad.findViewById(R.id.confirmButton));
    }

    /**
     * getFields returns public fields only, including inherited ones. The failure message names
     * the field as Class.field. A field named content holds a nested binding, so it is checked
     * recursively; if content is null, assertNotNull fails before the recursion is reached.
     */
    private static void assertAllFieldsSet(Object binding) throws IllegalAccessException {
        for (Field field : binding.getClass().getFields()) {
            Object value = field.get(binding);
            assertNotNull(binding.getClass().getSimpleName() + "." + field.getName(), value);
            if (field.getName().equals("content")) {
                assertAllFieldsSet(value);
            }
        }
    }
}
