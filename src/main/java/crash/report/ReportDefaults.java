package crash.report;

import java.util.Collections;
import java.util.Map;

final class ReportDefaults {
    /**
     * Attributes of a report whose file is empty: it marks the report as holding no session.
     */
    static final Map<String, String> DEFAULT_ATTRIBUTES = Collections.singletonMap("invalid_session", "1");

    private ReportDefaults() {
    }
}
