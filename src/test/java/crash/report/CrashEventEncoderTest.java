/*
 * Encodes crash events through CrashEventEncoder into an in-memory buffer and reads them back as
 * protobuf UnknownFieldSets, so fields are checked by number rather than through a schema. The
 * field and message helpers come from CrashReporterTest. encode fixes every argument except the
 * throwable and the log source, and returns field 10 of what was written. The tests cover how deep
 * a cause chain is nested, which event fields are left out for null values, and that log bytes are
 * sent once and their file then removed.
 */
package crash.report;

import static crash.report.CrashReporterTest.field;
import static crash.report.CrashReporterTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.UnknownFieldSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CrashEventEncoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes one event into a byte stream and flushes the writer before toByteArray, so the bytes
     * it wrote are in the buffer when it is parsed; field 10 is then parsed as the event message.
     */
    private static UnknownFieldSet encode(Throwable throwable, LogSource log) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtoWriter writer = new ProtoWriter(bytes);
        Thread thread = Thread.currentThread();
        // The thread is the test thread, its stack trace is the throwable's own, and the one map
        // entry has a null value, so only the throwable and the log differ between calls.
        CrashEventEncoder.writeCrashEvent(writer, 1700000000L, "crash", new ExceptionInfo(throwable), thread,
                throwable.getStackTrace(), new Thread[0], Collections.emptyList(), Collections.singletonMap("key", null),
                log, null, 1, "0", "a-b-c", null, 0, false, 10L, 20L);
        writer.flush();
        return message(UnknownFieldSet.parseFrom(bytes.toByteArray()), 10);
    }

    @Test
    public void causeChainOfTenNestsEightExceptionsAndCountsTheRest() throws Exception {
        // Builds exception 1 wrapping 2 wrapping and so on down to 10, so the outermost throwable
        // is exception 1 and the chain has ten entries.
        Throwable chain = new RuntimeException("exception 10");
        for (int i = 9; i >= 1; i--) {
            chain = new RuntimeException("exception " + i, chain);
        }
        // Fields 3, then 1, then 2 lead from the event to the top exception, whose field 3 holds
        // its message.
        UnknownFieldSet exception = message(message(message(encode(chain, new LogSource(folder.newFile())), 3), 1), 2);
        // Depths 1 to 7 each carry their cause nested in field 6 and have no count in field 7.
        for (int depth = 1; depth < 8; depth++) {
            assertEquals("exception " + depth, field(exception, 3).toStringUtf8());
            assertFalse(exception.hasField(7));
            exception = message(exception, 6);
        }
        // The eighth exception ends the nesting: it has no field 6, and field 7 holds 2, the count
        // of exceptions 9 and 10 that are left out.
        assertEquals("exception 8", field(exception, 3).toStringUtf8());
        assertFalse(exception.hasField(6));
        assertEquals(Collections.singletonList(2L), exception.getField(7).getVarintList());
    }

    @Test
    public void eventDataWithoutModelOrDeviceIdsLeavesThemOut() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtoWriter writer = new ProtoWriter(bytes);
        // With these null arguments, fields 4 and 11 are expected to be absent, while the value 4
        // passed in appears in field 5.
        CrashEventEncoder.writeEventData(writer, 0, null, 4, 10L, 20L, false, null, 0, null, null);
        // A field written after the event data must still parse at the top level with its value 7,
        // which shows that the event message ended where it should.
        writer.writeUInt32(15, 7);
        writer.flush();
        UnknownFieldSet parsed = UnknownFieldSet.parseFrom(bytes.toByteArray());
        UnknownFieldSet event = message(parsed, 9);
        assertFalse(event.hasField(4));
        assertFalse(event.hasField(11));
        assertEquals(Collections.singletonList(4L), event.getField(5).getVarintList());
        assertEquals(Collections.singletonList(7L), parsed.getField(15).getVarintList());
    }

    @Test
    public void logBytesGoWithTheEventAndAreThenCleared() throws Exception {
        File logFile = folder.newFile();
        // The log file is given known text so its bytes can be found in the event.
        Files.write(logFile.toPath(), "saved frame 3".getBytes(StandardCharsets.UTF_8));
        UnknownFieldSet event = encode(new RuntimeException("boom"), new LogSource(logFile));
        // The log text appears in field 1 of the event's field 6, and the file no longer exists
        // after one encode.
        assertEquals("saved frame 3", field(message(event, 6), 1).toStringUtf8());
        assertFalse(logFile.exists());

        // A second encode from the same file, now gone, leaves field 6 out while field 5 is still
        // written.
        UnknownFieldSet withoutLog = encode(new RuntimeException("boom"), new LogSource(logFile));
        assertFalse(withoutLog.hasField(6));
        assertTrue(withoutLog.hasField(5));
    }
}
