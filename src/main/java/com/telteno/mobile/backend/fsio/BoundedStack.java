/*
 * A Stack that holds at most 30 entries by removing from the bottom before each push, so the
 * oldest entries are dropped first.
 */
package com.telteno.mobile.backend.fsio;

import java.util.Stack;

final class BoundedStack extends Stack {

    private final long maximumSize = 30;

    @Override
    public final Object push(Object object) {

        while (maximumSize <= this.size())
            this.remove(0);

        return super.push(object);
    }
}
