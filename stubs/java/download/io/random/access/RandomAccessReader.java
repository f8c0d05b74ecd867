package download.io.random.access;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the downloader's random-access reader interface, with the members that DownloadFileRandomAccess
 * implements.
 */
public interface RandomAccessReader extends Closeable {

    long length() throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void seek(long position, long position16) throws IOException;
}
