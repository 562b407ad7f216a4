/*
 * Contract for turning an array of stack frames into a filtered array.
 */
package crash.report;

interface FrameFilter {
    StackTraceElement[] filterFrames(StackTraceElement[] frames);
}
