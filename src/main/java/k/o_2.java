package k;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The AppCompat image view under the name the common_ui widgets extend.
 */
public class o_2 extends AppCompatImageView {
    public o_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
