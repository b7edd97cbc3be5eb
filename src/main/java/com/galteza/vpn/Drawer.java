/*
 * Builds MainActivity's left menu from the Item enum, one LeftMenuDataHolder row per value, with
 * this object as every row's click listener. A click always closes the drawer first. CONNECT and
 * ACCOUNT then move the selection and replace the content screen. SETTINGS opens the system VPN
 * settings and ABOUT shows the version info, and both leave the selection on the screen still
 * shown.
 */
package com.galteza.vpn;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galteza.vpn.activity.MainActivity;
import com.galteza.vpn.adapter.RecyclerViewAdapter;
import com.galteza.vpn.data_holder.LeftMenuDataHolder;
import com.galteza.vpn.fragment.ConnectFragment;
import com.galteza.vpn.fragment.LoginFragment;
import com.galteza.vpn.utils.Utils;

/**
 * The left menu of MainActivity: one row per Item, the shown screen's row selected.
 */
public class Drawer implements LeftMenuDataHolder.OnClickListener {

	public enum Item { CONNECT, ACCOUNT, SETTINGS, ABOUT }

	private final MainActivity mActivity;
	private final DrawerLayout mDrawerLayout;
	private final RecyclerViewAdapter mAdapter = new RecyclerViewAdapter();

	public Drawer(MainActivity activity) {
		mActivity = activity;
		mDrawerLayout = activity.findViewById(R.id.drawer_layout);
		RecyclerView menu = activity.findViewById(R.id.left_menu);
		menu.setLayoutManager(new LinearLayoutManager(activity));
		// Rows follow the enum's declaration order, so reordering Item reorders the menu. select
		// finds rows by their item, not by position.
		for (Item item : Item.values()) {
			mAdapter.getData().add(new LeftMenuDataHolder(item, this));
		}
		menu.setAdapter(mAdapter);
	}

	/**
	 * Marks the row of the given item as the only selected one.
	 */
	public void select(Item item) {
		for (RecyclerViewAdapter.DataHolder holder : mAdapter.getData()) {
			LeftMenuDataHolder row = (LeftMenuDataHolder) holder;
			// Every row is rewritten, so the matching row ends up the only selected one.
			row.setSelected(row.getItem() == item);
		}
		mAdapter.notifyDataSetChangedSafety();
	}

	@Override
	public void onClick(Item item) {
		// The drawer closes for every item, including the two that open something over the current
		// screen.
		mDrawerLayout.closeDrawer(GravityCompat.START);
		switch (item) {
			case CONNECT:
				select(item);
				mActivity.showFragment(ConnectFragment.class);
				break;
			case ACCOUNT:
				select(item);
				mActivity.showFragment(LoginFragment.class);
				break;
			// SETTINGS and ABOUT skip select, so the row of the screen left underneath stays
			// highlighted.
			case SETTINGS:
				mActivity.startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
				break;
			case ABOUT:
				Utils.showVersionInfo(mActivity);
				break;
		}
	}
}
