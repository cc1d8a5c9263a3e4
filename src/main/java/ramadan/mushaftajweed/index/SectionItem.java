/*
 * Holds only the header title; isSection always returns true, so the adapter turns these rows off.
 */
package ramadan.mushaftajweed.index;

/**
 * A header row of the index list, such as "Juz 1".
 */

public class SectionItem implements Item {
	public final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	public boolean isSection() {
		return true;
	}
}
