package com.lordavel.smite.builds.russia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the stand-in server, waiting on AsyncTasks, and the app's own first start. */
public class Stubs {

	static {
		// A lookup that AsyncTask.cancel(true) interrupts reads the JVM's hosts file as empty and
		// fails; the JVM would then keep that failure for ten seconds.
		java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
	}

	/** Starts stubs/StubServer.java unless a server already answers on 127.0.0.1:80. */
	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Each Robolectric sandbox has its own copy of this class, so the process is found by its id.
		System.setProperty("stubs.server.pid", Long.toString(server.pid()));
		for (int i = 0; i < 300 && !answers(); i++) {
			Thread.sleep(100);
		}
	}

	/** Stops the stand-in that start() ran, as a server gone down; the next start() brings it back. */
	public static synchronized void stop() throws Exception {
		String pid = System.clearProperty("stubs.server.pid");
		if (pid == null) {
			fail("the stand-in on 127.0.0.1:80 was not started by the tests; stop it to run this test");
		}
		ProcessHandle.of(Long.parseLong(pid)).ifPresent(server -> {
			server.destroy();
			server.onExit().join();
		});
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper, as background tasks finish, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher start: LoadingScreen downloads the data set from the stand-in and imports it. */
	public static void importData() throws Exception {
		start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		Robolectric.buildActivity(LoadingScreen.class, launch).setup();
		waitFor(() -> app().getSharedPreferences("Bool", 0).getBoolean("Update14", false));
	}

	/** The main screen after the first start, as LoadingScreen opens it. */
	public static FragmentChangeActivity mainScreen() throws Exception {
		importData();
		Intent next = shadowOf((android.app.Application) app()).getNextStartedActivity();
		return Robolectric.buildActivity(FragmentChangeActivity.class, next).setup().get();
	}

	/** Draws the view, as the screen shows it, into a PNG file (with NATIVE graphics). */
	public static File screenshot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Every text shown in the view tree, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Views of the type in the view tree, in order. */
	public static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> views = new ArrayList<T>();
		if (type.isInstance(view)) {
			views.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return views;
	}
}
