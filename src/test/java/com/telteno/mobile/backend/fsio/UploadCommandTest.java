/*
 * Builds FileUploadCommand requests for a 3000-byte temporary file through a session set up with a
 * data service root and a ticket, then checks the opened connection's URL, method and range and
 * upload headers and the bytes its body stream yields. The arguments the tests vary are the upload
 * id (first), the total size and the inclusive first and last byte (fourth to sixth), and a final
 * flag set by the dedup check.
 */
package com.telteno.mobile.backend.fsio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ranged PUTs of a chunked upload, as FsioUploader builds them; nothing is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file;
    private FsioSession session;

    @Before
    public void setUp() throws Exception {
        file = tmp.newFile("a b.bin");
        final byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // Each byte holds its index cast to a byte, so a chunk's first and last bytes show
            // which offsets it was read from.
            data[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        session = new FsioSession("unit", "agent");
        // The .invalid top-level domain is reserved and never resolves; the tests only build and
        // inspect the request.
        session.setParam(ServiceType.DATA.getCode(), "https://data.invalid/");
        session.setToken("ticket", 0);
    }

    private static byte[] body(UploadCommand cmd) throws Exception {
        final InputStream in = cmd.getResponseStream();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[512];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf, 0, buf.length)) >= 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void firstChunkCarriesRangeDigestAndDate() throws Exception {
        final FileUploadCommand cmd = new FileUploadCommand(null, "/Docs/a b.bin", file, 3000, 0, 1023,
                "digest", null, null, "me", false);
        final HttpURLConnection con = cmd.openConnection2(session);

        // The owner and the item path are placed under v2/data/<owner>/files below the service
        // root, with the space percent-encoded.
        assertEquals("https://data.invalid/v2/data/me/files/Docs/a%20b.bin", con.getURL().toString());
        assertEquals("PUT", con.getRequestMethod());
        // The range is inclusive: 0 through 1023 is 1024 bytes, the body length checked below.
        assertEquals("bytes 0-1023/3000", con.getRequestProperty("content-range"));
        assertEquals("digest", con.getRequestProperty("x-digest"));
        assertNotNull(con.getRequestProperty("x-client-modified-date"));
        assertNull(con.getRequestProperty("x-upload-id"));
        assertEquals(1024, body(cmd).length);
    }

    @Test
    public void laterChunkCarriesUploadIdAndItsBytesOnly() throws Exception {
        final FileUploadCommand cmd = new FileUploadCommand("u7", "/Docs/a b.bin", file, 3000, 2048, 2999,
                "digest", null, null, "me", false);
        final HttpURLConnection con = cmd.openConnection2(session);

        assertEquals("bytes 2048-2999/3000", con.getRequestProperty("content-range"));
        assertEquals("u7", con.getRequestProperty("x-upload-id"));
        // A later chunk sends the upload id in place of the digest.
        assertNull(con.getRequestProperty("x-digest"));
        final byte[] sent = body(cmd);
        // 2999 - 2048 + 1 = 952 bytes; (byte) 2048 is 0 and (byte) 2999 is 183 wrapped to -73, the
        // same cast setUp used at those offsets.
        assertEquals(952, sent.length);
        assertEquals((byte) 2048, sent[0]);
        assertEquals((byte) 2999, sent[951]);
    }

    @Test
    public void dedupCheckSendsEmptyRangeAtTotal() throws Exception {
        final FileUploadCommand cmd = new FileUploadCommand(null, "/Docs/a b.bin", file, 3000, 0, 0,
                "digest", null, null, "me", true);
        final HttpURLConnection con = cmd.openConnection2(session);

        // With the flag set, the passed 0 and 0 are ignored: the range starts and ends at the
        // total size and no body stream is built.
        assertEquals("bytes 3000-3000/3000", con.getRequestProperty("content-range"));
        assertNull(cmd.getResponseStream());
    }
}
