/*
 * Gathers operating system, manufacturer, model, display size, locale, time zone and build details
 * into a device object and submits it to the sink under a device key. The Android id is passed,
 * together with a fixed string, through JsonUtil.sha256 to produce device_id. If the advertising
 * lookup returns a result, its two values are stored under advertisement_id and limit_ad_tracking;
 * otherwise the raw Android id is added as android_id. The lookup is only tried when the app
 * manifest carries the Play services version meta-data. A JSONException is logged and the payload
 * is dropped.
 */
package com.telteno.upstream;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;

final class CollectDeviceInfoCallable
		implements
			Callable
	{
	    private final PayloadSink sink;
	    private final Context context;


	    public CollectDeviceInfoCallable(PayloadSink sink,
	                                     Context context)
	    {
	        this.sink = sink;
	        this.context = context;
	    }


	    @Override
	    public final Object call()
	    {
	        com.google.android.gms.ads.a.b adInfo;
	        try
	        {
	            JSONObject root = new JSONObject();
	            // The same value feeds device_id and, when no advertising info comes back, the
	            // android_id key; a null context fails here with a NullPointerException that the
	            // JSONException handler doesn't catch.
	            String androidId = Settings.Secure.getString(
	                    context.getContentResolver(),
	                    Settings.Secure.ANDROID_ID);
	            JSONObject device = new JSONObject();
	            JSONObject operating_system = new JSONObject();
	            operating_system.put("kind", "android");
	            operating_system.put("version", Build.VERSION.RELEASE);
	            operating_system.put("name", "Android " + Build.VERSION.RELEASE);
	            device.put("operating_system", operating_system);
	            device.put("manufacturer", Build.MANUFACTURER);
	            device.put("model", Build.MODEL);

	            JSONObject display_resolution = new JSONObject();
	            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	            Display defaultDisplay = windowManager.getDefaultDisplay();
	            // Display.getSize(Point) is only available from API 13, so older releases use the
	            // getWidth and getHeight calls instead; both paths write the same two keys.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	                Point point = new Point();
	                defaultDisplay.getSize(point);
	                display_resolution.put("width", point.x);
	                display_resolution.put("height", point.y);
	            } else {
	            	display_resolution.put("width", new Integer(defaultDisplay.getWidth()));
	            	display_resolution.put("height", new Integer(defaultDisplay.getHeight()));
	            }

	            device.put("display_resolution", display_resolution);
	            device.put("device_id", JsonUtil.sha256(androidId, ".1]~Hda%+G,E"));
	            device.put("language", Locale.getDefault().getLanguage());
	            device.put("timezone", TimeZone.getDefault().getID());
	            // Written as a constant; nothing in this class inspects the device for it.
	            device.put("rooted", false);

	            JSONObject info = new JSONObject();
	            info.put("device", Build.DEVICE);
	            info.put("display", Build.DISPLAY);
	            info.put("cpu_abi", Build.CPU_ABI);
	            info.put("cpu_abi2", Build.CPU_ABI2);
	            info.put("fingerprint", Build.FINGERPRINT);
	            info.put("hardware", Build.HARDWARE);
	            info.put("board", Build.BOARD);
	            info.put("bootloader", Build.BOOTLOADER);
	            info.put("brand", Build.BRAND);
	            info.put("id", Build.ID);
	            info.put("product", Build.PRODUCT);
	            info.put("tags", Build.TAGS);
	            info.put("type", Build.TYPE);
	            info.put("codename", Build.VERSION.CODENAME);
	            info.put("incremental", Build.VERSION.INCREMENTAL);
	            info.put("sdk", new Integer(Build.VERSION.SDK_INT));

	            device.put("info", info);
	            // This call blocks; a null result covers both a missing manifest entry and a
	            // lookup that threw one of the three caught exceptions.
	            adInfo = loadAdvertisingId();
	            if (null != adInfo)
	            {
	                device.put("advertisement_id", adInfo.a());
	                device.put("limit_ad_tracking", adInfo.b());
	            }
	            else
	            {
	                // Without an advertising id the raw android id is sent instead
	                device.put("android_id", androidId);
	            }

	            root.put("device", device);
	            sink.submit(root);
	        }
	        catch (JSONException ex)
	        {
	            Logger.error("Upstream.CollectDeviceInfoCallable", ex.toString());
	            Logger.error("Upstream.CollectDeviceInfoCallable",
	                         Log.getStackTraceString(ex));
	        }
	        return null;
	    }


	    /**
	     * Reads the app's own manifest meta-data and returns true only when the
	     * com.google.android.gms.version key is present; missing meta-data or an unknown package
	     * is logged and gives false.
	     */
	    private boolean isPlayServicesConfigured()
	    {
	        try
	        {
	            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
	                    context.getPackageName(), PackageManager.GET_META_DATA);
	            if (ai.metaData != null
	                    && ai.metaData.containsKey("com.google.android.gms.version"))
	            {
	                return true;
	            }
	            Logger.error("Upstream.CollectDeviceInfoCallable", "google play services not configured properly in application manifest!");
	        }
	        catch (PackageManager.NameNotFoundException e)
	        {
	            Logger.error("Upstream.CollectDeviceInfoCallable", "failed to verify google play services configuration");
	        }
	        return false;
	    }


	    /**
	     * Returns null unless the configuration check passes and the lookup call returns normally;
	     * each of the three caught exception types is logged and leaves the result null.
	     */
	    private com.google.android.gms.ads.a.b loadAdvertisingId()
	    {
	        com.google.android.gms.ads.a.b adInfo = null;
	        if (isPlayServicesConfigured())
	        {
	            try
	            {
	                adInfo = com.google.android.gms.ads.a.a.a(context);
	            }
	            catch (IOException ex)
	            {
	                Logger.error("Upstream.CollectDeviceInfoCallable", ex.toString());
	                Logger.error("Upstream.CollectDeviceInfoCallable",
	                             Log.getStackTraceString(ex));
	            }
	            catch (com.google.android.gms.common.e ex)
	            {
	                Logger.error("Upstream.CollectDeviceInfoCallable", ex.toString());
	                Logger.error("Upstream.CollectDeviceInfoCallable",
	                             Log.getStackTraceString(ex));
	            }
	            catch (com.google.android.gms.common.f ex)
	            {
	                Logger.error("Upstream.CollectDeviceInfoCallable", ex.toString());
	                Logger.error("Upstream.CollectDeviceInfoCallable",
	                             Log.getStackTraceString(ex));
	            }
	        }
	        return adInfo;
	    }

	}
