package com.eldevex.common_ui.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Swallows a NullPointerException from the superclass call and reports it as false.
 */
public class NpaGridLayoutManager extends GridLayoutManager {
    @Override
    public final boolean L(View view) {
        // A NullPointerException raised inside the superclass call becomes a false result.
        try {
            return super.L(view);
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public final boolean y0() {
        return false;
    }

    protected NpaGridLayoutManager() {
        super(0);
    }
}
