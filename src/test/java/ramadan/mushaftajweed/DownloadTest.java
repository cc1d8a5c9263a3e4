/*
 * Drives DownloadActivity against a local HTTP server. The http.proxyHost and http.proxyPort
 * properties send the app's requests there. Each test starts with an empty card, so the launch
 * asks for a download. download presses OK on the welcome dialog and pumps the main looper while
 * the work runs. The cases cover a full run, resuming with pages present, a last page cut short,
 * and no server at all.
 */
package ramadan.mushaftajweed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pageserver.PageServer;
import ramadan.mushaftajweed.widgets.DoubleProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		Device.card(false);
		// Port 0 lets the system pick a free port, which is read back from the server address.
		server = PageServer.start(0);
		proxy(server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Cleared so that no later test in the same JVM sends its requests through this proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** Presses OK on the welcome dialog, then runs the looper until the activity finishes. */
	private static DownloadActivity download(MainActivity main, String welcome) throws Exception {
		DownloadActivity download = Device.follow(main, DownloadActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith(welcome));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives up after 180 seconds and returns anyway, leaving the caller's asserts to decide.
		// The 20 ms sleep lets the download's own thread move on between looper runs.
		for (long end = System.currentTimeMillis() + 180_000; !download.isFinishing() && System.currentTimeMillis() < end; ) {
			Device.idle();
			Thread.sleep(20);
		}
		return download;
	}

	@Test
	public void downloadsAllPagesThenOpensCover() throws Exception {
		MainActivity main = Device.launch(new Intent());
		DownloadActivity download = download(main, "Please connect to the internet");
		assertTrue(download.isFinishing());
		assertTrue(new File(Device.DATA, "complete.txt").exists());
		// 605 entries: pages 1 to 604 plus complete.txt.
		assertEquals(605, Device.DATA.list().length);
		assertNotNull(BitmapFactory.decodeFile(Device.DATA + "/604.jpg"));
		DoubleProgressDialog progress = (DoubleProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Downloading Quran page: 604/604", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_percent)).getText().toString());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Download complete.", shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Moving away from page 0 first shows that handing back the download's result is what
		// brings the reader to the cover.
		main.jumpToPage(5);
		Device.giveResult(main, download);
		assertEquals(0, main.getCurrentPage());
	}

	private static byte[] jpeg(int size) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank square compressed at quality 90, used as known page bytes.
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	/** Puts pages 1 to 603 on the card, as a download stopped before the last page leaves them. */
	private static void pagesBeforeLast(byte[] jpeg) throws Exception {
		Device.DATA.mkdirs();
		for (int i = 1; i < 604; i++)
			Files.write(new File(Device.DATA, i + ".jpg").toPath(), jpeg);
	}

	@Test
	public void pagesPresentAreKept() throws Exception {
		byte[] jpeg = jpeg(8);
		pagesBeforeLast(jpeg);

		download(Device.launch(new Intent()), "Your download is being resumed");
		assertTrue(new File(Device.DATA, "complete.txt").exists());
		// Page 1 keeps the bytes written here, so a resumed download fetches only what is missing.
		// Page 604 differs from those bytes, so it came from the server.
		assertArrayEquals(jpeg, Files.readAllBytes(new File(Device.DATA, "1.jpg").toPath()));
		assertFalse(jpeg.length == new File(Device.DATA, "604.jpg").length());
	}

	/** The last page is cut off half way, by the connection ending early or being reset. */
	@Test
	public void pageCutShortIsNotKept() throws Exception {
		byte[] page = jpeg(480);
		for (boolean reset : new boolean[] {false, true}) {
			// Each pass starts from the same card: pages 1 to 603 and no complete.txt.
			Device.card(false);
			pagesBeforeLast(jpeg(8));
			// A raw socket plays the proxy for one connection. It reads the request, announces the
			// full length, sends half the bytes, waits, then closes, plainly on the first pass and
			// with a reset on the second.
			ServerSocket server = new ServerSocket(0);
			proxy(server.getLocalPort());
			new Thread(() -> {
				// Both sockets close when the block ends, so only one request is ever answered.
				try (ServerSocket once = server; Socket client = once.accept()) {
					client.getInputStream().read(new byte[4096]);
					OutputStream out = client.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + page.length + "\r\n\r\n").getBytes());
					out.write(page, 0, page.length / 2);
					out.flush();
					Thread.sleep(500);
					// With no linger, the close resets the connection
					client.setSoLinger(reset, 0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();

			download(Device.launch(new Intent()), "Your download is being resumed");
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download Failed: "));
			assertFalse(new File(Device.DATA, "604.jpg").exists());
			assertFalse(new File(Device.DATA, "complete.txt").exists());
		}
	}

	@Test
	public void noServerFailsAndFinishes() throws Exception {
		// The socket closes again at once, leaving a port with nothing listening, so connecting to
		// it fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			proxy(closed.getLocalPort());
		}
		long start = System.currentTimeMillis();
		DownloadActivity download = download(Device.launch(new Intent()), "Please connect");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download Failed: "));
		assertTrue(download.isFinishing());
		// The failure must come no sooner than 3000 ms after the start.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertFalse(new File(Device.DATA, "complete.txt").exists());
	}
}
