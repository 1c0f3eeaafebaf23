/*
 * Sends basic-authenticated HTTP requests to the API, saves each raw reply in an app-private file
 * and maps its JSON onto a response class with Jackson. init must run first, because it builds the
 * static HttpClient and ObjectMapper that every instance uses. An instance is then set up either
 * by setMethod, for an API call whose reply execute parses, or by setDownloadItem, for a media
 * file that downloadItem saves. execute can also skip the network and parse the file an earlier
 * fetch saved under the same filename.
 */
package pl.evtario.orange.pierwszapomoc.api;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import pl.evtario.lib.FileManager;
import pl.evtario.orange.pierwszapomoc.api.methods.ApiMethod;
import pl.evtario.orange.pierwszapomoc.objects.GenericResponse;
import pl.evtario.orange.pierwszapomoc.objects.Media;
import pl.evtario.orange.pierwszapomoc.objects.OnlyMessagesGenericMethodResponse;

public class Request
{
	private static final String TAG = "Request";
	/**
	 * Null until init runs; setMethod reapplies its settings on every call, and execute parses
	 * replies with it.
	 */
	private static ObjectMapper mapper;
	private static final String contentType = "application/json";

	/**
	 * Base of every API and media URL, taken from the pp.api.url system property when that is set.
	 */
	public final static String API_URL = System.getProperty("pp.api.url", "https://api.example/MobileApp/cms1/");
	public final static String MEDIA_URL = "uploads/media/file/thumb/small/";
	/**
	 * Built by init and shared by all instances; its thread-safe connection manager lets
	 * concurrent tasks use it.
	 */
	private static HttpClient client;
	private ApiMethod.RequestMethod requestMethod;
	private HttpPost requestPost;
	private HttpGet requestGet;
	private String responseString;
	/**
	 * Read and connect timeouts in milliseconds, so 120000 ms is two minutes each.
	 */
	public static final int timeoutSocket = 120000;
	public static final int timeoutConnection = 120000;
	private Class<?> responseClass;
	private String body;
	/**
	 * App-private file name used both for the cached reply and for a downloaded media file.
	 */
	private String filename;

	public Request()
	{

	}

	public static void init(Context context)
	{
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		socketFactory.setHostnameVerifier(hostnameVerifier);
		client = new DefaultHttpClient();
		SchemeRegistry registry = client.getConnectionManager().getSchemeRegistry();
		registry.register(new Scheme("https", socketFactory, 443));
		final HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		// The first client only supplied the scheme registry and params; this one replaces it with
		// a ThreadSafeClientConnManager built over them, keeping the HTTPS scheme and both
		// timeouts.
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		mapper = new ObjectMapper();


	}

