/*
 * Adapts a FileInputStream to RandomAccessReader by reading through its FileChannel into one
 * reusable 8192-byte heap buffer. seek moves the channel position, and read copies at most 8192
 * bytes per call from that position, so callers that need more must loop on the returned count.
 * close shuts both the channel and the stream through DownloadUtils.safeClose.
 */
package com.ss.android.socialbase.downloader.utils;

import download.io.random.access.RandomAccessReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 下载专用的文件访问辅助类
 */
public class DownloadFileRandomAccess implements RandomAccessReader {

    private static final int BUFFER_SIZE = 8192;

    private final FileInputStream inputStream;
    private final FileChannel fileChannel;
    private final ByteBuffer byteBuffer;

    public DownloadFileRandomAccess(FileInputStream stream) throws FileNotFoundException {
        inputStream = stream;
        fileChannel = inputStream.getChannel();
        byteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
    }

    @Override
    public void close() throws IOException {
        DownloadUtils.safeClose(fileChannel, inputStream);
    }

    @Override
    public long length() throws IOException {
        return fileChannel.size();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        ((Buffer) byteBuffer).limit(Math.min(length, BUFFER_SIZE));
        final int ret = fileChannel.read(byteBuffer);

        if (ret != -1) {
            ((Buffer) byteBuffer).flip();
            byteBuffer.get(buffer, offset, ret);
            ((Buffer) byteBuffer).clear();
        }

        return ret;
    }

    @Override
    public void seek(long position, long position16) throws IOException {
        fileChannel.position(position);
    }
}
