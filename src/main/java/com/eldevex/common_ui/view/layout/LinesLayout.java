/*
 * A FrameLayout that flows its children left to right into lines, starting a new line when the
 * next child does not fit, with an optional cap on lines and an optional trailing more button.
 * onMeasure walks the children once to size the whole block. onLayout then has the current
 * LineArrangement compute a Placement per child and lays each child out from it, collapsing
 * unplaced children to an empty rect. The arrangement is picked by a mode number (wrap, end,
 * center, spread) and copies spacing when built. The more button is kept as the last child, and
 * WrapArrangement switches its visibility depending on whether the lines overflow.
 */
package com.eldevex.common_ui.view.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import query.Query;
import com.eldevex.common_ui.R;

public class LinesLayout extends FrameLayout {
    public static final int DEFAULT_MODE = 0;
    /**
     * -1 means no limit; WrapArrangement only reserves room for the more button when this is above
     * 0.
     */
    public int maxLines;
    /**
     * When true, measuring and the wrap and end arrangements give every child the height of the
     * tallest child.
     */
    public boolean equalHeight;
    /**
     * Gap in pixels between children on a line and between lines; arrangements copy it when built,
     * so changing it later needs setArrangement again.
     */
    public int spacing;
    public LineArrangement arrangement;
    public View moreButton;

