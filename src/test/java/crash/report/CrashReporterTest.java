/*
 * Tests crash reporting from the installed handler through to the written report file, and holds
 * the field and message helpers that the other crash tests import. Reports are protobuf messages
 * read without a schema, so fields are picked by number. One test throws a real uncaught exception
 * on a worker thread, then checks the report file and that the earlier default handler still got
 * the exception. The other makes the report listener throw and checks that the exception is still
 * passed on.
 */
package crash.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    /**
     * Returns the first length-delimited value stored under the field number; if the message lacks
     * that field, get(0) throws and the test fails.
     */
    static ByteString field(UnknownFieldSet message, int number) {
        return message.getField(number).getLengthDelimitedList().get(0);
    }

    /**
     * Parses that value as a nested message, so chained calls walk down a path of field numbers.
     */
    static UnknownFieldSet message(UnknownFieldSet parent, int number) throws Exception {
        return UnknownFieldSet.parseFrom(field(parent, number));
    }

    @Test
    public void uncaughtExceptionIsWrittenAsAReportThenPassedToThePreviousHandler() throws Exception {
        // The default handler is shared by the whole process, so it is saved here and put back in
        // finally for the tests that follow.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        try {
            // The recording handler is set before onCreate, so the reporter set up there finds it
            // as the previous handler and passes the exception on to it.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
            Application app = RuntimeEnvironment.getApplication();
            app.onCreate();
            IllegalStateException crash = new IllegalStateException("photo could not be framed");
            // The exception is thrown on its own thread, named "worker", so that the default
            // handler catches it; join waits until the thread has finished.
            Thread thread = new Thread(() -> {
                throw crash;
            }, "worker");
            thread.start();
            thread.join();

            // Exactly one file ending in .crash must be left in the app's files folder.
            File[] reports = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".crash"));
            assertEquals(1, reports.length);
            UnknownFieldSet report = UnknownFieldSet.parseFrom(Files.readAllBytes(reports[0].toPath()));
            // The package name is stored both in field 1 and inside field 7.
            assertEquals(app.getPackageName(), field(report, 1).toStringUtf8());
            assertEquals(app.getPackageName(), field(message(report, 7), 1).toStringUtf8());
            UnknownFieldSet event = message(report, 10);
            // Fields 3 then 1 of the event hold the thread data: its field 1 names the thread and
            // its field 2 holds the exception, with the class name in field 1 and the message in
            // field 3.
            UnknownFieldSet threads = message(message(event, 3), 1);
            assertEquals("worker", field(message(threads, 1), 1).toStringUtf8());
            UnknownFieldSet exception = message(threads, 2);
            assertEquals(IllegalStateException.class.getName(), field(exception, 1).toStringUtf8());
            assertEquals("photo could not be framed", field(exception, 3).toStringUtf8());
            assertEquals(1, passedOn.size());
            assertSame(crash, passedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * The listener throws, the settings supplier gives null, and the last argument records what is
     * passed on, so the test shows that a failure while writing the report does not swallow the
     * crash.
     */
    @Test
    public void listenerFailureStillPassesTheExceptionToThePreviousHandler() {
        List<Throwable> passedOn = new ArrayList<>();
        CrashUncaughtHandler handler = new CrashUncaughtHandler((settings, thread, ex, reportAll) -> {
            throw new IllegalStateException("report could not be written");
        }, () -> null, false, (thread, ex) -> passedOn.add(ex));
        RuntimeException crash = new RuntimeException("photo could not be framed");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));
    }
}
