/*
 * Shows one adapter item at a time. show asks the adapter for a new view at a position, adds it at
 * full size, animates the old view out and removes it afterwards. Touches reach a GestureDetector
 * through dispatchTouchEvent: horizontal flings call move with a step of plus or minus one, and
 * taps call toggleMode. position and shown hold the current item and its view. setAdapter must
 * come before any switch, because move and show read the adapter, and every switch ends with
 * updateInfoBars.
 */
package ramadan.mushaftajweed;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Shows one adapter item at a time, filling the view. A horizontal fling moves to the
 * neighbouring item and a single tap shows or hides the info bars around it.
 */

public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private View shown;
	/**
	 * Stays -1 until the first show, so a forward fling from there shows item 0.
	 */
	private int position = -1;
	private final GestureDetector gestures;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				toggleMode();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A missing start event, or a fling at least as vertical as it is horizontal, is
				// left unhandled; for example vx 300 with vy 500 does not turn the page.
				if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				// Finger right to left: next position; left to right: previous one
				if (e2.getX() < e1.getX())
					move(1, R.anim.slide_left_in, R.anim.slide_left_out);
				else
					move(-1, R.anim.slide_right_in, R.anim.slide_right_out);
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gestures are watched here, so that the page's ScrollView keeps its vertical scrolling
		gestures.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Returning true keeps the rest of each gesture coming here, even when no child took the
		// down event.
		return true;
	}

	private void move(int step, int in, int out) {
		int next = position + step;
		// Stops at both ends: at position 0 a step of -1 gives -1 and nothing happens.
		if (next < 0 || next >= adapter.getCount())
			return;
		show(next, AnimationUtils.loadAnimation(getContext(), in), AnimationUtils.loadAnimation(getContext(), out));
	}

	private void show(int next, Animation in, final Animation out) {
		final View old = shown;
		position = next;
		shown = adapter.getView(position, null, this);
		if (old != null) {
			if (out == null) {
				// With no out animation, as from setSelection, all children go at once, including
				// any old views still animating out.
				removeAllViewsInLayout();
			} else {
				out.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}

					public void onAnimationRepeat(Animation animation) {}

					public void onAnimationEnd(Animation animation) {
						// The removal is posted rather than done inside the animation callback, so
						// the child list changes on a later turn of the UI loop.
						post(new Runnable() {
							public void run() {
								removeViewInLayout(old);
								invalidate();
							}
						});
					}
				});
				old.startAnimation(out);
			}
		}
		// Index -1 appends, so during a switch the new view is drawn above the old one.
		addViewInLayout(shown, -1, generateDefaultLayoutParams(), true);
		if (in != null)
			shown.startAnimation(in);
		requestLayout();
		invalidate();
		// Positions run backwards from the last page: with 605 items, position 0 labels page 604
		// and position 604 labels page 0, the cover.
		updateInfoBars(adapter.getCount() - 1 - position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child gets exactly this view's measured size, whatever its own layout params ask
		// for.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Child coordinates are relative to this view, so each child spans from 0,0 to this view's
		// width and height.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, 0, right - left, bottom - top);
	}

	/**
	 * Shows the info bars when they are hidden, and hides them when they are shown.
	 */

	public void toggleMode() {
		View root = (View) getParent();
		View top = root.findViewById(R.id.topToolbar);
		View bottom = root.findViewById(R.id.bottomToolbar);
		// Only the top bar decides; the bottom bar is set to match, so the two always end up in
		// the same state.
		boolean show = top.getVisibility() != VISIBLE;
		top.setVisibility(show ? VISIBLE : GONE);
		bottom.setVisibility(show ? VISIBLE : GONE);
		top.startAnimation(AnimationUtils.loadAnimation(getContext(), show ? R.anim.header_show : R.anim.header_hide));
		bottom.startAnimation(AnimationUtils.loadAnimation(getContext(), show ? R.anim.seekbar_show : R.anim.seekbar_hide));
	}

	/**
	 * Names the page's sura, first aya and number in the info bars; page 0 is the cover.
	 */

	public void updateInfoBars(int page) {
		View root = (View) getParent();
		String title = "";
		String aya = "";
		// Page 0 or below leaves the sura and aya texts empty, while the page bar still reads, for
		// example, "Page 0".
		if (page > 0) {
			String[] sura = Quran.Sura[Quran.pagetoSura(page)];
			title = new ArabicReshaper(sura[4]).getReshapedWord() + " - " + sura[5];
			aya = "Aya " + Quran.getAyaAtPage(page);
		}
		((TextView) root.findViewById(R.id.suraTitle)).setText(title);
		((TextView) root.findViewById(R.id.ayaText)).setText(aya);
		((TextView) root.findViewById(R.id.pageBar)).setText("Page " + page);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The shown position stays; the next layout fits it to the new size
		requestLayout();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View getSelectedView() {
		return shown;
	}

	@Override
	public int getSelectedItemPosition() {
		return position;
	}

	@Override
	public void setSelection(int position) {
		// Shows the item with no animation and drops the previous views at once.
		show(position, null, null);
	}
}
