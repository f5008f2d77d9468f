/*
 * Fetches account information from the backend at most once per refresh interval and passes the
 * resulting TransferStats to registered listeners. refresh either sends a RetrieveAccountCommand
 * through the inherited request manager or, when the interval has not passed, posts an
 * AccountInfoSyncRunnable that calls refresh again later. onRequestDone handles only the response
 * to the request still held in currentRequest. It stores the expiry date, notifies listeners and
 * clears currentRequest so the next refresh may send again.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.RetrieveAccountCommand;
import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.backend.login.LoginManager;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AccountInfoSync extends SyncTask implements RequestCallback {

    static final String TAG = AccountInfoSync.class.getSimpleName();

    /**
     * Minimum gap between sends, and also the delay used for the retry runnable.
     */
    private final long refreshIntervalMillis;
    private long lastRefreshMillis;
    private long lastSuccessMillis;

    /**
     * Raw list of AccountInfoListener; addListener keeps it free of duplicates.
     */
    private final List listeners;

    public AccountInfoSync(LoginRequestManager requestManager, long refreshIntervalMillis) {
        super(requestManager);

        this.listeners = new ArrayList();
        this.refreshIntervalMillis = refreshIntervalMillis;
    }

    public final void addListener(AccountInfoListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(AccountInfoListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public final void refresh() {
        if (currentRequest == null) {
            long now = System.currentTimeMillis();
            // When not due, the retry is posted for the full interval, not the time remaining:
            // with a 60000 ms interval and a send 50000 ms ago, the runnable fires 60000 ms later.
            // While that runnable is itself inside refresh, pendingRunnable is still set, so a
            // check that is again not due schedules nothing.
            if (isRefreshDue(now, lastRefreshMillis, lastSuccessMillis, refreshIntervalMillis)) {
                lastRefreshMillis = now;
                Logger.logDebug(TAG, "Refershing AccountInfo at: " + now);
                currentRequest = new RetrieveAccountCommand();
                requestManager.sendRequest(currentRequest, this);
                lastSuccessMillis = now;
            } else if (pendingRunnable == null) {
                pendingRunnable = new AccountInfoSyncRunnable(this, now);
                handler.postDelayed(pendingRunnable, refreshIntervalMillis);
            }
        } else {
            Logger.logDebug(TAG, "trigger, nothing to do, already in progress");
        }
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        // A response to any request other than the one in flight is ignored.
        if (request != null && request == currentRequest) {
            if (request.isSuccessful()) {
                lastSuccessMillis = System.currentTimeMillis();
                Logger.logDebug(TAG, "success, now: " + lastSuccessMillis);

                TransferStats stats = ((RetrieveAccountCommand) request).getAccount().getInfo();

                // The stats' modified date is stored as the subscription expiry and a validity
                // check is flagged; a null date leaves both preferences unchanged.
                Date subscriptionEndDate = stats.getModifiedDate();
                if (subscriptionEndDate != null) {
                    ClientPreferences.setSubscriptionExpiry(subscriptionEndDate);
                    ClientPreferences.setValidityCheckNeeded(true);
                }

                notifyListeners(stats);

                ((SyncApplication) SyncApplication.getAppContext()).getLoginManager();
                // Listeners are told first; only then does an expired subscription trigger
                // LoginManager's expiry notification.
                if (!LoginManager.isSubscriptionValid(stats)) {
                    LoginManager.notifySubscriptionExpired(SyncApplication.getAppContext());
                }
            } else {
                Logger.logWarn(TAG, "failure, now: " + System.currentTimeMillis());

                // Listeners receive null on failure, so every listener must accept a null
                // argument.
                notifyListeners((TransferStats) null);
                Logger.logWarn(TAG, request.getFailure().getMessage());
            }
            // Cleared only for the matching request; until then refresh only logs and sends
            // nothing.
            currentRequest = null;
        }
    }

    /**
     * Listeners are called in the order they were added.
     */
    private void notifyListeners(TransferStats stats) {
        Iterator listenerIterator = listeners.iterator();

        while (listenerIterator.hasNext()) {
            ((AccountInfoListener) listenerIterator.next()).onAccountInfoUpdated(stats);
        }
    }
}
