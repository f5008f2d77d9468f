package com.telteno.mobile.backend.login;

import android.os.Handler;
import android.text.TextUtils;

import com.telteno.mobile.backend.fsio.ConditionalGetRequest;
import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FsioClient;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.FsioException;
import com.telteno.mobile.backend.fsio.ListDataRequest;
import com.telteno.mobile.backend.fsio.notifications.NotificationCommand;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import junit.framework.Assert;

/**
 * Manages login state, issues login queries to backend {@link
 * LoginManager} -class, and subscribes to state changes of
 * the {@link LoginManager} in order to start queued requests when
 * the state changes to "logged in".
 */
public class LoginRequestManager implements LoginObserver {
    private static final String tag = LoginRequestManager.class.getSimpleName();

    protected final FsioClient session;
    private final LoginManager loginManager;
    private final Hashtable pendingRequests = new Hashtable();
    final Hashtable queuedRequests = new Hashtable();
    private final Handler handler = new Handler();
    private final Runnable flushTask = new FlushRunnable(this);

    private LoginObserver observer;

    @SuppressWarnings("unused")
    public LoginRequestManager() {
        this.session = null;
        this.loginManager = null;
    }

    public LoginRequestManager(final FsioClient session, final LoginManager loginManager) {
        this.session = session;
        this.loginManager = loginManager;
    }

    public final FsioClient getSession() {
        return session;
    }

    /**
     * Starts a login and notifies the given observer when it succeeds or fails.
     *
     * @param observer Non-null observer to notify.
     */
    public final void login(LoginObserver observer) {
        // All public entry points assert they run on the thread with id 1, so the tables and
        // observer are only touched from that one thread.
        Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
        Assert.assertFalse("Login already ongoing", loginManager.isLoginOngoing());
        Assert.assertNotNull(observer);
        // Only one external login observer may wait at a time; a second call before the first
        // finishes trips this assertion.
        Assert.assertNull(this.observer);
        this.observer = observer;
        // This manager registers itself, not the caller's observer, so it can flush pending
        // requests before clearing its own observer.
        loginManager.login(this);
    }

    @Override
    public final void onLoginSucceeded() {
        Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());

        // The observer is null when login was started by sendRequest rather than login(), so the
        // success is then only used to flush requests.
        if (observer != null) {
            observer.onLoginSucceeded();
            observer = null;
        }

