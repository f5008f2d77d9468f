package com.telteno.mobile.sync.cast.casting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentMedia2;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.actionbar.CastActionItem;
import com.telteno.mobile.sync.cast.CastControl;
import com.telteno.mobile.sync.cast.CastVisibilityListener;
import com.telteno.mobile.sync.dialogs.cast.CastDialogFactory;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;
import com.google.android.gms.cast.r;
import com.google.android.gms.cast.s;
import com.google.android.gms.cast.t;
import com.google.android.gms.cast.u;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.l;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chromecast implementation for cast service / manager.<br>
 *
 * <p><b>NOTE!</b> Casting a media item appends an authorization parameter to the media url. The format of this
 * parameter value is:
 *
 * <pre>
 *   FsioToken:&lt;tokenValue&gt;
 * </pre>
 *
 */
public class ChromecastManager extends CastControl {
    
    /** Log tag. */
    static final String TAG = ChromecastManager.class.getSimpleName();
    
    /**
     * The raw application id.
     *
     * <p>Note! The id is used once when casting manager is initialized and it is not changed during app lifecycle.
     */
    private static String receiverAppId = null;
    
    /** The framework provided cast control. */
    static l castManager;
    
    /** Listener for cast button visibility. */
    static CastVisibilityListener visibilityListener;
    
    /** Callback for chromecast events. */
    private static com.google.sample.castcompanionlibrary.cast.a.d castCallback;
    
    /** Callback for discovering chromecasts. */
    private CastRouteCallback mediaRouterCallback = null;
    
    /** Chromecast specific. */
    private static final Class castActivityClass = FullScreenActivity.class;
    /** Custom name space is left undefined. Used in lower level chromecast -communication. */
    private static final String customDataNamespace = null;
    
    /**
     * Router instance for Chromecast devices.
     *
     * <p>Note! Separate router and selector instances can be used for separate connected remote displays.
     */
    private static MediaRouter mediaRouter = null;
    /** The routeSelector. */
    private MediaRouteSelector routeSelector = null;
    
    /** Remember the play services status to minimize repeated failure dialog messages. */
    private static int playServicesStatus = -1;
    
    /**
     * Simple formatter for chromecast related usage.
     *
     * <p>Note! Not thread safe.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    
    /** Indicate that an image has been cast. */
    static boolean imageCast = false;
    
    /*
     * Helper class for fetching a stream url for video items.
     */
    StreamUrlFetcher imageLoader;
    
    /**
     * Helper for cast token fetching.
     */
    CastTokenFetcher companionListener;
    
    /**
     * Time of the last cast.
     */
    static Date lastCastDate = new Date();
    
    /** Tells when last launch attempt was scheduled. */
    static Date launchDate = new Date();
    
    /** Number of millis until next app launch after previous one. */
    static long startDelay = Math.max(0, launchDate.getTime() - new Date().getTime() + 500L);
    
    /**
     * Retry count affecting media loading, starts with 3.
     */
    
    static int retryCount = 3;
    
    /** Handler for delayed cast requests. */
    private final Handler castDelayHandler = new Handler();
    
    /**
     * Handler for retry tasks.
     */
    final Handler retryHandler = new Handler();
    
