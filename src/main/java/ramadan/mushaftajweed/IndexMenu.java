/*
 * Builds a table of contents grouped by juz: a SectionItem header for each juz followed by an
 * EntryItem for each sura that falls in it, with its Arabic title, an aya range and its first
 * page. Choosing an entry returns that page to the caller with result code 1; long-pressing one
 * adds its page to the comma-separated bookmark list that Bookmarks shows. Section rows get no
 * context menu and return nothing.
 */
package ramadan.mushaftajweed;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import ramadan.mushaftajweed.index.EntryAdapter;
import ramadan.mushaftajweed.index.EntryItem;
import ramadan.mushaftajweed.index.Item;
import ramadan.mushaftajweed.index.SectionItem;

public class IndexMenu extends ListActivity
{
	ArrayList<Item> items = new ArrayList<Item>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// i stops one short of numJuz() because each pass reads Juz[i + 1] to find where juz i
		// ends.
		for (int i = 1; i < Quran.numJuz(); i++) {
			items.add(new SectionItem("Juz " + i));

			int endLoop = Quran.Juz[i+1][0];
			// The next juz's first sura is listed here too when suratoPage gives it an earlier
			// page than juztoPage(i + 1).
			if (Quran.suratoPage(Quran.Juz[i+1][0]) < Quran.juztoPage(i+1))
				endLoop++;

			for (int j = Quran.Juz[i][0]; j < endLoop; j++){
				int ayaNum = 1;
				String titleAr = new ArabicReshaper(Quran.Sura[j][4]).getReshapedWord();
				String titleEn = Quran.Sura[j][5];
				String lastAya = "";
				
				// A sura cut by the next juz ends one aya before that juz's start: if the next juz
				// starts at aya 142, this range ends at 141; otherwise it ends at Sura[j][1].
				if (Quran.Juz[i+1][0] == j && Quran.Juz[i+1][1] != 1)
					lastAya = titleEn + " " + (Quran.Juz[i+1][1]-1);
				else
					lastAya = Quran.Sura[j][5] + " " + Quran.Sura[j][1];
					
				// The first sura of a juz that begins mid-sura starts at the juz's own aya.
				if (j == Quran.Juz[i][0] && Quran.Juz[i][1] != 1)
					ayaNum = Quran.Juz[i][1];
				
				String aya = titleEn + " " + ayaNum + " to " + lastAya;
					
				// The entry's tag is the page of its first aya, used for both the result and
				// bookmarks.
				int page = Quran.suratoPage(j, ayaNum);

				items.add(new EntryItem(titleAr, aya, page));
			}
		}

		EntryAdapter adapter = new EntryAdapter(this, items);
		setListAdapter(adapter);
		registerForContextMenu(getListView());
		getListView().setFastScrollEnabled(true);
		System.gc();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (!items.get(position).isSection()){
			EntryItem item = (EntryItem) items.get(position);
			setResult(1, getIntent().putExtra("page", item.tag));
			finish();
		}

		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (!items.get(info.position).isSection()){
			EntryItem item = (EntryItem) items.get(info.position);
			int page = item.tag;
			menu.setHeaderTitle(Quran.getSuraTitleEnglish(page) + " Aya " + Quran.getAyaAtPage(page) + " - Page " + page);
			menu.add(Menu.NONE, 0, 0, "Add to Bookmarks");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem mItem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mItem.getMenuInfo();
		// The menu is built only for entry rows, so this cast sees an EntryItem.
		EntryItem item = (EntryItem) items.get(info.position);
		int page = item.tag;
		
		SharedPreferences indexPrefs = getSharedPreferences("bookmarks", MODE_PRIVATE);
		String saved = indexPrefs.getString("bookmarks", "");
		// An empty string would split into one empty entry, so it becomes an empty array instead.
		String[] pages = saved.equals("") ? new String[0] : saved.split(",");
		
		//If page is not already in index, add it!
		for (String pg : pages){
			if (pg.equals("" + page)){
				Toast.makeText(this, "Page " + page + " is already in bookmarks", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		
		// The new page goes at the end, after the existing ones are copied in order.
		String[] newPages = new String[pages.length + 1];
		newPages[pages.length] = "" + page;
		System.arraycopy(pages, 0, newPages, 0, pages.length);
		
		SharedPreferences.Editor indexEditor = indexPrefs.edit();
		indexEditor.putString("bookmarks", TextUtils.join(",", newPages));
		// commit writes synchronously, so Bookmarks reads the new list when next opened.
		indexEditor.commit();
		
		Toast.makeText(this, "Page " + page + " added to bookmarks", Toast.LENGTH_SHORT).show();
		return true;
	}
}
