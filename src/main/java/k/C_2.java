package k;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The AppCompat text view under the name the common_ui widgets extend.
 */
public class C_2 extends AppCompatTextView {
    public C_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public C_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
