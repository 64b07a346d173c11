/*
 * Builds a multipart request body that reports upload progress. writeTo wraps the destination
 * stream in a CountingOutputStream, so every byte the parent class writes passes through it, and
 * the listener gets the running total after each write. Each writeTo call makes a fresh counter,
 * so writing the body again restarts from zero.
 */
package com.welritia.game_utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressEntity extends MultipartEntity {

    public interface ProgressListener {
        void onProgress(long current);
    }

    private final ProgressListener listener;

    public ProgressEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        super.writeTo(new CountingOutputStream(out, this.listener));
    }
    
    public static final class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.onProgress(this.transferred);
        }

        @Override public void write(final int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.onProgress(this.transferred);
        }
    }
}
