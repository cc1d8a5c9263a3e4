/*
 * Checks Quran's lookups between suras, ayas, juz and pages against fixed mushaf positions,
 * including a closing row at page 605, one past the last page.
 */
package ramadan.mushaftajweed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuranTest {

	@Test
	public void pagesOfSurasAndAyas() {
		assertEquals(1, Quran.suratoPage(1));
		assertEquals(1, Quran.suratoPage(1, 7));
		assertEquals(2, Quran.suratoPage(2));
		// Sura 2 passes from page 21 to page 22 between ayas 141 and 142.
		assertEquals(22, Quran.suratoPage(2, 142));
		assertEquals(21, Quran.suratoPage(2, 141));
		assertEquals(302, Quran.suratoPage(18, 75));
		assertEquals(604, Quran.suratoPage(114, 6));
		assertEquals(605, Quran.suratoPage(115, 1));
	}

	@Test
	public void juzStartsAndClosingRow() {
		// numJuz counts 31 rows: the 30 juz plus the closing row that juztoPage(31) maps to page
		// 605.
		assertEquals(30, Quran.numJuz() - 1);
		assertEquals(1, Quran.juztoPage(1));
		assertEquals(302, Quran.juztoPage(16));
		assertEquals(582, Quran.juztoPage(30));
		assertEquals(605, Quran.juztoPage(31));
	}

	@Test
	public void suraAndAyaAtPage() {
		assertEquals(1, Quran.pagetoSura(1));
		assertEquals("Al-Faatiha", Quran.getSuraTitleEnglish(1));
		assertEquals(112, Quran.pagetoSura(604));
		assertEquals(1, Quran.getAyaAtPage(604));
		// The argument is a page here, since page 604 yields the title of sura 112, as
		// pagetoSura(604) does.
		assertEquals("Al-Ikhlaas", Quran.getSuraTitleEnglish(604));
		assertEquals(20, Quran.getAyaAtPage(581));
	}
}
