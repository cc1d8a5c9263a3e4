/*
 * Drives MainActivity under Robolectric through the Device helpers by launching it, swiping its
 * page view, jumping with the search dialog and changing orientation or lifecycle state. After
 * each action the tests check the current page, toolbar visibility and label texts. The saved page
 * lives in the private shared preferences "position" under the key "position". savePosition fills
 * it before launch, and the activity reads it back.
 */
package ramadan.mushaftajweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Before
	public void pagesPresent() throws Exception {
		// Every test starts with Device.card(true), so only a test that calls card(false)
		// afterwards sees missing pages.
		Device.card(true);
	}

	/**
	 * commit() writes synchronously, so the page is stored before Device.launch creates the
	 * activity.
	 */
	private static void savePosition(int page) {
		RuntimeEnvironment.getApplication().getSharedPreferences("position", Context.MODE_PRIVATE)
				.edit().putInt("position", page).commit();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static boolean barsShown(MainActivity main) {
		// Bars count as shown only when both toolbars are visible.
		return main.findViewById(R.id.topToolbar).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.bottomToolbar).getVisibility() == View.VISIBLE;
	}

	private static QuranJumpDialog jumpTo(MainActivity main, String page) {
		// The search menu item opens the jump dialog, which is then taken as the latest dialog
		// Robolectric recorded.
		shadowOf(main).clickMenuItem(R.id.search);
		QuranJumpDialog dialog = (QuranJumpDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.page_field)).setText(page);
		dialog.findViewById(R.id.jumpButton).performClick();
		Device.idle();
		return dialog;
	}

	@Test
	public void firstLaunchShowsCoverWithBarsAndAsksForDownload() throws Exception {
		Device.card(false);
		MainActivity main = Device.launch(new Intent());
		// With no pages, the activity stays on page 0 with bars shown and starts DownloadActivity
		// for a result.
		assertEquals(0, main.getCurrentPage());
		assertTrue(barsShown(main));
		assertEquals(DownloadActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void laterLaunchOpensSavedPage() {
		savePosition(10);
		MainActivity main = Device.launch(new Intent());
		assertEquals(10, main.getCurrentPage());
		// A saved position opens that page with bars hidden and starts no other activity.
		assertFalse(barsShown(main));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void unmountedCardShowsMessageAndFinishes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = Device.launch(new Intent());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not access the Quran files on the SD Card"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void flingsTurnPagesAndTapsToggleBars() {
		savePosition(10);
		MainActivity main = Device.launch(new Intent());
		View flow = main.findViewById(R.id.viewflow);
		// A swipe from x 50 to x 250 turns one page forward, so two swipes take page 10 to 12, and
		// a swipe from 250 to 50 turns back one.
		Device.swipe(flow, 50, 250);
		Device.swipe(flow, 50, 250);
		assertEquals(12, main.getCurrentPage());
		assertEquals("Page 12", text(main, R.id.pageBar));
		// Page 12 begins at aya 77 of Al-Baqara.
		assertEquals("Aya 77", text(main, R.id.ayaText));
		assertTrue(text(main, R.id.suraTitle).endsWith("Al-Baqara"));
		Device.swipe(flow, 250, 50);
		assertEquals(11, main.getCurrentPage());
		assertEquals("Page 11", text(main, R.id.pageBar));

		// Equal start and end x acts as a tap, toggling both bars on and then off.
		Device.swipe(flow, 150, 150);
		assertTrue(barsShown(main));
		Device.swipe(flow, 150, 150);
		assertFalse(barsShown(main));
	}

	@Test
	public void flingsStopAtBothEnds() {
		savePosition(604);
		MainActivity main = Device.launch(new Intent());
		View flow = main.findViewById(R.id.viewflow);
		// A forward swipe past page 604 does not move, and neither does a backward swipe before
		// page 0, which has an empty sura title.
		Device.swipe(flow, 50, 250);
		assertEquals(604, main.getCurrentPage());

		main.jumpToPage(0);
		Device.swipe(flow, 250, 50);
		assertEquals(0, main.getCurrentPage());
		assertEquals("", text(main, R.id.suraTitle));
	}

	@Test
	public void jumpShowsPageAndIsKeptAcrossRotationAndRestart() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		QuranJumpDialog dialog = jumpTo(main, "50");
		assertFalse(dialog.isShowing());
		assertEquals(50, main.getCurrentPage());
		assertEquals("Page 50", text(main, R.id.pageBar));
		assertTrue(text(main, R.id.suraTitle).endsWith("Aal-i-Imraan"));

		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The activity is taken from the controller again because a configuration change can
		// recreate it, and the page must survive that.
		assertEquals(50, controller.get().getCurrentPage());

		controller.pause().stop().destroy();
		// After destroy, a fresh launch finds page 50 through the saved position.
		assertEquals(50, Device.launch(new Intent()).getCurrentPage());
	}

	@Test
	public void resumeRestoresSavedPage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().jumpToPage(30);
		controller.pause();
		controller.get().jumpToPage(1);
		// Resume restores the page held at pause, so the jump to page 1 made while paused is lost.
		controller.resume();
		assertEquals(30, controller.get().getCurrentPage());
	}

	@Test
	public void jumpRefusesEmptyAndOutOfRangePages() {
		savePosition(10);
		MainActivity main = Device.launch(new Intent());
		// An empty field is refused, and so are pages below 1 or above 604.
		for (String page : new String[] {"", "0", "700"}) {
			QuranJumpDialog dialog = jumpTo(main, page);
			assertEquals("Enter a page from 1 to 604", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			// A refused jump leaves the dialog open with no page, and only cancel closes it, with
			// page 10 unchanged.
			assertNull(dialog.getPage());
			dialog.findViewById(R.id.cancelButton).performClick();
			Device.idle();
			assertFalse(dialog.isShowing());
			assertEquals(10, main.getCurrentPage());
		}
	}

	@Test
	public void launchIntentOpensSuraAndAya() {
		// The "page" extra holds 18 and "aya" holds 75, and the activity opens page 302, the value
		// of Quran.suratoPage(18, 75), so 18 is taken as a sura.
		Intent intent = new Intent().putExtra("page", 18).putExtra("aya", 75);
		assertEquals(302, Device.launch(intent).getCurrentPage());
	}
}
