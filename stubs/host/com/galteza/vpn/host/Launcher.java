/*
 * The host's part, under Robolectric: what a phone does for the app, and nothing else. It starts the
 * API stand-in and points the app's api_url setting at it, serves VpnStateService's binder (a device
 * would start the service), starts the launcher activity that the manifest names, launches the
 * activities the app asks for, and draws the screen's frames. Run by the README's start command, it
 * prints the texts on screen after each step of -Dlaunch.steps, and what the app logged, then saves
 * a PNG of the screen as target/launcher.png. The tests start the app through it too.
 *
 * Steps, separated by ';':
 *   menu:TEXT      open the left menu and tap the row with that text
 *   tap:NAME       tap the view with that id name or that text
 *   type:ID=VALUE  type VALUE into the field with that id name
 *   wait:MS        let MS milliseconds pass
 */
package com.galteza.vpn.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galteza.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.strongswan.android.logic.VpnStateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private static final long FRAME_MILLIS = 16;

	/** The launcher activity's lifecycle, as the device drives it. */
	public static ActivityController<? extends Activity> main;

	public static VpnStateService vpnService;

	/** The intents the app handed to the device that no activity of the app's answers. */
	public static final List<Intent> askedOfDevice = new ArrayList<>();

	private static ApiServer sApi;

	/** The app's background work (AsyncTask) that has not finished yet. */
	private static final AtomicInteger sPending = new AtomicInteger();

	private static final Set<ShadowLog.LogItem> sPrintedLogs = new HashSet<>();

	@Test
	public void run() throws IOException {
		start();
		print("start");
		for (String step : System.getProperty("launch.steps", "").split(";")) {
			if (!step.trim().isEmpty()) {
				step(step.trim());
				print(step.trim());
			}
		}
		View screen = activity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/launcher.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as " + png.getAbsolutePath());
	}

	public static synchronized ApiServer api() throws IOException {
		if (null == sApi) {
			sApi = new ApiServer();
		}
		return sApi;
	}

	/**
	 * Does the host's part, then starts the app's launcher activity as a phone's home screen would.
	 */
	public static Activity start() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_url", api().url()).commit();
		vpnService = Robolectric.setupService(VpnStateService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, VpnStateService.class), vpnService.onBind(null));
		askedOfDevice.clear();
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			sPending.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					command.run();
				} finally {
					sPending.decrementAndGet();
				}
			});
		});
		main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return activity();
	}

	public static Activity activity() {
		return main.get();
	}

	public static void step(String step) {
		String[] parts = step.split(":", 2);
		String arg = parts.length > 1 ? parts[1] : "";
		View screen = activity().getWindow().getDecorView();
		switch (parts[0]) {
			case "menu":
				DrawerLayout drawer = activity().findViewById(R.id.drawer_layout);
				drawer.openDrawer(GravityCompat.START, false);
				settle();
				tap(find(activity().findViewById(R.id.left_menu), arg));
				// The drawer closes with an animation.
				pass(1000);
				break;
			case "tap":
				tap(find(screen, arg));
				break;
			case "type":
				String[] field = arg.split("=", 2);
				((EditText) find(screen, field[0])).setText(field[1]);
				break;
			case "wait":
				pass(Long.parseLong(arg));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	/**
	 * Taps the view, or the nearest one around it that takes taps, and lets the app answer.
	 */
	public static void tap(View view) {
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/**
	 * Lets time pass, on the system's clock and the main thread's, with the screen drawn each frame as
	 * a display would, which runs the views' animations.
	 */
	public static void pass(long millis) {
		View screen = activity().getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (long passed = 0; passed < millis; passed += FRAME_MILLIS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
			screen.draw(new Canvas(frame));
			sleep(FRAME_MILLIS);
		}
		settle();
	}

	/**
	 * Runs what is due on the main thread and waits for the app's background requests, until neither
	 * has work left; launches the activities the app asked for.
	 */
	public static void settle() {
		long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
		do {
			while (sPending.get() > 0 && System.nanoTime() < end) {
				sleep(1);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while (null != (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())) {
				launch(intent);
			}
		} while (sPending.get() > 0 && System.nanoTime() < end);
	}

	/** Real time, for what in the app reads the system's clock itself. */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static ActivityController<? extends Activity> launch(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = intent.resolveActivity(app.getPackageManager());
		if (null == component || !app.getPackageName().equals(component.getPackageName())) {
			// An intent that no activity of the app answers is only recorded and opens no screen.
			// On a device it would open the other app's activity, such as the system's VPN
			// settings.
			askedOfDevice.add(intent);
			System.out.println("The app asked the device for: " + intent);
			return null;
		}
		try {
			return Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The view on screen under root whose id name or text is the given name.
	 */
	public static View find(View root, String name) {
		int id = activity().getResources().getIdentifier(name, "id", activity().getPackageName());
		for (View view : shown(root, new ArrayList<>())) {
			if ((0 != id && view.getId() == id)
					|| (view instanceof TextView && name.contentEquals(((TextView) view).getText()))) {
				return view;
			}
		}
		throw new IllegalArgumentException("nothing on screen is named " + name);
	}

	/**
	 * The texts on screen (a field's hint while it is empty), top to bottom, an open dialog's last.
	 */
	public static List<String> screen() {
		List<View> views = shown(activity().getWindow().getDecorView(), new ArrayList<>());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (null != dialog && dialog.isShowing()) {
			shown(dialog.getWindow().getDecorView(), views);
		}
		List<String> texts = new ArrayList<>();
		for (View view : views) {
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				CharSequence value = text.getText().length() > 0 ? text.getText() : text.getHint();
				if (null != value && value.length() > 0) {
					texts.add(value.toString());
				}
			}
		}
		return texts;
	}

	private static List<View> shown(View view, List<View> views) {
		if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			views.add(view);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					shown(group.getChildAt(i), views);
				}
			}
		}
		return views;
	}

	private static void print(String step) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GaltezaVPN")) {
			if (sPrintedLogs.add(item)) {
				System.out.println("The app logged: " + item.msg + (null == item.throwable ? "" : " " + item.throwable));
			}
		}
		System.out.println("Screen after " + step + ": " + String.join(" | ", screen()));
	}
}
