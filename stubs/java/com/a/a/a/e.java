// Stand-in for the web-analytics measurement SDK object (obfuscated com.a.a.a.e; not served here): keeps the variables
// and events the code sets and records each send for tests to read; nothing leaves the machine.
package com.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class e {
    private static e instance;

    private final Map<String, Object> variables = new HashMap<String, Object>();
    private final List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();
    private boolean offlineTracking;
    private boolean ssl;
    private String reportSuite;
    private String trackingServer;

    /** sharedInstance */
    public static e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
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

    /** track: records a send of the variables set. */
    public void i() {
        record(null);
    }

    /** track with context data: records a send of the variables set and the context data. */
    public void track(Hashtable contextData) {
        record(contextData);
    }

    private void record(Hashtable contextData) {
        Map<String, Object> send = new HashMap<String, Object>(variables);
        send.put("reportSuite", reportSuite);
        send.put("trackingServer", trackingServer);
        send.put("ssl", ssl);
        send.put("offlineTracking", offlineTracking);
        if (contextData != null) {
            send.put("contextData", new HashMap<Object, Object>(contextData));
        }
        sent.add(send);
    }

    /** For tests: every send so far, oldest first. */
    public List<Map<String, Object>> getSent() {
        return sent;
    }
}
