/*
 * Lists the page numbers saved as a comma-separated string under the "bookmarks" key of the
 * "bookmarks" preferences, the same store IndexMenu appends to. initialize reads that string into
 * pages and either builds a BookmarksAdapter over it or shows an empty layout. The context menu
 * removes or reorders an entry, writes the whole list back and calls initialize again so the view
 * rereads storage. Tapping a row returns its page to the caller with result code 1 and closes the
 * screen.
 */
package ramadan.mushaftajweed;

import android.app.Activity;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class Bookmarks extends ListActivity {
	/**
	 * Page numbers as strings in saved order; list positions index straight into it, so it is
	 * replaced whenever the list changes.
	 */
	private String[] pages;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		initialize();
	}
	
	private void initialize(){
		SharedPreferences indexPrefs = getSharedPreferences("bookmarks", MODE_PRIVATE);
		pages = indexPrefs.getString("bookmarks", "").split(",");
		
		// An empty saved string means no bookmarks, so the empty layout is shown with its empty
		// view visible and its head view stretched to fill the frame.
		if (!indexPrefs.getString("bookmarks", "").equals("")){
			setListAdapter(new BookmarksAdapter(this, pages));
			registerForContextMenu(getListView());
		} else {
			setContentView(R.layout.list_item_entry);
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
			findViewById(R.id.head).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The row position indexes pages, the same array the adapter was built on.
		int page = new Integer(pages[info.position]);
		menu.setHeaderTitle(Quran.getSuraTitleEnglish(page) + " Aya " + Quran.getAyaAtPage(page) + " - Page " + page);
		
		// Item ids are the array indexes 0, 1 and 2, which onContextItemSelected switches on.
		String[] menuItems = { "Remove", "Move Up", "Move Down" };
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		String page = pages[info.position];
		int menuItemIndex = item.getItemId();
		ArrayList<String> bookmarks = new ArrayList<String>();
		Collections.addAll(bookmarks, pages);
		
		switch (menuItemIndex){
		case 0: //Remove item
			// Removes by value, so the first entry equal to this page goes; IndexMenu never saves
			// a page twice.
			bookmarks.remove(page);
			break;
		case 1: //Move up
			// Swaps with the entry above: for [10, 50, 300] at position 1 this gives [50, 10,
			// 300]. At the top nothing moves, but the list is still saved.
			if (info.position != 0){
				bookmarks.set(info.position, bookmarks.get(info.position - 1));
				bookmarks.set(info.position - 1, page);
			}
			break;
		case 2: //Move down
			if (info.position != bookmarks.size() - 1){
				bookmarks.set(info.position, bookmarks.get(info.position + 1));
				bookmarks.set(info.position + 1, page);
			}
			break;
		}

		//Save bookmarks and refresh list
		pages = new String[bookmarks.size()];
		bookmarks.toArray(pages);
		
		SharedPreferences indexPrefs = getSharedPreferences("bookmarks", MODE_PRIVATE);
		SharedPreferences.Editor indexEditor = indexPrefs.edit();
		// Removing the last entry joins to an empty string, so the reload below takes the
		// empty-layout branch.
		indexEditor.putString("bookmarks", TextUtils.join(",", pages));
		indexEditor.commit();
		
		// Rereads preferences and sets a new adapter so the list shows the new order.
		initialize();
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		int page = new Integer(pages[position]);

		// Result code 1 with the page as an int extra on the launching intent.
		setResult(1, getIntent().putExtra("page", page));
		finish();
	}
	
	private class BookmarksAdapter extends ArrayAdapter<String> {
		private final Activity context;
		private final String[] pages;

		public BookmarksAdapter(Activity context, String[] pages) {
			super(context, R.layout.list_item_entry, pages);
			this.context = context;
			this.pages = pages;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			// A new row is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.list_item_entry, null, true);

			TextView title = (TextView) rowView.findViewById(R.id.list_item_entry_title);
			TextView titleSummary = (TextView) rowView.findViewById(R.id.list_item_entry_summary);
			
			int page = new Integer(pages[position]);
			
			// The title is the reshaped heading word, the page number and the text
			// Quran.pagetoSura gives for that page.
			title.setText(new ArabicReshaper("").reshapeIt("صفحه") + " " + page + " - " + Quran.pagetoSura(page));
			titleSummary.setText(Quran.getSuraTitleEnglish(page) + " Aya " + Quran.getAyaAtPage(page) + " - Page " + page);

			return rowView;
		}
	}
}