    /**
     * Casts an image to the connected device.
     * @param media the image media
     * @param token the access authorization
     */
    static void castImage(ContentMedia media, String token) {
        // Image casts use metadata type 4, matching the mediainfo.type value buildCustomData sets
        // for MEDIA_IMAGE.
        u metadata = new u(4);
        metadata.a("com.google.android.gms.cast.metadata.TITLE", media.title);
        Context context = SyncApplication.getAppContext();
        metadata.a("com.google.android.gms.cast.metadata.STUDIO",
                String.format(context.getString(R.string.CAST_SENDER_APPICATION_LABEL),
                        context.getString(R.string.APP_NAME)));
        // dateFormat is not thread safe, so callers are expected to use it from a single thread.
        metadata.a("com.google.android.gms.cast.metadata.SUBTITLE", dateFormat.format(media.modifiedDate).toString());
        String imageUrl;
        // The preview link is preferred; without one the raw resource id is used as the URL and
        // gets the token appended.
        if (media.getPreview() != null) {
            imageUrl = appendAuthorization(media.getPreview().withPreviewParam(media.getDataUrl()), token);
        } else {
            imageUrl = appendAuthorization(media.getDataUrl(), token);
        }
        metadata.a(new WebImage(Uri.parse(imageUrl)));
        JSONObject customData = buildCustomData(media);
        s mediaInfo = new t(imageUrl).a(0).a("image/jpg").a(metadata).a(customData).a();
        // imageCast is only set true after the request goes out, and is reset by
        // ChromecastCallback when the receiver is idle.
        if (mediaInfo != null) {
            try {
                castManager.a(mediaInfo);
                imageCast = true;
            } catch (Exception e) {
                Logger.logWarn(TAG, "Failed to cast image to Chromecast device: ", e);
                imageCast = false;
            }
        }
    }
    
    /**
     * Fetches the stream url of the media and casts it.
     * @param manager the cast manager
     * @param activity triggering casting
     * @param media the media to be casted
     * @param token the access authorization
     */
    static void castWithStreamUrl(ChromecastManager manager, Activity activity, ContentMedia media, String token) {
        if (activity == null) {
            Logger.logError(TAG, "Null activity, cannot cast.");
        } else {
            // The fetcher is created on first use and then reused for every later stream URL
            // request.
            if (manager.imageLoader == null) {
                manager.imageLoader = new StreamUrlFetcher();
            }
            manager.imageLoader.fetchStreamUrl(media, new PlaybackScheduler(manager, token, activity));
        }
    }
    
    /**
     * Finds the cast button from the menu of the given activity.
     * @param activity the activity
     * @return the cast button view or <code>null</code>
     */
    static View findCastButton(FragmentActivity activity) {
        View castButton = null;
        Menu menu;
        if (activity instanceof MainActivity) {
            menu = ((MainActivity) activity).getMenu();
        } else if (activity instanceof FullScreenActivity) {
            menu = ((FullScreenActivity) activity).getMenu();
        } else {
            menu = null;
        }
        if (menu != null) {
            MenuItem castItem = menu.findItem(new CastActionItem().getActionId());
            if (castItem == null) {
                Logger.logDebug(TAG, "No Chromecast -action at actionbar menu.");
            } else {
                castButton = castItem.getActionView();
            }
        }
        return castButton;
    }
    
    /**
     * Builds the cast media info for a video.
     * @param media the video media
     * @param token the access authorization
     * @return the media info
     */
    static s buildVideoInfo(ContentMedia media, String token) {
        // Video metadata type 1 matches the mediainfo.type value used for MEDIA_VIDEO; the stream
        // URL goes out without the token appended.
        u metadata = new u(1);
        metadata.a("com.google.android.gms.cast.metadata.TITLE", media.title);
        Context context = SyncApplication.getAppContext();
        metadata.a("com.google.android.gms.cast.metadata.STUDIO",
                String.format(context.getString(R.string.CAST_SENDER_APPICATION_LABEL),
                        context.getString(R.string.APP_NAME)));
        metadata.a("com.google.android.gms.cast.metadata.SUBTITLE", dateFormat.format(media.modifiedDate).toString());
        String streamUrl = media.getStreamUrl();
        Logger.logDebug(TAG, "Video URL: " + streamUrl);
        if (media.getThumbnail() != null) {
            String imageUrl = media.getThumbnail().withPreviewParam(media.getDataUrl());
            metadata.a(new WebImage(Uri.parse(appendAuthorization(imageUrl, token))));
        } else {
            // Without a thumbnail, a generic video file-type image from the share host is shown
            // instead.
            metadata.a(new WebImage(Uri.parse(context.getString(R.string.HOST_CP_SHARE)
                    + "/theme/img/chromecast/filetype_videos.png")));
        }
        if (media.getPreview() != null) {
            String imageUrl = media.getPreview().withPreviewParam(media.getDataUrl());
            metadata.a(new WebImage(Uri.parse(appendAuthorization(imageUrl, token))));
        }
        JSONObject customData = buildCustomData(media);
        return new t(streamUrl).a(1).a("video/mp4").a(metadata).a(customData).a();
    }
    
