/*
 * Feeds the index ListView from a list of Item. isEnabled turns section rows off, and getView
 * inflates a section or entry layout by row kind, casting to SectionItem or EntryItem to fill its
 * texts.
 */
package ramadan.mushaftajweed.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ramadan.mushaftajweed.R;

/**
 * Shows the index list: section rows, which can't be clicked, and entry rows with a title over
 * a subtitle.
 */

public class EntryAdapter extends ArrayAdapter<Item> {
	private final LayoutInflater inflater;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		// The resource id 0 goes unused, because getView is overridden and builds each row itself.
		super(context, 0, items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows that are not enabled can't be clicked or selected in the ListView, so item clicks
		// reach only entries.
		return !getItem(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		View v;
		if (item.isSection()) {
			v = inflater.inflate(R.layout.list_item_section, null);
			((TextView) v.findViewById(R.id.list_item_section_text)).setText(((SectionItem) item).title);
		} else {
			EntryItem entry = (EntryItem) item;
			v = inflater.inflate(R.layout.list_item_entry, null);
			((TextView) v.findViewById(R.id.list_item_entry_title)).setText(entry.title);
			((TextView) v.findViewById(R.id.list_item_entry_summary)).setText(entry.subtitle);
		}
		return v;
	}
}
