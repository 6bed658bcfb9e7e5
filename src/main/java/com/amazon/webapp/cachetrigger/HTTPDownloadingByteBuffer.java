package com.amazon.webapp.cachetrigger;

import android.os.SystemClock;

import com.amazon.webapp.SWATLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * This is a wrapper class around a ByteArrayOutputStream which has methods for performing a HTTP
 * requests and writing their response to the object.
 */
public class HTTPDownloadingByteBuffer extends ByteArrayOutputStream {

    /**
     * Matches the -1 that InputStream.read returns at the end of data.
     */
    public static final int END_OF_STREAM = -1;
    /**
     * Value of timeWrittenTo, and of getAge, until a write has started.
     */
    public static final int NOT_WRITTEN = -1;
    private static final String LOG_TAG = "SWAT-ByteBuffer ";
    private static final String GZIP = "gzip";

    private long timeWrittenTo = NOT_WRITTEN;
    private String encoding = "";
    private String contentType = "";

    /**
     * Returns an InputStream over the downloaded bytes.
     *
     * @return The DownloadingInputStream that was created
     */
    public InputStream newInputStream() {
        return new DownloadingInputStream(this);
    }

    /**
     * Performs a HTTP request and writes the result to the stream. Performs a blocking read of all
     * of the bytes from the stream and writes them immediately (or as specific in super class).
     *
     * @param url The object of the url to get data from
     * @param userAgent The desired user agent getting the data (locale)
     */
    public synchronized void write(URL url, String userAgent) throws IOException {
        // Accepted encodings can be added here
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Accept-Encoding", GZIP);
        // Set User-Agent header
        if(userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        // Request headers must be set above: reading a response header sends the request, after
        // which setRequestProperty throws IllegalStateException.
        try {
            encoding = connection.getContentEncoding();
            contentType = connection.getContentType();
            // For an error status this throws IOException and nothing is written.
            InputStream is = connection.getInputStream();
            // Unwrap gzip encoded responses
            if(GZIP.equals(encoding)) {
                is = new GZIPInputStream(new BufferedInputStream(is));
            }
            // write(is) closes the stream, gzip wrapper included; the connection is released
            // after every byte has been read, or the request or the read failed.
            write(is);
        } finally {
            connection.disconnect();
        }
    }

    /*
     * Method wrapper to allow calls without the user-agent parameter
     *
     * @param url The object of the url to get data from
     */
    public synchronized void write(URL url) throws IOException {
        write(url, null);
    }

    /*
     * Reads every byte from the given stream into this buffer and records the time of the write
     * in timeWrittenTo.
     *
     * @param is The source inputStream that bytes will be read from
     */
    public synchronized void write(InputStream is) throws IOException {
        // Taken before the first byte, so the age counts from the start of the download, not its
        // end.
        timeWrittenTo = SystemClock.elapsedRealtime();
        BufferedInputStream bis = new BufferedInputStream(is);
        int currentByte;
        // All write methods are synchronized, so the thread downloading holds this buffer's
        // monitor until the last byte; toByteArray takes the same monitor, which is what makes
        // readers wait.
        try {
            while ((currentByte = bis.read()) != END_OF_STREAM) {
                write(currentByte);
            }
        } finally {
            bis.close();
        }
    }

    /**
     * Returns the contents-type using the ContentType header
     *
     * @return The Content type string which describes the media information
     */
    public String getContentType() {
        return this.contentType;
    }

    /**
     * Returns the content encoding using the ContentEncoding header
     *
     * @return The string which describes the content
     */
    public String getEncoding() {
        return this.encoding;
    }

    /**
     * Returns the time in milliseconds since the HTTPDownloadingByteBuffer first wrote to its
     * underlying buffer. If the buffer required parsing to unzip or some additional data processing
     * that time is not subtracted
     *
     * @return Milliseconds since the write started.
     * Returns NOT_WRITTEN if no call to write has been performed on this object
     */
    public long getAge() {
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
        if(timeWrittenTo !=  NOT_WRITTEN) {
            return SystemClock.elapsedRealtime() - timeWrittenTo;
        }
        return NOT_WRITTEN;
    }

    /**
     * This InputStream variant is created by the {@link HTTPDownloadingByteBuffer}. On first use it
     * waits until the buffer is done downloading and then reads from a copy of its bytes.
     */
    public class DownloadingInputStream extends InputStream {
        private final HTTPDownloadingByteBuffer byteBuffer;
        /**
         * Stays null until the first call on this stream makes the copy.
         */
        private ByteArrayInputStream byteInputStream;

        public DownloadingInputStream(HTTPDownloadingByteBuffer b) {
            byteBuffer = b;
        }

        /**
         * Confirms whether the download is complete and if not blocks until the download is
         * finished. The blocking operation is there because otherwise the underlying UrlConnection
         * in write may be closed causing the read on the OutputStream to report an IOException
         */
        public void confirmDownloadComplete() {
            //Try to grab the lock for writing. If its available then reading should be done
            //If byte stream == null then transfer to a byteInputStream which will get blocked on
            //the lock.
            if (this.byteInputStream == null) {
                long start = SystemClock.elapsedRealtime();
                // toByteArray blocks while a write holds the buffer's monitor. The copy is taken
                // once, so bytes written after it are never seen by this stream.
                this.byteInputStream = new ByteArrayInputStream(byteBuffer.toByteArray());
                SWATLog.i(LOG_TAG,
                        "Waited for " + (SystemClock.elapsedRealtime() - start) + " ms to "
                                + "finish downloading");
            }
        }

        @Override
        public int read() throws IOException {
            // Every overridden method makes the copy first, so whichever call comes first does the
            // wait.
            this.confirmDownloadComplete();
            return this.byteInputStream.read();
        }

        @Override
        public int available() {
            this.confirmDownloadComplete();
            return this.byteInputStream.available();
        }

        @Override
        public void close() throws IOException {
            this.confirmDownloadComplete();
            this.byteInputStream.close();
        }

        @Override
        public void mark(int readAheadLimit) {
            this.confirmDownloadComplete();
            this.byteInputStream.mark(readAheadLimit);
        }

        @Override
        public boolean markSupported() {
            this.confirmDownloadComplete();
            return this.byteInputStream.markSupported();
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) {
            this.confirmDownloadComplete();
            return this.byteInputStream.read(buffer, byteOffset, byteCount);
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            this.confirmDownloadComplete();
            return this.byteInputStream.read(buffer);
        }

        @Override
        public void reset() {
            this.confirmDownloadComplete();
            this.byteInputStream.reset();
        }

        @Override
        public long skip(long byteCount) {
            this.confirmDownloadComplete();
            return this.byteInputStream.skip(byteCount);
        }
    }
}