    /**
     * Builds the cast media info for an audio track.
     * @param media the audio media
     * @param token the access authorization
     * @return the media info
     */
    static s buildAudioInfo(ContentMedia media, String token) {
        // Audio builds the title as "artist - album, title" from the non-empty parts, for example
        // "A - B, C"; with only a title it is just "C", and if all parts are empty it falls back
        // to media.title.
        u metadata = new u(3);
        ContentMedia2 audio = media.getFileInfo();
        String title;
        if (audio == null) {
            title = media.title;
        } else {
            // artist - album, title
            title = "";
            if (!FileUtils.isEmpty(audio.getPath())) {
                title = audio.getPath();
            }
            if (!FileUtils.isEmpty(audio.getName())) {
                if (!FileUtils.isEmpty(title)) {
                    title = title + " - ";
                }
                title = title + audio.getName();
            }
            if (!FileUtils.isEmpty(audio.getExtension())) {
                if (!FileUtils.isEmpty(title)) {
                    title = title + ", ";
                }
                title = title + audio.getExtension();
            }
            if (FileUtils.isEmpty(title)) {
                title = media.title;
            }
        }
        metadata.a("com.google.android.gms.cast.metadata.TITLE", title);
        Context context = SyncApplication.getAppContext();
        metadata.a("com.google.android.gms.cast.metadata.STUDIO",
                String.format(context.getString(R.string.CAST_SENDER_APPICATION_LABEL),
                        context.getString(R.string.APP_NAME)));
        metadata.a("com.google.android.gms.cast.metadata.SUBTITLE", dateFormat.format(media.modifiedDate).toString());
        String streamUrl = media.getStreamUrl();
        Logger.logDebug(TAG, "Audio URL: " + streamUrl);
        if (media.getThumbnail() != null) {
            String imageUrl = media.getThumbnail().withPreviewParam(media.getDataUrl());
            metadata.a(new WebImage(Uri.parse(appendAuthorization(imageUrl, token))));
        } else {
            metadata.a(new WebImage(Uri.parse(context.getString(R.string.HOST_CP_SHARE)
                    + "/theme/img/chromecast/filetype_music.png")));
        }
        if (media.getPreview() != null) {
            String imageUrl = media.getPreview().withPreviewParam(media.getDataUrl());
            metadata.a(new WebImage(Uri.parse(appendAuthorization(imageUrl, token))));
        }
        JSONObject customData = buildCustomData(media);
        return new t(streamUrl).a(1).a("audio/mp3").a(metadata).a(customData).a();
    }
    
    /**
     * Resets the retry count.
     * @return the new retry count
     */
    static int resetRetryCount() {
        retryCount = 3;
        return 3;
    }
    
    /**
     * Constructor.
     */
    public ChromecastManager() {
        // Registers the library callbacks once per manager instance, before any cast manager is
        // obtained.
        com.google.sample.castcompanionlibrary.a.c.a(new CastLogCallbacks(this));
        com.google.sample.castcompanionlibrary.a.d.a(new ActionBarCastCallbacks(this));
    }
    
    /**
     * Get the cast companion library cast manager, creating it on first use.
     * @param context to retrieve cast context
     * @return the cast manager
     * @throws com.google.sample.castcompanionlibrary.cast.b.a if the cast manager cannot be obtained
     */
    public static l getCastManager(Context context) throws com.google.sample.castcompanionlibrary.cast.b.a {
        Assert.assertNotNull("Context can not be null.", context);
        
        // The receiver id is read and checked once per process and reused afterwards, matching
        // initialize.
        if (receiverAppId == null) {
            receiverAppId = context.getResources().getString(R.string.CHROMECAST_RECEIVER_APP_ID);
            checkReceiverAppId(context, receiverAppId);
        }
        
        /*
         * If this is the first time creating we need to make sure all callbacks/listeners are
         * created and the initial state is set properly.
         */
        if (castManager == null) {
            castManager = l.a(context, receiverAppId, castActivityClass, customDataNamespace);
            
            int lev = Logger.isEnabledDebug() ? 5 : 4;
            
            castManager.c(lev);
            castManager.m();
            castCallback = new ChromecastCallback();
        }
        
        // fetch the shared instance and register the callback
        castManager = l.d(context);
        castManager.a(castCallback);
        
        // start -cast
        if (!castManager.j()) {
            castManager.c(context);
        }
        
        return castManager;
    }
    
