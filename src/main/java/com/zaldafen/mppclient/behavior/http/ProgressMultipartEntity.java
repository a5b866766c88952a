package com.zaldafen.mppclient.behavior.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports upload progress
 * by wrapping the output stream in writeTo.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    /**
     * The listener object to give feedback to.
     */
    private final ProgressListener listener;

    public ProgressMultipartEntity(final HttpMultipartMode mode,
                                   String boundary, final Charset charset, final ProgressListener listener) {
        // The boundary is passed through unchanged, so it must match the request's Content-Type
        // header.
        super(mode, boundary, charset);
        this.listener = listener;
    }

    /**
     * Only the stream passed to each write is wrapped, so every writeTo call counts from zero.
     */
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }


    public static class ProgressOutputStream extends FilterOutputStream {
        /**
         * The listener to notify
         */
        private final ProgressListener listener;

        /**
         * The number of what's been written.
         */
        private long bytesWritten;


        /**
         * Creates a new output stream notifying the given listener of what's happening on the given stream.
         *
         * @param out      the stream to wrap
         * @param listener the listener to notify
         */
        public ProgressOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
        }

        @Override
        public void write(int oneByte) throws IOException {
            // Counted after the write, so the listener sees only bytes the stream accepted.
            out.write(oneByte);
            bytesWritten++;
            // Single-byte writes notify once per byte; array writes notify once per chunk.
            listener.onBytesWritten(bytesWritten);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            // The listener gets the running total, not the chunk size. Example: chunks of 100 and
            // 50 report 100, then 150.
            bytesWritten += length;
            listener.onBytesWritten(bytesWritten);
        }

    }



    /**
     * A listener interface to receive message about a process reading.
     */
    public static interface ProgressListener {

        /**
         * Communicates the status of an object been written to an output stream.
         *
         * @param bytesWritten the number of bytes actually written
         */
        void onBytesWritten(long bytesWritten);
    }


}
