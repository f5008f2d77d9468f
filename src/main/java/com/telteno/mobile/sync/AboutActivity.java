package com.telteno.mobile.sync;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.dialogs.LogRecordDialogFragment;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

/**
 * An activity showing information about the client
 */
public class AboutActivity extends FragmentActivity implements AccountInfoListener
{
	/**
	 * getName gives the fully qualified class name, so the two keys derived from it are unique to
	 * this class.
	 */
	private static final String LOG_TAG = AboutActivity.class.getName();

	public static final String LICENSES_TEXT_KEY = LOG_TAG + "_LICENSES_TEXT";
	public static final String LOG_CONFIRMATION_DIALOG_KEY = LOG_TAG + "_LOG_CONFIRMATION_DLG";

	/**
	 * Package-visible and assigned only when e-mail sending is enabled; onStart checks the same
	 * boolean resource so it never touches the button while it is null.
	 */
	ImageButton logButton;

	private TextView copyrightTitle;
	private TextView copyrightText;

	private TextView viewLicensesLink;

	private TextView privacyPolicyLink;
	private TextView eulaLink;

	private View loginInfoTitle;
	private TextView loginInfoText;
	private TextView subscriptionExpirationText;

	private View customerIdTitle;
	private TextView customerIdText;

	private View userIdTitle;
	private TextView userIdText;

	private View licenseIdTitle;
	private TextView licenseIdText;

	private View operatorIdTitle;
	private TextView operatorIdText;

	private AccountInfoSync licensePresenter;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// Legal stuff
		this.privacyPolicyLink = (TextView) findViewById(R.id.privacypolicylink);
		// LinkMovementMethod makes the anchor in the Spanned text open its URL when tapped.
		this.privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
		this.privacyPolicyLink.setText(htmlFromResource("<a href='" + getString(R.string.URL_PRIVACY_POLICY) + "'>" + getString(R.string.PRIVACY_POLICY) + "</a>"));

		this.eulaLink = (TextView) findViewById(R.id.eulalink);
		this.eulaLink.setMovementMethod(LinkMovementMethod.getInstance());
		this.eulaLink.setText(htmlFromResource("<a href='" + getString(R.string.URL_EULA) + "'>" + getString(R.string.TERMS_AND_CONDITIONS_LABEL) + "</a>"));

		this.viewLicensesLink = (TextView) findViewById(R.id.view_licenses);

		final View upButton = findViewById(R.id.upButton);
		upButton.setOnClickListener(new AboutCloseListener(this));

		this.viewLicensesLink.setVisibility(View.VISIBLE);
		this.viewLicensesLink.setMovementMethod(LinkMovementMethod.getInstance());
		this.viewLicensesLink.setText(htmlFromResource("<u>" + getString(R.string.LICENSES_LABEL) + "</u>"));
		this.viewLicensesLink.setClickable(true);
		// The u tag only underlines the label; the click listener, not a link target, performs the
		// action.
		this.viewLicensesLink.setOnClickListener(new LicenseClickListener(this));

		this.copyrightTitle = (TextView) findViewById(R.id.copyrightTitle);
		this.copyrightText = (TextView) findViewById(R.id.copyrightAbout);

		this.loginInfoTitle = findViewById(R.id.loginInfoAboutTitle);
		this.loginInfoText = (TextView) findViewById(R.id.loginInfoAbout);
		this.subscriptionExpirationText = (TextView) findViewById(R.id.about_subscription_expiration_text);

		this.customerIdTitle = findViewById(R.id.about_customer_id_title);
		this.customerIdText = (TextView) findViewById(R.id.about_customer_id_text);

		this.userIdTitle = findViewById(R.id.about_user_id_title);
		this.userIdText = (TextView) findViewById(R.id.about_user_id_text);

		this.licenseIdTitle = findViewById(R.id.about_license_id_title);
		this.licenseIdText = (TextView) findViewById(R.id.about_license_id_text);

		this.operatorIdTitle = findViewById(R.id.about_operator_id_title);
		this.operatorIdText = (TextView) findViewById(R.id.about_operator_id_text);

