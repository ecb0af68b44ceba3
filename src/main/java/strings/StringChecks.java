package strings;

import kotlin.text.StringsKt;

/** Kotlin's isBlank under the name ClickActionListener calls. */
public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isBlank(CharSequence value) {
        return StringsKt.isBlank(value);
    }
}
