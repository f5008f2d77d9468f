/*
 * Base for PUT uploads to the data service, sending one byte range per command. The constructor
 * derives the content-range header and body length from the range and total length.
 * setEncodingHeader adds the range, upload id, digest and client dates as each part needs them,
 * and subclasses supply the body through getStream. After a 204 reply, the x-upload-id header is
 * kept for getUploadId; a 200 reply marks the upload as a duplicate.
 */
package com.telteno.mobile.backend.fsio;

import android.net.Uri;
import android.os.Build;

import com.telteno.mobile.backend.net.BackendException;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.backend.net.ProgressListener;
import com.telteno.mobile.sync.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP PUT for content.
 *
 * Chunked uploads carry a 'content-range' header on all parts
 * and 'x-upload-id' on parts after the initial upload part.
 */
public abstract class UploadCommand extends FsioV2Request
{
    private static final String TAG = UploadCommand.class.getSimpleName();

    /**
     * Applied before the command's own headers, so any entry with the same name is replaced by the
     * value set afterwards.
     */
    private final HashMap<String, String> extraHeaders;
    private final Date clientModifiedDate;
    private final long totalLength;
    private final String contentRange;
    private final String digest;
    /**
     * When true, no upload id is taken from the reply and the range header names the end of the
     * file.
     */
    private final boolean dedupCheck;
    private final long end;

    protected final TransferListener source;
    /**
     * start and end bound the part inclusively; contentLength is the number of body bytes sent,
     * and 0 when nothing is sent.
     */
    protected final long start;
    protected final long contentLength;

    private String sha256;
    private String objectKey;
    private String objectType;
    private long versionId;
    private String uploadId;

    public UploadCommand(String uploadId, String remotePath, Date clientModifiedDate,
                         long totalLength, long start, long end, String digest, HashMap<String, String> extraHeaders,
                         TransferListener src, final String contextKey, boolean dedupCheck
    ) {
        // Uri.encode with "/" allowed keeps the path separators while escaping the rest, so "/a
        // b/c" becomes "files/a%20b/c".
        super(HttpMethod.PUT, ServiceType.DATA, "data", contextKey, "files" + Uri.encode(remotePath, "/"));

        Logger.logDebug(TAG, "start: " + start + " end: " + end);

        Assert.assertTrue((start <= end));

        this.dedupCheck = dedupCheck;

        //UPLOAD HEADER
        this.extraHeaders = extraHeaders;

        this.uploadId = uploadId;

        // CHUNKS
        this.start = start;
        this.clientModifiedDate = clientModifiedDate;
        this.digest = digest;

        this.totalLength = totalLength;
        long contentLength = 0;

        // A one-byte file gets the fixed range "bytes 0-0/1" whatever start and end were passed. A
        // dedup check then sends no body; otherwise one byte is sent and end is set to 1.
        if(totalLength == 1) {
            //upload length/completed length == 1
            this.contentRange = "bytes 0-0/1";

            if (dedupCheck) {
                this.end = 0;
            } else {
                this.end = 1;
                contentLength = 1;
            }

        } else if (totalLength > 0 ) {
            this.end = end;
            Assert.assertTrue(this.start <= this.end);

            // A dedup check with start equal to end sends no body; otherwise the range is
            // inclusive. For example, 0..1023 gives 1024 bytes, and 5..5 gives one byte.
            if (this.start == this.end && this.dedupCheck) {
                contentLength = 0;
            } else {
                contentLength = this.end - this.start + 1;
            }

            if(this.dedupCheck) {
                // A dedup check names the range T-T of total T, such as "bytes 4096-4096/4096",
                // while a normal part uses its own bounds, so start 0, end 1023 and total 4096
                // give "bytes 0-1023/4096".
                this.contentRange = "bytes " + this.totalLength + "-" + this.totalLength + "/" + this.totalLength;
            } else {
                this.contentRange = "bytes " + this.start + "-" + this.end + "/" + this.totalLength;
            }
        } else {
            // A total of 0 or less sends no content-range and a body length of 0.
            this.contentRange = null;
            this.end = end;
        }

        this.contentLength = contentLength;

        // A continuation part without an upload id is only logged, and construction goes on.
        if ((this.start > 0) && (null == this.uploadId)) {
            Logger.logError(TAG, "uploadid null, but trying to continue, start: " + this.start + ", end: " + this.end);
        }

        this.source = src;
    }