		// Hide the powered-by logo unless configured to show it
		final View poweredByLogo = findViewById(R.id.poweredByLogo);
		// INVISIBLE keeps the logo's space in the layout, unlike GONE, which is used for the other
		// rows.
		if(!getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO))
		{
			poweredByLogo.setVisibility(View.INVISIBLE);
		}

		final LoginRequestManager backendApi = ((SyncApplication) getApplication()).getBackendApi();

		// The log button is only shown when sending logs by e-mail is supported
		if(getResources().getBoolean(R.bool.BOOL_ANDROID_SUPPORT_EMAIL_SENDING)) 
		{
			this.logButton = (ImageButton) findViewById(R.id.about_log_button);
			// The selected state mirrors whether logging is currently enabled.
			this.logButton.setSelected(Logger.isLoggingEnabled());
		} else
		{
			findViewById(R.id.about_log_button).setVisibility(View.GONE);
		}

		// Created once per activity instance; onStop cancels it and onStart calls refresh again,
		// so each return to the screen can fetch fresh account info.
		this.licensePresenter = new AccountInfoSync(backendApi, 0L);
		this.licensePresenter.addListener(this);
	}

	@Override
	protected void onStop()
	{
		if(this.licensePresenter != null)
		{
			this.licensePresenter.cancel();
		}

		super.onStop();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		final String appVersion = ClientPreferences.getAppVersion(this);
		final String copyrightyears = getString(R.string.ABOUT_COPYRIGHT_YEARS);
		final String coTextYearParam = getString(R.string.COPYRIGHT_TEXT_YEAR_PARAM);

		if(coTextYearParam.equals(""))
		{
			this.copyrightTitle.setVisibility(View.GONE);
		} else
		{
			this.copyrightTitle.setText(getString(R.string.COPYRIGHT_TEXT_YEAR_PARAM, copyrightyears));
		}
		this.copyrightText.setText(getString(R.string.ABOUT_VIEW_VERSION_TITLE) + appVersion);

		if(getResources().getBoolean(R.bool.BOOL_ANDROID_SUPPORT_EMAIL_SENDING))
		{
			// The listener is set here rather than in onCreate; the same resource check as in
			// onCreate guarantees that logButton was assigned.
			this.logButton.setOnClickListener(new AboutClickListener(this));
		}

		// if logged in, show email
		if(ClientPreferences.isLoggedIn())
		{
			// Each row below follows the same pattern: its title and text are shown together only
			// when the stored value is non-empty, and both are set to GONE otherwise.
			final String email = ClientPreferences.getLoginEmail();
			if(email.length() > 0)
			{
				loginInfoTitle.setVisibility(View.VISIBLE);
				loginInfoText.setVisibility(View.VISIBLE);
				loginInfoText.setText(email);
			} else
			{
				loginInfoTitle.setVisibility(View.GONE);
				loginInfoText.setVisibility(View.GONE);
			}

			// Show the stored subscription expiry date
			final Date expDate = ClientPreferences.getSubscriptionExpiry();
			final String subType = ClientPreferences.getSubscriptionType();

			if(null != expDate)
			{
				// Passing -1 means there is no nagging info, so for a non-null type other than
				// trial no expiry text appears until the presenter delivers data.
				this.showSubscriptionExpiry(expDate, -1, subType);
			}

			// Results of the refresh reach onAccountInfoUpdated, which can replace the expiry text
			// just rendered from preferences.
			licensePresenter.refresh();

			final String uuid = ClientPreferences.getUuid();

			if(uuid.length() > 0)
			{
				// show user id if known
				userIdTitle.setVisibility(View.VISIBLE);
				userIdText.setVisibility(View.VISIBLE);
				userIdText.setText(uuid);
			} else
			{
				userIdTitle.setVisibility(View.GONE);
				userIdText.setVisibility(View.GONE);
			}
			final String customerId = ClientPreferences.getCustomerId();
			if(customerId.length() > 0)
			{
				customerIdTitle.setVisibility(View.VISIBLE);
				customerIdText.setVisibility(View.VISIBLE);
				customerIdText.setText(customerId);
			} else
			{
				customerIdTitle.setVisibility(View.GONE);
				customerIdText.setVisibility(View.GONE);
			}

			final String licenseId = ClientPreferences.getLicenseId();
			if(licenseId.length() > 0)
			{
				licenseIdTitle.setVisibility(View.VISIBLE);
				licenseIdText.setVisibility(View.VISIBLE);
				licenseIdText.setText(licenseId);
			} else
			{
				licenseIdTitle.setVisibility(View.GONE);
				licenseIdText.setVisibility(View.GONE);
			}

			String operatorAffiliate = ClientPreferences.getOneIdOperatorAffiliate();
			// With no stored affiliate, the OPERATOR_ID resource is used instead; an empty
			// fallback hides the operator row.
			if(operatorAffiliate == null)
			{ 
				operatorAffiliate = getResources().getString(R.string.OPERATOR_ID);
			}
			if(operatorAffiliate.length() > 0)
			{
				operatorIdTitle.setVisibility(View.VISIBLE);
				operatorIdText.setVisibility(View.VISIBLE);
				operatorIdText.setText(operatorAffiliate);
			} else
			{
				operatorIdTitle.setVisibility(View.GONE);
				operatorIdText.setVisibility(View.GONE);
			}
		} else
		{
			loginInfoTitle.setVisibility(View.GONE);
			loginInfoText.setVisibility(View.GONE);

			userIdTitle.setVisibility(View.GONE);
			customerIdText.setVisibility(View.GONE);

		}
	}

	/**
	 * Shows the subscription expiry text for the given date, nagging date and subscription type.
	 */
	private void showSubscriptionExpiry(final Date expDate, final long nagTillDate, final String subType)
	{
		// Stays null unless one of the branches below builds a text, and a null or empty text
		// hides the expiry row.
		String dbgSubscriptionExpiry = null;

		final java.text.DateFormat formatDateForSubscription = DateFormat.getDateFormat(getApplicationContext());
		final String expDateString = formatDateForSubscription.format(expDate);

		if(FileUtils.isEmpty(expDateString))
		{
			Logger.logError("AboutActivity", "Could not interpret subscription exp date.");
		} else if(null == subType)
		{
			Logger.logError("AboutActivity", "Subscription type is null.");
			dbgSubscriptionExpiry = String.format(getString(R.string.SUBSCRIPTION_VALID_UNTIL), expDateString);
		} else if(subType.equals("trial"))
		{
			dbgSubscriptionExpiry = String.format(getString(R.string.TRIAL_VALID_UNTIL), expDateString);
		} else if(-1 != nagTillDate)
		{
			if(isNaggingDue(Long.valueOf(expDate.getTime()), nagTillDate))
			{
				dbgSubscriptionExpiry = String.format(getString(R.string.SUBSCRIPTION_VALID_UNTIL), expDateString);
			} else
			{
				dbgSubscriptionExpiry = getString(R.string.CONTINUOUS_SUBSCRIPTION_VALID);
			}
		}

		// When the expiry is hidden, the login title is hidden only if the e-mail text is also
		// gone, because both rows share that title.
		if((null == dbgSubscriptionExpiry) || (0 >= dbgSubscriptionExpiry.length()))
		{
			this.subscriptionExpirationText.setVisibility(View.GONE);
			if(View.GONE == this.loginInfoText.getVisibility())
			{
				this.loginInfoTitle.setVisibility(View.GONE);
			}
		} else
		{
			this.loginInfoTitle.setVisibility(View.VISIBLE);
			this.subscriptionExpirationText.setVisibility(View.VISIBLE);
			this.subscriptionExpirationText.setText(dbgSubscriptionExpiry);
		}
	}

	/**
	 * Tells whether the nagging date plus the configured day gate lies after the expiry date.
	 */
	private boolean isNaggingDue(final Long expDate, final long nagTillDate)
	{
		boolean bRet = false;

		// A negative nagging date never counts as due.
		if(-1 < nagTillDate)
		{
			final String dbgSubscriptionNagging = getString(R.string.SUBSCRIPTION_NAGGING_DAY_GATE);
			if(!FileUtils.isEmpty(dbgSubscriptionNagging))
			{
				try
				{
					// Worked example: a gate of "7" gives 7 * 86400000 = 604800000 ms, so with
					// nagTillDate 1000 the result is true only when expDate is below 604801000.
					final long dbgDaysForNagging = Long.parseLong(dbgSubscriptionNagging);
					// days to milliseconds
					final long gateMillisecs = dbgDaysForNagging * 86400000L;
					final long nagDateTS = nagTillDate + gateMillisecs;
					if(nagDateTS > expDate)
					{
						bRet = true;
					}
				} catch(final NumberFormatException numExc)
				{
					Logger.logError("AboutActivity", "SUBSCRIPTION_NAGGING_DAY_GATE not a number: " + numExc.getMessage());
				}
			}
		}

		return bRet;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// returning from sending the logs
		if(48879 == requestCode)
		{
			showDeleteLogsDialog();
		}
	}

	final void showDeleteLogsDialog()
	{
		// Any earlier dialog is dismissed first, so deleteLogsDialog tracks at most one delete
		// prompt.
		dismissDeleteLogsDialog();

		deleteLogsDialog = new LogRecordDialogFragment();
		deleteLogsDialog.setCallback(new AboutDialogListener(this));

		final Bundle args = new Bundle();
		args.putString(LogRecordDialogFragment.TITLE_ARG, getString(R.string.DELETE_LOGS_TITLE_ANDROID));
		// The body text formats the current total size of the log files into the label.
		args.putString(LogRecordDialogFragment.BODY_TEXT_ARG, String.format(getString(R.string.DELETE_LOGS_LABEL_ANDROID), Logger.getLogFilesSize()));
		args.putString(LogRecordDialogFragment.POSITIVE_BUTTON_ARG, getString(R.string.YES));
		args.putString(LogRecordDialogFragment.NEGATIVE_BUTTON_ARG, getString(R.string.NO));

		deleteLogsDialog.setArguments(args);
		deleteLogsDialog.show(getFragmentManager(), LOG_CONFIRMATION_DIALOG_KEY);
	}

	final void dismissDeleteLogsDialog()
	{
		if(deleteLogsDialog != null)
		{
			// dismissAllowingStateLoss avoids an exception when this runs after the activity state
			// has been saved.
			deleteLogsDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * The latest delete prompt, kept so it can be dismissed before another one is shown.
	 */
	LogRecordDialogFragment deleteLogsDialog;

	/**
	 * Convert a textString, possibly containing "html-tagged" formatting, to android Spanned formatting.
	 */
	private Spanned htmlFromResource(final String textString)
	{
		return Html.fromHtml(textString);
	}

	@Override
	public final void onAccountInfoUpdated(final TransferStats transferStats)
	{
		if(null != transferStats)
		{
			// The stats' modified date carries the expiry, and their attempts and local path are
			// passed as the nagging date and the subscription type.
			final Date expDate = transferStats.getModifiedDate();
			if(null != expDate)
			{
				showSubscriptionExpiry(expDate, transferStats.getAttempts(), transferStats.getLocalPath());
			}
		}
	}

	/**
	 * Lets the user send the log files by e-mail.
	 */
	static void sendLogs(final AboutActivity aboutActivity)
	{
		// Nothing happens when there are no log files, so onActivityResult never receives the
		// request code in that case.
		if(Logger.getLogFiles() != null)
		{
			final Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
			final String subject = String.format("%s Android v.%s %s", aboutActivity.getString(R.string.PRODUCT_NAME),
					SyncApplication.getVersionName(), new Date().toString());
			final String address = aboutActivity.getString(R.string.TROUBLESHOOTING_EMAIL_ADDRESS);
			// A recipient is set only when the resource is non-empty; otherwise the intent carries
			// no recipient.
			if(address != null && !address.isEmpty())
			{
				intent.putExtra("android.intent.extra.EMAIL", new String[]{address});
			}
			intent.putExtra("android.intent.extra.SUBJECT", subject);
			intent.putExtra("android.intent.extra.TEXT", subject);
			// SEND_MULTIPLE attaches the files through their URIs, and the subject line is reused
			// as the body text.
			intent.putExtra("android.intent.extra.STREAM", Logger.getLogFileUris());
			intent.setType("text/plain");
			aboutActivity.startActivityForResult(Intent.createChooser(intent,
					aboutActivity.getString(R.string.SEND_LOGS_BUTTON_LABEL_ANDROID)), 48879);
		}
	}
}
