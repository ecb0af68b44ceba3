/*
 * Converts a packed long duration into a count in a requested unit. The low bit tags nanoseconds
 * or milliseconds, and the remaining bits hold the amount.
 */
package time;

import kotlin.jvm.internal.Intrinsics;
import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;

public final class Duration implements Comparable<Duration> {
    public static final int ZERO;
    public static final long INFINITE;
    public static final long NEG_INFINITE;

    static {
        ZERO = 0;
        INFINITE = Long.MAX_VALUE;
        NEG_INFINITE = -9223372036854775805L;
    }

    public static final long convertTo(long value, DurationUnit unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        // The two sentinel values saturate to the long extremes before any unpacking.
        if (value == INFINITE) {
            return Long.MAX_VALUE;
        } else if (value == NEG_INFINITE) {
            return Long.MIN_VALUE;
        } else {
            // The lowest bit selects the stored unit: 0 for nanoseconds, 1 for milliseconds.
            boolean isNanos = (((int) value) & 1) == 0;
            // The arithmetic shift keeps the sign. For example, 2001 has low bit 1, so it holds
            // 1000 milliseconds, which converts to 1 in SECONDS; TimeUnit.convert truncates and
            // saturates on overflow.
            long shifted = value >> 1;

            DurationUnit sourceUnit;
            if (isNanos) {
                sourceUnit = DurationUnit.NANOSECONDS;
            } else {
                sourceUnit = DurationUnit.MILLISECONDS;
            }

            Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
            return DurationUnitKt.toTimeUnit(unit).convert(shifted, DurationUnitKt.toTimeUnit(sourceUnit));
        }
    }

    @Override
    public int compareTo(Duration other) {
        return 0;
    }
}
