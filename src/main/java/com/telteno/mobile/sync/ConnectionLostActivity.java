/*
 * Shows a full-screen error page for sync failures and decides what happens when the user
 * acknowledges it. Other code calls the static showErrorForBroadcast with a SyncError. Classes
 * that need the page go through startErrorActivity, which cancels the local data store's work and
 * launches this activity with the error written into its intent. Other classes restart the main
 * activity or resume paused work directly. Once running, onStart registers an error-broadcast
 * receiver and passes the launching intent to handleIntent, which calls updateErrorViews to pick
 * the title, description, button label and a LoginResultMode. onClick later reads that mode to
 * relogin, restart the main activity, log out or just close, while the static foreground flag
 * stops a second page from being launched.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.mobile.backend.login.LoginManager;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.errors.SyncErrorCode;
import com.telteno.mobile.sync.journal.JournalUpdater;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.ColorContrast;
import com.telteno.mobile.sync.util.DrawableTinter;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;

import junit.framework.Assert;

/**
 * Acts as the click listener for both buttons and as the cancel listener for the log-in spinner it
 * shows during relogin.
 */
public class ConnectionLostActivity extends FragmentActivity implements View.OnClickListener, ProgressCancelListener
{
    private static final String TAG = "ConnectionLostActivity";

    /** TAG for the spinner used at log-in progress */
    public static final String SPINNER_TAG = TAG + ".SPINNER_TAG";

    /**
     * Made visible only by updateErrorViews under a blocking network policy; its label is also
     * what onClick compares to decide which setting to turn on.
     */
    private Button enableButton;

    /**
     * Created and registered in onStart, then unregistered and cleared in onStop, so it exists
     * only while the activity is started.
     */
    private ConnectionLostReceiver2 errorReceiver;

    /**
     * True while this activity is started and not yet destroyed.
     */
    private static boolean foreground = false;

    /**
     * Set by updateErrorViews and read by onClick and onBackPressed; if no error has filled the
     * views yet it stays MODE_OK, so a click just finishes the page.
     */
    private LoginResultMode mode = LoginResultMode.MODE_OK;

