package app.util;

import java.util.Date;

public final class LoaderHelper {

    private LoaderHelper() {
    }

    /**
     * The current time.
     */
    public static Date now() {
        return new Date();
    }
}
