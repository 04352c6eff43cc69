package co.melrenex.pinkbird.util;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** The file's whole content as UTF-8 text. */
    public static String readFile(InputStream inputStream) throws IOException {
        // Reads the stream to its end but does not close it; the caller closes it.
        return StreamReader.readStream(inputStream);
    }
}
