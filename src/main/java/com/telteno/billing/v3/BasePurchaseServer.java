/*
 * Sends JSON requests over HttpURLConnection to a URL built from a base URL, a service name, an
 * endpoint segment and an optional uuid query, and turns failures into PurchaseException values
 * with negative result codes. Subclasses supply getProductIds and verifySignature and reach the
 * network through requestWithRetry, which repeats sendRequest only while the failure code is
 * -2005. The base URL and service name can be replaced through setters, and later requests use the
 * new values. Logging goes through log, which forwards to DelegateHolder.reportError unless
 * logEnabled is false.
 */
package com.telteno.billing.v3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.billing.v3.bridge.DelegateHolder;

@SuppressWarnings("unchecked")
public abstract class BasePurchaseServer {
    private String baseUrl;
    protected String apiKey;
    protected String region;
    /**
     * Read by getNestedMap and null until a subclass assigns it, so lookups return null by
     * default.
     */
    protected Map extras = null;
    protected boolean logEnabled = true;
    private String serviceName;
    private boolean trustAllCerts;

    protected BasePurchaseServer(String url, String service, String secret, String region) {
        baseUrl = url;
        serviceName = service;
        apiKey = secret;
        this.region = region;
    }

    /**
     * Returns null when extras is unset or lacks the key; a value that is not a Map throws
     * ClassCastException.
     */
    public final Map getNestedMap(String key) {
        return extras != null && extras.containsKey(key) ? (Map) extras.get(key) : null;
    }

    public final void setBaseUrl(String s) {
        baseUrl = s;
    }

    public final void setServiceName(String s) {
        serviceName = s;
    }

    public final void setLogEnabled(boolean flag) {
        logEnabled = flag;
    }

    // Retries up to ten times, waiting five seconds, while the connection keeps failing
    protected final JSONObject requestWithRetry(String s, JSONObject jsonobject, String s1) throws PurchaseException {
        PurchaseException purchaseexception;
        purchaseexception = null;
        // At most ten attempts with nine five-second waits, so a failing server costs about 45
        // seconds of sleep plus each attempt's own timeouts.
        for(int i = 0; i < 10; i++)
            try {
                return sendRequest(s, jsonobject, s1);
            } catch (PurchaseException e) {
                purchaseexception = e;
                // Only -2005, the code sendRequest uses for I/O errors and missing response codes,
                // is retried; -2001, -2002 and -2006 reach the caller at once.
                if (e.getResult().getResponse() != -2005)
                    throw purchaseexception;                
                else if (i != 9)
                    try {
                        DelegateHolder.trackEvent("PurchaseServer", "connection failed, retry");
                        Thread.sleep(5000L);
                    } catch (InterruptedException ex) {
                        // An interrupt only ends the current wait; the loop goes on to the next
                        // attempt.
                        DelegateHolder.trackEvent("PurchaseServer", ex.toString());
                    }
            }
        DelegateHolder.trackEvent("PurchaseServer", "no more retries");
        // After the tenth -2005 failure this rethrows that last exception.
        throw purchaseexception;
    }

