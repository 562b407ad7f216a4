/*
 * Serializes a crash report into a protobuf-style stream through ProtoWriter, covering session,
 * app, OS, device event, identity and crash-event sections. Each nested message is written as a
 * tag with wire type 2 (length-delimited), then its byte length, then its fields. The length must
 * come before the body, so each write method first gets that length from a matching compute method
 * that walks the same inputs. Each compute method and its write method must therefore produce the
 * same byte count; if one changes without the other, the length prefix is wrong and everything
 * after it misparses. The crash event nests exception, thread, frame, signal, device-state and log
 * messages, and each is sized this way.
 */
package crash.report;

import android.app.ActivityManager;

import b4.LogProvider;
import d4.DeviceIdentifiers.Key;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class CrashEventEncoder {
    /**
     * Pre-encoded constants shared by the size pass and the write pass, so both count the same
     * bytes. ZERO fills the placeholder message, and UNITY is written only when a unityVersion is
     * supplied.
     */
    private static final ByteString ZERO = ByteString.fromString("0");
    private static final ByteString UNITY = ByteString.fromString("Unity");

    /**
     * Size of the fixed placeholder message that writeExceptionThreads writes under tag 3. Each
     * one-character bytes field costs 3 bytes (tag, length, one byte) and the zero uint64 costs 2,
     * giving 3 + 3 + 2 = 8.
     */
    private static int computeEmptySize() {
        return ProtoWriter.computeBytesSize(1, ZERO) + ProtoWriter.computeBytesSize(2, ZERO) + ProtoWriter.computeUInt64Size(3, 0);
    }

    /**
     * Size of a message holding a single bytes value at field 1; used for the version sub-message
     * nested under app field 5.
     */
    private static int computeStringSize(ByteString value) {
        return ProtoWriter.computeBytesSize(1, value);
    }

    private static int computeAppSize(ByteString identifier, ByteString version, ByteString displayVersion, ByteString installId, ByteString buildVersion, int installSource, ByteString unityVersion) {
        int requiredSize = ProtoWriter.computeBytesSize(1, identifier);
        requiredSize += ProtoWriter.computeBytesSize(2, displayVersion);
        requiredSize += ProtoWriter.computeBytesSize(3, installId);
        int versionSize = computeStringSize(version);
        // Field 5 is a nested message, so it costs its tag, a varint of the inner length, and the
        // inner bytes. For example, an inner size of 7 adds 1 + 1 + 7 = 9.
        requiredSize = (requiredSize + (ProtoWriter.computeTagSize(5) + ProtoWriter.computeVarintSize(versionSize))) + versionSize;
        requiredSize += ProtoWriter.computeBytesSize(6, buildVersion);
        // The two extra fields are counted together and only for a non-null unityVersion, the same
        // test writeAppData uses.
        if (unityVersion != null) {
            requiredSize += ProtoWriter.computeBytesSize(8, UNITY);
            requiredSize += ProtoWriter.computeBytesSize(9, unityVersion);
        }
        return requiredSize + ProtoWriter.computeEnumSize(10, installSource);
    }

    /**
     * Field 1 is always the constant 3 here and in writeOsData; the other three fields are always
     * present.
     */
    private static int computeOsSize(ByteString version, ByteString buildVersion, boolean isRooted) {
        return ProtoWriter.computeEnumSize(1, 3) + ProtoWriter.computeBytesSize(2, version) + ProtoWriter.computeBytesSize(3, buildVersion) + ProtoWriter.computeBoolSize(4, isRooted);
    }

    /**
     * Size of one device-identifier entry: the key's numeric code as an enum at field 1, plus the
     * value's bytes at field 2.
     */
    private static int computeProcessEntrySize(Key key, String value) {
        return ProtoWriter.computeEnumSize(1, key.code) + ProtoWriter.computeBytesSize(2, ByteString.fromString(value));
    }

    /**
     * Model, manufacturer and product add nothing when null, mirroring the null checks in
     * writeEventData. Every other field is always counted, even when zero.
     */
    private static int computeEventSize(int orientation, ByteString model, int availableProcessors, long totalRam, long totalDisk, boolean endedInBackground, Map<Key, String> deviceIds, int renderer, ByteString manufacturer, ByteString product) {
        int requiredSize = ProtoWriter.computeEnumSize(3, orientation);
        requiredSize += model == null ? 0 : ProtoWriter.computeBytesSize(4, model);
        requiredSize += ProtoWriter.computeUInt32Size(5, availableProcessors);
        requiredSize = (requiredSize + ProtoWriter.computeUInt64Size(6, totalRam)) + ProtoWriter.computeUInt64Size(7, totalDisk);
        requiredSize += ProtoWriter.computeBoolSize(10, endedInBackground);
        // Each map entry is its own length-delimited message under repeated field 11. A null map
        // adds no entries.
        if (deviceIds != null) {
            for (Map.Entry<Key, String> entry : deviceIds.entrySet()) {
                int entrySize = computeProcessEntrySize(entry.getKey(), entry.getValue());
                requiredSize = (requiredSize + ProtoWriter.computeTagSize(11)) + (ProtoWriter.computeVarintSize(entrySize) + entrySize);
            }
        }
        requiredSize = (requiredSize + ProtoWriter.computeUInt32Size(12, renderer)) + (manufacturer == null ? 0 : ProtoWriter.computeBytesSize(13, manufacturer));
        return requiredSize + (product != null ? ProtoWriter.computeBytesSize(14, product) : 0);
    }

    /**
     * Two zero uint64 fields (2 bytes each), then the name at field 3, then the code at field 4
     * only when it is non-null.
     */
    private static int computeSignalSize(ByteString name, ByteString code) {
        int requiredSize = ProtoWriter.computeUInt64Size(1, 0) + ProtoWriter.computeUInt64Size(2, 0);
        requiredSize += ProtoWriter.computeBytesSize(3, name);
        if (code != null) {
            return requiredSize + ProtoWriter.computeBytesSize(4, code);
        }
        return requiredSize;
    }

    /**
     * Totals the crash-event body: timestamp, event type, then the nested exception, device-state
     * and optional log messages, each with its own tag and length prefix. The local exceptionSize
     * is reused for each nested size in turn.
     */
    private static int computeCrashEventSize(long timestamp, String eventType, ExceptionInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] runningThreads, List<StackTraceElement[]> otherStacks, int maxChainedExceptionsDepth, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo runningAppProcessInfo, int orientation, ByteString name, ByteString code, Float remainingBatteryCapacity, int batteryVelocity, boolean isPositionKnown, long ramUsed, long diskUsed, ByteString log) {
        int requiredSize = ProtoWriter.computeUInt64Size(1, timestamp);
        requiredSize += ProtoWriter.computeBytesSize(2, ByteString.fromString(eventType));
        int exceptionSize = computeExceptionWithThreadsSize(throwable, thread, stackTrace, runningThreads, otherStacks, maxChainedExceptionsDepth, name, code, customAttributes, runningAppProcessInfo, orientation);
        requiredSize = (requiredSize + ProtoWriter.computeTagSize(3)) + (ProtoWriter.computeVarintSize(exceptionSize) + exceptionSize);
        exceptionSize = computeDeviceStateSize(remainingBatteryCapacity, batteryVelocity, isPositionKnown, orientation, ramUsed, diskUsed);
        requiredSize = (requiredSize + ProtoWriter.computeTagSize(5)) + (ProtoWriter.computeVarintSize(exceptionSize) + exceptionSize);
        // The log sub-message is counted only when log bytes exist, matching writeLog, which
        // writes nothing for null.
        if (log != null) {
            exceptionSize = computeLogSize(log);
            requiredSize += ProtoWriter.computeTagSize(6) + (ProtoWriter.computeVarintSize(exceptionSize) + exceptionSize);
        }
        return requiredSize;
    }

    private static int computeDeviceStateSize(Float remainingBatteryCapacity, int batteryVelocity, boolean isPositionKnown, int orientation, long ramUsed, long diskUsed) {
        int requiredSize = 0;
        // The float field is omitted when remainingBatteryCapacity is null. Every other device-state
        // field is always written, including zero values.
        if (remainingBatteryCapacity != null) {
            requiredSize = ProtoWriter.computeFloatSize(1, remainingBatteryCapacity.floatValue());
        }
        return ((((requiredSize + ProtoWriter.computeSInt32Size(2, batteryVelocity)) + ProtoWriter.computeBoolSize(3, isPositionKnown)) + ProtoWriter.computeUInt32Size(4, orientation)) + ProtoWriter.computeUInt64Size(5, ramUsed)) + ProtoWriter.computeUInt64Size(6, diskUsed);
    }

    /**
     * Sizes the body opened by writeExceptionWithThreads: the nested threads-and-exception block,
     * one entry per custom attribute, an optional bool from the process info, and the orientation.
     * An empty attribute map loops zero times, so the size agrees with the writer, which skips
     * empty maps outright.
     */
    private static int computeExceptionWithThreadsSize(ExceptionInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] runningThreads, List<StackTraceElement[]> otherStacks, int maxChainedExceptionsDepth, ByteString name, ByteString code, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo runningAppProcessInfo, int orientation) {
        int sizeThreads = computeExceptionThreadsSize(throwable, thread, stackTrace, runningThreads, otherStacks, maxChainedExceptionsDepth, name, code);
        int requiredSize = ProtoWriter.computeTagSize(1) + ProtoWriter.computeVarintSize(sizeThreads) + sizeThreads;
        if (customAttributes != null) {
            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                int sizeEntry = computeEntrySize(entry.getKey(), entry.getValue());
                requiredSize += (ProtoWriter.computeTagSize(2) + ProtoWriter.computeVarintSize(sizeEntry)) + sizeEntry;
            }
        }
        if (runningAppProcessInfo != null) {
            // Importance 100 is the platform's foreground importance, so the bool is true when the
            // process was not in the foreground. It is present only when process info is non-null.
            requiredSize += ProtoWriter.computeBoolSize(3, runningAppProcessInfo.importance != 100);
        }
        return requiredSize + ProtoWriter.computeUInt32Size(4, orientation);
    }

    /**
     * Sizes the block holding the crashing thread, each other running thread, the exception chain,
     * the placeholder message and the signal message. The crashing thread uses importance 4 with
     * the frame flag set; the other threads use 0 with the flag cleared.
     */
    private static int computeExceptionThreadsSize(ExceptionInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] runningThreads, List<StackTraceElement[]> otherStacks, int maxChainedExceptionsDepth, ByteString name, ByteString code) {
        int sizeThread = computeThreadFramesSize(thread, stackTrace, 4, true);
        int requiredSize = ProtoWriter.computeTagSize(1) + ProtoWriter.computeVarintSize(sizeThread) + sizeThread;
        // runningThreads and otherStacks are paired by index. otherStacks must hold at least
        // runningThreads.length entries, or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < runningThreads.length; i++) {
            int threadSize = computeThreadFramesSize(runningThreads[i], otherStacks.get(i), 0, false);
            requiredSize += (ProtoWriter.computeTagSize(1) + ProtoWriter.computeVarintSize(threadSize)) + threadSize;
        }
        // The chain starts at depth 1. With the limit of 8 passed from writeCrashEvent, at most 8
        // exceptions are nested.
        int exceptionSize = computeExceptionFramesSize(throwable, 1, maxChainedExceptionsDepth);
        requiredSize = (requiredSize + (ProtoWriter.computeTagSize(2) + ProtoWriter.computeVarintSize(exceptionSize))) + exceptionSize;
        exceptionSize = computeEmptySize();
        requiredSize = (requiredSize + (ProtoWriter.computeTagSize(3) + ProtoWriter.computeVarintSize(exceptionSize))) + exceptionSize;
        exceptionSize = computeSignalSize(name, code);
        return requiredSize + (ProtoWriter.computeTagSize(3) + ProtoWriter.computeVarintSize(exceptionSize)) + exceptionSize;
    }

    /**
     * A null value is counted as an empty string, which still costs 2 bytes (tag plus a zero
     * length). writeCustomKeys substitutes the same empty string when writing.
     */
    private static int computeEntrySize(String key, String value) {
        int keySize = ProtoWriter.computeBytesSize(1, ByteString.fromString(key));
        String str = "";
        if (value != null) {
            str = value;
        }
        return keySize + ProtoWriter.computeBytesSize(2, ByteString.fromString(str));
    }

    private static int computeLogSize(ByteString log) {
        return ProtoWriter.computeBytesSize(1, log);
    }

    /**
     * Sizes one exception and, recursively, its causes; chainedExceptionLength is this exception's
     * depth, starting at 1. While the depth is below the limit, the cause is nested under field 6.
     * At the limit, the remaining causes are only counted into field 7. For example, with limit 8
     * and a chain of 10, depths 1 to 8 are nested and the eighth records 2.
     */
    private static int computeExceptionFramesSize(ExceptionInfo throwable, int chainedExceptionLength, int maxChainedExceptionsDepth) {
        int requiredSize = ProtoWriter.computeBytesSize(1, ByteString.fromString(throwable.name));
        if (throwable.reason != null) {
            requiredSize += ProtoWriter.computeBytesSize(3, ByteString.fromString(throwable.reason));
        }
        for (StackTraceElement frame : throwable.frames) {
            int sizeFrame = computeFrameSize(frame, true);
            requiredSize += (ProtoWriter.computeTagSize(4) + ProtoWriter.computeVarintSize(sizeFrame)) + sizeFrame;
        }
        ExceptionInfo cause = throwable.cause;
        if (cause != null) {
            if (chainedExceptionLength < maxChainedExceptionsDepth) {
                int causeSize = computeExceptionFramesSize(cause, chainedExceptionLength + 1, maxChainedExceptionsDepth);
                requiredSize += (ProtoWriter.computeTagSize(6) + ProtoWriter.computeVarintSize(causeSize)) + causeSize;
            } else {
                // Counts every cause from the immediate one down, following cause links until
                // null.
                int causeLength = 0;
                while (cause != null) {
                    causeLength++;
                    cause = cause.cause;
                }
                requiredSize += ProtoWriter.computeUInt32Size(7, causeLength);
            }
        }
        return requiredSize;
    }

    /**
     * Sizes one thread: its name, its importance, then each frame as a nested message under field
     * 3. An empty stack trace leaves only the name and importance.
     */
    private static int computeThreadFramesSize(Thread thread, StackTraceElement[] stackTrace, int importance, boolean includeExceptionAddresses) {
        int requiredSize = ProtoWriter.computeBytesSize(1, ByteString.fromString(thread.getName()));
        requiredSize += ProtoWriter.computeUInt32Size(2, importance);
        for (StackTraceElement frame : stackTrace) {
            int sizeFrame = computeFrameSize(frame, includeExceptionAddresses);
            requiredSize += (ProtoWriter.computeTagSize(3) + ProtoWriter.computeVarintSize(sizeFrame)) + sizeFrame;
        }
        return requiredSize;
    }

    /**
     * isNativeMethod is true exactly when the JDK reports line number -2, so the clamp yields 0
     * and field 1 is 0 in both branches. Non-native frames carry a positive line number in field 4
     * instead; a line number of 0 or less omits it. The file name is omitted when it is null.
     */
    private static int computeFrameSize(StackTraceElement frame, boolean includeExceptionAddresses) {
        int requiredSize;
        if (frame.isNativeMethod()) {
            requiredSize = ProtoWriter.computeUInt64Size(1, Math.max(frame.getLineNumber(), 0));
        } else {
            requiredSize = ProtoWriter.computeUInt64Size(1, 0);
        }
        // The method is recorded as the class name, a dot, and the method name, for example
        // Foo.bar.
        requiredSize += ProtoWriter.computeBytesSize(2, ByteString.fromString(frame.getClassName() + "." + frame.getMethodName()));
        if (frame.getFileName() != null) {
            requiredSize += ProtoWriter.computeBytesSize(3, ByteString.fromString(frame.getFileName()));
        }
        if (!frame.isNativeMethod() && frame.getLineNumber() > 0) {
            requiredSize += ProtoWriter.computeUInt64Size(4, frame.getLineNumber());
        }
        return requiredSize + ProtoWriter.computeUInt32Size(5, includeExceptionAddresses ? 2 : 0);
    }

    /**
     * Writes three fields with no tag or length prefix of its own, unlike the other write methods.
     * They land directly at the stream's current position.
     */
    public static void writeSessionInfo(ProtoWriter protoWriter, String sessionId, String bundleId, long startedAt) throws IOException {
        protoWriter.writeBytes(1, ByteString.fromString(bundleId));
        protoWriter.writeBytes(2, ByteString.fromString(sessionId));
        protoWriter.writeUInt64(3, startedAt);
    }

    /**
     * Converts each string once, so the size pass and the write pass see the same ByteString
     * objects. The app message goes under field 7, with the version wrapped in its own sub-message
     * at field 5.
     */
    public static void writeAppData(ProtoWriter protoWriter, String identifier, String version, String displayVersion, String installId, String buildVersion, int installSource, String unityVersion) throws IOException {
        ByteString identifierBytes = ByteString.fromString(identifier);
        ByteString versionBytes = ByteString.fromString(version);
        ByteString displayVersionBytes = ByteString.fromString(displayVersion);
        ByteString installIdBytes = ByteString.fromString(installId);
        ByteString buildVersionBytes = ByteString.fromString(buildVersion);
        ByteString unityVersionBytes = null;
        if (unityVersion != null) {
            unityVersionBytes = ByteString.fromString(unityVersion);
        }
        // The length has to precede the fields, so computeAppSize runs on exactly the byte strings
        // written below.
        protoWriter.writeTag(7, 2);
        protoWriter.writeSize(computeAppSize(identifierBytes, versionBytes, displayVersionBytes, installIdBytes, buildVersionBytes, installSource, unityVersionBytes));
        protoWriter.writeBytes(1, identifierBytes);
        protoWriter.writeBytes(2, displayVersionBytes);
        protoWriter.writeBytes(3, installIdBytes);
        // Inner header for the version sub-message; its length comes from computeStringSize, the
        // same method used inside computeAppSize.
        protoWriter.writeTag(5, 2);
        protoWriter.writeSize(computeStringSize(versionBytes));
        protoWriter.writeBytes(1, versionBytes);
        protoWriter.writeBytes(6, buildVersionBytes);
        if (unityVersionBytes != null) {
            protoWriter.writeBytes(8, UNITY);
            protoWriter.writeBytes(9, unityVersionBytes);
        }
        protoWriter.writeEnum(10, installSource);
    }

    /**
     * OS message under field 8, sized by computeOsSize over the same converted strings it then
     * writes.
     */
    public static void writeOsData(ProtoWriter protoWriter, String version, String buildVersion, boolean isRooted) throws IOException {
        ByteString versionBytes = ByteString.fromString(version);
        ByteString buildVersionBytes = ByteString.fromString(buildVersion);
        protoWriter.writeTag(8, 2);
        protoWriter.writeSize(computeOsSize(versionBytes, buildVersionBytes, isRooted));
        protoWriter.writeEnum(1, 3);
        protoWriter.writeBytes(2, versionBytes);
        protoWriter.writeBytes(3, buildVersionBytes);
        protoWriter.writeBool(4, isRooted);
    }

    /**
     * Event message under field 9. Model, manufacturer and product go through
     * toNullableByteString, so null means the field is skipped in both the size and the write.
     */
    public static void writeEventData(ProtoWriter protoWriter, int orientation, String model, int availableProcessors, long totalRam, long totalDisk, boolean endedInBackground, Map<Key, String> deviceIds, int renderer, String manufacturer, String product) throws IOException {
        ByteString modelBytes = toNullableByteString(model);
        ByteString manufacturerBytes = toNullableByteString(manufacturer);
        ByteString productBytes = toNullableByteString(product);
        protoWriter.writeTag(9, 2);
        protoWriter.writeSize(computeEventSize(orientation, modelBytes, availableProcessors, totalRam, totalDisk, endedInBackground, deviceIds, renderer, manufacturerBytes, productBytes));
        protoWriter.writeEnum(3, orientation);
        if (modelBytes != null) {
            protoWriter.writeBytes(4, modelBytes);
        }
        protoWriter.writeUInt32(5, availableProcessors);
        protoWriter.writeUInt64(6, totalRam);
        protoWriter.writeUInt64(7, totalDisk);
        protoWriter.writeBool(10, endedInBackground);
        // Each identifier entry is its own sub-message; its size is computed from the same entry
        // immediately before its fields are written.
        if (deviceIds != null) {
            for (Map.Entry<Key, String> entry : deviceIds.entrySet()) {
                protoWriter.writeTag(11, 2);
                protoWriter.writeSize(computeProcessEntrySize(entry.getKey(), entry.getValue()));
                protoWriter.writeEnum(1, entry.getKey().code);
                protoWriter.writeBytes(2, ByteString.fromString(entry.getValue()));
            }
        }
        protoWriter.writeUInt32(12, renderer);
        if (manufacturerBytes != null) {
            protoWriter.writeBytes(13, manufacturerBytes);
        }
        if (productBytes != null) {
            protoWriter.writeBytes(14, productBytes);
        }
    }

    /**
     * Keeps null as null so callers can treat it as an absent optional field.
     */
    private static ByteString toNullableByteString(String str) {
        return str == null ? null : ByteString.fromString(str);
    }

    /**
     * Identity message under field 6, sized inline rather than by a compute method. The size
     * checks the same null conditions as the writes below.
     */
    public static void writeIdentity(ProtoWriter protoWriter, String buildId, String registeredDeviceId, String registeredDeviceModel) throws IOException {
        // A null buildId is encoded as an empty string, so field 1 is always present.
        ByteString bytes = ByteString.fromString(buildId == null ? "" : buildId);
        ByteString registeredDeviceIdBytes = toNullableByteString(registeredDeviceId);
        ByteString registeredDeviceModelBytes = toNullableByteString(registeredDeviceModel);
        int size = ProtoWriter.computeBytesSize(1, bytes);
        if (registeredDeviceId != null) {
            size += ProtoWriter.computeBytesSize(2, registeredDeviceIdBytes);
        }
        if (registeredDeviceModel != null) {
            size += ProtoWriter.computeBytesSize(3, registeredDeviceModelBytes);
        }
        protoWriter.writeTag(6, 2);
        protoWriter.writeSize(size);
        protoWriter.writeBytes(1, bytes);
        if (registeredDeviceId != null) {
            protoWriter.writeBytes(2, registeredDeviceIdBytes);
        }
        if (registeredDeviceModel != null) {
            protoWriter.writeBytes(3, registeredDeviceModelBytes);
        }
    }

    /**
     * Writes the crash event under field 10. The signal byte strings, the log bytes and a chain
     * depth of 8 are prepared once here and passed to both the size computation and the nested
     * writes, so both see identical inputs.
     */
    public static void writeCrashEvent(ProtoWriter protoWriter, long timestamp, String eventType, ExceptionInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] runningThreads, List<StackTraceElement[]> otherStacks, Map<String, String> keys, LogSource logSource, ActivityManager.RunningAppProcessInfo appProcessInfo, int orientation, String signalName, String signalCode, Float remainingBatteryCapacity, int batteryVelocity, boolean isPositionKnown, long ramUsed, long diskUsed) throws IOException {
        ByteString signalNameBytes = ByteString.fromString(signalName);
        // Hyphens are stripped from the signal code before encoding. The same bytes feed both the
        // size and the write.
        ByteString signalCodeBytes = signalCode == null ? null : ByteString.fromString(signalCode.replace("-", ""));
        // A missing log is only reported; the event is still written, just without the log
        // message.
        ByteString logBytes = logSource.getLogBytes();
        if (logBytes == null) {
            LogProvider.getLogger().info("CrashlyticsCore", "No log data to include with this event.");
        }
        // The log source is cleared right after its bytes are taken, before anything is written to
        // the stream.
        logSource.clear();
        protoWriter.writeTag(10, 2);
        // The length written here has to cover every byte produced by the timestamp, event type
        // and three nested writes below.
        protoWriter.writeSize(computeCrashEventSize(timestamp, eventType, throwable, thread, stackTrace, runningThreads, otherStacks, 8, keys, appProcessInfo, orientation, signalNameBytes, signalCodeBytes, remainingBatteryCapacity, batteryVelocity, isPositionKnown, ramUsed, diskUsed, logBytes));
        protoWriter.writeUInt64(1, timestamp);
        protoWriter.writeBytes(2, ByteString.fromString(eventType));
        writeExceptionWithThreads(protoWriter, throwable, thread, stackTrace, runningThreads, otherStacks, 8, signalNameBytes, signalCodeBytes, keys, appProcessInfo, orientation);
        writeDeviceState(protoWriter, remainingBatteryCapacity, batteryVelocity, isPositionKnown, orientation, ramUsed, diskUsed);
        writeLog(protoWriter, logBytes);
    }

    /**
     * Recomputes this sub-message's size from the same arguments its writes use, then writes the
     * field-3 header. Keys are written only when the map is non-empty; the size pass adds nothing
     * for an empty map, so the two agree.
     */
    private static void writeExceptionWithThreads(ProtoWriter protoWriter, ExceptionInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] runningThreads, List<StackTraceElement[]> otherStacks, int maxChainedExceptionsDepth, ByteString name, ByteString code, Map<String, String> keys, ActivityManager.RunningAppProcessInfo appProcessInfo, int orientation) throws IOException {
        int size = computeExceptionWithThreadsSize(throwable, thread, stackTrace, runningThreads, otherStacks, maxChainedExceptionsDepth, name, code, keys, appProcessInfo, orientation);
        protoWriter.writeTag(3, 2);
        protoWriter.writeSize(size);
        writeExceptionThreads(protoWriter, throwable, thread, stackTrace, runningThreads, otherStacks, maxChainedExceptionsDepth, name, code);
        if (!(keys == null || keys.isEmpty())) {
            writeCustomKeys(protoWriter, keys);
        }
        if (appProcessInfo != null) {
            protoWriter.writeBool(3, appProcessInfo.importance != 100);
        }
        protoWriter.writeUInt32(4, orientation);
    }

    /**
     * Each entry is a field-2 sub-message with its size written first. A null value is written as
     * an empty string, matching computeEntrySize.
     */
    private static void writeCustomKeys(ProtoWriter protoWriter, Map<String, String> keys) throws IOException {
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            int entrySize = computeEntrySize(entry.getKey(), entry.getValue());
            protoWriter.writeTag(2, 2);
            protoWriter.writeSize(entrySize);
            protoWriter.writeBytes(1, ByteString.fromString(entry.getKey()));
            protoWriter.writeBytes(2, ByteString.fromString(entry.getValue() == null ? "" : entry.getValue()));
        }
    }

    /**
     * Writes the crashing thread first, then the running threads paired by index with otherStacks.
     * After those come the exception chain at field 2, the placeholder message at field 3 and the
     * signal message at field 4.
     */
    private static void writeExceptionThreads(ProtoWriter protoWriter, ExceptionInfo throwable, Thread thread, StackTraceElement[] stackTrace, Thread[] runningThreads, List<StackTraceElement[]> otherStacks, int maxChainedExceptionsDepth, ByteString name, ByteString code) throws IOException {
        int size = computeExceptionThreadsSize(throwable, thread, stackTrace, runningThreads, otherStacks, maxChainedExceptionsDepth, name, code);
        protoWriter.writeTag(1, 2);
        protoWriter.writeSize(size);
        writeThreadFrames(protoWriter, thread, stackTrace, 4, true);
        for (int i = 0; i < runningThreads.length; i++) {
            writeThreadFrames(protoWriter, runningThreads[i], otherStacks.get(i), 0, false);
        }
        writeExceptionFrames(protoWriter, throwable, 1, maxChainedExceptionsDepth, 2);
        // Placeholder message: two "0" strings and a zero, the same 8 bytes that computeEmptySize
        // counts.
        protoWriter.writeTag(3, 2);
        protoWriter.writeSize(computeEmptySize());
        protoWriter.writeBytes(1, ZERO);
        protoWriter.writeBytes(2, ZERO);
        protoWriter.writeUInt64(3, 0L);
        // Signal message: two zero uint64 fields, the name, and the code only when it is present.
        protoWriter.writeTag(4, 2);
        protoWriter.writeSize(computeSignalSize(name, code));
        protoWriter.writeUInt64(1, 0L);
        protoWriter.writeUInt64(2, 0L);
        protoWriter.writeBytes(3, name);
        if (code != null) {
            protoWriter.writeBytes(4, code);
        }
    }

    /**
     * Recursive writer for the exception chain. fieldNumber is 2 for the top exception and 6 for
     * each nested cause, and the size is recomputed at every level.
     */
    private static void writeExceptionFrames(ProtoWriter protoWriter, ExceptionInfo throwable, int chainedExceptionLength, int maxChainedExceptionsDepth, int fieldNumber) throws IOException {
        int size = computeExceptionFramesSize(throwable, chainedExceptionLength, maxChainedExceptionsDepth);
        protoWriter.writeTag(fieldNumber, 2);
        protoWriter.writeSize(size);
        protoWriter.writeBytes(1, ByteString.fromString(throwable.name));
        if (throwable.reason != null) {
            protoWriter.writeBytes(3, ByteString.fromString(throwable.reason));
        }
        for (StackTraceElement frame : throwable.frames) {
            writeFrame(protoWriter, 4, frame, true);
        }
        ExceptionInfo cause = throwable.cause;
        if (cause != null) {
            // Below the depth limit the cause is nested and nothing more is written at this level.
            // At the limit, the loop below counts the remaining causes into field 7 instead.
            if (chainedExceptionLength < maxChainedExceptionsDepth) {
                writeExceptionFrames(protoWriter, cause, chainedExceptionLength + 1, maxChainedExceptionsDepth, 6);
                return;
            }
            int causeLength = 0;
            while (cause != null) {
                causeLength++;
                cause = cause.cause;
            }
            protoWriter.writeUInt32(7, causeLength);
        }
    }

    /**
     * Each thread is a field-1 sub-message inside the threads block: name, importance, then its
     * frames at field 3.
     */
    private static void writeThreadFrames(ProtoWriter protoWriter, Thread thread, StackTraceElement[] stackTrace, int importance, boolean includeExceptionAddresses) throws IOException {
        int size = computeThreadFramesSize(thread, stackTrace, importance, includeExceptionAddresses);
        protoWriter.writeTag(1, 2);
        protoWriter.writeSize(size);
        protoWriter.writeBytes(1, ByteString.fromString(thread.getName()));
        protoWriter.writeUInt32(2, importance);
        for (StackTraceElement frame : stackTrace) {
            writeFrame(protoWriter, 3, frame, includeExceptionAddresses);
        }
    }

    /**
     * Frame writer used for thread frames (field 3) and exception frames (field 4). Its field
     * order and presence tests follow computeFrameSize.
     */
    private static void writeFrame(ProtoWriter protoWriter, int fieldNumber, StackTraceElement frame, boolean includeExceptionAddresses) throws IOException {
        int size = computeFrameSize(frame, includeExceptionAddresses);
        protoWriter.writeTag(fieldNumber, 2);
        protoWriter.writeSize(size);
        if (frame.isNativeMethod()) {
            protoWriter.writeUInt64(1, Math.max(frame.getLineNumber(), 0));
        } else {
            protoWriter.writeUInt64(1, 0L);
        }
        protoWriter.writeBytes(2, ByteString.fromString(frame.getClassName() + "." + frame.getMethodName()));
        if (frame.getFileName() != null) {
            protoWriter.writeBytes(3, ByteString.fromString(frame.getFileName()));
        }
        if (!frame.isNativeMethod() && frame.getLineNumber() > 0) {
            protoWriter.writeUInt64(4, frame.getLineNumber());
        }
        // Field 5 is always written; includeExceptionAddresses chooses between a nonzero value and
        // 0.
        protoWriter.writeUInt32(5, includeExceptionAddresses ? 4 : 0);
    }

    /**
     * Device-state message under field 5; the battery capacity is its only optional field.
     */
    private static void writeDeviceState(ProtoWriter protoWriter, Float remainingBatteryCapacity, int batteryVelocity, boolean isPositionKnown, int orientation, long ramUsed, long diskUsed) throws IOException {
        protoWriter.writeTag(5, 2);
        protoWriter.writeSize(computeDeviceStateSize(remainingBatteryCapacity, batteryVelocity, isPositionKnown, orientation, ramUsed, diskUsed));
        if (remainingBatteryCapacity != null) {
            protoWriter.writeFloat(1, remainingBatteryCapacity.floatValue());
        }
        protoWriter.writeSInt32(2, batteryVelocity);
        protoWriter.writeBool(3, isPositionKnown);
        protoWriter.writeUInt32(4, orientation);
        protoWriter.writeUInt64(5, ramUsed);
        protoWriter.writeUInt64(6, diskUsed);
    }

    /**
     * A null log writes nothing, matching computeCrashEventSize, which then leaves out the field-6
     * size.
     */
    private static void writeLog(ProtoWriter protoWriter, ByteString log) throws IOException {
        if (log != null) {
            protoWriter.writeTag(6, 2);
            protoWriter.writeSize(computeLogSize(log));
            protoWriter.writeBytes(1, log);
        }
    }
}
