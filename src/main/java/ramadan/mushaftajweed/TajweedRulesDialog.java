package ramadan.mushaftajweed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog for viewing the available tajweed rules.
 */

public class TajweedRulesDialog extends Dialog {

	/**
	 * The context is kept to load the circle drawable from resources in showTajweedRules.
	 */
	private Context context;

	/**
	 * Creates the Tajweed Rules dialog for the given context.
	 */
	
    public TajweedRulesDialog(Context context) {
        super(context);
        this.context = context;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.tajweed_rules);
        // This must follow setContentView, because findViewById returns null for these TextViews
        // before the layout is set.
        showTajweedRules();
 
	}
	
	/**
	 * Display a visual representation in the form of color coded bullets
	 * for each tajweed rules.
	 */
	
	public void showTajweedRules() {
		// This is called from onCreate, so it runs once per dialog instance. It fills eight rows,
		// TextView1 through TextView8, each with a label and a coloured bullet.
		setTitle(R.string.tajweedRules);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		// One reshaper is reused for all eight labels through reshapeIt.
		ArabicReshaper ar = new ArabicReshaper("");
		
		// Each row loads the circle, mutates it so that its colour is not shared with the other
		// rows, and tints it with an ARGB colour. The 0xFF prefix means
		// fully opaque, so 0xFF94003C is opaque with RGB 94 00 3C.
		GradientDrawable circleOne = (GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
		TextView TextView1 = (TextView)findViewById(R.id.TextView1);
		circleOne.setColor(0xFF94003C); //dark red
		// The bullet goes in the right slot (left, top, right, bottom), which is where the
		// right-to-left Arabic label begins.
		TextView1.setCompoundDrawablesWithIntrinsicBounds( null, null, circleOne, null );
	    TextView1.setText(ar.reshapeIt("مدٌ ٦ حركات لزوما"));
		
		GradientDrawable circleTwo = (GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
		TextView TextView2 = (TextView)findViewById(R.id.TextView2);
		circleTwo.setColor(0xFFE70062); //pink
		TextView2.setCompoundDrawablesWithIntrinsicBounds( null, null, circleTwo, null );
	    TextView2.setText(ar.reshapeIt("مدٌ واجب ٤ أو ٥حركات"));
	    
	    GradientDrawable circleThree = (GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
		TextView TextView3 = (TextView)findViewById(R.id.TextView3);
		circleThree.setColor(0xFFF05700); //orange-red
		TextView3.setCompoundDrawablesWithIntrinsicBounds( null, null, circleThree, null );
	    TextView3.setText(ar.reshapeIt("مدٌ ٢ أو ٤ أو ٦ حركات"));
	    
	    GradientDrawable circleFour = (GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
		TextView TextView4 = (TextView)findViewById(R.id.TextView4);
		circleFour.setColor(0xFF9D5B07); //brown
		TextView4.setCompoundDrawablesWithIntrinsicBounds( null, null, circleFour, null );
	    TextView4.setText(ar.reshapeIt("مدٌ حركاتان"));
	    
	    GradientDrawable circleFive = (GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
		TextView TextView5 = (TextView)findViewById(R.id.TextView5);
		circleFive.setColor(0xFF018522); //green
		TextView5.setCompoundDrawablesWithIntrinsicBounds( null, null, circleFive, null );
	    TextView5.setText(ar.reshapeIt("إخفاء و مواقع الغنة  - حركتان"));
	    
	    GradientDrawable circleSix = (GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
		TextView TextView6 = (TextView)findViewById(R.id.TextView6);
		circleSix.setColor(0xFF8A8D86); //grey
		TextView6.setCompoundDrawablesWithIntrinsicBounds( null, null, circleSix, null );
	    TextView6.setText(ar.reshapeIt("ادغام ومالا يُلفظ"));
	    
	    GradientDrawable circleSeven = (GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
		TextView TextView7 = (TextView)findViewById(R.id.TextView7);
		circleSeven.setColor(0xFF001B72); //dark blue
		TextView7.setCompoundDrawablesWithIntrinsicBounds( null, null, circleSeven, null );
	    TextView7.setText(ar.reshapeIt("تفخيم الراء"));
	    
	    GradientDrawable circleEight = (GradientDrawable)context.getResources().getDrawable(R.drawable.circle).mutate();
		TextView TextView8 = (TextView)findViewById(R.id.TextView8);
		circleEight.setColor(0xFF298EFA); //blue
		TextView8.setCompoundDrawablesWithIntrinsicBounds( null, null, circleEight, null );
	    TextView8.setText(ar.reshapeIt("قلقلة"));
	}
	
	public void leave() {
		EditText pageField = (EditText)findViewById(R.id.page_field);
		InputMethodManager imm = (InputMethodManager) pageField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pageField.getWindowToken(), 0);
		cancel();
	}
}