    private JSONObject sendRequest(String s, JSONObject body, String s1) throws PurchaseException {
        OutputStream outputStream;
        outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection httpurlconnection = null;
        boolean flag = true;
        // flag stays true only when a uuid is given for an endpoint other than "product", and the
        // assertion then throws an AssertionFailedError, which none of the catch blocks handle.
        if (s1 == null || s.equals("product") == true)
            flag = false;
        try {
            Assert.assertFalse(flag);                
            // The uuid is appended as given, without URL encoding.
            String query = s1 == null ? "" : (new StringBuilder()).append("?uuid=").append(s1).toString();
            URL url = new URL(String.format("%s/%s/%s/%s", baseUrl, serviceName, s, query));
            log(String.format("URL: %s", url.toString()));
            httpurlconnection = (HttpURLConnection) url.openConnection();
            // A custom TLS socket factory whose trust manager is TrustAllCertificates is installed
            // only for https URLs when trustAllCerts is set.
            if (url.getProtocol().toLowerCase().equals("https") && trustAllCerts) {
                HttpsURLConnection httpsurlconnection = (HttpsURLConnection) httpurlconnection;
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, new javax.net.ssl.TrustManager[] { new TrustAllCertificates((byte) 0) }, new SecureRandom());
                httpsurlconnection.setSSLSocketFactory(sslcontext.getSocketFactory());
            }
            // Output is enabled only when there is a body; HttpURLConnection then sends a POST,
            // otherwise its default GET.
            if (body != null)
                httpurlconnection.setDoOutput(true);
            httpurlconnection.setRequestProperty("Content-Type", "application/json");
            httpurlconnection.setConnectTimeout(60000);
            httpurlconnection.setReadTimeout(60000);
            if (body != null) {
                outputStream = httpurlconnection.getOutputStream();
                outputStream.write(body.toString().getBytes("UTF-8"));
            }
            // getResponseCode sends the request and returns -1 when the reply is not valid HTTP;
            // mapping that to -2005 makes requestWithRetry retry it.
            int i = httpurlconnection.getResponseCode();
            if (i == -1) {
                DelegateHolder.trackEvent("PurchaseServer", "no valid response code, connection break or froyo keepalive bug");
                throw new PurchaseException(-2005, "no valid response code, connection break or froyo keepalive bug");
            }
            // For non-200 replies the body is read from the error stream so the server's message
            // can go into the -2001 exception.
            if (i == 200)
                inputStream = httpurlconnection.getInputStream();
            else
                inputStream = httpurlconnection.getErrorStream();
            StringBuilder stringbuilder = new StringBuilder();
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputStream));
            // Lines are joined without separators, and reading stops at end of stream or as soon
            // as ready() reports no buffered data.
            do {
                String s2 = bufferedreader.readLine();
                if (s2 == null)
                    break;
                stringbuilder.append(s2);
            } while (bufferedreader.ready());
            String s3 = stringbuilder.toString();
            log(String.format("%d\n%s", new Object[] {
                    Integer.valueOf(i), s3
                }));
            // Only a 200 body is parsed as JSON; a parse failure becomes -2002 below.
            if (i == 200)
                return new JSONObject(s3);
            else
                throw new PurchaseException(-2001, s3);                    
        }
        catch (MalformedURLException malformedurlexception) {
            // A bad URL and the TLS setup failures below map to -2006, which is never retried.
            throw new PurchaseException(-2006, malformedurlexception.toString());
        }
        catch (IOException ioexception) {
            throw new PurchaseException(-2005, ioexception.toString());
        }
        catch (JSONException jsonexception) {
            throw new PurchaseException(-2002, jsonexception.toString());
        }
        catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            throw new PurchaseException(-2006, nosuchalgorithmexception.toString());
        }
        catch (KeyManagementException keymanagementexception) {
            throw new PurchaseException(-2006, keymanagementexception.toString());
        }
        finally {
            // Runs on every outcome; close errors are printed rather than thrown so they cannot
            // mask the request's own result or exception.
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException ioexception1) {
                    ioexception1.printStackTrace();
                }
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ioexception2) {
                    ioexception2.printStackTrace();
                }
            if (httpurlconnection != null)
                httpurlconnection.disconnect();
        }
    }

    /**
     * FsmsPurchaseServer returns the product identifiers and throws PurchaseException when the
     * list cannot be fetched or is empty.
     */
    protected abstract List getProductIds() throws PurchaseException;

    /**
     * FsmsPurchaseServer reads the arguments as signed data, base64 signature and license, and
     * returns false on any failure.
     */
    protected abstract boolean verifySignature(String s, String s1, String s2);

    /**
     * Sends messages through reportError, so logged URLs and response bodies go to that channel
     * too.
     */
    protected final void log(String s) {
        if (logEnabled)
            DelegateHolder.reportError("PurchaseServer", s);
    }

}