    @Override
    public final void onResponseParsed(HttpURLConnection connection)
    {
        // Only non-dedup parts record an upload id, and only from a 204 reply; a 204 without the
        // header sets uploadId to null.
        if (!dedupCheck) {
            if ((null != connection) && (204 == getStatusCode())) {
                uploadId = connection.getHeaderField("x-upload-id");
            }
        }
    }

    @Override
    public final HttpURLConnection openConnection2(Credentials credentials)
    {
        HttpURLConnection con = super.openConnection2(credentials);

        Logger.logVerbose(TAG, "mContentLength: " + contentLength);

        // Fixed-length streaming gives HttpURLConnection the exact body size, so it streams
        // without buffering the body; a zero length leaves the default mode.
        if (contentLength > 0) {
            con.setFixedLengthStreamingMode((int) contentLength);
        }
        return con;
    }

    @Override
    protected final int consumeRetry()
    {
        return 0;
    }

    @Override
    protected final InputStream getResponseStream()
    {
        // Hands the inherited request code the subclass's progress stream, which may be null.
        return getStream();
    }

    protected abstract ProgressInputStream getStream();

    @Override
    public final void setEncodingHeader(Credentials credentials, HttpURLConnection con)
    {
        super.setEncodingHeader(credentials, con);

        if (extraHeaders != null) {
            for (final String key : extraHeaders.keySet()) {
                final String value = extraHeaders.get(key);
                con.setRequestProperty(key, value);
            }
        }

        if (contentRange != null) {
            con.setRequestProperty("content-range", contentRange);
        }

        // Parts after the first send the upload id they continue; only the first part carries the
        // digest and client dates.
        if (start > 0) {
            con.setRequestProperty("x-upload-id", uploadId);
        }

        if ((start == 0) && digest != null) {
            Logger.logVerbose(TAG, "adding digest: " + digest);
            con.setRequestProperty("x-digest", digest);
        }

        if ((0 == contentLength) && (Build.VERSION.SDK_INT < 14)) {
            //quirk, manually add content-length if using HttpUrlConnection
            if((con.getRequestProperty("content-length") == null)) {
                Logger.logDebug(TAG, "quirk, manually adding content-length: 0");
                con.setRequestProperty("content-length", "0");
            }
        }

        // The same formatted date is sent as both the modified and the created date.
        if ((start == 0) && (clientModifiedDate != null)){
            String dateString = DateUtils.formatIso(clientModifiedDate);
            con.setRequestProperty("x-client-modified-date", dateString);
            con.setRequestProperty("x-client-created-date", dateString);
        }
    }

    @Override
    public final ProgressListener getProgressListener()
    {
        // The stream reports its own progress, so it also serves as the listener; it is null when
        // no stream was opened.
        return getStream();
    }

    public final long getStreamLength()
    {
        final ProgressInputStream stream = getStream();
        // Counts bytes actually read so far, not the planned contentLength.
        return (stream == null) ? 0 : stream.getBytesRead();
    }

    public final long getVersionId()
    {
        return versionId;
    }

    public final String getSha256()
    {
        return sha256;
    }

    public final String getUploadId() {
        return uploadId;
    }

    public final long getTotalLength()
    {
        return totalLength;
    }


    public final boolean isDuplicate()
    {
       boolean ret = false;
        if(isSuccessful()) {
            final int statusCode = getStatusCode();

            // Any 200 marks a duplicate, and the log line appears only for a first part that
            // carried a digest. Other successful codes, such as 204, return false.
            if (statusCode == 200) {

                if (start == 0 && digest != null) {
                    Logger.logVerbose(TAG, "duplicate found from server, no need to continue.");
                }

                ret = true;
            }
        }

        return ret;
    }

    @Override
    protected final void parseSuccessBody(JSONObject json) throws BackendException, JSONException
    {
        // All four fields are required, and a missing one throws JSONException before the
        // superclass parses the rest.
        this.sha256 = json.getString("sha256");
        this.objectKey = json.getString("key");
        this.objectType = json.getString("object_type");
        this.versionId = json.getLong("version_id");
        super.parseSuccessBody(json);
    }

    public final boolean isDedupCheck()
    {
        Logger.logDebug(TAG, "isDedupCheckRequest: " + dedupCheck);

        return dedupCheck;
    }
}
