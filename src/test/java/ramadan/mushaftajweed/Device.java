/*
 * Static helpers that the Robolectric tests share. card prepares the data folder; launch and
 * follow build activities and run the main looper until it is idle. giveResult returns a child's
 * result to its parent, and swipe sends touch events. follow only peeks at the pending request, so
 * the same request is still there for giveResult to take afterwards.
 */
package ramadan.mushaftajweed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's part in the tests: the SD card, launching activities as the app asks for them,
 * handing results back, and touches.
 */
class Device {
	static final File DATA = new File("/sdcard/.MushafTajweed");

	/** Mounts an empty card; with complete, the download is marked as done. */
	static void card(boolean complete) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Files go first because File.delete removes a folder only when it is empty; only one
		// level is cleared.
		File[] files = DATA.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		DATA.delete();
		if (complete) {
			DATA.mkdirs();
			new File(DATA, "complete.txt").createNewFile();
		}
	}

	static MainActivity launch(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Runs the work that setup posted to the main looper, so the caller sees the activity
		// after it.
		idle();
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the parent asked for with startActivityForResult. */
	static <T extends Activity> T follow(Activity parent, Class<T> type) {
		IntentForResult asked = shadowOf(parent).peekNextStartedActivityForResult();
		T child = Robolectric.buildActivity(type, asked.intent).setup().get();
		idle();
		return child;
	}

	/** Hands the finished child's result to the parent, as the system does. */
	static void giveResult(Activity parent, Activity child) {
		IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
		shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** A touch from fromX to toX across the middle of the view; the same x twice is a tap. */
	static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}
}
