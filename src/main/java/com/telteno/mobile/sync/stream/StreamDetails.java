package com.telteno.mobile.sync.stream;

import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents stream details of a playable. This class provides a static helper method
 * for parsing JSONObjects to AudioStreamDetails- or VideoStreamDetails
 * -objects; the subclasses select one according to the requirements.
 */
public abstract class StreamDetails {

    // all streaming is done with one format: progressive
    protected static final StreamType defaultType = StreamType.PROGRESSIVE;

    /**
     * A convenience method for parsing stream objects. Parses the given array of stream objects
     * to a List of StreamDetails -objects. Returns null if the given JSONArray is null or empty.
     */
    public static List parseStreams(JSONArray streams) {
        // Null and empty input both give null rather than an empty list, so callers must check for
        // null. A non-empty array whose entries all fail gives an empty list.
        if (streams != null && streams.length() != 0) {

            ArrayList<StreamDetails> result = new ArrayList<StreamDetails>();

            for (int i = 0; i < streams.length(); i++) {

                StreamDetails current = null;

                try {
                    // An entry that is not an object throws JSONException here. That entry is
                    // skipped and the loop continues with the next one.
                    JSONObject streamObject = (JSONObject) streams.getJSONObject(i);
                    // optInt gives 0 for a missing width, so an entry without a positive width
                    // goes to the audio parser.
                    int streamWidth = streamObject.optInt("width");

                    if (streamWidth > 0) { // video streams have a width attribute
                        try {
                            current = new VideoStreamDetails(streamObject);
                        } catch (StreamParseException parseException) {
                            Logger.logDebug("StreamDetails",
                                "Video stream parsing failed: " + parseException.getMessage());
                        }
                    } else {
                        try {
                            current = new AudioStreamDetails(streamObject);
                        } catch (StreamParseException parseException) {
                            Logger.logDebug("StreamDetails",
                                "Audio stream parsing failed: " + parseException.getMessage());
                        }
                    }
                } catch (JSONException jsonParseException) {
                    // Missing required fields in either constructor also end up here. The entry is
                    // dropped because current stays null.
                    Logger.logDebug("StreamDetails", jsonParseException.getMessage());
                }

                if (current != null) {
                    result.add(current);
                }
            }

            return result;

        } else {
            return null;
        }
    }

    /**
     * Returns a URL for the stream.
     */
    public abstract String getUrl();
}
