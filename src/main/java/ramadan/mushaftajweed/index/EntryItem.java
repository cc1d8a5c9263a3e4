/*
 * Unchanging data for one entry row; isSection always returns false, which lets the adapter cast
 * it to EntryItem.
 */
package ramadan.mushaftajweed.index;

/**
 * An entry row of the index list; tag holds the page that it opens.
 */

public class EntryItem implements Item {
	public final String title;
	public final String subtitle;
	public final int tag;

	public EntryItem(String title, String subtitle, int tag) {
		this.title = title;
		this.subtitle = subtitle;
		this.tag = tag;
	}

	public boolean isSection() {
		return false;
	}
}
