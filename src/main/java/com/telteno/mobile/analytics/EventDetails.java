/*
 * Immutable holder for one tracked event's category, its action and whether it succeeded, set once
 * in the constructor and read through package-private getters.
 */
package com.telteno.mobile.analytics;

/**
 * Category, action and success flag of one tracked event.
 */
final class EventDetails {
    private final String category;
    private final String action;
    private final boolean success;

    EventDetails(String category, String action, boolean success) {
        this.category = category;
        this.action = action;
        this.success = success;
    }

    String getCategory() {
        return category;
    }

    String getAction() {
        return action;
    }

    boolean isSuccess() {
        return success;
    }
}
