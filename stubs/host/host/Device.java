/*
 * Plays a user on the app's screens inside one Robolectric process, with its own stack of
 * activities in place of the system's task. Nothing moves between calls as it would on a device:
 * started activities are built and finished ones popped only when current() runs, and queued work
 * runs only in settle(), so each action ends with settle() and each read goes through current().
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import farma.r.MainActivity;

/**
 * Host side of the Robolectric runs: plays a user on the app's screens. It launches MainActivity,
 * follows the activities that the screens start and finish, finds views by id name or by their
 * text, and prints what a screen shows.
 */
public class Device {
	/** The stand-in backend that the runs started, when -Dfarma.r.ws names none. */
	public static backend.Server server;
	/** The intents that the screens sent to other apps (browser, mail, dialer, viewers...). */
	public List<Intent> outside = new ArrayList<Intent>();
	int shots;
	Deque<Activity> stack = new ArrayDeque<Activity>();

	public Device launch() throws IOException {
		if (System.getProperty("farma.r.ws", "").isEmpty()) {
			server = backend.Server.start(Integer.getInteger("port", 0));
			System.setProperty("farma.r.ws", server.baseUrl() + "/");
		}
		if (System.getProperty("farma.r.geocoder", "").isEmpty())
			System.setProperty("farma.r.geocoder", System.getProperty("farma.r.ws"));
		// AsyncTasks run at once on the calling thread; their results reach the screen on the next idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// an installed app is signed, as on a device
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("farma.r").signatures = new Signature[] { new Signature("0102") };
		// the device's calendar (medicine alarms, ECM courses), empty at each launch
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		// shared storage mounted, with its media store, as on a phone (downloads, photos)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
		push(Robolectric.buildActivity(MainActivity.class).setup());
		return this;
	}

