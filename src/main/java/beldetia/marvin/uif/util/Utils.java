package beldetia.marvin.uif.util;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ie) {
            // ignore
        }
    }

    /**
     * Writes the version as a short before anything else.
     */
    public static class VersionedOutputStream extends FilterOutputStream {

        public VersionedOutputStream(OutputStream out, short version)
            throws IOException {

            super(out);
            new DataOutputStream(out).writeShort(version);
        }
    }

    /**
     * Reads the version written by a VersionedOutputStream.
     */
    public static class VersionedInputStream extends FilterInputStream {

        private final short version;

        public VersionedInputStream(InputStream in) throws IOException {
            super(in);
            version = new DataInputStream(in).readShort();
        }

        public short getVersion() {
            return version;
        }
    }

}
