package com.telteno.mobile.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SyncStatusObserver;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telteno.mobile.sync.login.OperatorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as its host does, under Robolectric (which has created SyncApplication): launches StartupActivity
 * and follows the chain of activities the app starts, as Android would: each started activity is created and resumed,
 * finished ones are destroyed and their results handed to the activity that asked. It plays the device's part where
 * Robolectric has none (a WebView loads nothing here, so the pages the app loads are fetched from the stand-in server
 * and the app's WebViewClient is called as a WebView would call it; the services the app starts are created and handed
 * their commands as Android would) and the person's part (accept the EULA, skip the
 * onboarding, tap the sign-in button and type a user name on the sign-in page, continue the device wizard, answer
 * dialogs with their positive button, or their negative one where the test declines). Prints each screen it passes.
 * Used by AppStartTest, which is the start command.
 */
public final class AppStart {

    /** The redirect address the sign-in page ends at; it is only handed to the WebViewClient, never requested. */
    static final String REDIRECT = "https://127.0.0.1/";

    private final String userName;
    /**
     * Controllers of the activities not yet destroyed, in launch order; the top is the last one
     * not finishing.
     */
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    /**
     * Each activity started for a result, mapped to the one on top when it was started; that one
     * gets the result when it is destroyed.
     */
    private final Map<Activity, Activity> requesters = new HashMap<>();
    /** Activities only created (they finished in onCreate), and those covered by another (paused and stopped). */
    private final Set<ActivityController<? extends Activity>> created = new HashSet<>(), covered = new HashSet<>();
    /**
     * Keyed by the activity's hash and the URL, so a page loads once per activity and a repeated
     * load of the same URL is not replayed.
     */
    private final Set<String> loadedPages = new HashSet<>();
    /**
     * Dialogs already answered, by act or by type, so none is clicked twice.
     */
    private final Set<Dialog> answered = new HashSet<>();
    /** What the device's media players streamed: each URL a player was given, with the bytes read from there. */
    final Map<String, byte[]> streamed = new LinkedHashMap<>();
    /** Titles of the dialogs the person answers with their negative button instead (e.g. "No" to usage statistics). */
    final Set<String> declined = new HashSet<>();
    /** The intents the app started for other apps (no component of its own), in order. */
    final List<Intent> outside = new ArrayList<>();
    /** Any activity's shadow reads the one list of started activities that the host's instrumentation keeps. */
    private ShadowActivity started;
    /** The screens the run has passed, in order. */
    final List<String> screens = new ArrayList<>();

    AppStart(String userName) {
        this.userName = userName;
    }