	/** Network location allowed, with a last fix at lat, lng, as a phone with location on. */
	public void location(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), "location_providers_allowed", "gps,network");
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** The Google Maps app installed, as on most phones. */
	public void mapsInstalled() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
	}

	public void type(String name, String text) throws InterruptedException {
		((TextView) find(name)).setText(text);
	}

	/** Logs in on the login screen: types the e-mail and the password and taps "login". */
	public Device login(String email, String password) throws InterruptedException {
		type("emailET", email);
		type("passwordET", password);
		click("loginButton");
		return this;
	}

	/** Clicks the view, or the clickable view around it (a tab's label clicks its tab). */
	public void click(String name) throws InterruptedException {
		View v = find(name);
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		// performClick runs the listener even on a disabled view, while a tap on a device is
		// ignored by a disabled view.
		v.performClick();
		settle(100);
	}

	public void item(String name, int n) throws InterruptedException {
		AdapterView<?> list = (AdapterView<?>) find(name);
		list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
		settle(100);
	}

	public void menu(String name) throws InterruptedException {
		shadowOf(current()).clickMenuItem(id(name));
		settle(100);
	}

	public void back() throws InterruptedException {
		// The activity gets the back press directly, while on a device the key goes through the
		// focused window first, so a showing dialog would take it and close.
		current().onBackPressed();
		settle(100);
	}

	/** Types text into the field with id name and presses the keyboard's Enter (a search box sends it). */
	public void enter(String name, String text) throws InterruptedException {
		type(name, text);
		find(name).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle(100);
	}

	/** Types text into the field with id name and presses the keyboard's search key. */
	public void search(String name, String text) throws InterruptedException {
		type(name, text);
		((TextView) find(name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(100);
	}

	/** A tap on the tab showing label in the screen's tab bar. */
	public void tab(String label) throws InterruptedException {
		TabWidget tabs = (TabWidget) current().findViewById(android.R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++)
			if (byText(tabs.getChildTabViewAt(i), label) != null) {
				tabs.getChildTabViewAt(i).performClick();
				settle(100);
				return;
			}
		throw new IllegalStateException("no tab " + label);
	}

	/** Runs the main looper while background tasks finish. */
	public static void settle(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity on top, after following what the screens started and finished. */
	public Activity current() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("intent to another app: " + next);
				outside.add(next);
				continue;
			}
			// the activity that the new one covers is paused, as on a device
			if (!stack.isEmpty() && controllers.containsKey(stack.peek()) && paused.add(stack.peek()))
				controllers.get(stack.peek()).pause();
			// The dropped activities are neither finished nor destroyed here, while on a device
			// FLAG_ACTIVITY_CLEAR_TASK finishes every activity of the task.
			if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
				stack.clear();
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// Every started intent builds and pushes a new activity, whatever its launch mode
				// or other flags, while a device honours flags such as FLAG_ACTIVITY_CLEAR_TOP and
				// FLAG_ACTIVITY_SINGLE_TOP.
				push(Robolectric.buildActivity(type, next).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// A popped activity is never stopped or destroyed here, unlike on a device, and a finished
		// activity below the top stays until it reaches the top.
		while (stack.size() > 1 && stack.peek().isFinishing()) {
			Activity done = stack.pop();
			// an activity started for a result hands it to the one under it, which then resumes
			if (requestCode(done.getIntent()) >= 0)
				shadowOf(stack.peek()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			if (paused.remove(stack.peek()))
				controllers.get(stack.peek()).resume();
		}
		return stack.peek();
	}

	Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	Set<Activity> paused = new HashSet<Activity>();

	void push(ActivityController<? extends Activity> controller) {
		controllers.put(controller.get(), controller);
		stack.push(controller.get());
	}

	/** The request code that an activity was started with (-1: not for a result). */
	static int requestCode(Intent intent) {
		try {
			Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
			Object target = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, intent));
			return ReflectionHelpers.<Integer>getField(target, "requestCode");
		} catch (RuntimeException e) {
			return -1;  // not started by a screen (the launcher's MainActivity)
		}
	}

	/** The other app that a screen started last (camera, gallery...) finishes with resultCode and data. */
	public void answer(int resultCode, Intent data) throws InterruptedException {
		shadowOf(current()).receiveResult(outside.get(outside.size() - 1), resultCode, data);
		settle(100);
		current();  // what the screen started in response runs (e.g. a crop screen)
		settle(100);
	}

	/** Picks the entry showing text in the list of the open dialog (a context menu, a list dialog). */
	public void choose(String text) throws InterruptedException {
		ListView list = (ListView) firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int n = 0; n < list.getAdapter().getCount(); n++)
			if (text.equalsIgnoreCase(String.valueOf(list.getAdapter().getItem(n)))) {
				list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
				settle(100);
				return;
			}
		throw new IllegalStateException("no entry " + text);
	}

	static View firstList(View v) {
		if (v instanceof ListView)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = firstList(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	public static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "farma.r");
	}

	public View find(String name) throws InterruptedException {
		Activity activity = current();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		int id = id(name);
		View v = id != 0 ? root.findViewById(id) : null;
		if (v == null)
			v = byText(root, name);
		if (v == null)
			throw new IllegalStateException("no view " + name);
		return v;
	}

	/** The text that the view with id name shows. */
	public String text(String name) throws InterruptedException {
		return ((TextView) find(name)).getText().toString();
	}

	/** The text of view id text in each row of list id list. */
	public List<String> rows(String list, String text) throws InterruptedException {
		ListView lv = (ListView) find(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id(text))).getText().toString());
		return out;
	}

	/** The message of the popup on screen, or null. */
	public String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/** The last intent that the screens sent to another app. */
	public Intent sent() {
		current();
		return outside.get(outside.size() - 1);
	}

	public static View byText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public void show() throws Exception {
		Activity activity = current();
		View root = activity.getWindow().getDecorView();
		// Robolectric ends the slide animations without the drawing pass that lets their old views go
		clearDisappearing(root);
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + file);
		}
	}

	static void clearDisappearing(View v) {
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				clearDisappearing(((ViewGroup) v).getChildAt(i));
		}
	}

	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = v.getId() > 0xffff ? v.getResources().getResourceEntryName(v.getId()) : ""; // ids set in code (tab icons: 0..8) have no name
			System.out.println(indent + name + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + " ");
	}
}