    /**
     * Initialize the chromecast.
     */
    private void initialize() {
        Logger.logDebug(TAG, "initialize");
        
        Context appContext = SyncApplication.getAppContext();
        
        // configure it from local property file
        if (receiverAppId == null) {
            receiverAppId = appContext.getResources().getString(R.string.CHROMECAST_RECEIVER_APP_ID);
            checkReceiverAppId(appContext, receiverAppId);
        }
        // configure route selector and discovery
        mediaRouter = MediaRouter.getInstance(appContext);
        
        // Builds the discovery callback and a selector limited to this receiver app id; called
        // lazily whenever this instance has no route callback yet.
        mediaRouterCallback = new CastRouteCallback();
        routeSelector =
                        new MediaRouteSelector.Builder().addControlCategory(r.a(receiverAppId)).build();
    }
    
    /**
     * Attaches the cast dialog factory to the button.
     * @param mediaRouteButton button to convert to chromecast control
     */
    static void attachDialogFactory(View mediaRouteButton) {
        CastDialogFactory mdf = new CastDialogFactory();
        MediaRouteButton button = (MediaRouteButton) mediaRouteButton;
        button.setDialogFactory(mdf);
    }
    
    /**
     * Check if play services are available. Shows an error dialog if the failure is user recoverable.
     * @param activity used for the check and the error dialog
     * @return true if play services are ok
     */
    public static boolean isPlayServicesAvailable(Activity activity) {
        boolean rval = true;
        // Devices from these manufacturers never use Play Services, so casting is off for them
        // without any dialog.
        final String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        if (manufacturer.contains("amazon") || manufacturer.contains("jolla")) {
            rval = false;
            Logger.logDebug(TAG, "Google Play Services is disabled for this device: " + Build.MANUFACTURER + " Model: "
                            + Build.MODEL);
        } else {
            // The check runs once per process and the result is cached, so a recoverable error
            // dialog appears at most once; later calls reuse the stored status.
            if (playServicesStatus == -1) {
                Logger.logDebug(TAG, "Google play not verified yet, about to do it now");
                int isAvailable;
                isAvailable = com.google.android.gms.common.g.a(activity);
                switch (isAvailable) {
                    case 0:
                        Logger.logDebug(TAG, "Google Play service is ok");
                        break;
                    case 1:
                        // do not show the dialog if missing
                        Logger.logError(TAG, "Google Play service is missing");
                        break;
                    case 3:
                        // do not show the dialog if disabled
                        Logger.logError(TAG, "Google Play service is disabled");
                        break;
                    default:
                        Logger.logError(TAG, "Error code from Google Play Services check: " + isAvailable);
                        if (com.google.android.gms.common.g.b(isAvailable)) {
                            Dialog d = com.google.android.gms.common.g.a(isAvailable, activity);
                            d.setOnCancelListener(new PlayServicesCancelListener());
                            d.show();
                        } else {
                            Logger.logError(TAG, "error is not user recoverable: " + isAvailable);
                        }
                }
                // Any non-zero status is cached as well, so casting stays disabled until the
                // process restarts.
                playServicesStatus = isAvailable;
            }
            if (playServicesStatus != 0) {
                rval = false;
            }
        }
        return rval;
    }
    
