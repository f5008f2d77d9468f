/*
 * Exercises main-screen actions end to end against a StandIn server. Before each test, startApp
 * clears shared cache selections, puts three text files in the user's Web folder and starts the
 * app until notes.txt is listed. After each test, leaveApp ends the app before closing the server.
 * Helpers act as the person: select opens selection mode from the action bar and taps names,
 * choose taps dialog items in turn, and search types text and presses the keyboard's search key.
 * The alarm tests find the app's alarm through ShadowAlarmManager by the receiver class in its
 * PendingIntent, fire it and check the effects.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.telteno.mobile.sync.nag.InactivityAlarmReceiver;
import com.telteno.mobile.sync.versioncheck.VersionCheckActivity;
import com.telteno.mobile.sync.versioncheck.VersionCheckAlarmReceiver;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the main screen, as a person does them once the app has started and signed in (AppStart), with the
 * stand-in server as the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * WEB ends with a slash, so file paths are made by plain concatenation.
     */
    private static final String USER = "main", WEB = "/me/files/devices/Web/";

    /**
     * JUnit makes a new instance for each test, and startApp fills these three fields anew.
     */
    private StandIn server;
    private AppStart start;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // one JVM runs all tests: the selection a test leaves behind is gone in a new process
        SyncApplication.getSharedCache().clearSelections();
        server = new StandIn(USER);
        server.put(WEB + "Welcome.txt", "A file the user has in the cloud.");
        server.put(WEB + "notes.txt", "Notes of the user.");
        server.put(WEB + "z-note.txt", "A later note.");
        start = new AppStart(USER);
        // The wait ends once notes.txt is listed, meaning the Web folder's listing has loaded.
        main = (MainActivity) start.run(a -> a instanceof MainActivity && AppStart.shows(a, "notes.txt"), 120);
    }

    @After
    public void leaveApp() throws Exception {
        // The app is left before the server it talks to is closed.
        start.leave(30);
        server.close();
    }

    /** The person taps items of the dialog that shows, in turn. */
    private void choose(String... items) throws Exception {
        // Only the first item is awaited; dialog() is read again for each tap, so each item is
        // tapped in whichever dialog is latest at that moment.
        start.until(a -> AppStart.texts(dialog()).contains(items[0]), 10);
        for (String item : items) AppStart.tap(dialog(), item);
    }

    private static View dialog() {
        // This is the decor view of the dialog that was shown most recently.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The person selects files: "Select items", then a tap on each. */
    private void select(String... names) throws Exception {
        // The select-items menu action starts selection mode, and the static flag is awaited
        // before names are tapped.
        start.menu(main, R.id.action_bar_select_files);
        start.until(a -> MainActivity.isActionMenuOpen(), 10);
        for (String name : names) AppStart.tap(main.getWindow().getDecorView(), name);
    }

    @Test
    public void selectedFilesAreDownloadedAndOneOpensWithAnotherApp() throws Exception {
        select("Welcome.txt", "notes.txt");
        start.menu(main, R.id.action_bar_download);
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        // Both files must exist with a non-zero length before their contents are compared.
        start.until(a -> new File(downloads, "Welcome.txt").length() > 0 && new File(downloads, "notes.txt").length() > 0, 30);
        assertEquals("Notes of the user.", Files.readString(new File(downloads, "notes.txt").toPath()));

        select("notes.txt");
        // The outside intent count is taken first, so the intent the menu sends lands at index
        // before.
        int before = start.outside.size();
        start.menu(main, R.id.action_bar_open_with);
        start.until(a -> start.outside.size() > before, 30);
        Intent view = start.outside.get(before);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's data path must name a local file holding the same text as the server file.
        assertEquals("Notes of the user.", Files.readString(new File(view.getData().getPath()).toPath()));
    }

    @Test
    public void selectedFilesDeletedLeaveTheServerAndTheList() throws Exception {
        select("Welcome.txt", "notes.txt");
        start.menu(main, R.id.action_bar_move_to_trash);
        // The test waits for DeleteService to reach STOPPED and for both names to leave the list.
        start.until(a -> a == main && DeleteService.state == DeleteState.STOPPED && !AppStart.shows(a, "Welcome.txt") && !AppStart.shows(a, "notes.txt"), 60);

        // server.get reports "HTTP 404" once the path is gone.
        assertEquals("HTTP 404", server.get(WEB + "Welcome.txt"));
        assertEquals("HTTP 404", server.get(WEB + "notes.txt"));
        assertTrue(AppStart.shows(main, "z-note.txt"));
        // No DialogActivity may have appeared among the screens during the deletion.
        assertFalse(start.screens.contains("DialogActivity"));
    }

    @Test
    public void selectedFileIsStarredAndItsLinkCopied() throws Exception {
        select("notes.txt");
        start.menu(main, R.id.action_bar_favorite);
        // (?s) lets . cross line breaks, and \W+ allows any spacing or punctuation between starred
        // and true in the server's answer.
        start.until(a -> server.get(WEB + "notes.txt").matches("(?s).*starred\\W+true.*"), 30);

        select("notes.txt");
        start.menu(main, R.id.action_bar_share);
        choose("Copy link");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share dialog's Copy link item puts the link on the clipboard.
        start.until(a -> clipboard.hasPrimaryClip(), 30);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // the link names a share the stand-in keeps of that file
        Matcher share = Pattern.compile("(http://[^/]+)/share/(.+)").matcher(link);
        // The link must match the pattern; the message shows the link when it does not.
        assertTrue(link, share.matches());
        // Group 1 is the host and group 2 the share id, which together give the share's file URL,
        // read over plain HTTP.
        try (InputStream in = new URL(share.group(1) + "/v2/data/share:" + share.group(2) + "/files/notes.txt").openStream()) {
            assertEquals("Notes of the user.", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void searchByNameSortsByNameAndShowsTheEmptyTextWhenNothingMatches() throws Exception {
        search("note");
        start.until(a -> main.isSearchActive() && AppStart.shows(main, "z-note.txt") && AppStart.shows(main, "notes.txt"), 30);
        // Welcome.txt does not contain "note", so the search must hide it.
        assertFalse(AppStart.shows(main, "Welcome.txt"));

        start.menu(main, R.id.action_bar_sort_order);
        // The sort dialog is answered with name, ascending and done, in that order.
        choose(main.getString(R.string.SORTBY_VALUE_NAME), main.getString(R.string.SORTBY_ORDER_ASC), main.getString(R.string.ACTION_DONE_TITLE));
        // In ascending name order, notes.txt comes before z-note.txt.
        start.until(a -> order().equals(List.of("notes.txt", "z-note.txt")), 30);

        search("nothing like it");
        // A search that matches no file shows the no-match label.
        start.until(a -> AppStart.shows(main, main.getString(R.string.FILTER_NO_FILES_MATCH_FILTERS_LABEL)), 30);
    }

    @Test
    public void fileAddedByAnotherClientShowsInTheRunningList() throws Exception {
        // the running app listens for changes (its notification long poll is out)
        start.until(a -> ((SyncApplication) main.getApplication()).getBackendApi().isUebRequestPending(), 30);
        // The file is added only after the request is pending, so the list must learn of it
        // through that request.
        server.put(WEB + "from-the-web.txt", "Added elsewhere.");
        start.until(a -> AppStart.shows(main, "from-the-web.txt"), 60);
    }

    @Test
    public void inactivityAlarmPostsItsNotificationAndSchedulesItselfAgain() throws Exception {
        // One day is 86,400,000 ms; the L makes the arithmetic long so it can be added to
        // currentTimeMillis.
        long day = 24L * 3600 * 1000;
        fire(InactivityAlarmReceiver.class);
        start.until(a -> !shadowOf(notifications()).getAllNotifications().isEmpty(), 10);
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.INACTIVITY_NAGGING_MESSAGE), shadowOf(posted).getContentText());
        // The next alarm must be more than 13 days away, that is more than 1,123,200,000 ms after
        // now.
        assertTrue(alarm(InactivityAlarmReceiver.class).getTriggerAtMs() > System.currentTimeMillis() + 13 * day);
    }

    @Test
    public void versionBelowTheMinimumFoundByTheScheduledCheckIsRefused() throws Exception {
        // A minimum version of 2.0 for "Sync Android" is put under the app's operator id.
        server.putAppFile(main.getString(R.string.OPERATOR_ID), "client_versions.json",
            "[{\"client\":\"Sync Android\",\"minimum_version\":\"2.0\",\"blocked_versions\":[]}]");
        fire(VersionCheckAlarmReceiver.class);
        // The scheduled check must open VersionCheckActivity with a dialog showing the
        // disallowed-version message.
        start.until(a -> a instanceof VersionCheckActivity && AppStart.texts(dialog()).contains(main.getString(R.string.ERROR_DISALLOWED_CLIENT_VERSION_MESSAGE)), 30);
    }

    /** The person types into the search bar and presses the keyboard's search key. */
    private void search(String text) {
        // setText alone does not search; onEditorAction with IME_ACTION_SEARCH submits it.
        SearchField field = (SearchField) main.findViewById(R.id.search_field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The files the list shows, in its order. */
    private List<String> order() {
        List<String> names = new ArrayList<>();
        // Shown views whose content description contains ".txt" are collected in view-tree order.
        for (View v : AppStart.views(main.getWindow().getDecorView()))
            if (v.isShown() && v.getContentDescription() != null && v.getContentDescription().toString().matches(".*\\.txt.*"))
                names.add(v.getContentDescription().toString().replaceAll("(\\.txt).*", "$1"));
        return names;
    }

    private static NotificationManager notifications() {
        // The application context's notification service is where the shadow records posted
        // notifications.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm the app has set for the receiver. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        // Failing here means the app scheduled no alarm for that receiver.
        throw new AssertionError("no alarm set for " + receiver.getSimpleName());
    }

    /** The device's clock reaches the alarm the app set for the receiver: the host fires it. */
    private static void fire(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The shadow fires the matched alarm at once, without the clock moving forward.
        shadowOf(alarms).fireAlarm(alarm(receiver));
    }
}
