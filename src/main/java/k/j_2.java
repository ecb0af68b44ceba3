package k;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The AppCompat edit text under the name the common_ui widgets extend.
 */
public class j_2 extends AppCompatEditText {
    public j_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
