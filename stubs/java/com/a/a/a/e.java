// Stand-in for the web-analytics measurement SDK object (obfuscated com.a.a.a.e; not served here): keeps the variables
// and events the code sets; each send is packed as a hit into the SDK's own hit queue (com.galmetix.tracking.hits), whose
// dispatcher posts it to the configured tracking server.
package com.a.a.a;

import android.content.Context;

import com.galmetix.tracking.hits.HitQueue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class e {
    private static e instance;

    private final Map<String, Object> variables = new HashMap<String, Object>();
    private Context context;
    private HitQueue hits;
    private boolean offlineTracking;
    private boolean ssl;
    private String reportSuite;
    private String trackingServer;

    /** sharedInstance */
    public static e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Start-up step after the shared instance: the stand-in has nothing to start. */
    public static void m() {
    }

    /** setOfflineTrackingEnabled */
    public void a(boolean enabled) {
        offlineTracking = enabled;
    }

    /** setSSL */
    public void b(boolean enabled) {
        ssl = enabled;
    }

    /** configureMeasurement: report suite id and tracking server. */
    public void a(String reportSuiteId, String server) {
        reportSuite = reportSuiteId;
        trackingServer = server;
    }

    /** clearVars */
    public void k() {
        variables.clear();
    }

    /** setProp */
    public void a(int n, String value) {
        variables.put("prop" + n, value);
    }

    /** getProp */
    public String a(int n) {
        return (String) variables.get("prop" + n);
    }

    /** setEvar */
    public void b(int n, String value) {
        variables.put("eVar" + n, value);
    }

    /** setPageName */
    public void d(String value) {
        variables.put("pageName", value);
    }

    /** setChannel */
    public void e(String value) {
        variables.put("channel", value);
    }

    /** The comma-separated path the code sets (LOB,product,category,action). */
    public void b(String value) {
        variables.put("hierarchy", value);
    }

    /** setEvents */
    public void f(String value) {
        variables.put("events", value);
    }

    /** getEvents */
    public String n() {
        return (String) variables.get("events");
    }

    public String getEvents() {
        return n();
    }

    /** setListVar */
    public void c(String value) {
        variables.put("list1", value);
    }

    /** getListVar */
    public String j() {
        return (String) variables.get("list1");
    }

    public String getListVariable() {
        return j();
    }

    public String getCodeVersion() {
        return "stand-in";
    }

    /** track: sends the variables set. */
    public void i() {
        send(null);
    }

    /** track with context data: sends the variables set and the context data. */
    public void track(Hashtable contextData) {
        send(contextData);
    }

    /** Packs the variables as a hit (url, then name and value, tab separated) and queues it; unconfigured, nothing goes. */
    private void send(Hashtable contextData) {
        if (trackingServer == null) {
            return;
        }
        StringBuilder hit = new StringBuilder((ssl ? "https://" : "http://") + trackingServer + "/b/ss/" + reportSuite + "/0");
        for (Map.Entry<String, Object> v : variables.entrySet()) {
            hit.append('\t').append(v.getKey()).append('\t').append(clean(v.getValue()));
        }
        if (contextData != null) {
            for (Object k : contextData.keySet()) {
                hit.append("\tc.").append(k).append('\t').append(clean(contextData.get(k)));
            }
        }
        synchronized (this) {
            if (hits == null) {
                hits = new HitQueue(e::post, 0, offlineTracking ? new File(context.getFilesDir(), "measurement-hits") : null);
            }
        }
        hits.add(hit.toString());
    }

    private static String clean(Object value) {
        return String.valueOf(value).replaceAll("[\t\r\n]", " ");
    }

    /** The dispatcher's send: posts the hit's variables as a form; true when the server took them. */
    private static boolean post(String url, Hashtable params) {
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Object k : params.keySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(k.toString(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(params.get(k).toString(), "UTF-8"));
                }
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            c.disconnect();
            return status / 100 == 2;
        } catch (Exception ex) {
            return false;
        }
    }
}
