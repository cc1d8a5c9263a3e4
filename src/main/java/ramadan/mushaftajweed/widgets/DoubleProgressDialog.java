/*
 * Alert dialog with two progress bars from a custom layout. Each set method keeps its value in a
 * field and pushes it to the views only once onCreate has found them. Values set before the dialog
 * is shown are therefore applied when it is created.
 */
package ramadan.mushaftajweed.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ramadan.mushaftajweed.R;

/**
 * A progress dialog with two horizontal bars under its message: the overall progress and the
 * progress of the current part, each with its percent.
 */

public class DoubleProgressDialog extends AlertDialog {
	private ProgressBar progress;
	private ProgressBar secondaryProgress;
	private TextView progressPercent;
	private TextView secondaryProgressPercent;
	private int progressValue;
	/**
	 * Kept so that a value set before onCreate lasts until the views exist.
	 */
	private int secondaryProgressValue;

	public DoubleProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_double_progress, null);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		progressPercent = (TextView) view.findViewById(R.id.progress_percent);
		secondaryProgress = (ProgressBar) view.findViewById(R.id.secondaryProgress);
		secondaryProgressPercent = (TextView) view.findViewById(R.id.secondary_progress_percent);
		// The view must be set before super.onCreate, where AlertDialog builds its content from
		// it.
		setView(view);
		super.onCreate(savedInstanceState);
		setProgress(progressValue);
		setSecondaryProgress(secondaryProgressValue);
	}

	public void setProgress(int value) {
		progressValue = value;
		if (progress != null) {
			progress.setProgress(value);
			// The raw value is shown with a percent sign, so 42 shows as "42%".
			progressPercent.setText(value + "%");
		}
	}

	public void setSecondaryProgress(int value) {
		secondaryProgressValue = value;
		if (secondaryProgress != null) {
			secondaryProgress.setProgress(value);
			secondaryProgressPercent.setText(value + "%");
		}
	}
}
