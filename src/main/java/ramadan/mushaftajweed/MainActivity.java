package ramadan.mushaftajweed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * Home screen to view the surahs "chapters". The mushaf is divided into 604 
 * pages. A default menu is created as well as an IndexMenu to view the
 * chapter titles.
 */

public class MainActivity extends Activity {
	List<String> ImageList;
	ImageAdapter adapter;
	Bundle extras;
	 
	int sura;
	int aya;
	
	/**
	 * The download step writes this file when it finishes. Its absence makes request code 2 in
	 * onActivityResult quit the app.
	 */
	private final String DATA_COMPLETE_FILE = "/sdcard/.MushafTajweed/complete.txt";
	private static final int NUM_PAGES = 604;		// Total number of pages in the mushaf
	
	private ViewFlow viewFlow;
	View.OnTouchListener gestureListener;
	private int position = 0;
	
	FileOutputStream output = null;
	OutputStreamWriter writer = null;	
	
	// Identifiers for our dialogs
    private static final int JUMP_DIALOG = 1;
    private static final int TAJWEED_DIALOG = 2;
    private static final int ABOUT_DIALOG = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showSplashScreen();
		
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	   	     Toast.makeText(this, "Could not access the Quran files on the SD Card. Make sure that the SD card is mounted.", Toast.LENGTH_LONG).show();
	   	     removeSplashScreen();
		     finish();
		}
        
        // Keeps the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // hide the title bar
    	requestWindowFeature(Window.FEATURE_NO_TITLE);   	
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 

    	// requestWindowFeature must be called before setContentView, or Android throws, so these
    	// two calls cannot be swapped.
    	setContentView(R.layout.title_layout); 
		
		if (viewFlow == null)
		    viewFlow = (ViewFlow) findViewById(R.id.viewflow);

		if (adapter == null)
		    adapter = new ImageAdapter(this);
				
		viewFlow.setAdapter(adapter);   
		
		// onCreate, onResume, onPause, onActivityResult and quit all share this "position" file
		// and its "position" key.
		SharedPreferences indexPrefs = getSharedPreferences("position", MODE_PRIVATE);
		// The 3.5 second timer calls removeSplashScreen again later. The null check there makes
		// that second call do nothing.
		removeSplashScreen();
		
		if(indexPrefs.contains("position")) {
			position = indexPrefs.getInt("position", 0);
			jumpToPage(position);
		}
		else {
			//Load first page
			jumpToPage(0);

			// This runs only on the very first launch, when no position has ever been saved.
			viewFlow.toggleMode();
		}
		
		extras = getIntent().getExtras();
		if (extras != null) {
            int sura = extras.getInt("page");
            int aya = extras.getInt("aya");
            jumpToPage(Quran.suratoPage(sura, aya));      
        }     
		
		System.gc(); 
	}

	/**
	 * Show a splash screen as long as the activity is being initialized.
	 */
	
	protected void showSplashScreen() {
        mSplashDialog = new Dialog(this, R.style.SplashScreen);
        mSplashDialog.setContentView(R.layout.splashscreen);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
        
        //Remove the splash screen after 3.5 seconds
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        	public void run() {
        		removeSplashScreen();
        	}
            }, 3500);
        }
	
	/**
	 * Closes the splash screen that is displayed when the activity is being loaded.
	 */
	
	protected void removeSplashScreen() {
        // Clearing the field makes repeated calls no-ops, whether they come from the timer,
        // onCreate or the storage check.
        if (mSplashDialog != null) {
        	mSplashDialog.dismiss();
        	mSplashDialog = null;
        }
	}
	
	/**
	 * Takes input from subsequent activities (a jump to page number for instance) and performs and
	 * matching action to that of the request code.
	 */
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
	    super.onActivityResult(requestCode, resultCode, intent); 
	    
	    SharedPreferences indexPrefs = getSharedPreferences("position", MODE_PRIVATE);
		SharedPreferences.Editor indexEditor = indexPrefs.edit();
	    
	    // Request codes match the launchers: indexMenu uses 0, bookmarks uses 1 and downloadFiles
	    // uses 2.
	    switch(requestCode){
	       
	    case 0: //Index Menu
	    case 1: //bookmark menu
	    	
	    	if (intent != null) {
                //Get the page number from the intent
            	extras = intent.getExtras();
                int page = extras.getInt("page");
                
                //Update the position in the preferences
                indexEditor.putInt("position", page);
        		indexEditor.commit();
        		
                //Jump to the page and update the page text
        		viewFlow.updateInfoBars(page);
                jumpToPage(page);
            }
	    	break;
	    case 2: //downloads menu
	    	// If returned from the Download Activity with a successful download start the app
			File data_complete_file = new File(DATA_COMPLETE_FILE);
			if (!data_complete_file.exists()) {
				// quit ends the process, so the jump below runs only when the completion file
				// exists.
				quit();
			}
			jumpToPage(0);
			viewFlow.toggleMode();
		}
	}
	
	/**
     * Initialize all the dialogs in the application
     */
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    
	    switch(id) {
    	    case JUMP_DIALOG:
    	    	//create new dialog
    	        dialog = new QuranJumpDialog(this);
    	        
    	        dialog.setOnCancelListener(new OnCancelListener()
    	        { 
    	        	public void onCancel(DialogInterface d) { 
    	        		// remove dialog
    	        		QuranJumpDialog dlg = (QuranJumpDialog)d;
    	        		Integer p = dlg.getPage();    	        		
    	        		// Removing the dialog discards the cached instance. The next
    	        		// showDialog(JUMP_DIALOG) then builds a fresh one through onCreateDialog.
    	        		removeDialog(id); 
    	        		//jump to page
    	        		if (p != null) {
    	        			jumpToPage(p);
    	        			viewFlow.updateInfoBars(p);
    	        		}	
    	        	}
    	        });
    	        break;
    
    	    case TAJWEED_DIALOG:	
    	    	dialog = new TajweedRulesDialog(this);
    	    	break;
    	    	
    	    case ABOUT_DIALOG:
    	    	dialog = new Dialog(this); 
	            dialog.setContentView(R.layout.about); 
	            dialog.setTitle("About Mushaf Tajweed");
	            dialog.setCancelable(true);
	            
	            //set up text
                TextView tv = (TextView) dialog.findViewById(R.id.donate_link);
	            tv.setText(R.string.donate);
	            tv.setMovementMethod(LinkMovementMethod.getInstance());
    	}
	    return dialog;
	}
	
	/**
     * Invoked during init to give the Activity a chance to set up its Menu.
     * 
     * @param menu the Menu to which entries may be added
     * 
     * @return true
     */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();		
		inflater.inflate(R.layout.options_menu, menu);
		return true;
	}
	
	/**
	 * Gets the current page of the Quran displayed on screen
	 * 
	 * @return page number
	 */
	
	public int getCurrentPage() {
		// Flow positions run opposite to page numbers: position = NUM_PAGES - page. Page 1 is
		// position 603, page 604 is position 0, and page 0 is position 604.
		return NUM_PAGES - viewFlow.getSelectedItemPosition();
	}

	/**
	 * Jumps to a specific page of the Quran
	 * 
	 * @param page The desired page of the Quran
	 */
	
	public void jumpToPage(int page) {
		// This is the inverse of getCurrentPage, so jumpToPage(getCurrentPage()) stays on the same
		// item.
		viewFlow.setSelection(NUM_PAGES - page);
	}
	
	/**
	 * Launches the Index Menu
	 */
	
	public void indexMenu() {
	    Intent myIntent = new Intent(this, IndexMenu.class);
	    startActivityForResult(myIntent, 0);	
	}
	
	/**
	 * Launches the Bookmark Menu
	 */
	
	public void bookmarks() {
	    Intent myIntent = new Intent(this, Bookmarks.class);
	    startActivityForResult(myIntent, 1);	
	}
	
	/**
	 * Launches the Download Menu 
	 */
	
	public void downloadFiles() {
	    Intent myIntent = new Intent(this, DownloadActivity.class);
	    startActivityForResult(myIntent, 2);
	}
	
	/**
	 * Invoked when the user selects an item from the Menu.
	 * 
	 * @param item the Menu entry which was selected
	 * 
	 * @return true if the Menu item was legit (and we consumed it), false
	 *         otherwise
	 */
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search:
			showDialog(JUMP_DIALOG);
			return true;
		case R.id.index:
			indexMenu();
			return true;
		case R.id.bookmarks:
			bookmarks();
			return true;
		case R.id.tajweedRules:
			showDialog(TAJWEED_DIALOG);
			return true;
		case R.id.appInfo:
			showDialog(ABOUT_DIALOG);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Saves the current page number anytime the application is paused (exiting, home button pressed). 
	 */
	
	@Override
	protected void onPause() {		
		super.onPause();
		
		SharedPreferences indexPrefs = getSharedPreferences("position", MODE_PRIVATE);
		SharedPreferences.Editor indexEditor = indexPrefs.edit();

		// commit writes synchronously, so the page is stored even if the process is killed after
		// pausing.
		indexEditor.putInt("position", getCurrentPage());
		indexEditor.commit();
		
		System.gc();
	}
	
	@Override
	/**
	 * Loads the saved page number anytime the application is resumed. 
	 */
	protected void onResume() {
		super.onResume();
		SharedPreferences indexPrefs = getSharedPreferences("position", MODE_PRIVATE);
		
		if(indexPrefs.contains("position")) {
			position = indexPrefs.getInt("position", 0);
			jumpToPage(position);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity is kept rather than recreated when this callback fires, so the flow view
		// needs the new configuration passed on.
		viewFlow.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Reset the saved page, quit the application and kill its process.
	 */
	
    public void quit() {
    	SharedPreferences indexPrefs = getSharedPreferences("position", MODE_PRIVATE);
		
		SharedPreferences.Editor indexEditor = indexPrefs.edit();
		
		// The key is set to 0 rather than removed. The next onCreate then takes the saved branch
		// and opens page 0 without calling toggleMode.
		indexEditor.putInt("position", 0);	
		indexEditor.commit();
		
		finish();     
		
        // finish only schedules the activity to close. Killing the process ends it at once, after
        // the preference commit above.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0); 
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(findViewById(R.id.viewflow)!=null) {
    		unbindDrawables(findViewById(R.id.viewflow));
    	}
    	if(findViewById(R.id.Root)!=null) {
    		unbindDrawables(findViewById(R.id.Root));
    	}
    	System.gc();
    }
    
    private void unbindDrawables(View view) {
    	/**
    	 * STEP 1: unbind view drawables for all Views recursively.
    	 * STEP 2: remove stale views (necessary step after step 1)
    	 */
        if (view.getBackground() != null) {
            // A drawable keeps a callback reference to its view. Clearing it lets the view tree be
            // collected once the activity is gone.
            view.getBackground().setCallback(null);
            }
        if (view instanceof ViewGroup) {
            // Children are unbound first, before removeAllViews detaches them from this group.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch(UnsupportedOperationException e) {
                //AdapterViews, ListViews and potentially other ViewGroups don't support the removeAllViews operation
            }
        }
    }
    
    // Keep a pointer to the Dialog so we can dismiss it later
    protected Dialog mSplashDialog;
    
}
