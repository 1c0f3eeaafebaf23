package pl.evtario.orange.pierwszapomoc.gamerunner.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import de.tomgrill.gdxdialogs.core.GDXDialogs;
import de.tomgrill.gdxdialogs.core.dialogs.GDXTextPrompt;
import de.tomgrill.gdxdialogs.core.listener.TextPromptListener;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import pl.evtario.orange.pierwszapomoc.gamerunner.AndroidInterface;
import pl.evtario.orange.pierwszapomoc.gamerunner.api.GameResult;
import pl.evtario.orange.pierwszapomoc.gamerunner.api.NetworkService;
import pl.evtario.orange.pierwszapomoc.gamerunner.api.School;
import pl.evtario.orange.pierwszapomoc.gamerunner.api.SchoolsResponse;
import pl.evtario.orange.pierwszapomoc.gamerunner.scenario.ScenarioManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The quiz game: starts with GameScreen, holds the shared batch and fonts, and talks to the quiz
 * server (schools list, score).
 */
public class PPGame extends Game {

    /**
     * Font used when no file is named; comicbd.ttf is its bold face.
     */
    private static final String DEFAULT_FONT = "comic.ttf";
    /**
     * The generated fonts hold only these characters, so the Polish letters are added to the
     * default set.
     */
    private static final String FONT_CHARACTERS = FreeTypeFontGenerator.DEFAULT_CHARS + "ąćęłńóśźżĄĆĘŁŃÓŚŹŻ";

    public SpriteBatch batch;

    private final AndroidInterface androidInterface;
    private GDXDialogs dialogs;
    private NetworkService networkService;
    /**
     * Fonts by file and size; screens share them and do not dispose of them.
     */
    private final HashMap<String, BitmapFont> fonts = new HashMap<>();
    /**
     * Filled by the request started in create, so the summary usually finds the list ready.
     */
    private List<School> schoolsList;

    /**
     * Only keeps the bridge; everything that needs Gdx is made in create.
     */
    public PPGame(AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        dialogs = new GDXDialogs();
        // The quiz server's address comes from the pp.quiz.url setting.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("pp.quiz.url", "https://api.example/quiz/"))
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
        networkService = retrofit.create(NetworkService.class);
        getSchools().enqueue(new Callback<SchoolsResponse>() {
            @Override
            public void onResponse(Call<SchoolsResponse> call, Response<SchoolsResponse> response) {
                if (response.isSuccessful()) {
                    schoolsList = response.body().getSchools();
                }
            }

            @Override
            public void onFailure(Call<SchoolsResponse> call, Throwable t) {
                Gdx.app.log("responseOnFailure", "getSchools()", t);
            }
        });
        ScenarioManager scenarioManager = new ScenarioManager();
        setScreen(new GameScreen(this, scenarioManager, androidInterface, dialogs));
    }

    /**
     * A copy of an internal image scaled by scaleX and scaleY, at least 1 pixel each way.
     */
    public Texture scaleTexture(String path, float scaleX, float scaleY) {
        Pixmap original = new Pixmap(Gdx.files.internal(path));
        int width = Math.max(1, Math.round(original.getWidth() * scaleX));
        int height = Math.max(1, Math.round(original.getHeight() * scaleY));
        Pixmap scaled = new Pixmap(width, height, original.getFormat());
        scaled.drawPixmap(original, 0, 0, original.getWidth(), original.getHeight(), 0, 0, width, height);
        Texture texture = new Texture(scaled);
        original.dispose();
        scaled.dispose();
        return texture;
    }

    public BitmapFont getFont(int size) {
        return getFont(size, DEFAULT_FONT);
    }

    /**
     * Renders the internal TrueType file at size pixels once and then returns the same font.
     */
    public BitmapFont getFont(int size, String ttf) {
        String key = ttf + size;
        BitmapFont font = fonts.get(key);
        if (font == null) {
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(ttf));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = size;
            parameter.characters = FONT_CHARACTERS;
            font = generator.generateFont(parameter);
            generator.dispose();
            fonts.put(key, font);
        }
        return font;
    }

    /**
     * Asks msg with confirmLabel and "Nie"; confirming ends the game. exitNow ends it without
     * asking.
     */
    public void closeGame(String msg, String confirmLabel, boolean exitNow) {
        if (exitNow) {
            Gdx.app.exit();
            return;
        }
        GDXTextPrompt prompt = dialogs.newDialog(GDXTextPrompt.class);
        prompt.setTitle(msg);
        prompt.setCancelButtonLabel("Nie");
        prompt.setConfirmButtonLabel(confirmLabel);
        prompt.setTextPromptListener(new TextPromptListener() {
            @Override
            public void confirm(String text) {
                Gdx.app.exit();
            }

            @Override
            public void cancel() {

            }
        });
        prompt.build().show();
    }

    /**
     * Null until the request started in create has brought the list.
     */
    public List<School> getSchoolsList() {
        return schoolsList;
    }

    public Call<SchoolsResponse> getSchools() {
        return networkService.getSchools();
    }

    /**
     * Sends the result with the progress dialog shown, then toasts whether it was saved.
     */
    public void sendScore(int points, String sex, int age, String city, String postCode, boolean present, String school) {
        androidInterface.progressDialog(true);
        GameResult result = new GameResult(points, sex, age, city, postCode, present, school);
        networkService.sendScore(result).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                androidInterface.progressDialog(false);
                androidInterface.toast(response.isSuccessful() ? "Wynik został zapisany" : "Nie udało się zapisać wyniku");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Gdx.app.log("responseOnFailure", "sendScore()", t);
                androidInterface.progressDialog(false);
                androidInterface.toast("Nie udało się zapisać wyniku");
            }
        });
    }
}
