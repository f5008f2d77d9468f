package com.telteno.mobile.sync.stream;

import android.util.DisplayMetrics;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains details about a video stream. Some of the values are taken directly from the stream
 * object of the playable.
 */
public final class VideoStreamDetails extends StreamDetails {

    private final String format;
    private final String url;
    private final int width;
    private final int height;

    /**
     * Constructs a new VideoStreamDetails from a JSONObject.
     */
    public VideoStreamDetails(JSONObject obj) throws StreamParseException, JSONException {
        format = obj.getString("format");
        url = obj.getString("url");

        if (defaultType.equals(StreamType.PROGRESSIVE)) {
            if (!format.equalsIgnoreCase("progressive")) {
                throw new StreamParseException("Not a progressive video stream object.");
            }

            if (!url.startsWith("http:")) {
                throw new StreamParseException("Progressive video streaming possible only with http -urls.");
            }
        } else {
            if (!format.equals("live")) {
                throw new StreamParseException("Not a live video stream object.");
            }
            if (!url.startsWith("https:")) {
                throw new StreamParseException("Live video streaming possible only with https -urls.");
            }

        }

        // Unlike audio, width and height are required here. getInt throws JSONException if either
        // is missing.
        width = obj.getInt("width");
        height = obj.getInt("height");

        Logger.logDebug("VideoStreamDetails", "Parsed video stream with resolution: w:" + width
            + ", h:" + height + ", f:" + format);
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Compares the two streams' sizes. Returns true if this object's stream
     * resolution is larger than the resolution of the other object.
     */
    private boolean isLargerThan(VideoStreamDetails other) {
        // Size is compared by the longer side only. For example, 1280x720 and 720x1280 both count
        // as 1280, so neither is larger than the other.
        int thisSize = Math.max(width, height);
        int otherSize = Math.max(other.width, other.height);

        return thisSize > otherSize;
    }

    /**
     * Goes through a list of stream objects and tries to
     * select the VideoStreamDetails -object with the highest resolution from
     * the list which is also small enough to be displayed in the screen.
     * If all VideoStreamDetails - objects are too large for the screen, tries to
     * select the smallest available.
     */
    public static VideoStreamDetails selectVideoForDisplay(List list) {
        VideoStreamDetails selectedForDisplay = null;
        VideoStreamDetails selectedForScale = null;

        // Requires the application context to be available. The reported dimensions are in pixels.
        DisplayMetrics displayMetrics = SyncApplication.getAppContext().getResources().getDisplayMetrics();

        Logger.logDebug("VideoStreamDetails", "Device display size is w:" + displayMetrics.widthPixels +
            ", h:" + displayMetrics.heightPixels);

        // select the largest video that has smaller size than the screen
        for (StreamDetails stream : (List<StreamDetails>) list) {
            if (stream instanceof VideoStreamDetails) {
                VideoStreamDetails suggestion = (VideoStreamDetails) stream;

                Logger.logDebug("VideoStreamDetails", "Video stream candidate resolution: w:" +
                    suggestion.width + ", h:" + suggestion.height);

                // A stream fits only if both sides are within the screen. On a 1080x1920 display,
                // a 1280x720 stream is rejected because 1280 > 1080.
                if (suggestion.width <= displayMetrics.widthPixels && suggestion.height <= displayMetrics.heightPixels) {
                    // select this if we don't have any selected yet or our new suggestion is larger
                    if (selectedForDisplay == null || suggestion.isLargerThan(selectedForDisplay)) {
                        selectedForDisplay = suggestion;
                    }
                } else {
                    // too large video for screen - select if no video fits the screen yet and
                    // our suggestion is smaller than previously selected ones
                    if (selectedForDisplay == null && (selectedForScale == null ||
                        selectedForScale.isLargerThan(suggestion))) {
                        selectedForScale = suggestion;
                    }
                }
            }
        }

        // Falls through to return null when the list holds no video streams at all.
        if (selectedForDisplay == null) {
            if (selectedForScale != null) {
                Logger.logDebug("VideoStreamDetails", "Trying smallest available video: w:" +
                    selectedForScale.width + ", h:" + selectedForScale.height);
                return selectedForScale;
            }
        } else {
            Logger.logDebug("VideoStreamDetails", "Selected video w: " + selectedForDisplay.width +
                ", h: " + selectedForDisplay.height);
        }

        return selectedForDisplay;
    }
}
