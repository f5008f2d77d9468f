/*
 * Ties the action bar's drawer icon to the drawer layout, using the drawer icon and the menu and
 * close strings as its accessibility labels. Opening or closing the drawer invalidates the options
 * menu, so the activity rebuilds its menu for the new state.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class MainDrawerToggle extends ActionBarDrawerToggle {
		final MainActivity activity;

		/**
		 * hostActivity is passed to the base class for the action bar; activity is the one whose
		 * options menu is invalidated.
		 */
		MainDrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout)
		{
			super(hostActivity, drawerLayout, R.drawable.ic_drawer, R.string.ACCESSIBILITY_LABEL_MENU, R.string.ACTION_CLOSE_TITLE);
			this.activity = activity;
		}
		
		@Override
		public void onDrawerOpened(View drawerView)
		{
			super.onDrawerOpened(drawerView);
			this.activity.invalidateOptionsMenu();
		}

		@Override
		public void onDrawerClosed(View drawerView)
		{
			super.onDrawerClosed(drawerView);			
			this.activity.invalidateOptionsMenu();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset)
		{
			// Only defers to the base class.
			super.onDrawerSlide(drawerView, slideOffset);
		}
		
	}
