package app.encoding;

/** An output that takes each encoded record as one byte array. */
public interface ByteOutput extends PayloadEncoder.Output {
    void write(byte[] bytes);
}