        // Send pending requests
        for (Iterator i = pendingRequests.keySet().iterator(); i.hasNext(); ) {
            final BackendRequest r = (BackendRequest) i.next();
            Logger.logDebug(tag, "Execute pending request: " + r);
            session.send(r, (RequestCallback) pendingRequests.get(r));
        }
        pendingRequests.clear();
    }

    /**
     * Called from the backend session, when an attempt to login fails.
     *
     * @param e         Description of why the login failed.
     * @param errorCode HTTP error code if e is a HTTP error, 0 if not.
     */
    @Override
    public final void onLoginFailed(IOException e, int errorCode) {
        Logger.logVerbose(tag, "loginMgrFailed");
        Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());

        if (observer == null) {
            Logger.logDebug(tag, "Login failed but there is no observer to notify about it.");
        } else {
            observer.onLoginFailed(e, errorCode);
            observer = null;
        }

        // A failed login fails every pending request as a network failure, not as a logout.
        abortRequests(pendingRequests, false);
    }

    public final boolean isLoginOngoing() {
        Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
        return loginManager.isLoginOngoing();
    }

    /**
     * Performs logout from the API.
     * Cancels login if it is still ongoing and aborts all queued requests.
     */
    public final void logout() {
        Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
        // Cancelling first clears the observer, so an in-flight login does not report back to a
        // caller that has logged out.
        cancelLogin();
        abortRequests(pendingRequests, true);
        loginManager.logout();
    }

    public final void cancelLogin() {
        Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
        observer = null;
        loginManager.cancelLogin();
    }

    /**
     * Sends a new request, logging in first when that is needed.
     *
     * @param request Non-null request to send.
     */
    public final void sendRequest(BackendRequest request, final RequestCallback callback) {
        Assert.assertNotNull(request);
        Assert.assertNotNull(callback);
        Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());

        // These two request types are sent at once, whatever the login state.
        if (request instanceof ConditionalGetRequest ||
                request instanceof ListDataRequest) {
            // no login needed
            session.send(request, callback);
        } else if (TextUtils.isEmpty(ClientPreferences.getOneIdToken(SyncApplication.getAppContext()))) {
            // no OneID token: the request is failed asynchronously
            queuedRequests.put(request, callback);
            // Several posts may be queued; a later run finds the table empty and does nothing.
            handler.post(flushTask);
        } else {
            // isLoginNeeded may itself start a relogin when the token is past its refresh date.
            if (loginManager.isLoginNeeded()) {
                Logger.logDebug(tag, "Add request to the queue " + request.toString());
                pendingRequests.put(request, callback);
                // Requests arriving while a login is ongoing only join the queue; one login serves
                // them all.
                if (!loginManager.isLoginOngoing()) {
                    Logger.logDebug(tag, "Also do login");
                    loginManager.login(this);
                }
            } else {
                Logger.logDebug(tag, "Execute request " + request.toString());
                session.send(request, callback);
            }
        }
    }

    /**
     * Attempts to cancel a request.
     * The request is removed from the pending or queued requests, or else cancelled in the backend session.
     *
     * @param request Non-null request to cancel.
     */
    public final void cancelRequest(BackendRequest request) {
        Assert.assertNotNull(request);
        Assert.assertEquals(android.os.Looper.getMainLooper().getThread().getId(), Thread.currentThread().getId());
        Logger.logDebug(tag, "Cancel " + request);

        // A request found in a table is dropped without its callback being called.
        if (pendingRequests.containsKey(request)) {
            Logger.logDebug(tag, "Request was in pending queue, remove it");
            pendingRequests.remove(request);
        } else if (queuedRequests.containsKey(request)) {
            queuedRequests.remove(request);
        } else {
            Logger.logDebug(tag, "Cancel outgoing request " + request);
            session.cancel(request);
        }
    }

    /**
     * Fails every request in the table and notifies its callback.
     * On logout FSIO commands fail with a "user logout" error.
     */
    static void abortRequests(final Hashtable requests,
                              final boolean logout) {
        // Iterates a copy because entries are removed from the original inside the loop.
        final Hashtable entries = (Hashtable) requests.clone();
        for (Iterator i = entries.keySet().iterator(); i.hasNext(); ) {
            final BackendRequest r = (BackendRequest) i.next();
            if (logout && r instanceof FsioCommand) {
                ((FsioCommand) r).handleFailure(new FsioException(
                        new ErrorResponse(2000, "", "user logout", "error", "")));
            } else {
                r.failOnNetwork();
            }

            // The callback is read from the original table, so a request removed by an earlier
            // callback gets no second notification.
            final RequestCallback c = (RequestCallback) requests.get(r);
            requests.remove(r);
            if (c != null) {
                c.onRequestDone(r);
            }
        }
    }

    /**
     * Tells whether there is UEB request currently ongoing or pending.
     */
    public final boolean isUebRequestPending() {
        Assert.assertEquals(
                "Call from outside UI thread.",
                android.os.Looper.getMainLooper().getThread().getId(),
                Thread.currentThread().getId());

        boolean pendingUebRequest = false;

        // With no session there is nothing to inspect, so the answer is false.
        if (null != session) {
            // check currently ongoing requests
            for (BackendRequest r : (Set<BackendRequest>) session.getAttributeNames()) {
                if (r instanceof NotificationCommand) {
                    Logger.logDebug(tag,
                            "UEB request found at ongoing requests queue.");

                    pendingUebRequest = true;

                    break;
                }
            }

            if (!pendingUebRequest) {
                // not found from ongoing, so look from pending queue
                for (Iterator i = pendingRequests.keySet().iterator(); i.hasNext(); ) {
                    final BackendRequest r = (BackendRequest) i.next();
                    if (r instanceof NotificationCommand) {
                        Logger.logDebug(tag,
                                "UEB request found at pending requests queue.");

                        pendingUebRequest = true;

                        break;
                    }
                }
            }
        } else {
            Logger.logError(tag, "Pending UEB request checked when there is not even session available.");
            pendingUebRequest = false;
        }

        Logger.logDebug(tag, "UEB request already issued: " + pendingUebRequest);
        return pendingUebRequest;
    }
}
