/*
 * Thrown to stop copying a response body once its task is cancelled.
 */
package com.telteno.mobile.backend.net;

final class RequestCancelledException extends Exception {

    final HttpRequestTask task;

    RequestCancelledException(final HttpRequestTask task) {
        this.task = task;
    }
}
