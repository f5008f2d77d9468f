/*
 * Defines four package-private enum constants for login result modes, with no behaviour attached.
 */
package com.telteno.mobile.sync;

enum LoginResultMode {
MODE_TRY_RELOGIN, MODE_OK, MODE_OK_RESTART_MAINACTIVITY, MODE_AUTHENTICATION_FAILURE
}
