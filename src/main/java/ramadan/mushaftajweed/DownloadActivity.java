/*
 * Makes sure every page image 1 to 604 exists in the data directory as a decodable JPEG,
 * downloading those that are missing. onCreate shows a welcome dialog whose OK button starts one
 * DownloadFileAsync, and cancelling the dialog closes the activity. The task checks pages in order
 * on a background thread, reports page and byte progress to a dialog and an ongoing notification,
 * and returns either true or the exception that stopped it. When the directory then holds 604
 * files it writes complete.txt, the marker ImageAdapter looks for, and finishes. Pages that
 * already decode are skipped, which is how an interrupted download resumes.
 */
package ramadan.mushaftajweed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.ParseException;

import ramadan.mushaftajweed.widgets.DoubleProgressDialog;

public class DownloadActivity extends Activity {
	/**
	 * The activity itself, kept so the inner task can build dialogs, notifications and intents.
	 */
	private Context context;
	private final String DATA_DIRECTORY = "/sdcard/.MushafTajweed/";
	private final String DATA_COMPLETE_FILE = "/sdcard/.MushafTajweed/complete.txt";
	/**
	 * The running task, or null; set when OK starts one and cleared in onPostExecute.
	 */
	private DownloadFileAsync mDownloadTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		setContentView(R.layout.splashscreen);
		context = this;
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Welcome to Mushaf Tajweed!");
		
