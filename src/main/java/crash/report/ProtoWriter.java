package crash.report;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes protobuf fields to a stream, and computes the size each field takes on the wire.
 */
final class ProtoWriter {
    private final CodedOutputStream output;

    ProtoWriter(OutputStream stream) {
        this.output = CodedOutputStream.newInstance(stream);
    }

    static int computeTagSize(int fieldNumber) {
        return CodedOutputStream.computeTagSize(fieldNumber);
    }

    static int computeVarintSize(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }

    static int computeBytesSize(int fieldNumber, ByteString value) {
        return CodedOutputStream.computeBytesSize(fieldNumber, value.bytes);
    }

    static int computeUInt64Size(int fieldNumber, long value) {
        return CodedOutputStream.computeUInt64Size(fieldNumber, value);
    }

    static int computeUInt32Size(int fieldNumber, int value) {
        return CodedOutputStream.computeUInt32Size(fieldNumber, value);
    }

    static int computeSInt32Size(int fieldNumber, int value) {
        return CodedOutputStream.computeSInt32Size(fieldNumber, value);
    }

    static int computeEnumSize(int fieldNumber, int value) {
        return CodedOutputStream.computeEnumSize(fieldNumber, value);
    }

    static int computeBoolSize(int fieldNumber, boolean value) {
        return CodedOutputStream.computeBoolSize(fieldNumber, value);
    }

    static int computeFloatSize(int fieldNumber, float value) {
        return CodedOutputStream.computeFloatSize(fieldNumber, value);
    }

    void writeTag(int fieldNumber, int wireType) throws IOException {
        output.writeTag(fieldNumber, wireType);
    }

    /**
     * Writes the length that prefixes a length-delimited field.
     */
    void writeSize(int size) throws IOException {
        output.writeUInt32NoTag(size);
    }

    void writeBytes(int fieldNumber, ByteString value) throws IOException {
        output.writeBytes(fieldNumber, value.bytes);
    }

    void writeUInt64(int fieldNumber, long value) throws IOException {
        output.writeUInt64(fieldNumber, value);
    }

    void writeUInt32(int fieldNumber, int value) throws IOException {
        output.writeUInt32(fieldNumber, value);
    }

    void writeSInt32(int fieldNumber, int value) throws IOException {
        output.writeSInt32(fieldNumber, value);
    }

    void writeEnum(int fieldNumber, int value) throws IOException {
        output.writeEnum(fieldNumber, value);
    }

    void writeBool(int fieldNumber, boolean value) throws IOException {
        output.writeBool(fieldNumber, value);
    }

    void writeFloat(int fieldNumber, float value) throws IOException {
        output.writeFloat(fieldNumber, value);
    }

    void flush() throws IOException {
        output.flush();
    }
}
