/*
 * Lets a click anywhere on a wizard row flip the checkbox inside it, found by its view tag.
 */
package com.telteno.mobile.sync;

import android.view.View;
import android.widget.CheckBox;

final class CheckboxToggleClickListener implements View.OnClickListener {
        final AutoBackupWizardActivity owner;

        CheckboxToggleClickListener(AutoBackupWizardActivity owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v) {
            // Searches the clicked view and its children; a row without a tagged checkbox is left
            // alone.
            final CheckBox check = (CheckBox) v.findViewWithTag("checkbox"); //$NON-NLS-1$
            if (check != null) {
                check.toggle();
            }
        }
    }
