/*
 * Reads the aed.json asset on a background thread and maps it into an Aed with Jackson.
 * doInBackground calls execute(Context); if that throws, the exception is kept in error and the
 * task gives null. A mapping error inside execute(Context) also ends in null. The static execute
 * helper starts any AsyncTask on the shared thread pool from Honeycomb on and uses plain execute
 * on older systems.
 */
package pl.evtario.orange.pierwszapomoc.aed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class AedParser extends AsyncTask<Void, Void, Aed>
{
    /**
     * Set only when opening or reading the asset fails in the background, and null after a success
     * or a mapping error.
     */
    protected Exception error;
    private static final String TAG = "QuestionsParser";
    private static final String AED_FILENAME = "aed.json";
    /**
     * The field is static, so each new AedParser replaces the mapper for all instances with one
     * that is configured the same way.
     */
    private static ObjectMapper mapper;
    private Context context;

    public AedParser(Context context)
    {
        this.context = context;
        mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // With this off, JSON properties that Aed does not declare are skipped instead of failing
        // the whole read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    protected Aed doInBackground(Void... params)
    {
        try
        {
            return execute(context);
        } catch (Exception e)
        {
            e.printStackTrace();
            error = e;
            return null;
        }
    }

    public static <T> void execute(AsyncTask<T, ?, ?> task, T... params)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else
        {
            task.execute(params);
        }
    }

    /**
     * Only opening or reading the asset throws. A JSON mapping error is printed and null is
     * returned. The asset is closed once read.
     */
    public Aed execute(Context context) throws IOException
    {
        byte[] response;
        try (InputStream is = context.getAssets().open(AED_FILENAME);
             InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8"))
        {
            response = IOUtils.toByteArray(inputStreamReader);
        }
        // The whole asset text is logged at debug level on every load.
        Log.d(TAG, "response:" + new String(response));
        Aed aed = null;
        try
        {
            aed = mapper.readValue(response, Aed.class);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return aed;
    }
}
