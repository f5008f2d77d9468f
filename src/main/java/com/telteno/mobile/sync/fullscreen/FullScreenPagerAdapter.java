/*
 * Supplies FullScreenPage views to a ViewPager, using the GroupProvider for the count, media and
 * active item. It tracks one activePage: instantiateItem reuses that page when the requested
 * position matches it, otherwise it creates a fresh page, and a page bound to the provider's
 * active media becomes activePage. setPrimaryItem deactivates the previous page and activates the
 * new primary one when autoActivate is on. getItemPosition gives -2 for every other page, so the
 * pager rebuilds those pages after notifyDataSetChanged.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.groupedgrid.GroupProvider;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * The adapter for ViewPager in the fullscreen mode.
 * 
 */
public final class FullScreenPagerAdapter extends PagerAdapter
{

    /**
     * Stays null until a bound page reports itself active; setPrimaryItem does nothing before
     * then.
     */
    private FullScreenPage         activePage;
    /**
     * The last count returned, compared with the provider's count on each getCount call.
     */
    private int                    pageCount;
    private boolean                autoActivate = true;
    private final GroupProvider    groupProvider;
    private final FullScreenListener listener;
    private final Context          context;

    public FullScreenPagerAdapter(Activity context, GroupProvider groupProvider,
            FullScreenListener listener)
    {
        Assert.assertNotNull("GroupProvider is null", groupProvider);
        this.groupProvider = groupProvider;
        this.listener = listener;
        this.context = context;
    }

    public void setActiveFilePosition(int position)
    {
        Logger.logDebug("FullScreenPagerAdapter", "setActiveFilePosition: " + position);
        // The provider's resulting active position can differ from the requested one, so the
        // active page takes the provider's value.
        groupProvider.setActiveFullscreenFile(groupProvider.getMediaAt(position));
        if (activePage != null)
        {
            int pos = groupProvider.getActivePosition();
            activePage.setPosition(pos);
            if (Math.abs(pos - position) > 1)
                Logger.logWarn("FullScreenPagerAdapter", "setActiveFilePosition. Expected 1 page difference but setting to: " + position + " real: "+pos);
        }
    }

    public int getCurrentPosition()
    {
        return groupProvider.getActivePosition();
    }

    public Object instantiateItem(ViewGroup container, int position)
    {
        FullScreenPage page;
        // Reusing the active page keeps its loaded bitmaps and zoom state.
        if (activePage != null && position == activePage.getPosition())
        {
            page = activePage;
            Logger.logDebug("FullScreenPagerAdapter", "instantiateItem: pos " + position + "; active file pos: " + activePage.getPosition() + "; re-using"); 
        }
        else
        {
            Logger.logDebug("FullScreenPagerAdapter", "instantiateItem: pos " + position + "; active file pos: " + position + "; create new");
            page = new FullScreenPage(context, groupProvider);
        }
        // The listener is set before binding because setActive calls it without a check.
        page.setListener(listener);
        page.bindPage(position);
        // bindPage marks the page active only when its media equals the provider's active media.
        if (page.isActive())
            activePage = page;
        
        container.addView(page,0);
        return page;
    }

    public int getItemPosition(Object object)
    {
        // -2: position none
        return object == activePage ? activePage.getPosition() : -2;
    }

    public int getCount()
    {
        int newCount;
        // When the provider's visible count changes, the new count is stored and the pager is told
        // the data changed.
        if (pageCount != (newCount = groupProvider.getVisibleCount()))
        {
            pageCount = newCount;
            notifyDataSetChanged();
        }
        else
            pageCount = newCount;
        return pageCount;
    }

    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    public boolean isViewFromObject(View container, Object object)
    {
        // Each page view is its own key object.
        return container == (View) object;
    }

    public final void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);
        if (activePage != null)
        {
            // Any object here is a FullScreenPage, because instantiateItem only returns pages.
            if (activePage != object)
            {
                activePage.setActive(false);
                activePage = (FullScreenPage) object;
            }
            if (autoActivate)
                activePage.setActive(true);
        }
    }

    public void setAutoActivate(boolean auto)
    {
        // When turning auto-activation off, the current page is deactivated at once; activePage
        // must be non-null here.
        if (!auto)
            activePage.setActive(false);
        autoActivate = auto;

    }

    public FullScreenPage getActivePage()
    {
        return activePage;
    }

    public ContentMedia getActiveMedia()
    {
        return groupProvider.getActiveMedia();
    }

    public void resetActiveZoom()
    {
        if (activePage != null)
            activePage.resetZoom();
    }

}