		File directory= new File(DATA_DIRECTORY);
		// An existing data directory is taken to mean an earlier run started, so the message
		// speaks of resuming.
		if (directory.exists()){
			alertDialog.setMessage("Your download is being resumed. Please connect to the internet and press OK to continue.");
		} else {
			alertDialog.setMessage("Please connect to the internet and wait as Mushaf Tajweed downloads required files. This may take a few minutes.");
		}

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// Stops a second task from starting while one is still running.
				if (mDownloadTask == null){
					mDownloadTask = new DownloadFileAsync();
					mDownloadTask.execute(0);
				}
			}
		});

		alertDialog.show();
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});	
	}
	
	/**
	 * Progress values are pairs of (page number, percent of that page's bytes); the result is
	 * Boolean true on success or the Exception that ended the loop.
	 */
	class DownloadFileAsync extends AsyncTask<Integer, Integer, Object> {
		private DoubleProgressDialog progressDialog;
		private Notification mNotification;
		private NotificationManager mNotificationManager;
		private PendingIntent mContentIntent;
		private String progressMessage;
		private int NOTIFICATION_ID = 1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			//Create new directory
			File directory = new File(DATA_DIRECTORY);
			if (!directory.exists()) {
				directory.mkdir();
			}
			
			//Create new progress dialog
			progressDialog = new DoubleProgressDialog(context);
			progressDialog.setMessage("Downloading Quran page: 0/604");
			progressDialog.setProgress(0);
			progressDialog.setSecondaryProgress(0);
			// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
			// closes it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			
			//Create new notification
			mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = android.R.drawable.stat_sys_download;
			CharSequence tickerText = "Please wait for required Quran files to download";
			long when = System.currentTimeMillis();
			mNotification = new Notification(icon, tickerText, when);

			progressMessage = "Downloading Quran page: 0/604";
			CharSequence contentText = "0% complete";
			Intent notificationIntent = new Intent(context, DownloadActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			mNotification.setLatestEventInfo(context, progressMessage, contentText, mContentIntent);
			// Ongoing, so the notice cannot be cleared while pages are downloading.
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			
			mNotification.icon = R.drawable.icon;
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}

		@Override
		protected Object doInBackground(Integer... urls) {
			int count;
			long total;
			Exception exception;

			try {
				// Pages are numbered 1 to 604 and stored as <n>.jpg in the data directory.
				for (int i = 1; i <= 604; i++){
					String page;
					
					//Show new page
					publishProgress(i, 0);
					
					//If file verification fails, download page
					if (BitmapFactory.decodeFile(DATA_DIRECTORY + i + ".jpg") == null){
						page = "http://pages.example/get.php?p=" + i;
						URL url = new URL(page);
						URLConnection conexion = url.openConnection();
						conexion.setConnectTimeout(1000 * 10);

						// -1 when the server sends no length; then no byte progress is published
						// for this page.
						int lengthOfFile = conexion.getContentLength();

						// input stream to read file
						InputStream input = conexion.getInputStream();

						// Output stream to write file
						OutputStream output = new FileOutputStream(DATA_DIRECTORY + i + ".jpg");

						byte data[] = new byte[1024];

						total = 0;

						try {
							while ((count = input.read(data)) != -1) {
								total += count;
								// publishing the progress, when the length is known....
								if (lengthOfFile > 0) publishProgress(i, (int)(total*100/lengthOfFile));
								output.write(data, 0, count);
							}

							output.flush();
						} catch (IOException e) {
							// A page cut off part way can still decode, so it is not kept
							new File(DATA_DIRECTORY + i + ".jpg").delete();
							// Rethrown after the delete so the outer catch hands it back as the
							// task result.
							throw e;
						} finally {
							output.close();
							input.close();
						}
						
						//Files cut short or still not decoded successfully
						if (total < lengthOfFile || BitmapFactory.decodeFile(DATA_DIRECTORY + i + ".jpg") == null) {
							throw new ParseException("Could not download page " + i + ". Make sure you are connected to the internet.", i);
						}
					}
				}
				
				return true;
			} catch(Exception e) {
				// Any failure ends the whole loop; later pages are left for the next run.
				exception = e;
			}

			return exception;
		}
		
		protected void onProgressUpdate(Integer... progress) {		
			// Overall percent is by page count: page 302 gives 30200 / 604 = 50.
			int progressPercent = (progress[0] * 100) / 604;

			if (progress[1] == 0)	progressMessage = "Verifying Quran page: " + progress[0] + "/604";
			else					progressMessage = "Downloading Quran page: " + progress[0] + "/604";
			
			progressDialog.setMessage(progressMessage);
			progressDialog.setProgress(progressPercent);
			progressDialog.setSecondaryProgress(progress[1]);
			
			mNotification.setLatestEventInfo(context, progressMessage, progressPercent + "% complete", mContentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Cleared so the OK handler's null check would allow a new task.
			mDownloadTask = null;
			if (!(result instanceof Boolean)){
				progressDialog.dismiss();
				
				String msg = ((Exception)result).getMessage();

				//Errors
				if (result instanceof ParseException){
					// Page 37 failing verification throws with offset 37, so 37.jpg is removed
					// here and fetched again next time.
					File file = new File(DATA_DIRECTORY + ((ParseException)result).getErrorOffset() + ".jpg");
					file.delete();
					msg = ((ParseException)result).getMessage();
				}
				else if (result instanceof UnknownHostException){
					msg = "Could not connect to the internet";
				}
				else if (result instanceof SocketTimeoutException){
					msg = "Connection timed out. Make sure you are connected to the internet.";
				}

				mNotification.setLatestEventInfo(context, "Mushaf Tajweed", "Download failed: " + msg, mContentIntent);
				// Auto-cancel, so the failure notice goes away when tapped, unlike the ongoing
				// progress notice.
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				
				Toast.makeText(getApplicationContext(), "Download Failed: " + msg, 2001).show();
				// Waits about three seconds so the toast is seen before the activity closes.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(3001);
							((Activity)context).finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}

			//Check to see whether all files were successfully downloaded
			File directory= new File(DATA_DIRECTORY);
			// listFiles gives null if the directory cannot be read; the count is taken before
			// complete.txt is written, so the marker is not counted on this first success.
			if ((directory.listFiles() != null) && (directory.listFiles().length == 604)){
				//Create data downloaded file
				File file_complete = new File(DATA_COMPLETE_FILE);
				progressDialog.dismiss();
				try {
					file_complete.createNewFile();

					Intent notificationIntent = new Intent(context, MainActivity.class);
					// The completion notice opens MainActivity instead of this activity.
					mContentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
					mNotification.setLatestEventInfo(context, "Mushaf Tajweed", "Download complete.", mContentIntent);
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotificationManager.notify(NOTIFICATION_ID, mNotification);

					finish();
				} catch (IOException e) {
					mNotification.setLatestEventInfo(context, "Mushaf Tajweed", "Download failed: " + e.getMessage(), mContentIntent);
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotificationManager.notify(NOTIFICATION_ID, mNotification);
					finish();
				}
			}
		}
	}
}
