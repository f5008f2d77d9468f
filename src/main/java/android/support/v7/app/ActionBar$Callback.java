/*
 * Declares one callback method through which an implementer supplies a support-library
 * FragmentManager.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentManager;

interface ActionBar$Callback {
	FragmentManager getSupportFragmentManager();
}
