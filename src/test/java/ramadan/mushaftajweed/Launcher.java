/*
 * Starts MainActivity from a launcher intent and follows every activity it starts, asserting
 * nothing. After 4 seconds of looper time it builds each requested activity in turn and prints the
 * texts of the screen it leaves. The last screen and any showing dialog are printed and drawn into
 * one PNG. The card is mounted but its contents are left as they are, so what shows depends on
 * what is already there.
 */
package ramadan.mushaftajweed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pageserver.PageServer;

/**
 * Starts the app under Robolectric as the device starts it: the card mounted, the page server
 * stand-in reached through the proxy settings, MainActivity launched, and each activity that the
 * app asks for started in turn. Prints what the top screen and any open dialog show, and saves
 * the screen as target/screen.png. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HttpServer server = PageServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("ramadan.mushaftajweed", MainActivity.class.getName());
		Activity top = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// idleFor also runs tasks delayed by up to 4 seconds, which idle alone would leave
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// getNextStartedActivity consumes each request, so the loop ends once the newest activity
		// starts nothing.
		for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null; ) {
			print(top.getLocalClassName(), top.getWindow().getDecorView());
			// The class comes from the intent's component name, so any activity of the app can be
			// built.
			Class<? extends Activity> activity = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			top = Robolectric.buildActivity(activity, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = top.getWindow().getDecorView();
		print(top.getLocalClassName(), screen);

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			print("dialog", window);
			// Centres the dialog on the screen: a 480 wide screen and a 320 wide dialog shift it
			// right by 80.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop(0);
	}

	private static void print(String name, View view) {
		System.out.println("== " + name);
		printTexts(view);
	}

	private static void printTexts(View view) {
		// GONE and INVISIBLE views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
