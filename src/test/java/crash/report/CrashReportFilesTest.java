/*
 * Tests the small pieces around a stored crash report. CrashReportFile takes its identifier from
 * the file name and can delete its file. FileContentReader reads a file's text.
 * CrashReportSourceAdapter passes a ReportData through. An empty report file gets
 * ReportDefaults.DEFAULT_ATTRIBUTES laid over the attributes it was given, while a non-empty one
 * returns the given map as it is.
 */
package crash.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReportFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportFileIsNamedByItsFileAndCanBeRemoved() throws Exception {
        // The identifier is the file name with its .crash ending removed, so 5f2a.session.crash
        // gives 5f2a.session.
        File file = folder.newFile("5f2a.session.crash");
        // Two bytes make the file non-empty, so the given attributes come back unchanged.
        Files.write(file.toPath(), new byte[]{1, 2});
        CrashReportFile report = new CrashReportFile(file, Collections.singletonMap("user", "a"));
        assertEquals("5f2a.session", report.getIdentifier());
        assertEquals(Collections.singletonMap("user", "a"), report.getCustomAttributes());
        // remove deletes the report's file on disk.
        report.remove();
        assertFalse(file.exists());
    }

    @Test
    public void emptyReportFileGetsTheDefaultAttributesOverThoseGiven() throws Exception {
        File file = folder.newFile("empty.crash");
        Map<String, String> given = new HashMap<>();
        given.put("user", "a");
        // Every default key is also given, with the value "given", so the expected map shows that
        // the defaults replace those values while the extra user key stays.
        for (String key : ReportDefaults.DEFAULT_ATTRIBUTES.keySet()) {
            given.put(key, "given");
        }
        Map<String, String> expected = new HashMap<>(given);
        expected.putAll(ReportDefaults.DEFAULT_ATTRIBUTES);
        assertEquals(expected, new CrashReportFile(file, given).getCustomAttributes());
    }

    @Test
    public void fileContentReaderReadsTheWholeFileAndReportsAMissingOne() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "line 1\nline 2".getBytes(StandardCharsets.UTF_8));
        // The whole text comes back, including the newline between the lines.
        assertEquals("line 1\nline 2", new FileContentReader().readFile(file));
        // A file that does not exist raises FileNotFoundException rather than giving an empty
        // string.
        assertThrows(FileNotFoundException.class, () -> new FileContentReader().readFile(new File(folder.getRoot(), "missing")));
    }

    /**
     * Each getter must hand back the very object the ReportData gave, and getLength gives -1
     * because the adapter has no length to report.
     */
    @Test
    public void sourceAdapterHandsOnTheReportDataWithAnUnknownLength() {
        InputStream stream = new ByteArrayInputStream(new byte[]{7});
        String[] files = {"a.crash", "b.crash"};
        CrashReportSourceAdapter source = new CrashReportSourceAdapter(new ReportData() {
            @Override
            public String getFileName() {
                return "a.crash";
            }

            @Override
            public InputStream getStream() {
                return stream;
            }

            @Override
            public String[] getFiles() {
                return files;
            }
        });
        assertEquals("a.crash", source.getFileName());
        assertSame(stream, source.getStream());
        assertSame(files, source.getFiles());
        assertEquals(-1L, source.getLength());
    }
}
