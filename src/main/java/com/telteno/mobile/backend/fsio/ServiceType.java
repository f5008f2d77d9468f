/*
 * Names the five backend services with codes 0 to 4; count returns a fixed 5 that must change with
 * the constants.
 */
package com.telteno.mobile.backend.fsio;

public enum ServiceType
{
    ADMIN(0),
    CONTENT(1),
    DATA(2),
    TICKET(3),
    NOTIFICATION(4);

    public static final int count()
    {
        return 5;
    }

    private final int code;

    ServiceType(final int code)
    {
        this.code = code;
    }

    public final int getCode()
    {
        return this.code;
    }
}
