package com.telteno.mobile.sync;

import android.app.Activity;
import android.support.v4.app.a;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle that rebuilds the options menu whenever the drawer changes open state.
 */
final class MainDrawerToggle extends a {
		final MainActivity activity;

		MainDrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout)
		{
			super(hostActivity, drawerLayout);
			this.activity = activity;
		}
		
		@Override
		public void b(View drawerView)
		{
			super.b(drawerView);
			// Refreshing the menu lets menu items follow the drawer state.
			this.activity.invalidateOptionsMenu();
		}

		@Override
		public void a(View drawerView)
		{
			super.a(drawerView);			
			this.activity.invalidateOptionsMenu();
		}

		@Override
		public void a(View drawerView, float slideOffset)
		{
			super.a(drawerView, slideOffset);
		}
		
	}