    @Override
    public final void setDiscoveryEnabled(boolean isOn) {
        // Lazy setup makes discovery toggling work even before initializeCastControl has run.
        if (mediaRouterCallback == null) {
            initialize();
        }
        if (isOn) {
            mediaRouter.addCallback(routeSelector, mediaRouterCallback, 1);
        } else {
            mediaRouter.removeCallback(mediaRouterCallback);
        }
    }
    
    /**
     * Initializes casting control for the given activity and cast button.
     * @param activity will be used as a token for play services
     * @param castButton the cast menu button view
     * @param listener receives cast button visibility changes
     */
    public final void initializeCastControl(FragmentActivity activity, View castButton,
            CastVisibilityListener listener) {
        if (!isPlayServicesAvailable(activity)) {
            Logger.logWarn(TAG, "initializeCastControl, play service not available for: "
                           + activity.getClass().getSimpleName());
        } else {
            Logger.logDebug(TAG, "initializeCastControl " + activity.getClass().getSimpleName());
            // Always true after the check above passes; an assertion failure ends the process if
            // the manager cannot be obtained.
            if (playServicesStatus == 0) {
                try {
                    castManager = getCastManager(activity);
                } catch (com.google.sample.castcompanionlibrary.cast.b.a e) {
                    Logger.logError(TAG, "Cast Manager initialization failed: " + e.getMessage());
                    Assert.fail("Cast Manager initialization failed.");
                }
                castManager.a(activity);
                if (mediaRouterCallback == null) {
                    initialize();
                }
                visibilityListener = listener;
                // Reports the current visibility right away, so the button state is correct
                // without waiting for a route event.
                listener.onVisibilityChanged(mediaRouterCallback.setListener(listener));
                ((MediaRouteButton) castButton).setRouteSelector(routeSelector);
                attachDialogFactory(castButton);
            }
        }
    }
    
    /*
     * Release casting control so that no background reconfiguration disturbs an ongoing cast request.
     */
    @Override
    public final void uninitialize(FragmentActivity activity) {
        Logger.logDebug(TAG, "denitializeCastControl " + activity.getClass().getSimpleName());
        // clear possible handler data in order not to invoke tasks after cast-control is dereferenced
        castDelayHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        
        try {
            // remove the only existing callback
            if (castManager != null) {
                // Only the callback is removed; the connection and the shared castManager stay in
                // place.
                castManager.b(castCallback);
            }
        } catch (Exception e) {
            Logger.logWarn(TAG, "Error: uninitializeCastControl: ", e);
        }
    }
    
    /**
     * Tells if casting is available.
     * @return true if the cast manager exists and is connected
     */
    @Override
    public final boolean isCastAvailable() {
        return (castManager != null && castManager.j());
    }
    
    /**
     * Tells if discovery is ongoing.
     * @return true if the route count callback has been received and the amount is more than 0
     */
    public final boolean isDiscovering() {
        // True once the route callback has reported at least one route.
        return (mediaRouterCallback != null && mediaRouterCallback.getRouteCount() != 0);
    }
    
    /**
     * Cast from main component.
     * @param activity triggering casting
     * @param media demanded to be used
     */
    @Override
    public final void castMedia(FragmentActivity activity, ContentMedia media) {
        // Clear previous request from queue & refresh delay handler.
        castDelayHandler.removeCallbacksAndMessages(null);
        
        // 2.5s between casts
        final int pause = 2500;
        
        // cast launch margin. do not send launch signal before this has passed after previous attempt
        
        long delta = Math.max(0, lastCastDate.getTime() - new Date().getTime() + pause);
        
        // continue with post handler delay
        CastContentRunnable ccr = new CastContentRunnable(this, activity, media);
        Logger.logDebug(TAG, "Delaying casting " + delta);
        
        castDelayHandler.postDelayed(ccr, delta);
    }
    
