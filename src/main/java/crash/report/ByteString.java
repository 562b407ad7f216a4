package crash.report;

/**
 * Immutable bytes for a protobuf bytes field.
 */
final class ByteString {
    final com.google.protobuf.ByteString bytes;

    private ByteString(com.google.protobuf.ByteString bytes) {
        this.bytes = bytes;
    }

    /**
     * The UTF-8 bytes of the text.
     */
    static ByteString fromString(String value) {
        return new ByteString(com.google.protobuf.ByteString.copyFromUtf8(value));
    }
}
