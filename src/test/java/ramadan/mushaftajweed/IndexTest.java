/*
 * Covers the index and bookmarks screens, started from MainActivity's menu with a complete card.
 * Bookmarks are stored as a comma-separated page list under "bookmarks" in the "bookmarks"
 * preferences, which the tests seed and read directly. Rows are inspected through new adapter
 * views. Long presses go through the list's context menu, whose items are matched by title.
 */
package ramadan.mushaftajweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ramadan.mushaftajweed.index.EntryItem;
import ramadan.mushaftajweed.index.Item;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		Device.card(true);
		main = Device.launch(new Intent());
	}

	private static SharedPreferences bookmarks() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
	}

	/** Long-presses the row and picks the context menu item with that title. */
	private static void longPress(ListView list, int position, String choice) {
		// Selecting scrolls the row into view. ListView holds children only for visible rows, so
		// the child index is the position minus the first visible one: position 40 with row 35
		// first is child 5.
		list.setSelection(position);
		Device.idle();
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		Device.idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// Every item whose title matches is clicked; a title that matches nothing does nothing.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(choice))
				items.performItemClick(null, i, i);
		Device.idle();
	}

	private static String row(ListView list, int position, int id) {
		// A new row view from the adapter, so rows off the screen can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static int find(IndexMenu index, String subtitle) {
		for (int i = 0; i < index.items.size(); i++)
			if (!index.items.get(i).isSection() && ((EntryItem) index.items.get(i)).subtitle.equals(subtitle))
				return i;
		// When no entry has that subtitle, the test fails with the subtitle as the message.
		throw new AssertionError(subtitle);
	}

	@Test
	public void indexListsJuzAndOpensChosenPage() {
		shadowOf(main).clickMenuItem(R.id.index);
		IndexMenu index = Device.follow(main, IndexMenu.class);
		int sections = 0;
		for (Item item : index.items)
			if (item.isSection())
				sections++;
		assertEquals(30, sections);
		ListView list = index.getListView();
		// The last section heads the final 37 entries: it sits 38 from the end, its first entry 37
		// from the end, and its last entry at the end.
		assertEquals("Juz 30", row(list, index.items.size() - 38, R.id.list_item_section_text));
		assertEquals("An-Naba 1 to An-Naba 40", row(list, index.items.size() - 37, R.id.list_item_entry_summary));
		assertEquals("An-Naas 1 to An-Naas 6", row(list, index.items.size() - 1, R.id.list_item_entry_summary));
		// An-Naas in joined forms: alef alone, lam at the start, noon in the middle
		assertTrue(row(list, index.items.size() - 1, R.id.list_item_entry_title).startsWith("\uFE8D\uFEDF\uFEE8"));

		int kahf = find(index, "Al-Kahf 75 to Al-Kahf 110");
		list.performItemClick(null, kahf, kahf);
		assertTrue(index.isFinishing());
		Device.giveResult(main, index);
		assertEquals(302, main.getCurrentPage());
		// The chosen page is also saved as the reading position.
		assertEquals(302, main.getSharedPreferences("position", 0).getInt("position", 0));
	}

	@Test
	public void longPressAddsBookmarkOnce() {
		shadowOf(main).clickMenuItem(R.id.index);
		IndexMenu index = Device.follow(main, IndexMenu.class);
		int baqara = find(index, "Al-Baqara 142 to Al-Baqara 252");
		longPress(index.getListView(), baqara, "Add to Bookmarks");
		assertEquals("Page 22 added to bookmarks", ShadowToast.getTextOfLatestToast());
		longPress(index.getListView(), baqara, "Add to Bookmarks");
		assertEquals("Page 22 is already in bookmarks", ShadowToast.getTextOfLatestToast());
		// The second add leaves a single "22", not a duplicate.
		assertEquals("22", bookmarks().getString("bookmarks", ""));
	}

	@Test
	public void bookmarksListAndOpenPage() {
		// Rows follow the stored order, so row 1 is page 22.
		bookmarks().edit().putString("bookmarks", "302,22").commit();
		shadowOf(main).clickMenuItem(R.id.bookmarks);
		Bookmarks list = Device.follow(main, Bookmarks.class);
		assertEquals(2, list.getListView().getCount());
		assertEquals(new ArabicReshaper("").reshapeIt("صفحه") + " 22 - 2", row(list.getListView(), 1, R.id.list_item_entry_title));
		assertEquals("Al-Baqara Aya 142 - Page 22", row(list.getListView(), 1, R.id.list_item_entry_summary));

		list.getListView().performItemClick(null, 1, 1);
		Device.giveResult(main, list);
		assertEquals(22, main.getCurrentPage());
	}

	@Test
	public void bookmarksMoveAtTheEndsAndRemoveToEmptyNote() {
		bookmarks().edit().putString("bookmarks", "1,22,302").commit();
		shadowOf(main).clickMenuItem(R.id.bookmarks);
		Bookmarks list = Device.follow(main, Bookmarks.class);
		// Moving the first row up or the last row down leaves the order as it was.
		longPress(list.getListView(), 0, "Move Up");
		longPress(list.getListView(), 2, "Move Down");
		assertEquals("1,22,302", bookmarks().getString("bookmarks", ""));
		// "1,22,302" becomes "22,1,302" here, and then moving row 2 up gives "22,302,1".
		longPress(list.getListView(), 0, "Move Down");
		longPress(list.getListView(), 2, "Move Up");
		assertEquals("22,302,1", bookmarks().getString("bookmarks", ""));

		// Removing row 0 three times empties the list, which then shows the empty view.
		for (int i = 0; i < 3; i++)
			longPress(list.getListView(), 0, "Remove");
		assertEquals("", bookmarks().getString("bookmarks", ""));
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
	}
}
