package co.melrenex.pinkbird.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream as UTF-8 text (the caller keeps ownership of the stream), and closes
 * streams without throwing.
 */
public class StreamReader {

    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Only -1 marks the end. A read that returns fewer bytes than the buffer holds is normal,
        // and only those bytes are copied.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoding once at the end keeps multi-byte characters whole when they are split across
        // buffer reads.
        return new String(out.toByteArray(), "UTF-8");
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
