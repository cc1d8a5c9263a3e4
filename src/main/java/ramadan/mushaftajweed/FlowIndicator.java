/*
 * Interface for an indicator kept in step with a ViewFlow's switches and scrolling.
 */
package ramadan.mushaftajweed;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int position, int h, int v, int oldh);
}