	/**
	 * Builds the GET or POST for apiMethod and records its cache filename and response class; init
	 * must have run first, since this uses the shared mapper.
	 */
	public void setMethod(ApiMethod apiMethod)
	{

		try
		{
			requestMethod = apiMethod.getRequestMethod();
			// encodeQuery escapes characters a URI query may not hold, such as spaces, before
			// HttpGet or HttpPost parses the URL.
			String url = URIUtil.encodeQuery(API_URL + apiMethod.getUrl());
			filename = apiMethod.getFilename();

            Log.d(TAG, "url:" + url);

			// Only the object for this verb is built; getUrl switches on the same requestMethod to
			// pick it.
			switch (requestMethod)
			{
			case HTTP_GET:
				requestGet = new HttpGet(url);
				requestGet.setHeader("Content-type", contentType);
			    requestGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("API_USER", "API_PASSWORD"), HTTP.UTF_8, false));
				mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
				mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
				// Reply fields with no matching property are ignored instead of failing the parse
				// in execute.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
                
				break;
			case HTTP_POST:
				requestPost = new HttpPost(url);
			    requestPost.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("API_USER", "API_PASSWORD"), HTTP.UTF_8, false));
				mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
				mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
				// The ApiMethod object itself is serialized as the JSON body.
				byte[] postEntity = mapper.writeValueAsBytes(apiMethod);
				body = new String(postEntity);


                Log.d(TAG, "body:" + body);

				requestPost.setEntity(new ByteArrayEntity(postEntity));
				requestPost.addHeader("Content-type", contentType);
				break;
			}

			// A failure above is only printed, so this line is skipped and responseClass keeps its
			// earlier value, which is null on a fresh Request.
			responseClass = apiMethod.getResponseClass();
		}
		catch (JsonGenerationException e)
		{
			e.printStackTrace();
		}
		catch (JsonMappingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True sends the request and overwrites the cached file with the reply. False only reads the
	 * cached file and throws if it does not exist or holds no JSON.
	 */
	public GenericResponse execute(boolean fetchFromServer, Context context) throws ClientProtocolException, IOException,
			ApiException
	{

		byte[] response;
		if (fetchFromServer)
        {
			// Either verb's reply overwrites the file under filename, so the next cached read
			// returns it.
			switch (requestMethod)
			{
			case HTTP_GET:
				// The whole body is read into memory before the file is opened, so a failed
				// request or an error status leaves the previous cached copy in place.
				response = toByteArray(client.execute(requestGet));

                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                fos.write(response);
                FileManager.quietlyFlush(fos);
                FileManager.quietlyClose(fos);
				break;
			default:
				response = toByteArray(client.execute(requestPost));

                FileOutputStream fos1 = context.openFileOutput(filename, Context.MODE_PRIVATE);
                fos1.write(response);
                FileManager.quietlyFlush(fos1);
                FileManager.quietlyClose(fos1);
				break;
			}
        }
		else{
			FileInputStream fis = context.openFileInput(filename);
			try
			{
				response = IOUtils.toByteArray(new InputStreamReader(fis));
			}
			finally
			{
				FileManager.quietlyClose(fis);
			}
		}
		
		// Decoded with the platform default charset and kept for getResponseString.
		responseString = new String(response);

        Log.d(TAG, "response:" + responseString);

		GenericResponse genericResponse = null;
		try
		{
			// A body that is no JSON at all, such as an error page, is thrown as an IOException.
			genericResponse = (GenericResponse) mapper.readValue(response, responseClass);
		}
		catch (JsonMappingException e)
		{
			e.printStackTrace();
			// A body that does not map onto responseClass is parsed again as a messages-only
			// response. One that maps onto neither, or a parse error thrown here, leaves this
			// method as an IOException.
			try
			{
				genericResponse = mapper.readValue(response, OnlyMessagesGenericMethodResponse.class);
			}
			catch (JsonMappingException e1)
			{
				e1.printStackTrace();
				throw e1;
			}
		}catch (Exception e){
			e.printStackTrace();
			throw e;
		}

		return genericResponse;
	}

	public String getResponseString()
	{
		return responseString;
	}

	public String getUrl()
	{
		switch (requestMethod)
		{
		case HTTP_GET:
			return requestGet.getURI().toString();
		case HTTP_POST:
			return requestPost.getURI().toString();
		}
		// Returned for any other requestMethod; a null one, as after setDownloadItem alone, throws
		// NullPointerException at the switch.
		return "";
	}

	public String getBody()
	{
		return body;
	}

	/**
	 * Prepares an authenticated GET for a media file, so file "a.jpg" gives API_URL +
	 * "uploads/media/file/thumb/small/a.jpg" and is saved locally as "a.jpg". The URL is not
	 * encoded and requestMethod stays unset, so downloadItem, not execute, must follow this call.
	 */
	public void setDownloadItem(Media mediaItem)
	{
		filename = mediaItem.getFile();
		String url = API_URL + MEDIA_URL + filename;
		requestGet = new HttpGet(url);

        Log.d(TAG, "url:" + url);

		requestGet.setHeader("Content-type", contentType);
	    requestGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials("API_USER", "API_PASSWORD"), HTTP.UTF_8, false));
	}

	/**
	 * Any failure, an error status included, is printed and returned as false; the file is opened
	 * only after the whole body is read, so a failed fetch keeps the old copy.
	 */
	public boolean downloadItem(Context context)
	{
		try
		{
			byte[] response = toByteArray(client.execute(requestGet));
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(response);
			FileManager.quietlyFlush(fos);
			FileManager.quietlyClose(fos);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The reply's body; an error status is thrown as HttpResponseException, so its body is neither
	 * stored nor parsed.
	 */
	private static byte[] toByteArray(HttpResponse httpResponse) throws IOException
	{
		StatusLine status = httpResponse.getStatusLine();
		// Any status of 300 or more, redirects included, counts as an error; consuming the entity
		// first releases the connection for reuse.
		if (status.getStatusCode() >= 300)
		{
			EntityUtils.consume(httpResponse.getEntity());
			throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
		}
		return EntityUtils.toByteArray(httpResponse.getEntity());
	}
}
