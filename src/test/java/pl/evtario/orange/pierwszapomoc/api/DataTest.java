/*
 * Robolectric tests of how the app loads its topics data. DownloadData run synchronously through
 * Request parses the cached basicdata.json in the app's files directory. When there is no cache,
 * ApiAsyncTask fetches the data from a local HTTP server and the file exists afterwards. cache
 * writes a JSON fixture, readCache parses it, and PPApp.setData spreads the parsed categories into
 * maps of topics keyed by id. The error cases cover a missing file, truncated JSON, and 404
 * replies to both the data request and DownloaderAsyncTask's image downloads.
 */
package pl.evtario.orange.pierwszapomoc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.LocalServer;
import pl.evtario.orange.pierwszapomoc.PPApp;
import pl.evtario.orange.pierwszapomoc.api.methods.DownloadData;
import pl.evtario.orange.pierwszapomoc.objects.DataResponse;
import pl.evtario.orange.pierwszapomoc.objects.GenericResponse;
import pl.evtario.orange.pierwszapomoc.objects.Media;
import pl.evtario.orange.pierwszapomoc.objects.Topics;

/** The topics data as the app reads it from its cached copy. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * One topic with a single bilingual step. %1$d in the icon reuses the first argument, so topic
     * 31 gets icon i31.png. Single quotes stand in for JSON double quotes until cache swaps them.
     */
    private static final String TOPIC = "{'id':%d,'category_id':%d,'name':'%s','name_en':'%s','icon':'i%1$d.png',"
            + "'steps':[{'name':'Krok','name_en':'Step','text':'<p>Tekst','text_en':'<p>Text'}]}";

    private final PPApp app = (PPApp) RuntimeEnvironment.getApplication();

    /**
     * Writes every single quote as a double quote and stores the result as UTF-8. MODE_PRIVATE
     * overwrites any earlier cache, which is how a valid cache is later replaced by a truncated
     * one.
     */
    private void cache(String json) throws IOException {
        try (FileOutputStream out = app.openFileOutput("basicdata.json", Context.MODE_PRIVATE)) {
            out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * With false, the request reads the cache. The tests below show it throwing
     * FileNotFoundException when the file is absent and JsonProcessingException when the file is
     * truncated.
     */
    private GenericResponse readCache() throws Exception {
        Request request = new Request();
        request.setMethod(new DownloadData());
        return request.execute(false, app);
    }

    @Test
    public void cachedDataGivesTheTopicsOfEachCategory() throws Exception {
        // Four categories: emergency and information with one topic each, accident with two, and
        // an empty more. The media list names one file.
        cache("{'categories':{'emergency':{'id':1,'topics':[" + String.format(TOPIC, 10, 1, "Zadławienie", "Choking")
                + "]},'information':{'id':2,'topics':[" + String.format(TOPIC, 20, 2, "Apteczka", "First-aid kit")
                + "]},'accident':{'id':3,'topics':[" + String.format(TOPIC, 30, 3, "Złamania", "Fractures")
                + "," + String.format(TOPIC, 31, 3, "Oparzenia", "Burns")
                + "]},'more':{}},'media':[{'file':'i10.png'}],'updated':'2024-01-01'}");
        DataResponse data = (DataResponse) readCache();
        app.setData(data);

        // setData keys each category's map by topic id, giving key sets [10] and [20] and two
        // accident topics, 30 and 31.
        assertEquals("[10]", app.getEmergency().keySet().toString());
        assertEquals("[20]", app.getInformation().keySet().toString());
        assertEquals(2, app.getAccidents().size());
        Topics burns = app.getAccidents().get(31);
        // Names and texts are picked by language code: "pl" gives the Polish field, "en" the
        // English one.
        assertEquals("Oparzenia", burns.getName("pl"));
        assertEquals("Burns", burns.getName("en"));
        assertEquals(3, burns.getCategory_id());
        assertEquals("i31.png", burns.getIcon());
        assertEquals("<p>Tekst", burns.getSteps().get(0).getText("pl"));
        assertEquals("Step", burns.getSteps().get(0).getName("en"));
        assertEquals(1, data.getCategories().getEmergency().getId());
        assertEquals("Choking", data.getCategories().getEmergency().getTopics().get(0).getName("en"));
        assertEquals("i10.png", data.getMedia().get(0).getFile());
    }

    @Test
    public void missingCacheIsFetchedAndBrokenOneThrows() throws Exception {
        try {
            readCache();
            fail("read a cache that is not there");
        } catch (FileNotFoundException expected) {
        }
        // the task falls back to the server and keeps its reply as the cache
        HttpServer server = LocalServer.start(LocalServer.DEFAULT_PORT, new File("stubs/server/data"));
        final GenericResponse[] result = new GenericResponse[1];
        // The task's background work runs inline on the test thread. Idling the main looper then
        // delivers onPostExecute, which stores the reply in the one-slot array.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            new ApiAsyncTask(false, app) {
                @Override
                protected void onPostExecute(GenericResponse response) {
                    result[0] = response;
                }
            }.execute(new DownloadData());
            ShadowLooper.idleMainLooper();
        } finally {
            server.stop(0);
        }
        // In the served stub data the third accident topic has id 8, and the fetched reply has
        // been written to a non-empty cache file.
        assertEquals(8, ((DataResponse) result[0]).getCategories().getAccident().getTopics().get(2).getId());
        assertTrue(new File(app.getFilesDir(), "basicdata.json").length() > 0);

        // A truncated document fails with Jackson's parse exception instead of yielding partial
        // data.
        cache("{'categories':{'emergency':{'id':1,'topics':[");
        try {
            readCache();
            fail("read a broken cache");
        } catch (JsonProcessingException expected) {
        }
    }

    @Test
    public void serverErrorsKeepTheCacheAndTheOtherImagesAreDownloaded() throws Exception {
        // A minimal valid cache whose emergency id of 1 is read back after the failed update,
        // showing the cache was left in place.
        cache("{'categories':{'emergency':{'id':1,'topics':[]}}}");
        // a server with one image and no data answers 404 for the rest
        File data = Files.createTempDirectory("server").toFile();
        new File(data, "media").mkdir();
        Files.copy(new File("stubs/server/data/media/ico_rko.png").toPath(), new File(data, "media/ico_rko.png").toPath());
        HttpServer server = LocalServer.start(LocalServer.DEFAULT_PORT, data);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Created with true, this task contacts the server. Its failure leaves a null result and
        // the HttpResponseException in its error field.
        ApiAsyncTask update = new ApiAsyncTask(true, app);
        DownloaderAsyncTask images = new DownloaderAsyncTask(app);
        try {
            update.execute(new DownloadData());
            // The missing image comes first, so the second image is fetched even after a failed
            // download.
            images.execute(media("missing.png"), media("ico_rko.png"));
        } finally {
            server.stop(0);
        }
        assertNull(update.get());
        assertEquals(404, ((HttpResponseException) update.error).getStatusCode());
        assertEquals(1, ((DataResponse) readCache()).getCategories().getEmergency().getId());
        // The overall result is false because one image failed. No file exists for that image,
        // while the other is stored at its full size.
        assertFalse(images.get());
        assertFalse(new File(app.getFilesDir(), "missing.png").exists());
        assertEquals(new File(data, "media/ico_rko.png").length(), new File(app.getFilesDir(), "ico_rko.png").length());
    }

    /**
     * A Media entry naming only its file, which is all the downloader is given here.
     */
    private static Media media(String file) {
        Media media = new Media();
        media.setFile(file);
        return media;
    }
}
