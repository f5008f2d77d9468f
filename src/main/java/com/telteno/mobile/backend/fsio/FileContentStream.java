/*
 * An input stream for a file upload that reports progress; its cancellation check defers to the
 * owning FileUploadCommand, so cancelling the command stops the read.
 */
package com.telteno.mobile.backend.fsio;

import java.io.IOException;
import java.io.InputStream;

final class FileContentStream extends ProgressInputStream
{
    final FileUploadCommand owner;

    FileContentStream(FileUploadCommand owner, InputStream is, long start, long length,
        TransferListener src) throws IOException
    {
        super(is, start, length, src);
        this.owner = owner;
    }

    @Override
    public final boolean isCancelled()
    {
        return owner.isCancelled();
    }
}
