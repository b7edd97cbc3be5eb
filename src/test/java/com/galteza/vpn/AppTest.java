/*
 * Starts the app through Launcher and checks its shell: the start screen, the drawer rows with
 * their texts and icons, and which row is selected. It also checks that the selection survives
 * recreation and how the screens switch. The remaining tests exercise helpers directly: SliderView
 * taps, PermissionHelper, OnSingleClickListener, the RecyclerViewAdapter's choice of row holder,
 * downloads, and Utils number and text functions. selectedRows tells the selected row by the
 * drawable resource its background was created from. recreate rebuilds the activity as a rotation
 * would.
 */
package com.galteza.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galteza.vpn.adapter.RecyclerViewAdapter;
import com.galteza.vpn.data_holder.LeftMenuDataHolder;
import com.galteza.vpn.host.Launcher;
import com.galteza.vpn.listener.OnSingleClickListener;
import com.galteza.vpn.utils.PermissionHelper;
import com.galteza.vpn.utils.Utils;
import com.galteza.vpn.view.SliderView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private Activity mActivity;

	@Before
	public void start() throws Exception {
		mActivity = Launcher.start();
	}

	/**
	 * Reads only rows laid out as children, which holds all four menu rows here.
	 */
	private List<String> selectedRows() {
		RecyclerView menu = mActivity.findViewById(R.id.left_menu);
		List<String> selected = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			// left_menu_selected_bkgnd marks the selected row, so matching the resource id finds
			// it without knowing LeftMenuDataHolder's internals.
			if (shadowOf(row.getBackground()).getCreatedFromResId() == R.drawable.left_menu_selected_bkgnd) {
				selected.add(((TextView) row.findViewById(R.id.text_view)).getText().toString());
			}
		}
		return selected;
	}

	/** As a rotation would: the activity is built anew from its saved state. */
	private void recreate() {
		// After recreate the controller holds a new activity instance, so mActivity must be
		// fetched again.
		Launcher.main.recreate();
		Launcher.settle();
		mActivity = Launcher.activity();
	}

	@Test
	public void startShowsLoginAndTheMenuRows() {
		// Texts come top to bottom, with an empty field contributing its hint. These five are the
		// login screen's.
		assertEquals(Arrays.asList("Email", "Password", "Log in", "Register", "Galteza VPN"), Launcher.screen());

		RecyclerView menu = mActivity.findViewById(R.id.left_menu);
		String[] texts = {"Connect", "Account", "Settings", "About"};
		int[] icons = {R.drawable.ic_drawer_connect, R.drawable.ic_drawer_account, R.drawable.ic_drawer_settings, R.drawable.ic_drawer_about};
		assertEquals(texts.length, menu.getChildCount());
		for (int i = 0; i < texts.length; i++) {
			View row = menu.getChildAt(i);
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.text_view)).getText().toString());
			ImageView icon = row.findViewById(R.id.image_view);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// A fresh start selects ACCOUNT, as MainActivity does without saved state.
		assertEquals(Arrays.asList("Account"), selectedRows());
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		Launcher.step("menu:Connect");
		assertEquals(Arrays.asList("Disabled", "Connect", "Disconnect", "Import", "Galteza VPN"), Launcher.screen());
		assertEquals(Arrays.asList("Connect"), selectedRows());
		assertFalse(((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
		// After recreation MainActivity picks the row from the restored fragment: not an
		// AuthFragment means CONNECT.
		recreate();
		assertEquals(Arrays.asList("Disabled", "Connect", "Disconnect", "Import", "Galteza VPN"), Launcher.screen());
		assertEquals(Arrays.asList("Connect"), selectedRows());

		Launcher.step("menu:Account");
		assertEquals(Arrays.asList("Email", "Password", "Log in", "Register", "Galteza VPN"), Launcher.screen());
		assertEquals(Arrays.asList("Account"), selectedRows());
		recreate();
		// The restored login screen is an AuthFragment, so ACCOUNT is selected again.
		assertEquals(Arrays.asList("Account"), selectedRows());

		Launcher.step("menu:Settings");
		// No app activity answers the VPN settings intent, so Launcher records it. It is at index
		// 0 because start clears the list.
		assertEquals(Settings.ACTION_VPN_SETTINGS, Launcher.askedOfDevice.get(0).getAction());
		// SETTINGS does not call select, so ACCOUNT stays highlighted.
		assertEquals(Arrays.asList("Account"), selectedRows());

		Launcher.step("menu:About");
		// The version text is sixth: Launcher.screen puts the open dialog's texts after the five
		// of the login screen.
		String about = Launcher.screen().get(5);
		// The message argument prints the whole text if the prefix differs.
		assertTrue(about, about.startsWith("Build number: 1.0 (1)\t\nBuild date: 2020-03-0"));
	}

	@Test
	public void loginAndRegisterLinksSwitchScreens() {
		Launcher.step("tap:Register");
		assertEquals(Arrays.asList("Full name", "Email", "Password", "Register", "Log in", "Galteza VPN"), Launcher.screen());
		Launcher.step("tap:register_button");
		assertEquals(Arrays.asList("Email", "Password", "Log in", "Register", "Galteza VPN"), Launcher.screen());
	}

	@Test
	public void sliderTapsTurnItOnAndOff() {
		// The test relies on SliderView's child order: the ViewPager at index 2 and the thumb at
		// 3.
		SliderView slider = new SliderView(mActivity);
		int[] changes = {0};
		slider.setOnChangeListener(() -> changes[0]++);
		((FrameLayout) mActivity.findViewById(R.id.content)).addView(slider, new FrameLayout.LayoutParams(300, 60));
		// Lets layout and a few frames run so the thumb's translation is set.
		Launcher.pass(100);
		ViewPager pager = (ViewPager) slider.getChildAt(2);
		View thumb = slider.getChildAt(3);
		// Off, the thumb sits right of its zero position.
		assertTrue(thumb.getTranslationX() > 0);

		// Page 0 turns the slider on. The 1000 ms of frames lets the thumb's animation finish at 0
		// within half a pixel.
		Launcher.tap(pager.getChildAt(0));
		Launcher.pass(1000);
		assertTrue(slider.isOn());
		assertEquals(1, changes[0]);
		assertEquals(0f, thumb.getTranslationX(), 0.5f);

		// Page 1 turns it off again, a second change, and the thumb moves back right.
		Launcher.tap(pager.getChildAt(1));
		Launcher.pass(1000);
		assertFalse(slider.isOn());
		assertEquals(2, changes[0]);
		assertTrue(thumb.getTranslationX() > 0);
	}

	@Test
	public void permissionsAreAskedOneByOne() {
		// CAMERA is pre-granted, so only RECORD_AUDIO is requested from the user.
		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Boolean[] granted = {null};
		String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
		PermissionHelper.getPermissions(mActivity, permissions, result -> granted[0] = result);
		// The callback waits while a request is pending.
		assertNull(granted[0]);
		assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
				Arrays.asList(shadowOf(mActivity).getLastRequestedPermission().requestedPermissions));

		// The result goes through MainActivity.onRequestPermissionsResult, which forwards it to
		// PermissionHelper. A denial reports false.
		mActivity.onRequestPermissionsResult(6, new String[]{Manifest.permission.RECORD_AUDIO},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertFalse(granted[0]);

		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// With both permissions granted, nothing is requested and the callback gets true at once.
		PermissionHelper.getPermissions(mActivity, permissions, result -> granted[0] = result);
		assertTrue(granted[0]);
	}

	@Test
	public void singleClickListenerDropsASecondClickInsideItsDelta() throws InterruptedException {
		int[] clicks = {0};
		OnSingleClickListener listener = new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				clicks[0]++;
			}
		};
		View view = new View(mActivity);
		listener.onClick(view);
		// Comes right after the first click, so it is dropped.
		listener.onClick(view);
		assertEquals(1, clicks[0]);
		// Real time must pass, because the listener reads the system clock, not Robolectric's.
		Thread.sleep(700);
		listener.onClick(view);
		assertEquals(2, clicks[0]);
	}

	static class OtherDataHolder extends RecyclerViewAdapter.DataHolder {
		static {
			// Registers a row creator keyed by this class's hashCode. The static block runs when
			// OtherDataHolder is first initialized, which happens at the new OtherDataHolder()
			// call before any view type is looked up.
			RecyclerViewAdapter.CREATORS.append(OtherDataHolder.class.hashCode(), parent -> new OtherViewHolder(new View(parent.getContext())));
		}
	}

	static class OtherViewHolder extends RecyclerViewAdapter.ViewHolder {
		RecyclerViewAdapter.DataHolder mBound;

		OtherViewHolder(View view) {
			super(view);
		}

		@Override
		public void bind(RecyclerViewAdapter.DataHolder holder) {
			mBound = holder;
		}
	}

	@Test
	public void adapterPicksEachRowsHolderByItsDataClass() {
		OtherDataHolder other = new OtherDataHolder();
		RecyclerViewAdapter adapter = new RecyclerViewAdapter();
		// A null listener is enough here: the row is only bound, never clicked.
		adapter.setData(Arrays.asList(new LeftMenuDataHolder(Drawer.Item.ABOUT, null), other));
		ViewGroup parent = new FrameLayout(mActivity);

		// getItemViewType gives the key of the row's data class, and onCreateViewHolder builds the
		// holder with that class's creator.
		RecyclerViewAdapter.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
		adapter.onBindViewHolder(row, 0);
		assertTrue(row instanceof LeftMenuDataHolder.ViewHolder);
		assertEquals("About", ((TextView) row.itemView.findViewById(R.id.text_view)).getText().toString());

		row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
		adapter.onBindViewHolder(row, 1);
		assertTrue(row instanceof OtherViewHolder);
		// Binding handed the same data object to the holder.
		assertEquals(other, ((OtherViewHolder) row).mBound);
	}

	@Test
	public void downloadsSendTheRefererAndKeepTheServersFileNameInDownloads() throws Exception {
		// Synchronized because the handler runs on the HTTP server's thread.
		List<String> referers = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			referers.add(exchange.getRequestHeaders().getFirst("Referer"));
			// The server's name carries a folder, and the check below expects only its last
			// segment, summary.pdf, kept.
			exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"reports/summary.pdf\"");
			// 3 is the length of the "pdf" body.
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("pdf".getBytes());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/files/1";
			// The direct download returns true and sends the given Referer header.
			assertTrue(Utils.downloadFileToFile(url, File.createTempFile("download", ".pdf"), "http://app.example/list"));
			assertEquals(Arrays.asList("http://app.example/list"), referers);

			Utils.downloadFileWithDownloadManager(mActivity, url, "http://app.example/list", null, 0, 0);
			// Lets the app's background work finish enqueueing the request.
			Launcher.settle();
			DownloadManager downloads = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
			ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
			// The destination keeps summary.pdf inside a folder named Download.
			assertEquals("summary.pdf", request.getDestination().getLastPathSegment());
			assertEquals("Download", new File(request.getDestination().getPath()).getParentFile().getName());
			assertEquals("Referer", request.getRequestHeaders().get(0).first);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void numberAndTextHelpersKeepTheirBoundsDefaultsAndText() {
		// 5 is clamped to the upper bound 1 for both float and double.
		assertEquals(1f, Utils.minmax(5f, 0f, 1f), 0f);
		assertEquals(1.0, Utils.minmax(5.0, 0.0, 1.0), 0.0);
		// A null object falls back to the default, 7.
		assertEquals(7, (int) Utils.obj2int(null, 7));
		// Escaping then unescaping gives back "&lt;" exactly, so the ampersand's escaping is
		// undone and nothing more.
		assertEquals("&lt;", Utils.unescapeXmlString(Utils.escapeXmlString("&lt;")));
	}
}
