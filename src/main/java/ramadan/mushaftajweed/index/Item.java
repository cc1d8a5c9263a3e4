/*
 * isSection tells the adapter which row layout and cast to use.
 */
package ramadan.mushaftajweed.index;

/**
 * A row of the index list: a section header or an entry.
 */

public interface Item {
	public boolean isSection();
}
