/*
 * Lets the user choose a sort criterion and a direction for the grid shown by the host
 * MainActivity, and stores the choice per grid in the app's private SharedPreferences. show hands
 * the activity's fragment arguments to a new dialog. getSortKey turns those arguments into a
 * preference key, and getSortOption reads the stored SortOrder ordinal back or falls back to a
 * default. onCreateDialog sets the radio group and the direction buttons from that order, adjusts
 * which options are shown for the grid type, and attaches listeners. changeSortOrder rebuilds the
 * SortOrder from the current selection, rewrites the title, saves the order and asks the activity
 * to reload its grid.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.FileTypeFilterOption;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SortOrder;
import com.telteno.mobile.sync.groupedgrid.GroupViewType;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DrawableTinter;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/** Displays a dialog showing the different sorting options. */
public class SortOptionsDialogFragment extends DialogFragment {

    /** Title showing the current sort order. */
    private TextView titleView;

    /** Button for selecting ascending sort order. */
    ImageButton ascendingButton;

    /** Button for selecting descending sort order. */
    private ImageButton descendingButton;

    /** Lets the user choose sort criteria. */
    RadioGroup sortByGroup;

    /** Tinted ascending icon. */
    private Drawable ascendingSelectedIcon;

    /** Ordinary ascending icon. */
    private Drawable ascendingIcon;

    /** Tinted descending icon. */
    private Drawable descendingSelectedIcon;

    /** Ordinary descending icon. */
    private Drawable descendingIcon;

