/*
 * Runs one ApiMethod on a background thread through a fresh Request and returns its parsed
 * GenericResponse. With isDownloadTask false it first parses the cached reply file and, on any
 * failure there, fetches from the server; with true it fetches from the server directly. If the
 * last attempt fails, its exception is kept in error and null is returned.
 */
package pl.evtario.orange.pierwszapomoc.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import pl.evtario.orange.pierwszapomoc.api.methods.ApiMethod;
import pl.evtario.orange.pierwszapomoc.objects.GenericResponse;

public class ApiAsyncTask extends AsyncTask<ApiMethod, Void, GenericResponse>
{
	private static final String TAG = "NetworkAsyncTask";
	private boolean isDownloadTask;
	private ApiMethod method;
	protected Exception error;
	private Context context;

	public ApiAsyncTask(boolean isDownloadTask, Context context) {
		super();
		this.context = context;
		this.isDownloadTask = isDownloadTask;
	}
	
	@Override
	protected final GenericResponse doInBackground(ApiMethod... params)
	{
		// Only the first method passed to execute is used; getMethod returns it afterwards.
		method = params[0];
		try
		{
			return getResponse(isDownloadTask);
		}
		catch (Exception e)
		{
			if (!isDownloadTask)
			{
				try
				{
					e.printStackTrace();
					return getResponse(true);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					error = e1;
					return null;
				}
			}
			else
			{
				e.printStackTrace();
				error = e;
				return null;
			}
		}
	}

	private GenericResponse getResponse(boolean fetchFromServer) throws Exception {
		Request request = new Request();
		request.setMethod(method);
		return request.execute(fetchFromServer, context);
	}

	public static <T> void execute(AsyncTask<T, ?, ?> task, T... params) 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		else
			task.execute(params);
	}	
	
	public ApiMethod getMethod() {
		return method;
	}
}
