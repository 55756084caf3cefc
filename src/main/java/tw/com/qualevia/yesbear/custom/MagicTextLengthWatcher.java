/*
 * Keeps an editable text within a weighted length limit by trimming characters right after each
 * change. onTextChanged records where the latest insertion ends. afterTextChanged then deletes one
 * character at a time, moving backward from that point, until calculateLength fits within
 * maxLength.
 */
package tw.com.qualevia.yesbear.custom;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Limits the length of an EditText, counting double byte characters as two.
 */

public class MagicTextLengthWatcher implements TextWatcher {

	/**
	 * Inject size rules
	 */
	private int maxLength;

	/**
	 * last position
	 */
	private int currentEnd = 0;

	/**
	 * init
	 * 
	 * @param maxLength
	 *            maximum allowed length
	 */
	public MagicTextLengthWatcher(int maxLength) {
		setMaxLength(maxLength);
	}

	/**
	 * set max length, negative values become 0.
	 * 
	 * @param len
	 *            maximum allowed length
	 */
	public final void setMaxLength(int len) {
		if (len >= 0) {
			this.maxLength = len;
		} else {
			maxLength = 0;
		}
	}

	/**
	 * get max length
	 * 
	 * @return maximum allowed length
	 */
	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentEnd = start + count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		while (calculateLength(s) > maxLength) {
			// current position - 1

			currentEnd -= 1;
			// Example: with maxLength 4, typing two non-ASCII characters after "ab" sets the end
			// to 4 and gives a weight of 6, so index 3 is removed and the text then weighs 4.
			s.delete(currentEnd, currentEnd + 1);
		}
	}

	/* calculate text length. */
	protected int calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = c.charAt(i);
			// Only space through tilde counts 1; every other char, including newline, counts 2.
			if (tmp >= ' ' && tmp <= '~') { // printable ASCII
				len += 1;
			} else {
				len += 2;// double byte code
			}
		}
		return (int) len;
	}
}
