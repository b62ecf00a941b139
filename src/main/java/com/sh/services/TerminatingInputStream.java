package com.sh.services;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class TerminatingInputStream extends FilterInputStream {
    private boolean eof;

    public TerminatingInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // don't attempt to read if we've already seen the end of data.
        if (!eof) {
            int returnCount = (super.read(buffer, offset, count));
            if(returnCount != -1){
                return returnCount;
            }
        }
        // a return of -1 indicates we've reached the end of data
        eof = true;
        return -1;
    }
}
