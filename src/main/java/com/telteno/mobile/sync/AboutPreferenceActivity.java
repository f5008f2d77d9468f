package com.telteno.mobile.sync;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.dialogs.LogRecordDialogFragment;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DrawableTinter;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

public class AboutPreferenceActivity extends PreferenceFragment implements AccountInfoListener{
    
    /**
     * Used as the log tag for every Logger.logError call in this class.
     */
    static final String tag = AboutPreferenceActivity.class.getSimpleName();
    private static final String className = AboutPreferenceActivity.class.getName();
    
    /**
     * Prefixed with the fully qualified class name, so the key is unlikely to clash with keys
     * built by other classes.
     */
    public static final String licensesTextKey = className + "_LICENSES_TEXT";
    
    /**
     * The delete-logs dialog is shown under this tag, so dismissDeleteLogsDialog can find it again
     * when the field is null.
     */
    public static final String logConfirmationDialogTag = className + "_LOG_CONFIRMATION_DLG";

    
    /**
     * Created in onCreate, refreshed in each onStart and cancelled in onStop; its results arrive
     * in onAccountInfoUpdated.
     */
    private AccountInfoSync accountLoader;
    
    /**
     * Assigned in onStart from the "logbutton" key whether or not e-mail sending is supported.
     */
    Preference logButton = null;

    /**
     * Read from the "show.footer" argument; together with a resource flag it decides whether the
     * powered-by logo is appended.
     */
    private boolean showFooter = false;

    // Sends the recorded diagnostics logs by e-mail; the result triggers the delete logs dialog.
    static void sendLogs(final AboutPreferenceActivity activity) {
        // With no log directory nothing is sent, so neither the chooser nor the later delete
        // dialog appears.
        if (Logger.getLogDirectory() != null) {
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The subject joins product name, app version and the current Date.toString(), and is
            // also used as the body text.
            final String subject = String.format("%s Android v.%s %s",
                    activity.getString(R.string.PRODUCT_NAME),
                    SyncApplication.getVersionName(),
                    new Date().toString());
            final String emailAddress = activity.getString(R.string.TROUBLESHOOTING_EMAIL_ADDRESS);
            // A recipient is set only when the resource string is non-empty; otherwise the user
            // picks one in the mail app.
            if (emailAddress != null && !emailAddress.isEmpty()) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, subject);
            intent.putExtra(Intent.EXTRA_STREAM, Logger.getLogFileUris());
            intent.setType("text/plain");
            // The request code here must equal the one checked in onActivityResult, or the delete
            // dialog never opens after the chooser returns.
            activity.startActivityForResult(
                    Intent.createChooser(intent,
                            activity.getString(R.string.SEND_LOGS_BUTTON_LABEL_ANDROID)),
                    48879);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState){
        // The theme is set before super.onCreate so that views created afterwards pick it up.
        getActivity().setTheme(R.style.PREFERENCES_LIST_THEME);
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them showFooter stays false and no logo is shown.
        if (getArguments() != null) {
            this.showFooter = getArguments().getBoolean("show.footer", false);
        }
        // The preferences must be loaded here, because onStart and onResume look rows up by key.
        addPreferencesFromResource(R.xml.about_preferences);
        
        // The cast assumes the application object is a SyncApplication.
        final LoginRequestManager backendApi = ((SyncApplication) getActivity().getApplication()).getBackendApi();
        this.accountLoader = new AccountInfoSync(backendApi, 0L);
        this.accountLoader.addListener(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle onSavedInstanceState) {
        View poweredBy;
        // The list view is cast to ViewGroup so that the logo can be added after the preference
        // list.
        final ViewGroup prefs = (ViewGroup) super.onCreateView(
                li, 
                container, 
                onSavedInstanceState);
        final boolean showPoweredBy = getResources()
                .getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO);
        // The logo needs both the argument and the BOOL_SHOW_POWERED_BY_LOGO resource to be true.
        if (this.showFooter && showPoweredBy) {
            // Inflated with attachToRoot false and added explicitly with addView.
            poweredBy = li.inflate(
                    R.layout.poweredby_logo, 
                    container, 
                    false);
            prefs.addView(poweredBy);
        }

        return prefs;
    }

