/*
 * Reshapes a string once, in the constructor, with ICU's ArabicShaping in LETTERS_SHAPE mode, and
 * keeps the result for getReshapedWord.
 */
package ramadan.mushaftajweed;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Turns Arabic letters into their joined presentation forms, so that text shows joined where
 * the font does not join the letters itself.
 */

public class ArabicReshaper {
	private final String reshapedWord;

	public ArabicReshaper(String word) {
		reshapedWord = reshapeIt(word);
	}

	public String getReshapedWord() {
		return reshapedWord;
	}

	public String reshapeIt(String text) {
		try {
			return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}
}
