package com.telteno.mobile.backend.fsio;

/**
 * Visibility of a content object.
 * Content objects are visible by default.
 */
public enum Visibility {
    VISIBLE("normal"), HIDDEN("hidden"), HIDDEN_INHERITED("hidden_inherited");

    private final String value;

    Visibility(String value) {
        this.value = value;
    }

    /**
     * Returns a visibility from the given string representation.
     *
     * @param src String presentation of the visibility
     * @return resulting visibility or the default value
     */
    public static Visibility fromString(String src) {
        // Null, empty or unknown input all give VISIBLE.
        Visibility visibility = VISIBLE; // default visibility
        if ((src != null) && (src.length() > 0)) {

            // Parse the enum from the given param value
            src = src.toLowerCase().trim();
            for (Visibility vis : Visibility.values()) {
                if (vis.value.equals(src)) {
                    visibility = vis;
                    break;
                }
            }
        }
        return visibility;
    }
}
