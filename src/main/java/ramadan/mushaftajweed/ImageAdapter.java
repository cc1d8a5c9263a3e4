/*
 * Supplies page images for a paging view, last page first, with the cover image at the end. The
 * constructor starts MainActivity's download when complete.txt is absent, and getView deletes that
 * marker and quits when a page cannot be loaded, so the next start downloads again. The context
 * must be a MainActivity.
 */
package ramadan.mushaftajweed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private final String DATA_DIRECTORY = "/sdcard/.MushafTajweed/";
	private final String DATA_COMPLETE_FILE = "/sdcard/.MushafTajweed/complete.txt";
	private final int NUM_PAGES = 604;
	private Context context;
	/**
	 * Index 0 holds an empty entry and index k holds page 605 - k, so there are 605 entries;
	 * getView reads position + 1.
	 */
	private List<String> ImageList = new ArrayList<String>();
	private LayoutInflater mInflater;

	public ImageAdapter(Context c) {
		this.context = c;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		File data_complete_file = new File(DATA_COMPLETE_FILE);
		if (!data_complete_file.exists()){
			((MainActivity)context).downloadFiles();
		}
		ImageList.add("");
		for (int i = NUM_PAGES; i >= 1; i--){
			ImageList.add(DATA_DIRECTORY + i + ".jpg");
		}
	}

	public int getCount() {
		return ImageList.size();
	}

	public Context getContext() {
		return context;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflate a new view
			convertView = mInflater.inflate(R.layout.image_item, null);
		}
		
		try {
			((ImageView)convertView.findViewById(R.id.imgView)).getDrawingCache().recycle();
		} catch (Exception e){}
		
		// Position 604 is the last and shows the cover; position 0 shows page 604 and position 603
		// shows page 1.
		if (position == NUM_PAGES) {
			((ImageView)convertView.findViewById(R.id.imgView)).setImageResource(R.drawable.cover);
		}
		else {
			try{
				((ImageView)convertView.findViewById(R.id.imgView)).setImageDrawable(Drawable.createFromPath(ImageList.get(position + 1)));
			} catch (Exception e){
				//Page could not be loaded: mark the data as incomplete and exit
				File file_complete = new File(DATA_COMPLETE_FILE);
				file_complete.delete();
				((MainActivity)context).quit();
			}
		}

		// The scroller gets the adapter position as its view id, so each page's scroller carries
		// its position.
		ScrollView scroller = (ScrollView)convertView.findViewWithTag("scroller");
		if (scroller != null){
			scroller.setId(position);
		}
		
		System.gc();
		return convertView;
	}
}