    public LinesLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        maxLines = -1;
        equalHeight = false;
        int defaultSpacing = spacing = getResources().getDimensionPixelSize(2131100469);
        arrangement = new WrapArrangement(defaultSpacing);
        moreButton = null;
        if (attrs != null) {
            // Spacing is read before setArrangement below, so the arrangement takes the styled
            // value rather than the default.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CuLinesLayout);
            spacing = array.getDimensionPixelSize(5, getResources().getDimensionPixelSize(2131100469));
            equalHeight = array.getBoolean(4, false);
            maxLines = array.getInt(2, -1);
            int resourceId = array.getResourceId(3, -1);
            if (resourceId != -1) {
                // Inflating with attachToRoot true adds the view to this layout, so it is the last
                // child and becomes moreButton.
                LayoutInflater.from(context).inflate(resourceId, this, true); moreButton = getChildAt(getChildCount() - 1);
            }
            setArrangement(array.getInt(1, 0));
            array.recycle();
        } else {
            setArrangement(0);
        }
    }

    public static boolean isVisible(LinesLayout layout, View view) {
        // Only VISIBLE passes; INVISIBLE children fail, and the arrangements store this result as
        // a Placement's endsLine flag.
        return view.getVisibility() == View.VISIBLE;
    }

    public static boolean isNotGone(View view) {
        // INVISIBLE children still take room in lines; only GONE ones are skipped.
        return view.getVisibility() != View.GONE;
    }

    // 1 = end, 2 = center, 3 = spread, anything else wraps from the start
    public final void setArrangement(int mode) {
        // The new arrangement takes the spacing current at this moment.
        arrangement = mode != 1 ? mode != 2 ? mode != 3 ? new WrapArrangement(spacing) : new SpreadArrangement(spacing) : new CenterArrangement(spacing) : new EndArrangement(spacing);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        LineArrangement arrangement = this.arrangement;
        // The lock is on the arrangement captured above, so arrange and layoutChildren run on the
        // same object even if setArrangement replaces the field meanwhile.
        synchronized (arrangement) {
            // arrange must run first, because layoutChildren reads the placements it fills.
            arrangement.arrange();
            arrangement.layoutChildren();
        }
    }

    @Override
    public final void addView(View view) {
        // Inserting at getChildCount() - 1 puts the new view just before the more button, keeping
        // the button last; WrapArrangement relies on this when it places the button at index
        // getChildCount() - 1.
        if (moreButton != null) {
            super.addView(view, getChildCount() - 1);
        } else {
            super.addView(view);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int availableWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight();
        // Measures every child, GONE ones included; the result is the row height with equalHeight
        // and the more button's height cap.
        int childMaxHeight = maxChildHeight(availableWidth);
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int lineHeight = 0;
        int lineCount = 0;
        int totalWidth = 0;
        int maxHeight = 0;
        for (int childIndex = 0; childIndex < childCount; childIndex += 1) {
            View child = getChildAt(childIndex);
            if (isNotGone(child)) {
                int childWidth = measureChildWidth(childIndex, availableWidth);
                int childHeight = childMaxHeight;
                if (!equalHeight) {
                    childHeight = measureChildHeight(childIndex, availableWidth);
                }
                // E.g. with no padding, availableWidth 200, spacing 10 and children 90, 90 and 90:
                // left goes 0, 100, 200, and the third child gives 290 > 200, so it starts line
                // two.
                if ((getPaddingRight() + left) + childWidth > availableWidth) {
                    lineCount += 1;
                    int limit = maxLines;
                    // lineCount counts breaks, so with maxLines 2 the loop stops at the second
                    // break and only two lines are measured.
                    if (limit != -1 && lineCount >= limit) {
                        break;
                    }
                    // The next line starts below the current line's tallest child; the child that
                    // broke it starts the new line's height.
                    top += spacing + lineHeight;
                    maxHeight = childHeight;
                    // totalWidth keeps the right edge of the widest finished line, including its
                    // trailing spacing.
                    totalWidth = Math.max(left, totalWidth);
                    left = getPaddingLeft();
                    lineHeight = childHeight;
                } else {
                    lineHeight = Math.max(lineHeight, childHeight);
                    maxHeight = lineHeight;
                }
                // left ends one spacing past the last child, so resultWidth includes that trailing
                // gap.
                left += spacing + childWidth;
            }
        }
        int resultWidth = Math.max(left, totalWidth);
        // Under AT_MOST the content width is capped at availableWidth; EXACTLY takes the given width,
        // UNSPECIFIED the content width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            resultWidth = Math.min(resultWidth, availableWidth);
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            resultWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        View view = moreButton;
        if (view != null) {
            // Measured here so WrapArrangement can read the button's size; its height is capped at
            // the tallest child.
            view.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(childMaxHeight, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(resultWidth, getPaddingBottom() + top + maxHeight);
    }

    /**
     * Re-measures child i with its width capped at maxParentWidth and its height unbounded, and
     * returns the height; an index past the last child gives 0.
     */
    public final int measureChildHeight(int i, int maxParentWidth) {
        if (i >= getChildCount()) {
            return 0;
        }
        View childAt = getChildAt(i);
        childAt.measure(
                MeasureSpec.makeMeasureSpec(maxParentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return childAt.getMeasuredHeight();
    }

    /**
     * Same measure as measureChildHeight, returning the width instead; each call overwrites the
     * child's earlier measurement.
     */
    public final int measureChildWidth(int i, int maxParentWidth) {
        if (i >= getChildCount()) {
            return 0;
        }
        View childAt = getChildAt(i);
        childAt.measure(
                MeasureSpec.makeMeasureSpec(maxParentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return childAt.getMeasuredWidth();
    }

    /**
     * Re-measures every child, GONE ones included, and returns the largest height, or 0 with no
     * children.
     */
    public final int maxChildHeight(int maxParentWidth) {
        if (getChildCount() == 0) {
            return 0;
        }
        int max = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            childAt.measure(
                    MeasureSpec.makeMeasureSpec(maxParentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            max = Math.max(childAt.getMeasuredHeight(), max);
        }
        return max;
    }

    /**
     * Takes the same mode numbers as setArrangement (0 to 3), not Gravity flags.
     */
    public void setGravity(int mode) {
        setArrangement(mode);
    }

    public void setMoreButton(View moreButton) {
        this.moreButton = moreButton;
        // The index getChildCount() appends the button as the last child. This two-argument
        // call does not pass through the overridden addView(View).
        addView(this.moreButton, getChildCount());
    }

    /**
     * Base of the line strategies: arrange fills placements with entries keyed by child index, and
     * layoutChildren applies them. As an inner class it reads the enclosing layout's children,
     * padding, maxLines and equalHeight.
     */
    public abstract class LineArrangement {
        /**
         * null until the first arrange; each arrange replaces it with a new list.
         */
        public LinkedList<Placement> placements;

        public abstract void arrange();

        public final void layoutChildren() {
            // A child with no placement (cut off by maxLines) or an unplaced one is laid out to an
            // empty rect at 0,0, which hides it without touching its visibility.
            for (int i = 0; i < getChildCount(); i++) {
                int childIndex = i;
                // Finds the entry by child index for every child, so the pass grows with the
                // square of the child count.
                Placement placement = new Query<>(placements).firstOrNull(p -> p.index == childIndex);
                if (placement == null || !placement.placed) {
                    getChildAt(i).layout(0, 0, 0, 0);
                } else {
                    getChildAt(i).layout(placement.left, placement.top, placement.right, placement.bottom);
                }
            }
        }

        /**
         * One child's rectangle in this layout's coordinates, plus its line and child index; left
         * and right stay mutable so an arrangement can shift a line sideways after the flow pass.
         */
        public final class Placement {
            public int left;
            public final int top;
            public int right;
            public final int bottom;
            public final int line;
            public final int index;
            /**
             * Filled from isVisible, so true for VISIBLE children; EndArrangement counts these to
             * size the gaps on a line.
             */
            public final boolean endsLine;
            public boolean placed;

            /**
             * Unplaced entry for a GONE or cut-off child: a zero rect with placed false.
             */
            public Placement(int line, int index) {
                this.left = 0;
                this.top = 0;
                this.right = 0;
                this.bottom = 0;
                this.line = line;
                this.index = index;
                this.endsLine = false;
                this.placed = false;
            }

            /**
             * Placed entry; placed is always true here, and endsLine is whatever the caller
             * passes.
             */
            public Placement(int left, int top, int right, int bottom, int line, int index, boolean endsLine) {
                this.left = left;
                this.top = top;
                this.right = right;
                this.bottom = bottom;
                this.line = line;
                this.index = index;
                this.placed = true;
                this.endsLine = endsLine;
            }
        }
    }

    /**
     * Flows children like the wrap flow, but gives every child the tallest child's height and uses
     * that height as the line step, then shifts each line right by half its free space.
     */
    public final class CenterArrangement extends LineArrangement {
        public final int spacing;

        public CenterArrangement(int spacing1) {
            spacing = spacing1;
        }

        @Override
        public final void arrange() {
            LinesLayout layout = LinesLayout.this;
            int childCount = layout.getChildCount();
            int measuredWidth = layout.getMeasuredWidth();
            int availableWidth = (getMeasuredWidth() - getPaddingLeft()) - getPaddingRight();
            // Every line is spaced by the tallest child, whatever equalHeight says.
            int maxHeight = maxChildHeight(availableWidth);
            int top = getPaddingTop();
            int left = getPaddingLeft();
            placements = new LinkedList<>();
            int lineIndex = 0;
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View child = layout.getChildAt(childIndex);
                if (isNotGone(child)) {
                    int childWidth = measureChildWidth(childIndex, availableWidth);
                    // Breaks against the measured width, not availableWidth as onMeasure does.
                    if ((getPaddingRight() + left) + childWidth > measuredWidth) {
                        lineIndex += 1;
                        // lineIndex is 0-based, so with maxLines 2 the child that would open a
                        // third line stops the loop; it and later children get no placement and
                        // collapse in layoutChildren.
                        if (lineIndex >= maxLines && maxLines != -1) {
                            break;
                        }
                        top += maxHeight + spacing;
                        left = getPaddingLeft();
                    }
                    placements.add(new Placement(left,
                            top,
                            left + childWidth,
                            top + maxHeight,
                            lineIndex, childIndex,
                            isVisible(layout, child)));
                    left += childWidth + spacing;
                } else {
                    // GONE children get an unplaced entry tagged with the current line.
                    placements.add(new Placement(lineIndex, childIndex));
                }
            }
            // shift every line by half of its free space
            for (int line = 0; line <= lineIndex; line += 1) {
                int currentLine = line;
                List<Placement> lineChildren = new ArrayList<>();
                Collection filtered = new Query<>(placements).where(p -> p.line == currentLine).items;
                if (filtered != null) {
                    lineChildren.addAll(filtered);
                }
                // Half of the free space less the gaps. For width 300, children 100 and 80 and
                // spacing 10, both shift right by 55.
                int offset = (int) ((availableWidth - (lineChildren.size() - 1) * spacing - new Query<>(lineChildren).sum(p -> (double) (p.right - p.left))) / 2.0);
                // The shift also moves unplaced entries, which layoutChildren ignores.
                Iterator<Placement> iterator = lineChildren.iterator();
                while (iterator.hasNext()) {
                    Placement placement = iterator.next();
                    placement.right += offset;
                    placement.left += offset;
                }
            }
        }
    }

    /**
     * Flows children like the wrap flow without a more button, then shifts each line right so that
     * its last child ends near the right padding.
     */
    public final class EndArrangement extends LineArrangement {
        public final int spacing;

        public EndArrangement(int spacing1) {
            spacing = spacing1;
        }

        @Override
        public final void arrange() {
            LinesLayout layout = LinesLayout.this;
            int childCount = layout.getChildCount();
            // Breaks and shifts against getWidth, whereas the other arrangements use the measured
            // width.
            int width = layout.getWidth();
            int availableWidth = (getMeasuredWidth() - getPaddingLeft()) - getPaddingRight();
            int equalChildHeight = 0;
            if (equalHeight) {
                equalChildHeight = maxChildHeight(availableWidth);
            }
            int top = getPaddingTop();
            int left = getPaddingLeft();
            placements = new LinkedList<>();
            int lineMaxHeight = 0;
            int lineIndex = 0;
            for (int childIndex = 0; childIndex < childCount; childIndex += 1) {
                View child = layout.getChildAt(childIndex);
                if (isNotGone(child)) {
                    int childWidth = measureChildWidth(childIndex, availableWidth);
                    int childHeight = equalHeight ? equalChildHeight : measureChildHeight(childIndex, availableWidth);
                    // Same maxLines cut as CenterArrangement: once lineIndex reaches maxLines, the
                    // rest get no placement.
                    if ((left + childWidth) + getPaddingRight() > width) {
                        lineIndex += 1;
                        if (lineIndex >= maxLines && maxLines != -1) {
                            break;
                        }
                        // top advances by the previous line's tallest child, not by this child's
                        // height.
                        top += lineMaxHeight + spacing;
                        left = getPaddingLeft();
                        lineMaxHeight = childHeight;
                    } else {
                        // Only children that do not break the line raise lineMaxHeight. The child
                        // that opens a new line starts it with its own height.
                        lineMaxHeight = Math.max(lineMaxHeight, childHeight);
                    }
                    placements.add(new Placement(left, top,
                            left + childWidth,
                            top + childHeight, lineIndex,
                            childIndex,
                            isVisible(layout, child)));
                    left += spacing + childWidth;
                } else {
                    placements.add(new Placement(lineIndex, childIndex));
                }
            }
            // move every line against the end edge
            for (int line = 0; line <= lineIndex; line++) {
                int currentLine = line;
                Collection filtered = new Query<>(placements)
                        .where(p -> p.line == currentLine).items;
                List<Placement> lineChildren = new ArrayList<>();
                if (filtered != null) {
                    lineChildren.addAll(filtered);
                }
                // Unplaced entries have zero width, so only placed children add to the sum.
                double childrenWidth = new Query<>(lineChildren).sum(p -> (double) (p.right - p.left));
                // ends counts VISIBLE children on the line, so only they add a gap; an INVISIBLE
                // child's width still counts in childrenWidth.
                int ends = 0;
                Iterator<Placement> iterator = lineChildren.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().endsLine) {
                        ends += 1;
                    }
                }
                // E.g. width 300, no padding, spacing 10 and two visible children of 100 and 80:
                // 300 - 180 - 10 = 110, trimmed to 108 below, so the pair ends 2 pixels short of
                // the right edge.
                int offset = (int) (width - childrenWidth - (ends - 1) * spacing - (getPaddingRight() + getPaddingLeft()));
                // Offsets above 2 lose 2 pixels, leaving a small margin at the end edge; smaller
                // offsets are used as they are.
                if (offset > 2) {
                    offset -= 2;
                }
                Iterator<Placement> shiftIterator = lineChildren.iterator();
                while (shiftIterator.hasNext()) {
                    Placement placement = shiftIterator.next();
                    placement.right += offset;
                    placement.left += offset;
                }
            }
        }
    }

    /**
     * Flows children with the tallest child's height on every line, then widens each child on a
     * line of two or more by an equal share of the leftover width.
     */
    public final class SpreadArrangement extends LineArrangement {
        public final int spacing;

        public SpreadArrangement(int spacing1) {
            spacing = spacing1;
        }

        @Override
        public final void arrange() {
            LinesLayout layout = LinesLayout.this;
            int childCount = layout.getChildCount();
            int measuredWidth = layout.getMeasuredWidth();
            int availableWidth = (getMeasuredWidth() - getPaddingLeft()) - getPaddingRight();
            int maxHeight = maxChildHeight(availableWidth);
            int top = getPaddingTop();
            int left = getPaddingLeft();
            placements = new LinkedList<>();
            int lineIndex = 0;
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View child = layout.getChildAt(childIndex);
                if (isNotGone(child)) {
                    int childWidth = measureChildWidth(childIndex, availableWidth);
                    if ((getPaddingRight() + left) + childWidth > measuredWidth) {
                        lineIndex += 1;
                        if (lineIndex >= maxLines && maxLines != -1) {
                            break;
                        }
                        top += maxHeight + spacing;
                        left = getPaddingLeft();
                    }
                    placements.add(new Placement(left,
                            top, left + childWidth,
                            top + maxHeight, lineIndex, childIndex,
                            isVisible(layout, child)));
                    left += childWidth + spacing;
                } else {
                    placements.add(new Placement(lineIndex, childIndex));
                }
            }
            // share the free space of every line among its children
            for (int line = 0; line <= lineIndex; line++) {
                int currentLine = line;
                Collection filtered = new Query<>(placements)
                        .where(p -> p.line == currentLine).items;
                List<Placement> lineChildren = new ArrayList<>();
                if (filtered != null) {
                    lineChildren.addAll(filtered);
                }
                // A line with a single child keeps its width and position.
                if (lineChildren.size() > 1) {
                    // E.g. measuredWidth 300, no padding, spacing 10 and children 100 and 80: (300
                    // - 10 - 180) / 2 = 55, so the first child becomes 0..155 and the second
                    // 165..300.
                    int parts = (int) Math.floor(
                            (measuredWidth - (lineChildren.size() - 1) * spacing
                                    - new Query<>(lineChildren).sum(p -> (double) (p.right - p.left))) / lineChildren.size());
                    // A full or overflowing line gives parts of 0 or less and is left unchanged.
                    if (parts > 0) {
                        int sum = 0;
                        // sum grows by parts per child, so each child's left moves by the shares
                        // of the children before it and its right by those plus its own; the gaps
                        // stay at spacing.
                        for (Placement placement : lineChildren) {
                            placement.left += sum;
                            sum += parts;
                            placement.right += sum;
                        }
                    }
                }
            }
        }
    }

    /**
     * Default arrangement: flows children with their own heights, or the tallest with equalHeight.
     * When maxLines is above 0 and a more button exists, it ends the last allowed line with the
     * button instead of the overflowing children.
     */
    public final class WrapArrangement extends LineArrangement {
        public final int spacing;

        public WrapArrangement(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void arrange() {
            LinesLayout layout = LinesLayout.this;
            int childCount = layout.getChildCount();
            int measuredWidth = layout.getMeasuredWidth();
            int availableWidth = (getMeasuredWidth() - getPaddingLeft()) - getPaddingRight();
            boolean stopAtMax = maxLines > 0 && moreButton != null;
            int top = getPaddingTop();
            int left = getPaddingLeft();
            placements = new LinkedList<>();
            int moreButtonWidth = 0;
            if (moreButton != null) {
                // Reads the size from onMeasure's measure of the button.
                moreButtonWidth = moreButton.getMeasuredWidth();
                // Without stopAtMax it is hidden here; else at the end, unless lines overflow.
                if (!stopAtMax) {
                    moreButton.setVisibility(View.GONE);
                }
            }
            int equalChildHeight = 0;
            if (equalHeight) {
                equalChildHeight = maxChildHeight(availableWidth);
            }
            int maxHeight = 0;
            int lineIndex = 0;
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                View child = layout.getChildAt(childIndex);
                // The height is measured before the GONE check, so GONE children and the button
                // are measured too.
                int childHeight = equalChildHeight;
                if (!equalHeight) {
                    childHeight = measureChildHeight(childIndex, availableWidth);
                }
                if (stopAtMax) {
                    // The button is left out of the flow here and only placed on overflow.
                    if (isNotGone(child) && child != moreButton) {
                        int childWidth = measureChildWidth(childIndex, availableWidth);
                        if ((childWidth + left) + getPaddingRight() > measuredWidth) {
                            lineIndex += 1;
                            if (lineIndex >= maxLines) {
                                // Children from the overflowing one up to, but not including, the
                                // last child get unplaced entries.
                                for (int index = childIndex; index < childCount - 1; index++) {
                                    placements.add(new Placement(lineIndex, index));
                                }
                                int lastBeforeButton = childCount - 2;
                                // True only when the overflowing child is the last one; then no
                                // button is placed and it is hidden.
                                if (childIndex > lastBeforeButton) {
                                    moreButton.setVisibility(View.GONE);
                                    return;
                                }
                                // drop placed children from the end until the more button fits
                                List<Placement> reversed = new ArrayList<>(placements);
                                Collections.reverse(reversed);
                                Iterator<Placement> it = reversed.iterator();

                                // Walks placements newest first, pulling left back by each placed
                                // child's width plus spacing and marking it unplaced until the
                                // button fits; the unplaced entries just added come first and do
                                // not move left.
                                while (it.hasNext()) {
                                    // E.g. measuredWidth 300, no padding, spacing 10, a 60-wide
                                    // button and placed widths 100 and 100 (left 220): 280 > 300
                                    // fails, so the second child is dropped, left becomes 110, and
                                    // the button goes at 110..170.
                                    if ((left + moreButtonWidth) + getPaddingRight() <= measuredWidth) {
                                        break;
                                    }
                                    Placement candidate = it.next();
                                    Placement found = new Query<>(placements).firstOrNull(p -> p.index == candidate.index);
                                    if (candidate.placed) {
                                        left -= (candidate.right - candidate.left) + spacing;
                                        found.placed = false;
                                    }
                                }
                                // top was not advanced, so the button shares the top of the
                                // last kept line.
                                placements.add(new Placement(left,
                                        top, left + moreButtonWidth,
                                        top + moreButton.getMeasuredHeight(),
                                        lineIndex, getChildCount() - 1, true));
                                moreButton.setVisibility(View.VISIBLE);
                                return;
                            }
                            // top steps by the previous line's tallest child, as in onMeasure.
                            top += maxHeight + spacing;
                            left = getPaddingLeft();
                            maxHeight = childHeight;
                        } else {
                            maxHeight = Math.max(maxHeight, childHeight);
                        }
                        placements.add(new Placement(left,
                                top, left + childWidth,
                                top + childHeight, lineIndex,
                                childIndex, isVisible(layout, child)));
                        left += spacing + childWidth;
                    } else {
                        placements.add(new Placement(lineIndex, childIndex));
                    }
                } else if (isNotGone(child)) {
                    int childWidth = measureChildWidth(childIndex, availableWidth);
                    if ((childWidth + left) + getPaddingRight() > measuredWidth) {
                        lineIndex += 1;
                        // Here maxLines -1 means no cut; with a limit, the line that would pass it
                        // is dropped.
                        if (lineIndex >= maxLines && maxLines != -1) {
                            // From the overflowing child on, every child gets an unplaced entry, so
                            // layoutChildren collapses it and a later, wider pass can place it again.
                            while (childIndex < childCount) {
                                placements.add(new Placement(lineIndex, childIndex));
                                childIndex++;
                            }
                            // Returning skips the final hide, but without stopAtMax the button was
                            // already hidden at the start.
                            return;
                        }
                        top += maxHeight + spacing;
                        left = getPaddingLeft();
                        maxHeight = childHeight;
                    } else {
                        maxHeight = Math.max(maxHeight, childHeight);
                    }
                    placements.add(new Placement(left,
                            top, left + childWidth,
                            top + childHeight, lineIndex,
                            childIndex, isVisible(layout, child)));
                    left += spacing + childWidth;
                } else {
                    placements.add(new Placement(lineIndex, childIndex));
                }
            }
            // No line overflowed, so the more button is hidden; it is never hidden and shown in one pass.
            if (moreButton != null) {
                moreButton.setVisibility(View.GONE);
            }
        }
    }
}