    /**
     * Resume casting if the current cloud media object is same the one user has selected now.<br>
     * Tries to resume at the current position.
     * @param activity the activity that currently contains the component
     * @param media the current media
     * @return <code>true</code> if the given media is already being cast
     */
    public static boolean resumeCasting(Activity activity, ContentMedia media) {
        boolean rval = false;
        
        // Needs castManager already created by initializeCastControl; otherwise this throws
        // outside the try block.
        castManager.a(activity); // so play services can be listened
        try {
            if (castManager.B()) {
                Logger.logDebug(TAG, "Content being casted, so attempting to resume.");
                // check if active media is same object as given one.
                // NOTE that this does not quarantee user is bound to proper account, different
                // account having same content would be treated as same object.
                s mi = castManager.C();
                rval = isSameMedia(media, mi);
                
                // Only non-image media is reopened in the player at the current position; an image
                // is just reported as the same media.
                if (rval && ContentType.MEDIA_IMAGE != media.type) {
                    l.a(activity, mi, (int) castManager.E(), false);
                }
            } else if (ContentType.MEDIA_IMAGE == media.type && 1 == castManager.J()) {
                rval = isSameMedia(media, castManager.C());
            } else {
                Logger.logDebug(TAG, "Nothing being casted, so not attempting to resume.");
                rval = false;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Attempt to resume casting failed: " + e);
            rval = false;
        }
        return rval;
    }
    
    /**
     * Test if given remote object is same as the media, comparing key and version.
     * @param media local media item
     * @param mediaInfo sent receiver media item
     * @return true if casted item is same as current one.
     */
    private static boolean isSameMedia(ContentMedia media, s mediaInfo) {
        boolean rval = false;
        
        // Media sent without custom data never matches.
        JSONObject rcd = mediaInfo.f();
        if (rcd != null) {
            JSONObject jo = buildCustomData(media);
            // Identity is path plus version, so a new version of the same file counts as different
            // media.
            if (jo.optString("cm.key").compareTo(rcd.optString("cm.key")) == 0) {
                if (jo.optLong("cm.version") == rcd.optLong("cm.version")) {
                    rval = true;
                }
            }
            
        }
        return rval;
    }
    
    /**
     * Adds Fsio media path and version to custom data.
     * @param media the content media
     * @return a JSONObject
     */
    private static JSONObject buildCustomData(ContentMedia media) {
        JSONObject customData = null;
        try {
            customData = new JSONObject();
            customData.put("cm.key", media.path);
            customData.put("cm.version", media.versionId);
            
            // for receiver player detection
            switch (media.type) {
                case MEDIA_IMAGE:
                    customData.put("mediainfo.type", 4);
                    break;
                case MEDIA_AUDIO:
                    customData.put("mediainfo.type", 3);
                    break;
                case MEDIA_VIDEO:
                    customData.put("mediainfo.type", 1);
                    break;
                default:
                    customData.put("mediainfo.type", 0);
            }
        } catch (JSONException e) {
            // this should never happen
            Logger.logError(TAG, "Could not create identifier for casted media: " + media);
            customData = null;
        }
        return customData;
    }
    
    /**
     * Appends authorization token to given url.
     * @param streamUrl source
     * @param streamToken the access authorization
     * @return the url with the authorization parameter
     */
    private static String appendAuthorization(String streamUrl, String streamToken) {
        // Parentheses and apostrophes are percent-encoded first; the token is then appended with
        // '&', which assumes the URL already has a query string.
        String rval = streamUrl.replaceAll("\\(", "%28");
        rval = rval.replaceAll("\\)", "%29");
        rval = rval.replaceAll("\\'", "%27");
        rval += "&authorization=FsioToken%3A" + streamToken;
        return rval;
    }
    
    /**
     * Checks whether the application identifier is not empty if casting is supported.<br>
     * @param context for accessing configuration file
     * @param id the identifier
     */
    private static void checkReceiverAppId(Context context, String id) {
        boolean cond = context.getResources().getBoolean(R.bool.BOOL_CHROMECAST_FEATURE_ON);
        // Fails only when the feature flag is on and the id is empty; with the feature off, an
        // empty id is accepted.
        Assert.assertFalse("If Chromecast -feature is supported the CHROMECAST_RECEIVER_APP_ID"
                           + " must have been defined, check configuration file.", cond && FileUtils.isEmpty(id));
    }
    
}
