/*
 * Predicate deciding whether a report with its id is accepted.
 */
package crash.report;

interface ReportFilter {
    boolean matches(ReportWithId reportWithId);
}
