/*
 * Checks the reader's menu dialogs and the launch splash, with a card already marked complete so
 * the launch needs no download. Menu items are clicked through the activity's shadow, and the
 * newest dialog is then inspected.
 */
package ramadan.mushaftajweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		Device.card(true);
		main = Device.launch(new Intent());
	}

	@Test
	public void tajweedRulesShowEightColouredBullets() {
		shadowOf(main).clickMenuItem(R.id.tajweedRules);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TajweedRulesDialog && dialog.isShowing());
		assertEquals(main.getString(R.string.tajweedRules), shadowOf(dialog).getTitle().toString());
		int[] ids = {R.id.TextView1, R.id.TextView2, R.id.TextView3, R.id.TextView4, R.id.TextView5, R.id.TextView6, R.id.TextView7, R.id.TextView8};
		// Expected ARGB colours, one per row in the order of ids.
		int[] colours = {0xFF94003C, 0xFFE70062, 0xFFF05700, 0xFF9D5B07, 0xFF018522, 0xFF8A8D86, 0xFF001B72, 0xFF298EFA};
		for (int i = 0; i < 8; i++) {
			TextView row = (TextView) dialog.findViewById(ids[i]);
			assertTrue(row.getText().length() > 0);
			// Index 2 of the compound drawables is the right-hand one.
			Drawable bullet = row.getCompoundDrawables()[2];
			assertEquals(colours[i], ((GradientDrawable) bullet).getColor().getDefaultColor());
			// The bullet is also drawn and its centre pixel read, so the test checks the colour
			// that reaches the canvas and not only the one set on the drawable.
			Bitmap drawn = Bitmap.createBitmap(bullet.getIntrinsicWidth(), bullet.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			bullet.draw(new Canvas(drawn));
			assertEquals(colours[i], drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
		}
	}

	@Test
	public void aboutShowsDonateText() {
		shadowOf(main).clickMenuItem(R.id.appInfo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About Mushaf Tajweed", shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.donate), ((TextView) dialog.findViewById(R.id.donate_link)).getText().toString());
		assertTrue(shadowOf(dialog).isCancelable());
	}

	@Test
	public void splashShowsAtLaunchAndIsGoneOnceReaderIsUp() {
		// The splash is the first dialog shown during launch. It must carry the app name exactly
		// once and already be hidden after launch has idled the looper.
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		ArrayList<View> texts = new ArrayList<>();
		splash.getWindow().getDecorView().findViewsWithText(texts, main.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, texts.size());
		assertFalse(splash.isShowing());
	}
}