    /** Launches StartupActivity as the launcher does and runs the chain until {@code done} holds for the top activity. */
    Activity run(Predicate<Activity> done, long timeoutSeconds) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication().getPackageName(), StartupActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // the host's part: Robolectric's native graphics decodes its first bitmap on the main thread (a first decode on
        // a background thread, as the app's picture loader does, aborts the JVM)
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        // Set before the launch, so every media player the app makes decodes through decode.
        ShadowMediaPlayer.setMediaInfoProvider(this::decode);
        launch(launcher, null);
        return until(done, timeoutSeconds);
    }

    /** Goes on running the app (the host's and the person's part) until {@code done} holds for the top activity. */
    Activity until(Predicate<Activity> done, long timeoutSeconds) throws Exception {
        // The deadline is wall-clock time; the looper clock moves only by the idleFor calls below.
        long end = System.currentTimeMillis() + timeoutSeconds * 1000;
        // Rounds in a row in which nothing moved.
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            boolean moved = step();
            Activity top = top();
            // done is tested after every step, a moving one too, so the wanted screen is caught
            // before the person acts on it.
            if (top != null && done.test(top)) return top;
            if (moved) {
                quiet = 0;
                continue;
            }
            // nothing changed: let the background requests answer, and the clock run as it does on a device
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            // The person acts only every eighth quiet round (about 200 ms), once the app has
            // settled; each act answers one dialog or taps one button.
            if (++quiet % 8 == 0 && top != null) act(top);
        }
        throw new AssertionError("start did not get there in " + timeoutSeconds + " s; last screen: "
            + (top() == null ? "none" : top().getClass().getSimpleName() + " " + texts(top())));
    }

    /**
     * The person leaves the app: its activities finish. The run goes on until the app, now in the background, has
     * its last request answered (the notification long poll ends within the stand-in's poll time), as the process
     * would before the host ends it.
     */
    void leave(long timeoutSeconds) throws Exception {
        // step then destroys them and hands back their results as on any other finish.
        for (ActivityController<? extends Activity> c : live) c.get().finish();
        long end = System.currentTimeMillis() + timeoutSeconds * 1000;
        int quiet = 0;
        boolean background = false;
        while (System.currentTimeMillis() < end) {
            quiet = step() ? 0 : quiet + 1;
            if (live.isEmpty() && !background) {
                // no activity shows any more: the host ranks the app's process as a cached background one
                ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
                process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
                background = true;
            }
            // Returns only with no activity left, no isUebRequestPending request and more than 40
            // quiet rounds, about a second on both clocks.
            if (live.isEmpty() && !((SyncApplication) RuntimeEnvironment.getApplication()).getBackendApi().isUebRequestPending() && quiet > 40) return;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        throw new AssertionError("the app still had requests going " + timeoutSeconds + " s after it was left");
    }

    /** The person presses Home: the activity on top goes to the back, not finishing; the next step brings it to the front. */
    void home() {
        ActivityController<? extends Activity> c = controller(top());
        c.pause().stop();
        // Marked covered, so step neither pauses it again when it finishes nor leaves it stopped
        // when it is on top.
        covered.add(c);
    }

    /** The activity on top of the task (the last one launched that is not finishing). */
    Activity top() {
        for (int i = live.size() - 1; i >= 0; i--) {
            Activity a = live.get(i).get();
            if (!a.isFinishing()) return a;
        }
        return null;
    }

    /** Runs the main looper, destroys finished activities (handing back their results) and launches started ones. */
    private boolean step() throws Exception {
        // The looper runs first, so finishes and starts the app posted are seen in this step.
        shadowOf(Looper.getMainLooper()).idle();
        boolean moved = false;
        // A copy, since finished controllers are removed from live inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
            Activity a = c.get();
            if (!a.isFinishing()) continue;
            live.remove(c);
            // The lifecycle calls left depend on how far the activity got: a covered one is
            // already stopped, one only created was never started, any other is still resumed.
            if (covered.remove(c)) c.destroy();
            else if (!created.remove(c)) c.pause().stop().destroy();
            else c.destroy();
            Activity asker = requesters.remove(a);
            // A requester that is finishing itself gets no result.
            if (asker != null && !asker.isFinishing()) {
                ShadowActivity sa = shadowOf(a);
                // The result goes with the finished activity's own intent, its result code and its
                // result data.
                shadowOf(asker).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
            }
            moved = true;
        }
        // the activity now on top comes back to the front
        ActivityController<? extends Activity> front = controller(top());
        if (front != null && covered.remove(front)) front.restart().resume();
        // each activity started, with the one on top when it was started: that one asked for it
        List<Map.Entry<ShadowActivity.IntentForResult, Activity>> queue = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = started.getNextStartedActivityForResult()) != null) queue.add(new AbstractMap.SimpleEntry<>(next, top()));
        while (!queue.isEmpty()) {
            Map.Entry<ShadowActivity.IntentForResult, Activity> first = queue.remove(0);
            // A negative request code marks a plain start: no activity waits for its result.
            launch(first.getKey().intent, first.getKey().requestCode >= 0 ? first.getValue() : null);
            // what was started as the new activity came up goes before the rest
            for (int i = 0; (next = started.getNextStartedActivityForResult()) != null; i++) queue.add(i, new AbstractMap.SimpleEntry<>(next, top()));
            moved = true;
        }
        // The non-short-circuit | runs every activity's WebViews and animations even after one has
        // moved.
        for (ActivityController<? extends Activity> c : new ArrayList<>(live)) moved |= playWebViews(c.get()) | endExitAnimations(c.get());
        // Services run every step, whatever else moved.
        return runServices() | moved;
    }

    // ---- the device's part: services ----

    /** The app's services that run, by class name, and the start id each was last handed. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * One counter across all services, so start ids only grow.
     */
    private int startIds;

    /**
     * Runs the services the app started, as Android does: a service is created at its first start (or its binding)
     * and handed each start intent; one that stopped itself, or that the app stopped, is destroyed (a later start
     * creates it anew).
     */
    private boolean runServices() throws Exception {
        boolean moved = false;
        for (Map.Entry<String, ServiceController<? extends Service>> s : new ArrayList<>(services.entrySet()))
            if (shadowOf(s.getValue().get()).isStoppedBySelf()) {
                services.remove(s.getKey()).destroy();
                moved = true;
            }
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // A stop for a service that is not running changes nothing.
        while ((intent = host.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        while ((intent = host.getNextStartedService()) != null) {
            String name;
            if (intent.getComponent() != null) {
                name = intent.getComponent().getClassName();
            } else {
                // an intent naming no service goes to the one whose manifest filter takes it; one none takes is dropped
                ResolveInfo filter = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
                if (filter == null) continue;
                name = filter.serviceInfo.name;
            }
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                // The first start creates the service with its intent; every start, the first too,
                // is then handed over with the next id.
                services.put(name, c = Robolectric.buildService(type, intent).create());
            }
            c.withIntent(intent).startCommand(0, ++startIds);
            moved = true;
        }
        return moved;
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : live) if (c.get() == a) return c;
        return null;
    }

    /** Starts an activity as Android does, for the app or for another app (asker null). */
    void launch(Intent intent, Activity asker) throws Exception {
        // An intent naming no component counts as for another app: it is recorded, never matched
        // against the app's own activities.
        if (intent.getComponent() == null) {
            outside.add(intent);
            System.out.println("        (outside the app: " + intent.getAction() + " " + intent.getData() + ")");
            // Only a start for a result, with an asker, gets the acceptance back.
            if (Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(intent.getAction()) && asker != null) {
                // the system asks the person to make the named app the default messaging app: they accept
                System.out.println("        default messaging app: " + intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
                ShadowTelephony.ShadowSms.setDefaultSmsPackage(intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
                shadowOf(asker).receiveResult(intent, Activity.RESULT_OK, null);
            }
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            // an instance of that activity still running in the task gets the intent; those above it finish
            for (int i = live.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = live.get(i);
                if (c.get().isFinishing() || c.get().getClass() != type) continue;
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
                    for (ActivityController<? extends Activity> above : live.subList(i + 1, live.size())) above.get().finish();
                else if (c.get() != top()) break;
                screens.add(type.getSimpleName());
                System.out.println("screen " + screens.size() + ": " + type.getSimpleName() + " (new intent)");
                c.newIntent(intent);
                return;
            }
        }
        screens.add(type.getSimpleName());
        System.out.println("screen " + screens.size() + ": " + type.getSimpleName());
        // the activity on top goes to the back: paused now, stopped once the new one shows
        ActivityController<? extends Activity> below = controller(top());
        // An activity finishing, only created or already covered is not paused again.
        if (below != null && (below.get().isFinishing() || created.contains(below) || covered.contains(below))) below = null;
        if (below != null) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        live.add(c);
        if (started == null) started = shadowOf(c.get());
        // Recorded before create, so an activity that finishes in onCreate still hands its result
        // back.
        if (asker != null) requesters.put(c.get(), asker);
        c.create();
        // One that finished in onCreate is neither started nor resumed; step destroys it without
        // pause or stop.
        if (c.get().isFinishing()) created.add(c);
        else c.start().postCreate(null).resume().visible();
        // The one below is stopped only after the new one has resumed.
        if (below != null) {
            // as from Android 9 on, a stopped activity saves its state after onStop
            below.stop().saveInstanceState(new Bundle());
            covered.add(below);
        }
    }

    // ---- the device's part: a frame's drawing ----

    /**
     * A device's frame that draws a leaving view's exit animation to its end has the parent let go of the view.
     * Robolectric's animation runner only clears the animation, so the parent would keep drawing the view: here each
     * parent in the activity's window lets go of a leaving child whose animation has ended; one still animating stays.
     */
    private static boolean endExitAnimations(Activity a) {
        boolean moved = false;
        for (View v : views(a.getWindow().getDecorView())) {
            // mDisappearingChildren is a private ViewGroup field; it is null while no child is
            // leaving.
            List<View> leaving = v instanceof ViewGroup ? ReflectionHelpers.getField(v, "mDisappearingChildren") : null;
            if (leaving == null) continue;
            // A copy, since finishAnimatingView removes the child from that list.
            for (View child : new ArrayList<>(leaving)) {
                Animation animation = child.getAnimation();
                // A child with no animation counts as ended.
                if (animation != null && !animation.hasEnded()) continue;
                ReflectionHelpers.callInstanceMethod(ViewGroup.class, v, "finishAnimatingView",
                    ReflectionHelpers.ClassParameter.from(View.class, child), ReflectionHelpers.ClassParameter.from(Animation.class, animation));
                moved = true;
            }
        }
        return moved;
    }

    // ---- the device's part: a WebView ----

    /** Loads, for each WebView of the activity, the page the app asked it to load, as a WebView would. */
    private boolean playWebViews(Activity a) throws Exception {
        boolean moved = false;
        for (View v : views(a.getWindow().getDecorView())) {
            if (!(v instanceof WebView)) continue;
            WebView web = (WebView) v;
            ShadowWebView sw = shadowOf(web);
            String url = sw.getLastLoadedUrl();
            // Only http and https pages are fetched; loadedPages.add is false for a page this
            // activity already loaded.
            if (url == null || !url.startsWith("http") || !loadedPages.add(a.hashCode() + " " + url)) continue;
            WebViewClient client = sw.getWebViewClient();
            System.out.println("        web page: " + url);
            HttpURLConnection page = open(url, null);
            int status = page.getResponseCode();
            // The body is read before any callback, so the request is over when the client hears
            // of the page.
            String html = read(page);
            client.onPageStarted(web, url, null);
            client.onLoadResource(web, url);
            // Any status but 200 reaches the client as error -2, between onLoadResource and
            // onPageFinished.
            if (status != 200) client.onReceivedError(web, -2, "HTTP " + status, url);
            client.onPageFinished(web, url);
            // Only an OperatorActivity page with a user name field is signed into.
            if (a instanceof OperatorActivity && status == 200 && html.contains("name=\"username\"")) signIn(web, client, url, html);
            moved = true;
        }
        return moved;
    }

    /** The person types a user name into the sign-in page and submits it; the page redirects with the token cookie. */
    private void signIn(WebView web, WebViewClient client, String url, String html) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(html);
        Matcher back = Pattern.compile("name=\"redirect_uri\" value=\"([^\"]*)\"").matcher(html);
        // The form's action is HTML-escaped and may be relative, so &amp; is turned back and it is
        // resolved against the page; a form without an action posts to the page itself.
        URL target = new URL(new URL(url), action.find() ? action.group(1).replace("&amp;", "&") : url);
        // The password goes empty; a page with no redirect_uri field gets REDIRECT.
        String form = "redirect_uri=" + enc(back.find() ? back.group(1).replace("&amp;", "&") : REDIRECT) + "&username=" + enc(userName) + "&password=";
        System.out.println("        sign in as " + userName + " (POST " + target + ")");
        HttpURLConnection post = open(target.toString(), form);
        int status = post.getResponseCode();
        String location = post.getHeaderField("Location");
        // The cookies are set for the sign-in page's URL before the client hears of the redirect,
        // so it can read them then.
        for (Map.Entry<String, List<String>> h : post.getHeaderFields().entrySet())
            if ("Set-Cookie".equalsIgnoreCase(h.getKey())) for (String cookie : h.getValue()) CookieManager.getInstance().setCookie(url, cookie);
        read(post);
        // Only a 3xx with a Location counts as signed in.
        if (status / 100 != 3 || location == null) throw new AssertionError("sign-in page answered " + status);
        // the WebView follows the redirect: it asks the client first, then starts the page (that address is never requested)
        if (!client.shouldOverrideUrlLoading(web, location)) client.onPageStarted(web, location, null);
    }

    private static HttpURLConnection open(String url, String form) throws Exception {
        // Any URL not on the local test server fails the run.
        if (!url.startsWith("http://127.0.0.1:")) throw new AssertionError("only the stand-in server is reached here: " + url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so signIn sees the 3xx and its Location.
        c.setInstanceFollowRedirects(false);
        String cookie = CookieManager.getInstance().getCookie(url);
        // The WebView's cookies go with each request, as the page's own requests would carry them.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        // From 400 up the body is on the error stream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        if (in == null) return "";
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String enc(String s) {
        // Form encoding: a space becomes + and the rest is percent-encoded as UTF-8.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- the device's part: a media decoder ----

    /**
     * Robolectric's media player has no decoder: a player given a URL streams it here (from the stand-in only), and
     * any source it can read plays as a track of a minute.
     */
    private ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        // dataSource is a private field of DataSource.
        String url = ReflectionHelpers.getField(source, "dataSource");
        if (url.startsWith("http")) {
            // The whole stream is read here; a failed read fails the player's setup with
            // IllegalStateException.
            try (InputStream in = open(url, null).getInputStream()) {
                streamed.put(url, in.readAllBytes());
            } catch (Exception e) {
                throw new IllegalStateException("could not stream " + url, e);
            }
        }
        return new ShadowMediaPlayer.MediaInfo(60000, 0);
    }

    /**
     * The host's part when the app binds to one of its own services (Robolectric creates none): the service is created
     * and its binder handed to the connection. Unbinding disconnects nothing, as on a device (Robolectric calls
     * onServiceDisconnected there, which a device does only when the service's process dies).
     */
    <T extends Service> T bindable(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> c = Robolectric.buildService(type).create();
        // Kept with the started services, so runServices destroys it if it stops itself.
        services.put(type.getName(), c);
        T service = c.get();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    // ---- the person's part ----

    /** What a person does on a screen that waits for them. */
    private void act(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog, and only once: answered.add is false for one seen before.
        if (d != null && d.isShowing() && answered.add(d)) {
            boolean no = texts(d.getWindow().getDecorView()).stream().anyMatch(declined::contains);
            // A dialog that is not an AlertDialog is printed and marked answered, never clicked.
            Button answer = d instanceof AlertDialog ? ((AlertDialog) d).getButton(no ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE) : null;
            System.out.println("        dialog: " + texts(d.getWindow().getDecorView()) + (answer == null ? "" : " -> " + answer.getText()));
            if (answer != null) answer.performClick();
            return;
        }
        // Checked in this order; only the first shown, enabled one is tapped, and a container id
        // stands for its first Button.
        int[] buttons = {R.id.Accept_button, R.id.onboardingSkipButton, R.id.idplogin_login_options_layout, R.id.autoBackupWizardContinueButton,
            R.id.helpOverlayDoneButton};
        for (int id : buttons) {
            View v = a.findViewById(id);
            if (v instanceof ViewGroup) v = firstButton((ViewGroup) v);
            if (v != null && v.isShown() && v.isEnabled()) {
                System.out.println("        tap: " + (v instanceof TextView ? ((TextView) v).getText() : a.getResources().getResourceEntryName(id)));
                v.performClick();
                return;
            }
        }
    }

    private static View firstButton(ViewGroup g) {
        for (View v : views(g)) if (v instanceof Button) return v;
        return null;
    }

    // ---- looking at the screen ----

    static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        // Breadth first from the root: out grows while it is read.
        for (int i = 0; i < out.size(); i++)
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int k = 0; k < g.getChildCount(); k++) out.add(g.getChildAt(k));
            }
        return out;
    }

    /** The texts shown on the screen. */
    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root))
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** Whether the screen shows the name: as a text, or as the description a cell gives the accessibility services. */
    static boolean shows(Activity a, String name) {
        for (View v : views(a.getWindow().getDecorView())) if (v.isShown() && showing(v, name)) return true;
        return false;
    }

    private static boolean showing(View v, String name) {
        return v instanceof TextView && ((TextView) v).getText().toString().contains(name)
            || v.getContentDescription() != null && v.getContentDescription().toString().contains(name);
    }

    /**
     * The person taps the shown view that reads {@code label} (or that a cell describes so), in the dialog on top or
     * else on the activity's screen. Returns whether something showed it.
     */
    static boolean tap(Activity a, String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        return tap(d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView(), label);
    }

    /**
     * The person taps the shown view under root that reads {@code label} (or that a cell describes so): the nearest
     * view around it that takes taps, else its row of a list (or the drawer). Returns whether something showed it.
     */
    static boolean tap(View root, String label) {
        for (View v : views(root)) {
            CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            // A view matches when it reads the label exactly, or the label and a comma, as a cell
            // description that goes on.
            if (!v.isShown() || shown == null || !(label.contentEquals(shown) || shown.toString().startsWith(label + ","))) continue;
            System.out.println("        tap: " + label);
            // Climbs from the view itself up to the root: the first clickable one is clicked, a
            // row of a list gets an item click; a match with neither is passed over for the next.
            for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
                if (child.isClickable()) {
                    child.performClick();
                    return true;
                }
                if (child.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) child.getParent();
                    int position = list.getPositionForView(child);
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
        }
        return false;
    }

    /** The person opens the action bar's overflow and taps the item {@code id} once it shows there. */
    void menu(Activity a, int id) throws Exception {
        // Runs the app until the item shows enabled, at most 10 s; the tap calls
        // onOptionsItemSelected directly, with no menu drawn.
        until(top -> shadowOf(a).getOptionsMenu().findItem(id).isVisible() && shadowOf(a).getOptionsMenu().findItem(id).isEnabled(), 10);
        MenuItem item = shadowOf(a).getOptionsMenu().findItem(id);
        System.out.println("        menu: " + item.getTitle());
        a.onOptionsItemSelected(item);
    }

    /** The person opens the drawer, scrolls it down, taps the entry that reads {@code label} and closes the drawer. */
    static void drawer(Activity a, String label) {
        DrawerLayout layout = a.findViewById(R.id.drawer_layout);
        ExpandableListView list = a.findViewById(R.id.left_drawer);
        // Without animation; each idleFor lets the layout settle before the next move.
        layout.openDrawer(list, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Selecting the last entry scrolls the list so the entries at its end are shown and can be
        // tapped.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(a, label);
        layout.closeDrawer(list, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The person types {@code text} into the field of the dialog on top and taps its positive button. */
    void type(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Marked answered first, so act does not click it again.
        answered.add(d);
        for (View v : views(d.getWindow().getDecorView()))
            if (v instanceof EditText) {
                v.requestFocus();
                ((EditText) v).setText(text);
            }
        System.out.println("        type: " + text + " -> " + d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into a PNG under target/. */
    static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // A window not laid out yet has size 0; it is drawn at 480 by 800 instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The file goes under target in the working directory, which must exist already.
        File f = new File("target", name + ".png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(png.toByteArray());
        }
        return f;
    }

    /**
     * The host's sync manager, for the one call Robolectric leaves to the device (it has no content service): a
     * status listener is registered and gets a handle; no sync runs here, so it is never called.
     */
    @Implements(ContentResolver.class)
    public static class SyncStatusShadow extends ShadowContentResolver {
        /**
         * Static, so registrations outlast a single test.
         */
        private static final List<SyncStatusObserver> observers = new ArrayList<>();

        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            observers.add(callback);
            // The callback is its own handle, so removeStatusChangeListener finds it by that.
            return callback;
        }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
            observers.remove(handle);
        }
    }

    /**
     * The host's context where Robolectric differs from a device. Sticky broadcasts: registering a receiver returns
     * the matching sticky intent and posts each matching one to the main thread, to reach the receiver after the caller
     * (an activity's onCreate) has returned, if it is still registered then; removeStickyBroadcast removes one.
     * Robolectric instead calls onReceive inside registerReceiver and keeps removed stickies. Binding a service gives
     * it no start command: Robolectric lists the bind's intent with the started services.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class DeviceContextShadow extends ShadowContextImpl {
        @RealObject
        private Context self;

        private static Map<String, Intent> stickyIntents() {
            return ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
        }

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            Map<String, Intent> sticky = stickyIntents();
            // The stickies are taken out for super's call so Robolectric calls no onReceive there,
            // and are put back in the finally even if it throws.
            Map<String, Intent> held = new LinkedHashMap<>(sticky);
            sticky.clear();
            try {
                super.registerReceiver(receiver, filter);
            } finally {
                sticky.putAll(held);
            }
            Intent first = null;
            for (Intent intent : held.values()) {
                // Matched on the action only; the filter's categories and data are not checked.
                if (!filter.matchAction(intent.getAction())) continue;
                if (first == null) first = intent;
                // A null receiver only gets the sticky intent returned, with nothing posted.
                if (receiver != null) new Handler(Looper.getMainLooper()).post(() -> {
                    // The receiver is looked up when the post runs, so one unregistered in between
                    // gets nothing.
                    for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
                        if (w.getBroadcastReceiver() == receiver) {
                            receiver.onReceive(self, intent);
                            return;
                        }
                });
            }
            return first;
        }

        @Implementation
        protected void removeStickyBroadcast(Intent intent) {
            // Sticky intents are kept by action, so this removes whichever one holds that action.
            stickyIntents().remove(intent.getAction());
        }

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            boolean bound = super.bindService(service, connection, flags);
            List<Intent.FilterComparison> started = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedServices");
            // The bind's intent is the last equal one listed; removing that one leaves earlier
            // starts of the same intent in place.
            started.remove(started.lastIndexOf(new Intent.FilterComparison(service)));
            return bound;
        }
    }
}
