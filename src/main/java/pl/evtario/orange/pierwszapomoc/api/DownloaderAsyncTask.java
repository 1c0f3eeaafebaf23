/*
 * Downloads the file of each Media item in turn on a background thread, one Request per item, and
 * returns whether every download succeeded; the last exception caught is kept in error.
 */
package pl.evtario.orange.pierwszapomoc.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import pl.evtario.orange.pierwszapomoc.objects.Media;

public class DownloaderAsyncTask extends AsyncTask<Media, Integer, Boolean>
{
	private static final String TAG = "DownloaderAsyncTask";
	protected Exception error;
	private Context context;
	private boolean isAllDownloaded = true;
	
	public DownloaderAsyncTask(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(Media... params)
	{
		Request request;
		int i = 0;
		for (Media item : params)
		{
			try
			{
				request = new Request();
				request.setDownloadItem(item);
				// downloadItem stands first so the && never skips it, and after one failure the
				// remaining items are still fetched.
				isAllDownloaded = request.downloadItem(context) && isAllDownloaded;			
				// Percent of items done before this one: after item index 1 of 4 it publishes 1 /
				// 4 * 100 = 25.
				publishProgress((int) ((i / (float) params.length) * 100));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				error = e;
				isAllDownloaded = false;
			}
			i++;
		}
		return isAllDownloaded;
	}
	
	public static <T> void execute(AsyncTask<T, ?, ?> task, T... params) 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		else
			task.execute(params);
	}
}
