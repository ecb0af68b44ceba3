/*
 * Stores one locale string as a small XML record in the app's private files and reads it back, and
 * supplies an executor that runs queued tasks one after another. saveLocales and loadLocales must
 * agree on the file name, the locales element and the application_locales attribute.
 * SerialExecutor wraps each task in a DispatchRunnable that calls scheduleNext when the task ends,
 * so at most one task is in flight.
 */
package app.support;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class AppLocalesStorage {
    /**
     * Failures are logged, not thrown, so the caller cannot tell whether the record was written; a
     * null argument throws NullPointerException at the equals check.
     */
    public static void saveLocales(Context context, String locales) {
        // An empty string removes the record, so the next loadLocales takes the file-not-found
        // branch.
        if (locales.equals("")) {
            context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            return;
        }
        try {
            // Private mode replaces any earlier record.
            FileOutputStream fileOutputStream = context.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", Context.MODE_PRIVATE);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            try {
                try {
                    xmlSerializer.setOutput(fileOutputStream, null);
                    xmlSerializer.startDocument("UTF-8", Boolean.TRUE);
                    xmlSerializer.startTag(null, "locales");
                    xmlSerializer.attribute(null, "application_locales", locales);
                    xmlSerializer.endTag(null, "locales");
                    xmlSerializer.endDocument();
                    Log.d("AppLocalesStorageHelper", "Storing App Locales : app-locales: " + locales + " persisted successfully.");
                    if (fileOutputStream == null) {
                        return;
                    }
                } catch (Exception e) {
                    // The error is swallowed and control falls through to the close below, just as
                    // on success.
                    Log.w("AppLocalesStorageHelper", "Storing App Locales : Failed to persist app-locales: ".concat(locales), e);
                    if (fileOutputStream == null) {
                        return;
                    }
                }
            } catch (Throwable throwable) {
                // Only throwables escaping the inner handler get here; the stream is closed before
                // rethrowing so it is not left open.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                throw throwable;
            }
            try {
                fileOutputStream.close();
            } catch (IOException ignored) {
            }
        } catch (FileNotFoundException e) {
            Log.w("AppLocalesStorageHelper", "Storing App Locales : FileNotFoundException: Cannot open file androidx.appcompat.app.AppCompatDelegate.application_locales_record_file for writing ");
        }
    }

    /**
     * Returns the stored attribute, or an empty string when the file is missing, cannot be parsed
     * or holds an empty value; the stream is closed on every parse outcome.
     */
    public static String loadLocales(Context context) {
        try {
            FileInputStream fileInputStream = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            String attributeValue = "";
            try {
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(fileInputStream, "UTF-8");
                int depth = xmlPullParser.getDepth();
                while (true) {
                    int event = xmlPullParser.next();
                    // The scan stops at the end of the document or of the top level without
                    // finding the element.
                    if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && xmlPullParser.getDepth() <= depth)) {
                        break;
                    }
                    // Skips end tags and text, and takes the attribute from the first start
                    // element named locales.
                    if (event != XmlPullParser.END_TAG && event != XmlPullParser.TEXT && xmlPullParser.getName().equals("locales")) {
                        attributeValue = xmlPullParser.getAttributeValue(null, "application_locales");
                        break;
                    }
                }
            } catch (XmlPullParserException | IOException e) {
                Log.w("AppLocalesStorageHelper", "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (!attributeValue.isEmpty()) {
                Log.d("AppLocalesStorageHelper", "Reading app Locales : Locales read from file: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file , appLocales: ".concat(attributeValue));
                return attributeValue;
            }
            // An unreadable or empty record is deleted so later loads take the not-found branch
            // directly.
            context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            return attributeValue;
        } catch (FileNotFoundException e) {
            Log.w("AppLocalesStorageHelper", "Reading app Locales : Locales record file not found: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            return "";
        }
    }

    /**
     * active is the wrapper now running, or null when idle; tasks holds wrappers not yet started;
     * both change only under lock.
     */
    public static final class SerialExecutor implements Executor {
        public Runnable active;
        public final Executor delegate;
        public final Object lock = new Object();
        public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

        public SerialExecutor(ThreadExecutor threadExecutor) {
            this.delegate = threadExecutor;
        }

        /**
         * Called under the lock from execute, which works because Java monitors are reentrant, and
         * from DispatchRunnable after each task ends. Polling an empty queue sets active to null,
         * so the next execute starts its task at once.
         */
        public final void scheduleNext() {
            synchronized (this.lock) {
                Runnable runnable = this.tasks.poll();
                this.active = runnable;
                if (runnable != null) {
                    this.delegate.execute(runnable);
                }
            }
        }

        @Override
        public final void execute(Runnable runnable) {
            synchronized (this.lock) {
                // Example: submitting A then B while idle starts A at once; B waits in tasks until
                // A's wrapper finishes and its scheduleNext call polls B.
                this.tasks.add(new DispatchRunnable(this, 0, runnable));
                if (this.active == null) {
                    scheduleNext();
                }
            }
        }
    }

    public static final class ThreadExecutor implements Executor {
        @Override
        public final void execute(Runnable runnable) {
            // Each call starts a new thread; SerialExecutor is what keeps these threads to one
            // task at a time.
            new Thread(runnable).start();
        }
    }
}
