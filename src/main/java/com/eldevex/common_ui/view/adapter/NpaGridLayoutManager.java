/*
 * A GridLayoutManager that turns predictive item animations off and answers false, rather than
 * throwing, when the superclass layout-params check raises a NullPointerException.
 */
package com.eldevex.common_ui.view.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NpaGridLayoutManager extends GridLayoutManager {
    @Override
    public final boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // A NullPointerException from the superclass check is treated as an unfit LayoutParams, so
        // the call returns false instead of failing.
        try {
            return super.checkLayoutParams(lp);
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }

    protected NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
