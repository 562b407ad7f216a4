/*
 * Represents one crash report stored as a single file, exposing that file, its name, an identifier
 * taken from the name, and a private copy of the custom attributes. An empty or missing file gets
 * default attributes merged in at construction.
 */
package crash.report;

import b4.LogProvider;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class CrashReportFile implements CrashReport {
    private final Map<String, String> customAttributes;
    private final File file;
    private final File[] files;

    @Override
    public ReportType getReportType() {
        return ReportType.JAVA;
    }

    public CrashReportFile(File file) {
        this(file, Collections.emptyMap());
    }

    public CrashReportFile(File reportFile, Map<String, String> customAttributes) {
        this.file = reportFile;
        this.files = new File[]{this.file};
        // Copied, so later changes to the caller's map don't show here. File.length is 0 for an
        // empty or missing file, and then the defaults replace any caller value with the same key.
        this.customAttributes = new HashMap<>(customAttributes);
        if (this.file.length() == 0) {
            this.customAttributes.putAll(ReportDefaults.DEFAULT_ATTRIBUTES);
        }
    }

    @Override
    public Map<String, String> getCustomAttributes() {
        return Collections.unmodifiableMap(this.customAttributes);
    }

    @Override
    public File[] getFiles() {
        return this.files;
    }

    @Override
    public String getFileName() {
        return getFile().getName();
    }

    @Override
    public String getIdentifier() {
        String filename = getFileName();
        // Name up to the last dot, so 1234.cls gives 1234. A name with no dot makes lastIndexOf
        // return -1, and substring then throws.
        return filename.substring(0, filename.lastIndexOf('.'));
    }

    @Override
    public void remove() {
        LogProvider.getLogger().info("CrashlyticsCore", "Removing report at " + this.file.getPath());
        this.file.delete();
    }

    @Override
    public File getFile() {
        return this.file;
    }
}