    /**
     * Show error activity.
     * 
     * @param sError
     *            Syncerror which indicates if error activity needs to be shown
     * @param activity
     *            Activity which calls showErrorForBroadcast.
     */
    public static void showErrorForBroadcast(SyncError sError, Activity activity)
    {
        // Dispatches on the error class. Page-worthy classes go to startErrorActivity, connection
        // established resumes work, logout and an expired subscription restart the main activity
        // with an extra, and any other class is only logged.
        Logger.logError(TAG, "New error: " + sError.describe());
        SyncErrorClass errorClass = sError.getErrorClass();
        Logger.logDebug(TAG, "Received " + errorClass.toString() + " broadcast");
        switch (errorClass)
        {
            case ERROR_CLASS_JOURNAL_FETCH_FAILED:
            case ERROR_CLASS_CLIENT_SIDE_ERROR:
            case ERROR_CLASS_CONNECTION_LOST:
            case ERROR_CLASS_TRANSIENT_NETWORK_ERROR:
            case ERROR_CLASS_LOGIN_FAILED:
                startErrorActivity(sError, activity);
                break;
            case ERROR_CLASS_CONNECTION_ESTABLISHED:
                // In offline mode a regained connection does not resume anything; services stay
                // paused.
                if (!OfflineState.isOffline())
                {
                    Logger.logDebug(TAG, "resume paused services");
                    // Resumes in two steps: a broadcast to the pauseable components, then the
                    // backup controller called directly.
                    SyncApplication.getAppContext().sendBroadcast(
                            new Intent(SyncApplication.RESUME_PAUSEABLES));
                    SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
                    app.getBackupController().resumeBackup(SyncApplication.getAppContext());
                }
                else
                {
                    Logger.logDebug(TAG, "...but since we are at offline mode do nothing.");
                }
                break;
            case ERROR_CLASS_AUTH_FAILED_BECAUSE_TICKET_EXPIRED:
                // The login manager is told about the lost session before the error page for it is
                // started.
                SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
                app.getLoginManager().onSessionLost(new IOException("Authorization failed"));
                startErrorActivity(sError, activity);
                break;
            case ERROR_CLASS_LOGOUT:
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK with CLEAR_TASK replaces the whole current task with a fresh main
                // activity, so back cannot return to the screen that raised the error.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // This boolean extra is the only difference between this restart and the one for
                // an expired subscription below.
                intent.putExtra("com.telteno.sync.MainActivity.extra.restart", true);
                activity.startActivity(intent);
                break;
            case ERROR_CLASS_SUBSCRIPTION_EXPIRED:
                Intent intent2 = new Intent(activity, MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent2.putExtra("com.telteno.sync.MainActivity.extra.expired", true);
                activity.startActivity(intent2);
                break;
            default:
                Logger.logDebug(TAG, "No implementation for broadcast: " + errorClass.name());
        }
    }

    /**
     * Start error activity.
     * 
     * @param sError
     *            Syncerror which indicates which error activity is shown.
     * 
     * @param context
     *            Context which calls startErrorActivity method.
     */
    private static void startErrorActivity(SyncError sError, Context context)
    {
        // The local data store is cancelled whether or not a new page is started below.
        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        JournalUpdater ds = app.getLocalDataStore();
        ds.cancel();

        // foreground is true from the first onStart until onDestroy, so an existing page, even one
        // stopped in the back stack, blocks a second launch and the new error is only logged here.
        if (foreground)
        {
            Logger.logDebug(TAG, "Error broadcast " + sError.getErrorClass().toString()
                    + " received but not starting error activity as it already exists at "
                    + "history stack");
        }
        else
        {
            Intent intent = new Intent(context, ConnectionLostActivity.class);
            // CLEAR_TOP brings an existing instance to the top instead of stacking another, and
            // writeToIntent lets handleIntent rebuild the same SyncError from the launching
            // intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sError.writeToIntent(intent);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_lost);

        // Both buttons route to onClick, which tells them apart by view id.
        enableButton = (Button) findViewById(R.id.connection_lost_enable);
        enableButton.setOnClickListener(this);
        findViewById(R.id.connection_lost_button).setOnClickListener(this);
        View poweredByLogo = findViewById(R.id.poweredByLogo);
        // INVISIBLE rather than GONE keeps the logo's space in the layout.
        if (!(getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO)))
        {
            poweredByLogo.setVisibility(View.INVISIBLE);
        }

        // Set the status icon color matching the main C1 color
        Context context = SyncApplication.getAppContext();
        // The icon gets a color computed to contrast with C1, not C1 itself.
        int color = context.getResources().getColor(R.color.CONFIG_COLOR_C1);
        color = ColorContrast.getContrastingTextColor(color);
        final ImageView statusIcon = (ImageView) findViewById(R.id.connection_lost_error_icon);
        Drawable d = statusIcon.getDrawable();
        DrawableTinter.replaceColor(d, color);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Listens for the same error broadcast action that other components send, for as long as
        // the activity is started.
        final IntentFilter filter = new IntentFilter("com.telteno.mobile.sync.ERROR_BROADCAST");
        errorReceiver = new ConnectionLostReceiver2(this, (byte) 0);
        registerReceiver(errorReceiver, filter);
        // handleIntent runs before foreground is set because it ignores every class except
        // connection established while the flag is true. On the first start the launching error
        // therefore fills the views; after a stop and restart the flag is still true and the
        // intent is not reprocessed.
        handleIntent(this, getIntent());
        foreground = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Pairs with the registration in onStart; onStop is the only place the receiver is
        // unregistered.
        unregisterReceiver(errorReceiver);
        errorReceiver = null;
    }

    @Override
    protected void onDestroy()
    {
        // Cleared only here, so startErrorActivity and handleIntent still treat the page as
        // present while it is stopped.
        foreground = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // In relogin mode, leaving with back logs the user out; finish is called whatever the
        // mode.
        super.onBackPressed();

        if (mode == LoginResultMode.MODE_TRY_RELOGIN)
        {
            Logger.logDebug(TAG, "onBackPressed, log out");
            SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
            app.userLogout();
        }

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.connection_error_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the about item is handled here; any other item's result comes from the superclass.
        boolean ret = true;
        switch (item.getItemId())
        {
        case R.id.connection_error_menu_about:
            Intent intent = new Intent(this, AboutActivity.class);
            startActivityForResult(intent, 0);
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    private void updateErrorViews(SyncError sError)
    {
        // Picks texts and mode in two steps: first the network access policy, and only under ALLOW
        // the error code, so a blocked policy overrides the error entirely. The button label then
        // follows the mode, and an empty title or description is hidden.
        TextView errorTitle = (TextView) findViewById(R.id.connection_lost_error_title);
        TextView errorDescription = (TextView) findViewById(R.id.connection_lost_error_description);
        switch (SyncApplication.getNetworkAccessPolicy())
        {
        case ALLOW:
            SyncErrorCode errorCode = sError.getErrorCode();
            switch (errorCode)
            {
            // For example ERROR_REQUEST_TIMEOUT gives the no-connection title, the
            // service-unavailable description and MODE_OK_RESTART_MAINACTIVITY, so the OK click
            // later restarts the main activity.
            case ERROR_SERVER_NOT_FOUND:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_NO_NETWORK_CONNECTION_TITLE_ANDROID);
                errorDescription.setText(R.string.HOST_CONNECTION_LOST);
                break;
            case ERROR_SERVICE_NOT_AVAILABLE:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_NO_NETWORK_CONNECTION_TITLE_ANDROID);
                errorDescription.setText(R.string.ERROR_BAD_SERVER_RESPONSE);
                break;
            case ERROR_REQUEST_TIMEOUT:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_NO_NETWORK_CONNECTION_TITLE_ANDROID);
                errorDescription.setText(R.string.HOST_SERVICE_UNAVAILABLE);
                break;
            case ERROR_NETWORK_IO_ERROR:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_NO_NETWORK_CONNECTION_TITLE_ANDROID);
                errorDescription.setText(R.string.NEED_CONNECTION);
                break;
            // System time, authentication failed and journal update errors only close the page on
            // OK, while not authorized, token revoked and fatal authentication errors use the
            // authentication failure mode, which logs the user out.
            case ERROR_SYSTEM_TIME:
                mode = LoginResultMode.MODE_OK;
                errorTitle.setText(R.string.ERROR_LOGIN_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_LOGIN_FAILED_BECAUSE_SYSTEM_TIME);
                break;
            case ERROR_NO_LOGIN_OPTIONS_FROM_IDP_QUERY:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_LOGIN_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_NO_LOGIN_OPTIONS);
                break;
            case ERROR_NO_UUID_FROM_USERS_QUERY:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_LOGIN_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_NO_UUID_FROM_USERS_QUERY);
                break;
            case ERROR_AUTHENTICATION_FAILED:
                mode = LoginResultMode.MODE_OK;
                errorTitle.setText(R.string.ERROR_LOGIN_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_AUTHENTICATION_FAILED);
                break;
            case ERROR_NOT_AUTHORIZED:
                mode = LoginResultMode.MODE_AUTHENTICATION_FAILURE;
                errorTitle.setText(R.string.ERROR_LOGIN_FAILED_TITLE);
                errorDescription.setText(R.string.HOST_CONNECTION_LOST_UNAUTH);
                break;
            case ERROR_TOKEN_AND_TICKET_NOT_MATCHING:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_LOGIN_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_AUTHENTICATION_FAILED);
                break;
            case ERROR_TOKEN_REVOKED:
                mode = LoginResultMode.MODE_AUTHENTICATION_FAILURE;
                // The empty title is removed by the length check at the end of this method,
                // leaving only the description.
                errorTitle.setText("");
                errorDescription.setText(R.string.ERROR_ONEID_TOKEN_REVOKED);
                break;
            case ERROR_DEVICE_OUT_OF_DISK_SPACE:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_OUT_OF_STORAGE_SPACE_TITLE);
                errorDescription.setText(R.string.ERROR_OUT_OF_STORAGE_SPACE);
                break;
            case ERROR_ACCESS_DENIED:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_OPERATION_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_ACCESS_DENIED);
                break;
            case ERROR_JOURNAL_UPDATE_FAILED:
                mode = LoginResultMode.MODE_OK;
                errorTitle.setText(R.string.ERROR_JOURNAL_UPDATE_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_JOURNAL_UPDATE_FAILED_DESCRIPTION);
                break;
            case ERROR_INVALID_USER:
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_LOGIN_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_LOGIN_CHANGED_USER);
                break;
            case ERROR_FATAL_AUTHENTICATION_ERROR:
                mode = LoginResultMode.MODE_AUTHENTICATION_FAILURE;
                errorTitle.setText(R.string.ERROR_LOGIN_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_AUTHENTICATION_FAILED);
                break;
            // Any code not listed is shown as a generic failed operation and restarts the main
            // activity.
            default:
                Logger.logDebug(TAG, "Default op. failed error handling.");
                mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
                errorTitle.setText(R.string.ERROR_OPERATION_FAILED_TITLE);
                errorDescription.setText(R.string.ERROR_BAD_SERVER_RESPONSE);
                break;
            }
            break;
        // Both blocked policies show the enable button with a label that onClick later compares
        // against to pick the preference to change.
        case ROAMING_DISABLED:
            mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
            errorTitle.setText(R.string.CONNECTION_BLOCKED_ROAMING);
            errorDescription.setText(R.string.NEED_CONNECTION);
            enableButton.setText(R.string.CONNECTION_BLOCKED_ENABLE_ROAMING);
            enableButton.setVisibility(View.VISIBLE);
            break;
        case RADIO_DISABLED:
            mode = LoginResultMode.MODE_OK_RESTART_MAINACTIVITY;
            errorTitle.setText(R.string.CONNECTION_BLOCKED_MOBILE_DATA);
            errorDescription.setText(R.string.NEED_CONNECTION);
            enableButton.setText(R.string.CONNECTION_BLOCKED_ENABLE_MOBILE_DATA);
            enableButton.setVisibility(View.VISIBLE);
            break;
        default:
            // Assert.fail throws junit's AssertionFailedError, so a policy outside the three
            // handled values ends in an exception.
            Assert.fail();
            break;
        }

        Button button = (Button) findViewById(R.id.connection_lost_button);
        // Relogin gets a try-again label; every other mode gets OK.
        switch (mode)
        {
        case MODE_OK_RESTART_MAINACTIVITY:
            button.setText(R.string.OK);
            break;
        case MODE_TRY_RELOGIN:
            button.setText(R.string.ACTION_EULA_TRY_AGAIN_TITLE);
            break;
        case MODE_OK:
        case MODE_AUTHENTICATION_FAILURE:
            button.setText(R.string.OK);
            break;
        default:
            button.setText(R.string.OK);
            // An unknown mode still gets an OK label before the assertion error is thrown.
            Assert.fail();
            break;
        }

        // Checks the text actually set above, so a title set to an empty string is taken out of
        // the layout.
        if (errorTitle.getText().length() == 0)
        {
            errorTitle.setVisibility(View.GONE);
        }

        if (errorDescription.getText().length() == 0)
        {
            errorDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCancelled()
    {
        // Cancelling the spinner shown by onClick asks the login manager to cancel its log-in.
        SyncApplication app = (SyncApplication)getApplication();
        app.getLoginManager().cancelLogin();
    }

    /**
     * Handle connection lost broadcasts.
     * 
     * @param context
     *            Context that receives intent.
     * @param intent
     *            The intent which indicates connection lost event.
     */
    public final void handleIntent(Context context, Intent intent)
    {
        Logger.logDebug(TAG, "Received intent");
        // Throws junit's assertion error when the context is null.
        Assert.assertNotNull(context);
        // The error is rebuilt from the intent's extras.
        SyncError sError = new SyncError(intent);
        SyncErrorClass errorClass = sError.getErrorClass();
        Logger.logDebug(TAG, "Received " + errorClass.name());

        // While foreground is set, only connection established is acted on, which still closes the
        // page; other classes are logged and ignored.
        if (foreground && errorClass != SyncErrorClass.ERROR_CLASS_CONNECTION_ESTABLISHED)
        {
            Logger.logDebug(TAG,
                    "ConnectionLostActivity already at foreground "
                            + "so not handling the SyncError broadcast here.");
        }
        else
        {
            switch (errorClass)
            {
            // Journal fetch and login failures fill the views and dismiss any log-in spinner, such
            // as one left from a relogin.
            case ERROR_CLASS_JOURNAL_FETCH_FAILED:
                // missing break is on purpose.
            case ERROR_CLASS_LOGIN_FAILED:
                updateErrorViews(sError);
                SyncProgressDialog.dismiss(this, SPINNER_TAG);
                break;
            // Both classes dismiss the spinner and close the page.
            case ERROR_CLASS_CONNECTION_ESTABLISHED:
            case ERROR_CLASS_LOGIN_NEEDED:
                SyncProgressDialog.dismiss(this, SPINNER_TAG);
                finish();
                break;
            case ERROR_CLASS_CONNECTION_LOST:
                // In offline mode a lost connection is expected, so the page closes instead of
                // showing it.
                if (OfflineState.isOffline())
                {
                    Logger.logDebug(TAG, "Offline, so not displaying connection lost error.");
                    SyncProgressDialog.dismiss(this, SPINNER_TAG);
                    finish();
                }
                else
                {
                    updateErrorViews(sError);
                    SyncProgressDialog.dismiss(this, SPINNER_TAG);
                }
                break;
            case ERROR_CLASS_CLIENT_SIDE_ERROR:
                // missing break is on purpose.
            case ERROR_CLASS_TRANSIENT_NETWORK_ERROR:
                // missing break is on purpose.
            case ERROR_CLASS_AUTH_FAILED_BECAUSE_TICKET_EXPIRED:
                // These classes refresh the views but leave any spinner showing.
                updateErrorViews(sError);
                break;
            default:
                Logger.logDebug(TAG, "unsupported error class: " + errorClass.name());
                break;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Both buttons go on to the mode handling below; the enable button first changes a network
        // setting, and any other view id fails the assertion and returns.
        switch (view.getId())
        {
        case R.id.connection_lost_button:
            break;
        case R.id.connection_lost_enable:
            // The label set by updateErrorViews tells which policy blocked the connection: the
            // mobile data label turns off wifi-only, any other label enables roaming.
            if (enableButton.getText().equals(getString(R.string.CONNECTION_BLOCKED_ENABLE_MOBILE_DATA)))
            {
                ClientPreferences.setWifiOnly(false);
                enableButton.setVisibility(View.INVISIBLE);
                Toast.makeText(this, R.string.NOTIFICATION_MOBILE_DATA_ENABLED, Toast.LENGTH_SHORT)
                     .show();
            }
            else
            {
                ClientPreferences.setRoamingEnabled(true);
                enableButton.setVisibility(View.INVISIBLE);
                Toast.makeText(this, R.string.NOTIFICATION_ROAMING_ENABLED, Toast.LENGTH_SHORT)
                     .show();
            }
            break;
        default:
            Assert.fail();
            return;
        }

        Logger.logVerbose(TAG, "User selected retry");
        // updateErrorViews shows the enable button only under the two blocked policies, and both
        // set MODE_OK_RESTART_MAINACTIVITY, so enabling a setting then restarts the main activity.
        switch (mode)
        {
        case MODE_TRY_RELOGIN:
            SyncApplication app = (SyncApplication) getApplication();
            LoginManager loginManager = app.getLoginManager();
            // The spinner is shown before relogin starts so that cancelling it reaches
            // onCancelled; handleIntent dismisses it when a later login failure, journal failure
            // or connection broadcast arrives.
            SyncProgressDialog.show(this, SPINNER_TAG, getString(R.string.LOGGING_IN), this);
            loginManager.relogin();
            break;
        case MODE_OK_RESTART_MAINACTIVITY:
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("com.telteno.sync.MainActivity.extra.restart", true);
            // The page finishes and a fresh main activity starts in a cleared task with the
            // restart extra, as showErrorForBroadcast does for logout.
            finish();
            startActivity(intent);
            break;
        case MODE_AUTHENTICATION_FAILURE:
            Logger.logDebug(TAG, "MODE_AUTHENTICATION_FAILURE, so logging user out.");
            SyncApplication app2 = (SyncApplication) SyncApplication.getAppContext();
            // Authentication failures log the user out through the login manager before the page
            // closes.
            app2.getLoginManager().logout();
            finish();
            break;
        case MODE_OK:
            finish();
            break;
        default:
            finish();
            break;
        }
    }
}
