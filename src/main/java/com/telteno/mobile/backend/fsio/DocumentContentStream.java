/*
 * An input stream for a document upload that reports progress and whose cancellation check asks
 * the owning DocumentUploadCommand, so cancelling the command also cancels reading its content.
 */
package com.telteno.mobile.backend.fsio;

import java.io.IOException;
import java.io.InputStream;

final class DocumentContentStream extends ProgressInputStream
{
    final DocumentUploadCommand owner;

    DocumentContentStream(DocumentUploadCommand owner, InputStream is, long start, long length,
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