    @SuppressWarnings("deprecation")
    private void removePreference(Preference p) {
        // This does no null check; every caller checks the preference before calling.
        getPreferenceScreen().removePreference(p);
    }
    
    @Override
    public void onStop() {
        // Stops an account refresh begun in onStart so that no result is delivered while the
        // fragment is stopped.
        if (this.accountLoader != null) {
            this.accountLoader.cancel();
        }
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        super.onStart();
        
        // When the resource flag is off, the log row is removed instead of being wired.
        if(getResources().getBoolean(R.bool.BOOL_ANDROID_SUPPORT_EMAIL_SENDING)) {
            logButtonListener =
                    new DiagnosticsPreferenceClickListener(this, (byte) 0);
            logButton = getPreferenceManager().findPreference("logbutton");
            // The icon and summary are reset on each start so they match the current logging
            // state.
            if(!Logger.isLoggingEnabled()) {
                logButton.setIcon(R.drawable.ic_footer_diagnostics);
                logButton.setSummary(getString(R.string.RECORD_DIAGNOSTICS_OFF_LABEL_ANDROID));
            } else {
                logButton.setIcon(R.drawable.ic_footer_recording);
                logButton.setSummary(getString(R.string.RECORD_DIAGNOSTICS_ON_LABEL_ANDROID));
            }
            logButton.setOnPreferenceClickListener(logButtonListener);
        } else {
            // logButton may still refer to the removed preference after this, so code reading the
            // field cannot tell it is no longer shown.
            logButton = getPreferenceManager().findPreference("logbutton");
            if (logButton != null) {
                removePreference(logButton);
            }
        }
        // The "lic" row has no null check, so about_preferences must define it.
        final Preference license =
                getPreferenceManager().findPreference("lic");
        license.setOnPreferenceClickListener(new LicenseLinkClickListener(this));

        // Runs on every start; the result comes back through onAccountInfoUpdated.
        this.accountLoader.refresh();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume(){
        // Both values stay null if ClientPreferences throws below, which removes the subscription
        // row.
        Date licenseExpDate = null;
        String subscriptionType = null;
        super.onResume();
        final PreferenceManager pm = getPreferenceManager();
        final Preference cr = pm.findPreference("cr");

        if (getString(R.string.COPYRIGHT_TEXT_YEAR_PARAM).equals("")) {
            if (cr != null) {
                removePreference(cr);
            }
        } else {
            final String copyRightMsg =
                    getString(R.string.COPYRIGHT_TEXT_YEAR_PARAM,
                            getString(R.string.ABOUT_COPYRIGHT_YEARS));
            cr.setSummary(copyRightMsg);
        }
        
        final SyncApplication app =
        (SyncApplication) getActivity().getApplicationContext();

        // The "version" row is used without a null check, so it must exist in the XML.
        final Preference appVersion = pm.findPreference("version");
        final String version = ClientPreferences.getAppVersion(app);
        appVersion.setSummary(version);

        // Each identifier row below follows the same rule: it is skipped if absent from the XML,
        // removed if its value is empty, and otherwise shows the value.
        final Preference account = pm.findPreference("account");
        if (account != null) {
            final String loginEmail = ClientPreferences.getLoginEmail();

            if (FileUtils.isEmpty(loginEmail)) {
                removePreference(account);
            } else {
                account.setSummary(loginEmail);
            }
        }
        try {
            // A failed read leaves the values null; the log text treats this as a subscription not
            // yet known.
            licenseExpDate = ClientPreferences.getSubscriptionExpiry();
            subscriptionType = ClientPreferences.getSubscriptionType();
        } catch (IllegalStateException e) {
            Logger.logError(tag, "Could not read subscription expiry date (not known yet?)");
        }

        final Preference subscriptionPref = pm.findPreference("subs");
        if(subscriptionPref != null) {
            // The row stays only when both the expiry date and the type are known.
            if (licenseExpDate == null || subscriptionType == null) {
                removePreference(subscriptionPref);
            } else {
                // Passing -1 makes isNaggingDue return false, so a "trial" type shows
                // TRIAL_VALID_UNTIL and any other type shows CONTINUOUS_SUBSCRIPTION_VALID.
                final String expText =
                        buildSubscriptionSummary(licenseExpDate, -1, subscriptionType);
                subscriptionPref.setSummary(expText);
            }
        }
        final Preference uid = pm.findPreference("uid");
        if (uid != null) {
            final String uuid = ClientPreferences.getUuid();

            if (FileUtils.isEmpty(uuid)) {
                removePreference(uid);
            } else {
                uid.setSummary(uuid);
            }
        }
        final Preference cid = pm.findPreference("cid");
        if (cid != null) {
            final String customerId = ClientPreferences.getCustomerId();
            
            if (FileUtils.isEmpty(customerId)) {
                removePreference(cid);
            } else {
                cid.setSummary(customerId);
            }
        }

        final Preference lid = pm.findPreference("lid");
        if (lid != null) {
            final String licenseId = ClientPreferences.getLicenseId();

            if (FileUtils.isEmpty(licenseId)) {
                removePreference(lid);
            } else {
                lid.setSummary(licenseId);
            }
        }

        final Preference sid = pm.findPreference("sid");
        if (sid != null) {
            final String operatorAffId = ClientPreferences.getOneIdOperatorAffiliate();

            if (FileUtils.isEmpty(operatorAffId)) {
                removePreference(sid);
            } else {
                sid.setSummary(operatorAffId);
            }
        }
        
        // The privacy, EULA and license link rows each get a tinted icon when present.
        final Preference pri = pm.findPreference("pri");
        if (pri != null) {
            tintIcon(pri);
        }
        
        final Preference eul = pm.findPreference("eul");
        if (eul != null) {
            tintIcon(eul);
        }
        
        final Preference lic = pm.findPreference("lic");
        if (lic != null) {
            tintIcon(lic);
        }
        tintLogButtonIcon();
    }

    @SuppressWarnings("deprecation")
    private final void tintIcon(Preference pref) {
        // Rows with no icon of their own fall back to the sidebar_ext drawable.
        Drawable icon = pref.getIcon();
        if (icon == null) {
            icon = getActivity().getResources().getDrawable(R.drawable.sidebar_ext);
        }
        // The drawable is tinted in place and then set back on the row.
        DrawableTinter.tintDrawableResources(icon, getResources());
        pref.setIcon(icon);
    }
    
    @SuppressWarnings("deprecation")
    final void tintLogButtonIcon() {
        Preference log = getPreferenceManager().findPreference("logbutton");
        // Only the diagnostics-off icon is tinted; the recording icon set in onStart is left as it
        // is.
        if(log != null && !Logger.isLoggingEnabled()) {
            Drawable d = log.getIcon();
            DrawableTinter.tintDrawableResources(d, getResources());
        }
    }

    /**
     * Builds the subscription row text from an expiry date, a first-startup time in milliseconds
     * (-1 when unknown) and a type string; returns null if the date cannot be formatted.
     */
    private String buildSubscriptionSummary(
            final Date licenseExpDate,
            final long firstStartupDate,
            final String subscriptionType)
    {
        String summaryString = null;
        
        // The date is formatted in the device's short date format.
        final String dateStr =
                DateFormat.getDateFormat(
                        getActivity()
                        .getApplicationContext())
                        .format(licenseExpDate);
        // An empty date string leaves summaryString null, which callers pass straight to
        // setSummary.
        if (FileUtils.isEmpty(dateStr)) {
            Logger.logError(tag, "Could not interpret subscription exp date.");
        } else if (subscriptionType == null) {
            Logger.logError(tag, "Subscription type is null.");
            summaryString =
                    String.format(
                            getString(R.string.SUBSCRIPTION_VALID_UNTIL),
                            dateStr);
        } else if (subscriptionType.equals("trial")) {
            summaryString =
                    String.format(
                            getString(R.string.TRIAL_VALID_UNTIL),
                            dateStr);
        } else {
            final Long expDateMillis = Long.valueOf(licenseExpDate.getTime());
            final boolean expireDateNaggingDue =
                    isNaggingDue(expDateMillis, firstStartupDate);
            // Once nagging is due the explicit expiry date is shown; before that the row only says
            // the subscription is continuous.
            if (expireDateNaggingDue) {
                summaryString =
                        String.format(
                                getString(R.string.SUBSCRIPTION_VALID_UNTIL),
                                dateStr);
            } else {
                summaryString =
                        getString(R.string.CONTINUOUS_SUBSCRIPTION_VALID);
            }
        }
        
        return summaryString;
    }
    
    /**
     * True only when firstStartupTime > -1, the day-gate resource parses as a long, and
     * firstStartupTime plus that many days in milliseconds is later than the expiry. For example,
     * start 0 and gate "30" gives 2,592,000,000 ms, so an expiry at 2,000,000,000 is due and one
     * at 3,000,000,000 is not.
     */
    private boolean isNaggingDue(final Long licenseExpiryDate, final long firstStartupTime) {
        boolean dateNaggingDue = false;

        if (firstStartupTime > -1) {
            final String nagDaysStr = getString(R.string.SUBSCRIPTION_NAGGING_DAY_GATE);
            // An empty gate resource leaves the result false.
            if (!FileUtils.isEmpty(nagDaysStr)) {
                try {
                    final long nagDays = Long.parseLong(nagDaysStr);
                    // nagDays is a long, so the multiplication is done in long arithmetic.
                    final long nagDaysInMillis = firstStartupTime + (nagDays * 86400000);
                    if (nagDaysInMillis > licenseExpiryDate.longValue()) {
                        dateNaggingDue = true;
                    }
                } catch (final NumberFormatException e) {
                    // A non-numeric gate is only logged, and the result stays false.
                    Logger.logError(tag, "SUBSCRIPTION_NAGGING_DAY_GATE not a number: " + e.getMessage());
                }
            }
        }

        return dateNaggingDue;
    }
    
    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        
        // FIXME magic numbers, not good!
        if(48879 == requestCode){
            showDeleteLogsDialog();    
        }
    }
    
