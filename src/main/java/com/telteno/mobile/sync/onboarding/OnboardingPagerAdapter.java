/*
 * Supplies the onboarding pager's pages, building every fragment up front in the constructor from
 * parallel arrays of title, info and image resource ids. The page count comes from
 * SyncApplication.getOnboardingPageCount and must not exceed four, the length of the arrays. A
 * larger count throws ArrayIndexOutOfBoundsException. getItem and getCount both read the same
 * list, so the pager shows exactly the pages built here.
 */
package com.telteno.mobile.sync.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;

import java.util.ArrayList;
import java.util.List;

public final class OnboardingPagerAdapter extends FragmentPagerAdapter {
    
    public OnboardingPagerAdapter(FragmentManager fm) {
        super(fm);
        // Titles which are displayed in the tutorial pages
        int[] titles = new int[] {
                R.string.ONBOARDING_PAGE_1_TITLE,
                R.string.ONBOARDING_PAGE_2_TITLE,
                R.string.ONBOARDING_PAGE_3_TITLE,
                R.string.ONBOARDING_PAGE_4_TITLE
        };
        
        // Descriptions which are displayed in the tutorial pages
        int[] info = new int[] {
                R.string.ONBOARDING_PAGE_1_INFO,
                R.string.ONBOARDING_PAGE_2_INFO,
                R.string.ONBOARDING_PAGE_3_INFO,
                R.string.ONBOARDING_PAGE_4_INFO
        };
        
        // Images which are displayed in the tutorial pages
        int[] images = new int[] {
                R.drawable.onboarding_page_1_image,
                R.drawable.onboarding_page_2_image,
                R.drawable.onboarding_page_3_image,
                R.drawable.onboarding_page_4_image
        };
        
        // Index i takes the ith entry of each array, which keeps each page's title, text and image
        // together.
        for (int i = 0; i < SyncApplication.getOnboardingPageCount(); i++) {
            fragments.add(OnboardingPageFragment.newInstance(images[i], titles[i], info[i]));
        }
    }
    
    @Override
    public final Fragment getItem(int position) {
        // The cast is needed because the list is a raw List.
        return (Fragment) fragments.get(position);
    }
    
    @Override
    public final int getCount() {
        return fragments.size();
    }
    
    private final List fragments = new ArrayList();
}