    /**
     * Applies the sort criteria chosen in the radio group, stores it and
     * notifies the activity.
     */
    static void changeSortOrder(SortOptionsDialogFragment fragment, int checkedId) {
        // With no grid key, nothing is shown, saved or reloaded. The direction comes from
        // ascendingButton's selected state, so selectAscending or selectDescending must run first
        // to get the intended direction.
        String key = getSortKey(fragment.getArguments());
        if (key != null) {
            SortOrder sortOrder = null;
            // Each case combines the radio id with the direction; for example, the file-size
            // option with ascending not selected gives FILE_SIZE_DESC. Assert.fail throws
            // AssertionFailedError, so an unknown id stops here while sortOrder is still null.
            switch (checkedId) {
                case R.id.sortByFileNameOption:
                    if (fragment.ascendingButton.isSelected()) {
                        sortOrder = SortOrder.FILE_NAME_ASC;
                        break;
                    }
                    sortOrder = SortOrder.FILE_NAME_DESC;
                    break;
                case R.id.sortByDateCreatedOption:
                    if (fragment.ascendingButton.isSelected()) {
                        sortOrder = SortOrder.DATE_CREATED_ASC;
                        break;
                    }
                    sortOrder = SortOrder.DATE_CREATED_DESC;
                    break;
                case R.id.sortByDateModifiedOption:
                    if (fragment.ascendingButton.isSelected()) {
                        sortOrder = SortOrder.DATE_MODIFIED_ASC;
                        break;
                    }
                    sortOrder = SortOrder.DATE_MODIFIED_DESC;
                    break;
                case R.id.sortByFileSizeOption:
                    if (fragment.ascendingButton.isSelected()) {
                        sortOrder = SortOrder.FILE_SIZE_ASC;
                        break;
                    }
                    sortOrder = SortOrder.FILE_SIZE_DESC;
                    break;
                case R.id.sortByCollectionOrderOption:
                    if (fragment.ascendingButton.isSelected()) {
                        sortOrder = SortOrder.COLLECTION_ORDER_ASC;
                        break;
                    }
                    sortOrder = SortOrder.COLLECTION_ORDER_DESC;
                    break;
                default:
                    Assert.fail("Unknown button id");
                    break;
            }
            fragment.showSortTitle(sortOrder);
            // This is the same preferences file, opened through the application context, that
            // getSortOption reads.
            Context appContext = SyncApplication.getAppContext();
            SharedPreferences.Editor editor = appContext.getSharedPreferences(
                    ClientPreferences.getPrefsFileName(appContext), Context.MODE_PRIVATE).edit();
            // The order is stored as the enum ordinal, so the value depends on SortOrder's
            // declaration order; getSortOption indexes values() with it. commit writes
            // synchronously before returning.
            editor.putInt(key, sortOrder.ordinal());
            editor.commit();
            Logger.logDebug("SortOptionsActivity",
                    "Sorting changed to " + sortOrder.name() + " for " + key);
            // The activity is null once the fragment is detached; otherwise it must be a
            // MainActivity, or the cast throws.
            if (fragment.getActivity() != null) {
                ((MainActivity) fragment.getActivity()).reloadGroupedGrid();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper cListItemWrapper = new ContextThemeWrapper(getActivity(),
                R.style.DIALOG_THEME);

        LayoutInflater listItemInflater = LayoutInflater.from(cListItemWrapper);
        View view = listItemInflater.inflate(R.layout.sort_options, null);

        TextView title = (TextView) view.findViewById(R.id.sortOptionsTitle);

        title.setText(R.string.SORTING_SORT_BY_TITLE);

        titleView = title;

        descendingButton = (ImageButton) view.findViewById(R.id.sortDescendingButton);

        ascendingButton = (ImageButton) view.findViewById(R.id.sortAscendingButton);

        sortByGroup = (RadioGroup) view.findViewById(R.id.sortByRadioGroup);

        // A tinted and a plain copy of each arrow are kept, so selectAscending and
        // selectDescending can swap them onto the two buttons.
        ascendingSelectedIcon = getResources().getDrawable(R.drawable.sort_up);
        DrawableTinter.tintDrawableColor(ascendingSelectedIcon,
                getResources().getColor(R.color.CONFIG_COLOR_VIEW_BACKGROUND));
        ascendingIcon = getResources().getDrawable(R.drawable.sort_up);
        descendingSelectedIcon = getResources().getDrawable(R.drawable.sort_down);
        DrawableTinter.tintDrawableColor(descendingSelectedIcon,
                getResources().getColor(R.color.CONFIG_COLOR_VIEW_BACKGROUND));
        descendingIcon = getResources().getDrawable(R.drawable.sort_down);

        // Never null, because getSortOption always falls back to a default.
        SortOrder currentSortOption = getSortOption(getArguments());

        // The radio check and the direction are restored before the listeners below are attached,
        // so restoring the stored order triggers none of them and saves nothing.
        switch (currentSortOption) {
            case FILE_NAME_ASC:
                sortByGroup.check(R.id.sortByFileNameOption);
                selectAscending();
                break;
            case FILE_NAME_DESC:
                sortByGroup.check(R.id.sortByFileNameOption);
                selectDescending();
                break;

            case DATE_CREATED_ASC:
                sortByGroup.check(R.id.sortByDateCreatedOption);
                selectAscending();
                break;
            case DATE_CREATED_DESC:
                sortByGroup.check(R.id.sortByDateCreatedOption);
                selectDescending();
                break;

            case DATE_MODIFIED_ASC:
                sortByGroup.check(R.id.sortByDateModifiedOption);
                selectAscending();
                break;
            case DATE_MODIFIED_DESC:
                sortByGroup.check(R.id.sortByDateModifiedOption);
                selectDescending();
                break;

            case FILE_SIZE_ASC:
                sortByGroup.check(R.id.sortByFileSizeOption);
                selectAscending();
                break;
            case FILE_SIZE_DESC:
                sortByGroup.check(R.id.sortByFileSizeOption);
                selectDescending();
                break;

            case COLLECTION_ORDER_ASC:
                sortByGroup.check(R.id.sortByCollectionOrderOption);
                selectAscending();
                break;
            case COLLECTION_ORDER_DESC:
                sortByGroup.check(R.id.sortByCollectionOrderOption);
                selectDescending();
                break;

            default:
                Assert.fail("Unknown sort option");
                break;
        }

        showSortTitle(currentSortOption);
        ascendingButton.setOnClickListener(new SortAscendingClickListener(this));

        descendingButton.setOnClickListener(new SortDescendingClickListener(this));

        sortByGroup.setOnCheckedChangeListener(new SortRadioChangeListener(this));

        Button doneButton = (Button) view.findViewById(R.id.sortDoneButton);

        doneButton.setOnClickListener(new SortDismissClickListener(this));

        // Visibility by grid type: collection items show the collection-order option only for a
        // ContentMedia that is not starred. The devices folder in folder navigation, and both the
        // collaborations and collections roots, hide the modified-date and file-size options.
        if (getArguments() != null && getArguments().containsKey("extra_grid_type")) {
            if (getArguments().getSerializable("extra_grid_type").equals(
                    GroupViewType.COLLECTION_ITEMS_VIEW)) {
                if (getArguments().containsKey("extra_contentmedia")
                        && ((ContentMedia) getArguments().getSerializable(
                                "extra_contentmedia")).isStarred() == false) {
                    view.findViewById(R.id.sortByCollectionOrderOption).setVisibility(
                            View.VISIBLE);
                }
            } else if (getArguments().getSerializable("extra_grid_type")
                    .equals(GroupViewType.FOLDER_NAVIGATION_VIEW)) {
                ContentMedia parent = (ContentMedia) getArguments().getSerializable(
                        "extra_contentmedia");
                // A missing ContentMedia argument leaves both options as the layout defines them.
                if (parent != null && parent.path.equals("/me/files/devices")) {
                    // Modification date and size sorting are not offered for
                    // the devices folder.
                    view.findViewById(R.id.sortByDateModifiedOption).setVisibility(View.GONE);
                    view.findViewById(R.id.sortByFileSizeOption).setVisibility(View.GONE);
                }
            } else if ((getArguments().getSerializable("extra_grid_type")
                    .equals(GroupViewType.COLLABORATIONS_ROOT_VIEW))
                    || (getArguments().getSerializable("extra_grid_type")
                            .equals(GroupViewType.COLLECTIONS_ROOT_VIEW))) {
                view.findViewById(R.id.sortByDateModifiedOption).setVisibility(View.GONE);
                view.findViewById(R.id.sortByFileSizeOption).setVisibility(View.GONE);
            }
        }

        // The builder uses the same themed wrapper as the inflater, so the dialog and its content
        // share DIALOG_THEME.
        AlertDialog.Builder builder = new AlertDialog.Builder(cListItemWrapper);
        builder.setView(view);

        return builder.create();
    }

    /**
     * Shows the caption of the sort order label.
     * 
     * @param sortOrder
     *            - sort order to base label on
     */
    private void showSortTitle(SortOrder sortOrder) {
        // The title reads as the SORTING_SORT_BY text, a colon and a space, then the label from
        // getLabelRes.
        Resources res = getResources();

        String sortBy = res.getString(R.string.SORTING_SORT_BY);

        String sortByOrderValue = res.getString(getLabelRes(sortOrder));

        titleView.setText(sortBy + ": " + sortByOrderValue);
    }

    /**
     * Gets the string resource id of the given sort order.
     * 
     * @param sortOrder
     *            - sort order to convert
     * @return - resource id pointing to the caption of the sort order
     */
    private static int getLabelRes(SortOrder sortOrder) {
        int resid = 0;

        // A null sortOrder throws NullPointerException at this switch. An unlisted value reaches
        // Assert.fail, which always throws, so the default case returns nothing.
        switch (sortOrder) {
            case FILE_NAME_ASC:
                resid = R.string.SORTING_SORT_ALPHABETICAL_SORTING_ASCENDING;
                break;
            case FILE_NAME_DESC:
                resid = R.string.SORTING_SORT_ALPHABETICAL_SORTING_DESCENDING;
                break;

            case DATE_CREATED_ASC:
                resid = R.string.SORTING_SORT_CREATED_DATE_ASCENDING;
                break;
            case DATE_CREATED_DESC:
                resid = R.string.SORTING_SORT_CREATED_DATE_DESCENDING;
                break;

            case DATE_MODIFIED_ASC:
                resid = R.string.SORTING_SORT_MODIFIED_DATE_ASCENDING;
                break;
            case DATE_MODIFIED_DESC:
                resid = R.string.SORTING_SORT_MODIFIED_DATE_DESCENDING;
                break;

            case FILE_SIZE_ASC:
                resid = R.string.SORTING_SORT_FILE_SIZE_ASCENDING;
                break;
            case FILE_SIZE_DESC:
                resid = R.string.SORTING_SOT_FILE_SIZE_DESCENDING;
                break;

            case COLLECTION_ORDER_ASC:
                resid = R.string.SORTING_SORT_COLLECTION_RANK_ASCENDING;
                break;
            case COLLECTION_ORDER_DESC:
                resid = R.string.SORTING_SORT_COLLECTION_RANK_DESCENDING;
                break;

            default:
                Assert.fail("Unknown sort option");
                resid = 0;
                break;
        }
        return resid;
    }

    /** Shows the sort options dialog. */
    public static void show(FragmentActivity context) {
        // Used both as the fragment-manager tag and as the log tag.
        final String SORT_OPTIONS_KEY = "SortOptionsActivity";
        DialogFragment newFragment = new SortOptionsDialogFragment();
        try {
            // The context must be a MainActivity, because a ClassCastException is not caught here.
            // With null arguments the fragment gets none, so getSortKey yields null, the title
            // shows FILE_NAME_DESC and changes are not saved.
            Bundle args = ((MainActivity) context).getFragmentArguments();
            if (args != null) {
                newFragment.setArguments(args);
            }
            // show throws IllegalStateException once the activity has saved its state; that case
            // is logged and the dialog is not shown.
            newFragment.show(context.getSupportFragmentManager(), SORT_OPTIONS_KEY);
        } catch (IllegalStateException e) {
            // ignore
            Logger.logDebug(SORT_OPTIONS_KEY,
                    "Tried to display more actions past onSaveInstanceState, ignoring.");
        }
    }

    /**
     * Builds the shared preferences key under which the sort order of the
     * given grid is stored, or null if the arguments name no grid type.
     */
    static String getSortKey(Bundle fragmentArgs) {
        String key = null;
        // Key forms, tried in order: with a file filter option, the type name, "_filetype:" and
        // the option name (for example "COLLECTIONS_ROOT_VIEW_filetype:" followed by the option);
        // with a ContentMedia whose isFsioList is true, the type name, "_list:" and its hashKey;
        // otherwise the type name alone. The file option wins when both are present.
        if (fragmentArgs != null && fragmentArgs.containsKey("extra_grid_type")) {
            // The value must be a GroupViewType; any other type throws ClassCastException.
            GroupViewType type = (GroupViewType) fragmentArgs
                    .get("extra_grid_type");
            if (fragmentArgs.containsKey("extra_grid_file_option")) {
                FileTypeFilterOption option = (FileTypeFilterOption) fragmentArgs
                        .get("extra_grid_file_option");
                // separate values for grids with different filter option
                key = type.name() + "_filetype:" + option.name();
            } else if (fragmentArgs.containsKey("extra_contentmedia")
                    && ((ContentMedia) fragmentArgs
                            .getSerializable("extra_contentmedia"))
                            .isFsioList()) {
                key = type.name() + "_list:"
                        + ((ContentMedia) fragmentArgs
                                .getSerializable("extra_contentmedia")).hashKey;
            } else {
                key = type.name();
            }
        }
        return key;
    }

    /** Reads the user's preference from SharedPreferences. */
    public static SortOrder getSortOption(Bundle fragmentArgs) {
        // There are two defaults: DATE_CREATED_DESC when a grid key exists but nothing is stored,
        // and FILE_NAME_DESC when the arguments yield no key. The result is never null.
        SortOrder sortOrder = null;
        String key = getSortKey(fragmentArgs);
        if (key != null) {
            Context appContext = SyncApplication.getAppContext();
            SharedPreferences prefs = appContext.getSharedPreferences(
                    ClientPreferences.getPrefsFileName(appContext), Context.MODE_PRIVATE);
            // -1 marks a missing entry, since stored ordinals are zero or more. A stored value at
            // or beyond SortOrder.values().length throws ArrayIndexOutOfBoundsException.
            int storedOrdinal = prefs.getInt(key, -1);
            if (storedOrdinal >= 0) {
                sortOrder = SortOrder.values()[storedOrdinal];
            } else {
                sortOrder = SortOrder.DATE_CREATED_DESC;
            }
            if (sortOrder == null) {
                sortOrder = SortOrder.FILE_NAME_DESC;
            }
        } else {
            // generate our default
            sortOrder = SortOrder.FILE_NAME_DESC;
        }
        return sortOrder;
    }

    /**
     * Returns the label resource of the user selected sort option.
     */
    public static int getSortLabelRes(Bundle fragmentArgs) {
        // Reads the preferences on every call, so the label follows the last saved choice.
        return getLabelRes(getSortOption(fragmentArgs));
    }

    /** Highlights the ascending button. */
    final void selectAscending() {
        // changeSortOrder reads the selected flag set here to choose the direction; the tinted
        // icon marks the chosen button.
        ascendingButton.setSelected(true);
        descendingButton.setSelected(false);
        ascendingButton.setImageDrawable(ascendingSelectedIcon);
        descendingButton.setImageDrawable(descendingIcon);
    }

    /** Highlights the descending button. */
    final void selectDescending() {
        // Mirror of selectAscending; after either call exactly one of the two buttons is selected.
        ascendingButton.setSelected(false);
        descendingButton.setSelected(true);
        ascendingButton.setImageDrawable(ascendingIcon);
        descendingButton.setImageDrawable(descendingSelectedIcon);
    }
}