    /**
     * Processes the updated account info
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onAccountInfoUpdated(final TransferStats accountInfo) {
        // A null result is only logged and the screen is left unchanged.
        if (accountInfo == null) {
            Logger.logError(tag, "Retrieved account details was null.");
        } else {
            // The modified date, attempts and local path are passed as the expiry, the
            // first-startup time and the subscription type.
            final Date licenseEndDate = accountInfo.getModifiedDate();
            if (licenseEndDate != null) {
                buildSubscriptionSummary(licenseEndDate,
                        accountInfo.getAttempts(),
                        accountInfo.getLocalPath());
            }
        }
    }
    
    // LogRecord delete dialog:
    LogRecordDialogFragment logDeleteDialog;
    
    final void showDeleteLogsDialog() {
        // Any earlier dialog is dismissed first so that two confirmations never stack.
        dismissDeleteLogsDialog();
        logDeleteDialog = new LogRecordDialogFragment();
        // ClearLogsCallback receives the user's yes or no answer.
        logDeleteDialog.setCallback(new ClearLogsCallback(this));
        Bundle logDialogBundle = new Bundle();
        logDialogBundle.putString(LogRecordDialogFragment.TITLE_ARG, getString(R.string.DELETE_LOGS_TITLE_ANDROID));
        // The body text is formatted with the current total size of the log files.
        logDialogBundle.putString(LogRecordDialogFragment.BODY_TEXT_ARG, String.format(getString(R.string.DELETE_LOGS_LABEL_ANDROID), Logger.getLogFilesSize()));
        logDialogBundle.putString(LogRecordDialogFragment.POSITIVE_BUTTON_ARG, getString(R.string.YES));
        logDialogBundle.putString(LogRecordDialogFragment.NEGATIVE_BUTTON_ARG, getString(R.string.NO));
        logDeleteDialog.setArguments(logDialogBundle);
        logDeleteDialog.show(getFragmentManager(), logConfirmationDialogTag);
    }
    
    final void dismissDeleteLogsDialog() {
        // Recovers a dialog that is still attached to the fragment manager after the field was
        // lost.
        if (logDeleteDialog == null) {
            logDeleteDialog = (LogRecordDialogFragment) getFragmentManager().findFragmentByTag(logConfirmationDialogTag);
        }
        if (logDeleteDialog != null) {
            // dismissAllowingStateLoss does not throw if the fragment's state has already been
            // saved.
            logDeleteDialog.dismissAllowingStateLoss();
        }
    }
    
    
    /**
     * Rebuilt in each onStart and attached to the log button when e-mail sending is supported.
     */
    private DiagnosticsPreferenceClickListener logButtonListener;

}
