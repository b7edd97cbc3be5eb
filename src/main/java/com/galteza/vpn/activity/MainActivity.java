package com.galteza.vpn.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galteza.vpn.Drawer;
import com.galteza.vpn.R;
import com.galteza.vpn.fragment.AuthFragment;
import com.galteza.vpn.fragment.LoginFragment;
import com.galteza.vpn.utils.PermissionHelper;
import com.galteza.vpn.utils.Utils;

/**
 * Launcher activity: the left menu (Drawer) and one screen at a time in the content area.
 */
public class MainActivity extends FragmentActivity {

	private Drawer mDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mDrawer = new Drawer(this);
		// A recreated activity gets its screen back from the fragment manager, and selects its row.
		if (null == savedInstanceState) {
			mDrawer.select(Drawer.Item.ACCOUNT);
			showFragment(LoginFragment.class);
		} else {
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content);
			mDrawer.select(shown instanceof AuthFragment ? Drawer.Item.ACCOUNT : Drawer.Item.CONNECT);
		}
	}

	/**
	 * Replaces the content with a new instance of the given screen.
	 */
	public void showFragment(Class<? extends Fragment> fragmentClass) {
		// Each call builds a new instance, so a screen keeps no state across menu taps.
		// newInstance needs a public no-argument constructor; any failure is only logged and the
		// old screen stays.
		try {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, fragmentClass.newInstance())
					.commit();
		} catch (Throwable e) {
			Utils.printStackTrace(e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets PermissionHelper end a pending getPermissions call with the user's
		// answer.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
