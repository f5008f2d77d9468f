/*
 * Pins the rules of DeviceNameValidator.isValidFileName by example. Empty names, a colon, a
 * trailing dot or space, and more than 32 characters are refused. Reserved device names are
 * refused regardless of case or extension, while "web" is refused only as the whole name.
 */
package com.telteno.mobile.sync.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceNameValidatorTest {

    @Test
    public void acceptsAnOrdinaryNameAndRefusesIllegalCharactersSuffixesAndLength() {
        assertTrue(DeviceNameValidator.isValidFileName("Holiday photos"));
        assertFalse(DeviceNameValidator.isValidFileName(""));
        assertFalse(DeviceNameValidator.isValidFileName("a:b"));
        assertFalse(DeviceNameValidator.isValidFileName("notes."));
        assertFalse(DeviceNameValidator.isValidFileName("name "));
        // The alphabet plus 012345 is 32 characters and passes; adding one more character fails,
        // so 32 is the inclusive limit.
        assertTrue(DeviceNameValidator.isValidFileName("abcdefghijklmnopqrstuvwxyz012345"));
        assertFalse(DeviceNameValidator.isValidFileName("abcdefghijklmnopqrstuvwxyz0123456"));
    }

    @Test
    public void reservedNamesAreRefusedInAnyCaseAndWithAnExtension() {
        assertFalse(DeviceNameValidator.isValidFileName("con"));
        assertFalse(DeviceNameValidator.isValidFileName("LPT1.txt"));
        assertFalse(DeviceNameValidator.isValidFileName("Thumbs.db"));
        // The reserved folder name is refused only as a whole name.
        assertFalse(DeviceNameValidator.isValidFileName("web"));
        assertTrue(DeviceNameValidator.isValidFileName("Web.txt"));
        assertTrue(DeviceNameValidator.isValidFileName("console"));
    }
}
