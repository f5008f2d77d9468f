/*
 * Sorts items into date buckets using the creation or modified date, whichever the sort order
 * names. loadFilters fixes the day and month boundaries from the start of today, loadCounts fills
 * a date-ordered map of per-key counts from the database, and initGroups turns each key into one
 * DateFilter labelled today, yesterday, a recent day, earlier this month or an older month. A
 * group position reads both the filter and its count by the same index, in ascending key order or
 * reversed for descending sorts. needsReinit merges counts for changed rows and rebuilds only when
 * a new date key appears.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.CalendarProvider;
import com.telteno.mobile.sync.DateFilter;
import com.telteno.mobile.sync.DateFilterOption;
import com.telteno.mobile.sync.RowIdFilter;
import com.telteno.mobile.sync.cache.SortOrder;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import junit.framework.Assert;

public final class DateGroupProvider extends GroupProvider {

    /**
     * Keys are dates in ascending order, and values are the Integer counts that getGroupLimit
     * returns, in the same order as groups.
     */
    private final Map countsByDate = new TreeMap();
    protected final List groups = new ArrayList();
    private CalendarProvider calendarProvider = new DefaultCalendarProvider();

    private long lastWeekStart;
    private long todayStart;
    private long yesterdayStart;
    private long lastMonthStart;
    private String dateField;

    public DateGroupProvider(List media, SortOrder sortOrder,
            Context context, SQLiteDatabase sqLiteDatabase) {
        super(media, sortOrder, context, sqLiteDatabase);
        
        // Only the four date sorts are accepted; any other order fails this assertion.
        Assert.assertTrue("Wrong sort option for this implementation: " + sortOrder,
                sortOrder.equals(SortOrder.DATE_CREATED_ASC) ||
                sortOrder.equals(SortOrder.DATE_CREATED_DESC) ||
                sortOrder.equals(SortOrder.DATE_MODIFIED_ASC) ||
                sortOrder.equals(SortOrder.DATE_MODIFIED_DESC));

        if (getSortOption().equals(SortOrder.DATE_CREATED_ASC) ||
            getSortOption().equals(SortOrder.DATE_CREATED_DESC)) {
          dateField = "creationDate";
        }
        else {
          dateField = "modifiedDate";
        }
    }

    @Override
    protected final void loadFilters() {
    	// Example with today at midnight on 15 June: lastWeekStart is 9 June, todayStart 15 June,
    	// yesterdayStart 14 June and lastMonthStart 15 May, all at midnight. Each add is undone,
    	// so every boundary is measured from today.
    	Calendar calendar = calendarProvider.getCalendar();
      	calendar.add(Calendar.DAY_OF_YEAR, -6);
        lastWeekStart = calendar.getTimeInMillis();
      	calendar.add(Calendar.DAY_OF_YEAR, 6);
        todayStart = calendar.getTimeInMillis();

        calendar.add(Calendar.DAY_OF_YEAR, -1);     
        yesterdayStart = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        
      	calendar.add(Calendar.MONTH, -1);

      	lastMonthStart = calendar.getTimeInMillis();
      	calendar.add(Calendar.MONTH, 1);
        
        // Counts must be loaded first, because initGroups builds one filter per loaded key.
        this.loadCounts(null);
        this.initGroups();
        
        Logger.logDebug("DateGroupProvider", "Initializing date groups: " + groups.size() + " Date groups created.");
    }

    private void loadCounts(long[] rowIds) {

        List filterCollection = this.getFilterItems();

        // With row ids the query is narrowed to those rows and the stored counts are kept; without
        // them the map is rebuilt in full.
        if (rowIds != null) {
            Set set = new HashSet();

            for (long id : rowIds)
                set.add(Long.valueOf(id));

            filterCollection.add(new RowIdFilter(set));
        } else {
            this.countsByDate.clear();
        }

        // Narrowed results go to a scratch map so they can be merged below without overwriting
        // existing keys.
        Map target = rowIds != null ? new TreeMap() : this.countsByDate;
        target.putAll(SyncDatabase.getCountsByDate(
                this.currentMedia, filterCollection,
                this.getDatabase(), this.dateField , Long
                        .valueOf(this.lastWeekStart), Long
                        .valueOf(this.todayStart), false));

        // Same query with the last flag set; for any key both calls return, this result replaces
        // the first.
        target.putAll(SyncDatabase.getCountsByDate(
                this.currentMedia, filterCollection,
                this.getDatabase(), this.dateField , Long
                        .valueOf(this.lastWeekStart), Long
                        .valueOf(this.todayStart), true));

        // Only keys new to countsByDate are added, so its size grows only when a changed row falls
        // on a new date.
        if (rowIds != null) {
            for (Object key : target.keySet()) {
                if (!this.countsByDate.containsKey(key)) {
                    this.countsByDate.put(key, target.get(key));
                }
            }
        }
    }

    private void initGroups() {
        this.groups.clear();
        Iterator keys = this.countsByDate.keySet().iterator();

        while (true) {
            if (!keys.hasNext()) {
                return;
            }

            Date date = (Date) keys.next();
            boolean older = date.getTime() < this.lastWeekStart ? true
                    : false;
           	DateFilter dateFilter = new DateFilter(this.dateField);
           	dateFilter.setOption(DateFilterOption.FILTER_OPTION_RELATIVE_DAY);
           	long time = date.getTime();
           	dateFilter.setStartDate(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            // Example with today 15 June: a 20 May key would end on 20 June, but is clipped to 9
            // June so the month group never overlaps the last-week days.
            if (older) {
                calendar.add(Calendar.MONTH, 1);

                if (calendar.getTimeInMillis() > this.lastWeekStart) {
                    calendar.setTimeInMillis(this.lastWeekStart);
                }
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            // The end is inclusive, one millisecond before the next range; a 14 June key ends at
            // 23:59:59.999 that day.
            dateFilter.setEndDate(new Date(calendar.getTimeInMillis() - 1));

            if (older) {
                // With lastMonthStart at 15 May, a 20 May key becomes earlier this month and a 1
                // April key a relative month.
                if (this.lastMonthStart < time) {
                    dateFilter
                            .setOption(DateFilterOption.FILTER_OPTION_EARLIER_THIS_MONTH);
                } else {
                    dateFilter.setOption(DateFilterOption.FILTER_OPTION_RELATIVE_MONTH);
                }
            } else {
                
                // With today 15 June, keys from today on are today, 14 June is yesterday, and 9 to
                // 13 June stay relative days.
                if( time >= this.todayStart) {
                    dateFilter.setOption(DateFilterOption.FILTER_OPTION_TODAY);
                }
                else if( time >= this.yesterdayStart && time < this.todayStart) {
                    dateFilter.setOption(DateFilterOption.FILTER_OPTION_YESTERDAY);
                }
                else {
                    dateFilter.setOption(DateFilterOption.FILTER_OPTION_RELATIVE_DAY);
                }
            }
            
            this.groups.add(dateFilter);
        }
    }

    @Override
    protected final boolean hasGroupAt(int position) {
        return position < this.groups.size();
    }

    @Override
    protected final List getGroupItems(int position) {
        List groupItems = new ArrayList();
        groupItems.add(this.groups.get(this.sortedIndex(position)));
        return groupItems;
    }

    @Override
    protected final int getGroupLimit(int position) {
        if (this.hasGroupAt(position)) {
            // Values are copied in key order, which matches groups, so the same sorted index picks
            // the count for the filter at that position.
            List values = new ArrayList(this.countsByDate.values());
            return ((Integer) values.get(this.sortedIndex(position)))
                    .intValue();
        }
        else {
          return 0;
        }
    }

    /**
     * Example: with five groups in a descending sort, position 0 maps to index 4 (the latest date)
     * and position 4 to index 0.
     */
    private int sortedIndex(int index) {
        return (this.getSortOption().equals(SortOrder.DATE_CREATED_DESC) || 
                this.getSortOption().equals(SortOrder.DATE_MODIFIED_DESC) ? (this.groups
                .size() - index - 1) : index);
    }

    /**
     * Gives the start of the current day in the default time zone.
     */
    private static final class DefaultCalendarProvider implements CalendarProvider {
        @Override
        public Calendar getCalendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar;
        }
    }

    @Override
    protected final boolean needsReinit(long[] ids) {
        // Null or empty ids return false without querying. With ids, loadCounts only adds keys, so
        // a larger map means at least one new date.
        if ((ids != null) && (ids.length != 0)) {
            int currentSize = this.countsByDate.size();
            this.loadCounts(ids);
            // Only new date keys rebuild the groups, with totals reloaded. Existing keys keep their
            // stored counts and return false.
            if (this.countsByDate.size() > currentSize) {
                this.loadCounts(null);
                this.initGroups();
                return true;
            }
            else {
              return false;
            }
        }
        else {
          return false;
        }
    }
}
