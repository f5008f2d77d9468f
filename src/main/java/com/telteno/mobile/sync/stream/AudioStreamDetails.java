package com.telteno.mobile.sync.stream;

import com.telteno.mobile.sync.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds details for an audio stream. Values taken from the stream object of the playable.
 * Attributes that are not used in audio streams are not parsed from the JSONObject.
 */
public final class AudioStreamDetails extends StreamDetails {
    private final String format;
    private final String url;
    private final int bitrate;

    /**
     * Constructs a new AudioStreamDetails-object.
     */
    public AudioStreamDetails(JSONObject obj) throws StreamParseException, JSONException {

        // getString throws JSONException when "format" or "url" is missing, so such an object
        // never becomes an audio stream.
        format = obj.getString("format");
        url = obj.getString("url");

        // defaultType is PROGRESSIVE, so the format must be "progressive" in any letter case and
        // the url must start with lowercase "http:". An "https:" url is rejected here.
        if (defaultType.equals(StreamType.PROGRESSIVE)) {
            if (!format.equalsIgnoreCase("progressive")) {
                throw new StreamParseException("Not a progressive audio stream object.");
            }
            if (!url.startsWith("http:")) {
                throw new StreamParseException("Progressive audio streaming possible only with http -urls.");
            }
        } else {
            if (!format.equalsIgnoreCase("live")) {
                throw new StreamParseException("Not a live audio stream object.");
            }
            if (!url.startsWith("https:")) {
                throw new StreamParseException("Live audio streaming possible only with https -urls.");
            }
        }

        // optInt yields 0 when "bitrate" is absent or not numeric, so such a stream still parses
        // but ranks lowest.
        bitrate = obj.optInt("bitrate");

        Logger.logDebug("AudioStreamDetails", "Parsed audio stream with bit rate: " + bitrate +
            ", format: " + format);
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Goes though a list of stream objects and tries to
     * select the AudioStreamDetails-object with the highest bitrate from
     * the list.
     */
    public static AudioStreamDetails selectHighestBitrate(List list) {
        // Returns null for an empty list or for one with no audio entries. Entries of other types
        // are skipped.
        AudioStreamDetails selected = null;
        int bitrate = 0;

        for (StreamDetails stream : (List<StreamDetails>) list) {
            if (stream instanceof AudioStreamDetails) {
                AudioStreamDetails suggestion = (AudioStreamDetails) stream;

                Logger.logDebug("AudioStreamDetails",
                    "Audio stream candidate bit rate: " + suggestion.bitrate);

                // The null check lets a first stream with bitrate 0 be chosen. The strict > keeps
                // the earliest of several equal bitrates.
                if (selected == null || suggestion.bitrate > bitrate) {
                    selected = suggestion;
                    bitrate = suggestion.bitrate;

                }
            }
        }

        if (selected != null) {
            Logger.logDebug("AudioStreamDetails",
                "Selected audio bit rate: " + selected.bitrate);
        }

        return selected;
    }
}
