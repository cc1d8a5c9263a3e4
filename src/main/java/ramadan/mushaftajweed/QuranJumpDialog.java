/*
 * Asks for a page number in a dialog. The jump button checks the number, stores it in page and
 * closes through leave. The cancel button closes with page left as it was. A caller reads getPage
 * once the dialog is gone, and the keyboard is hidden only on the jump path.
 */
package ramadan.mushaftajweed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Dialog that asks for a page to jump to. getPage() holds the page once the dialog is cancelled
 * with a valid one, and null otherwise.
 */

public class QuranJumpDialog extends Dialog {
	private Integer page = null;

	public QuranJumpDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jump_to);
		setTitle(R.string.jump_dialog_title);

		findViewById(R.id.jumpButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jump();
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void jump() {
		String text = ((EditText) findViewById(R.id.page_field)).getText().toString().trim();
		// Empty or non-numeric text leaves 0 here, which the range check rejects like any other
		// bad value, so "abc" and "605" both show the toast and keep the dialog open.
		int number = 0;
		try {
			number = Integer.parseInt(text);
		} catch (NumberFormatException e) {}

		if (number < 1 || number > 604) {
			Toast.makeText(getContext(), "Enter a page from 1 to 604", Toast.LENGTH_SHORT).show();
			return;
		}
		page = number;
		leave();
	}

	public void leave() {
		EditText pageField = (EditText) findViewById(R.id.page_field);
		InputMethodManager imm = (InputMethodManager) pageField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hidden through the field's window token before cancel closes the window that the token
		// belongs to.
		imm.hideSoftInputFromWindow(pageField.getWindowToken(), 0);
		cancel();
	}

	public Integer getPage() {
		return page;
	}
}
