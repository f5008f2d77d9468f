/*
 * Static registry of the filters used to build item queries. The date, content type, status and
 * data folder filters are kept in one list. getActiveFilters returns the enabled ones, then the
 * folder name filter if it is set, then the web device folder exclusion last. resetFilters
 * disables the list filters, clears the folder name, and resets the stored options, dates, data
 * folder, last query and type flags.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.cache.SqlClause;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Filter manager that provides access to the active filters and can reset them.
 */
public final class FilterManager {

	private static ArrayList filters = new ArrayList();
	/**
	 * Shared clause that excludes the web device folder; it sits outside the filters list, so
	 * resetFilters cannot disable it.
	 */
	private static final SqlClause webDeviceFilter = new WebDeviceFolderFilter();

	private static DateFilterOption dateOption = DateFilterOption.FILTER_OPTION_ANY_DATE;
	private static boolean[] typeEnabled = new boolean[FileTypeFilterOption.values().length];
	private static StatusFilterOption sourceOption = StatusFilterOption.FILTER_OPTION_ALL;
	private static Date fromDate = null;
	private static Date toDate = null;
	private static String textQuery = "";
	private static String pathQuery = "";
	private static DeviceFolder dataFolder = null;

	private static DateFilter modifiedDateFilter = new DateFilter("modifiedDate");
	private static CompositeFilter contentTypeFilter = new CompositeFilter();
	private static FolderNameFilter folderFilter = new FolderNameFilter();
	private static StatusFilter sharedFilter = new StatusFilter();
	private static DataFolderFilter dataFolderFilter = new DataFolderFilter();

	private static String lastQuery = null;
	private static List cachedFilters = null;

	static {
		filters.add(modifiedDateFilter);
		filters.add(contentTypeFilter);
		filters.add(sharedFilter);
		filters.add(dataFolderFilter);

		// Runs after the filters are added, so the reset loop disables each of them when the class
		// loads.
		resetFilters();
	}

	public static List getActiveFilters() {
		final ArrayList activeFilters = new ArrayList();
		SqlClause aFilter;
		// Walks the list backwards, so enabled filters come out in reverse insertion order: data
		// folder, status, content type, then date.
		for (int i = filters.size() - 1; i >= 0; i--) {
			aFilter = (SqlClause) filters.get(i);
			if (aFilter.isEnabled()) {
				activeFilters.add(aFilter);
			}
		}
		if (folderFilter.isEnabled()) {
			activeFilters.add(folderFilter);
		}
		/*
		 * The web device folder where clause is always appended last.
		 */
		activeFilters.add(webDeviceFilter);
		return activeFilters;
	}

	public static void resetFilters() {
		final Iterator iter = filters.iterator();
		while (iter.hasNext()) {
			final SqlClause filter = (SqlClause) (iter.next());
			filter.setEnabled(false);
		}
		folderFilter.setFolderName((String) null);
		sourceOption = StatusFilterOption.FILTER_OPTION_ALL;
		dateOption = DateFilterOption.FILTER_OPTION_ANY_DATE;
		fromDate = null;
		toDate = null;
		dataFolder = null;

		lastQuery = null;

		// Resetting marks every file type option as enabled.
		for (int i = 0; i < typeEnabled.length; i++) {
			typeEnabled[i] = true;
		}
	}

	/**
	 * Removes folder filtering and clears the last query.
	 */
	public static void clearFolderFilter() {
		folderFilter.setFolderName((String) null);
		lastQuery = null;
	}
	
	/**
	 * Checks if folder filtering is currently enabled.
	 * 
	 * @return boolean true if currently filtering items by parents.
	 */
	public static boolean isFolderFilterActive() {
		return folderFilter.isEnabled();
	}

	public static String resolvePath(final String path) {
		// While a folder filter is active the path resolves to an empty string; otherwise the
		// given path is returned unchanged.
		if (isFolderFilterActive()) {
			return "";
		}
		return path;
	}

}
