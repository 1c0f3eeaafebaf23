/*
 * Robolectric end-to-end test of the libGDX quiz in AndroidLauncher, in the Polish locale, against
 * a local HTTP server that holds a copy of the stub data. The game runs on its own thread, so
 * every look at its scene2d stage goes through onGame, which posts a FutureTask and waits for it.
 * find walks the stage's actors, button polls until one appears, and tap sends a touch down and up
 * at an actor's centre. type and pick answer the Android dialogs the game opens, and the main
 * looper is idled after them so that dialogs and toasts posted to it show up.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import localserver.LocalServer;
import pl.evtario.orange.pierwszapomoc.MainActivity;
import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.Screens;
import pl.evtario.orange.pierwszapomoc.gamerunner.score.ScoreManager;

/**
 * The quiz as a Polish user plays it: started from the start screen, three scenes answered right,
 * wrong and not at all, the summary form filled in and the result sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl")
public class QuizTest {

    /**
     * Kept in fields so tearDown can stop them even when an assertion fails midway.
     */
    private HttpServer server;
    private ActivityController<AndroidLauncher> game;

    @After
    public void tearDown() {
        // The game thread is no daemon: it must end with the activity.
        if (game != null) {
            // Runs the lifecycle down through pause and stop to destroy.
            game.pause().stop().destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs on the game thread and waits for it. */
    private static <T> T onGame(Callable<T> call) throws Exception {
        // The task runs on the render thread's next frame. The 10 s limit makes a stalled game
        // fail instead of hanging, and an exception thrown by call comes back wrapped by get.
        FutureTask<T> task = new FutureTask<>(call);
        Gdx.app.postRunnable(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static Stage stage() {
        // Read from Gdx.input on every call rather than cached, since the input processor follows
        // the screen the game is showing.
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** The shown actor of this type that reads text, or null. */
    private static <T extends Actor> T find(Group group, Class<T> type, String text) {
        // Depth-first over children in order. Text is compared whole with equals, so "7" does not
        // match "70".
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor) && text.equals(String.valueOf(actor instanceof Label
                    ? ((Label) actor).getText() : ((TextButton) actor).getText()))) {
                return type.cast(actor);
            }
            if (actor instanceof Group) {
                T found = find((Group) actor, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(String text) throws Exception {
        return onGame(() -> find(stage().getRoot(), Label.class, text) != null);
    }

    /** Taps the actor at its centre, as a finger would. */
    private static void tap(Actor actor) throws Exception {
        onGame(() -> {
            // Converts the local centre to screen coordinates, which is what Stage.touchDown and
            // touchUp take. A down and an up on the same spot form a click.
            Vector2 at = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            stage().touchDown((int) at.x, (int) at.y, 0, 0);
            stage().touchUp((int) at.x, (int) at.y, 0, 0);
            return null;
        });
        // Runs whatever the tap posted to the Android main thread, such as dialogs or toasts.
        ShadowLooper.idleMainLooper();
    }

    /** Waits, at most 20 s, for the button that reads text. */
    private static TextButton button(String text) throws Exception {
        // 200 tries × 100 ms gives 20 s, during which the game keeps rendering, for example while
        // the camera moves.
        for (int i = 0; i < 200; i++) {
            TextButton button = onGame(() -> find(stage().getRoot(), TextButton.class, text));
            if (button != null) {
                return button;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No button reads " + text);
    }

    private static void tap(String text) throws Exception {
        tap(button(text));
    }

    /** Taps the radio button before the label that reads text. */
    private static void tapRadio(String text) throws Exception {
        Label label = onGame(() -> find(stage().getRoot(), Label.class, text));
        // The radio button is the label's previous sibling in the same parent.
        tap(label.getParent().getChildren().get(label.getParent().getChildren().indexOf(label, true) - 1));
    }

    private static String toastAfter(String button) throws Exception {
        // Clears any earlier toast so an old message is not taken as the reply to this button.
        ShadowToast.reset();
        tap(button);
        // Polls for up to 100 × 50 ms = 5 s, idling the looper each time so the toast posted by
        // the game thread is shown.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types text into the open prompt and confirms it. */
    private static void type(String text) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(text);
        // Confirms the prompt and delivers the click. The empty onGame call then waits until the
        // render thread has run the runnables queued before it, so the typed value has reached the
        // game.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        onGame(() -> null);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pick(int item) throws Exception {
        ShadowLooper.idleMainLooper();
        // Clicks the item at that position of the list dialog. Here item 13 of the age list ends
        // up as age 20 in the stored result.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        onGame(() -> null);
    }

    @Test
    public void playScenesAndSendTheResult() throws Exception {
        // Copies only the stub data's regular files into a fresh temporary root, where the server
        // is expected to write results.jsonl.
        Path data = Files.createTempDirectory("quiz");
        try (Stream<Path> files = Files.list(new File("stubs/server/data").toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        server = LocalServer.start(LocalServer.DEFAULT_PORT, data.toFile());

        // Started as the app starts it: the start screen's quiz button, shown in Polish.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.tap(a, a.getString(R.string.statut_accept));
        Screens.tap(a, a.getString(R.string.close));
        Screens.tap(a, a.getString(R.string.start_knowledge));
        Intent started = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), started.getComponent().getClassName());
        // The points held before playing; the summary must show this plus 9.
        int points = ScoreManager.getInstance().getPoints();
        game = Robolectric.buildActivity(AndroidLauncher.class, started).setup();

        // First scene: its first question and answers, once the camera has reached the victim.
        button("Sprawdź, czy jest bezpiecznie");
        assertTrue(shows("Na chodniku leży człowiek. Co robisz najpierw?"));
        assertTrue(button("Podaj coś do picia") != null && button("Uciskaj klatkę piersiową 30 razy") != null);
        // The right first step gives "DOBRZE!", and the drink answer after it is wrong.
        tap("Sprawdź, czy jest bezpiecznie");
        assertTrue(shows("DOBRZE!") && shows("ZAZNACZYŁEŚ POPRAWNĄ KOLEJNOŚĆ"));
        tap("OK");
        tap("Podaj coś do picia");
        assertTrue(shows("ŹLE!") && shows("POTRZĄŚNIJ POSZKODOWANEGO ZA RAMIONA I GŁOŚNO ZAPYTAJ, CZY WSZYSTKO W PORZĄDKU."));
        tap("OK");
        // The countdown runs out near the end of the bar.
        onGame(() -> {
            // The field is set on the render thread, which also reads it each frame.
            ReflectionHelpers.setField(((com.badlogic.gdx.Game) Gdx.app.getApplicationListener()).getScreen(), "energyExpiringX", 290f);
            return null;
        });
        // Polls for up to 10 s until the timeout's result appears.
        for (int i = 0; i < 100 && !shows("BRAK ODPOWIEDZI"); i++) {
            Thread.sleep(100);
        }
        assertTrue(shows("BRAK ODPOWIEDZI") && shows("ODCHYL GŁOWĘ, UNIEŚ ŻUCHWĘ I PRZEZ 10 SEKUND SPRAWDZAJ, CZY ODDYCHA."));
        tap("OK");
        tap("Zadzwoń pod numer 112");
        tap("OK");
        tap("Uciskaj klatkę piersiową 30 razy");
        tap("OK");
        // Of five answers, three are right, one wrong and one unanswered: 3 of 5 = 60%, which
        // still earns 3 points.
        assertTrue(shows("UŁOŻYŁEŚ 60% ODPOWIEDZI W POPRAWNEJ KOLEJNOŚCI. ZDOBYŁEŚ 3 PKT"));
        tap("DALEJ");
        // The next scenes, all answered right.
        for (String[] scene : new String[][]{{"Załóż rękawiczki ochronne", "Uciśnij ranę opatrunkiem", "Zadzwoń pod numer 112"},
                {"Schładzaj oparzenie chłodną wodą", "Zdejmij pierścionki i zegarek", "Przykryj jałowym opatrunkiem"}}) {
            for (String answer : scene) {
                tap(answer);
                tap("OK");
            }
            // Three answers, all in order, give 100% and 3 points per scene.
            assertTrue(shows("UŁOŻYŁEŚ 100% ODPOWIEDZI W POPRAWNEJ KOLEJNOŚCI. ZDOBYŁEŚ 3 PKT"));
            tap("DALEJ");
        }

        // The summary: the points, then the form.
        for (int i = 0; i < 50 && !shows("pkt"); i++) {
            Thread.sleep(100);
        }
        // Three scenes × 3 points = the starting points + 9.
        assertTrue(shows(String.valueOf(points + 9)));
        // Saving checks the sex first, then the age once sex and presence are chosen.
        assertEquals("Proszę wybrać płeć", toastAfter("ZAPISZ"));
        tapRadio("kobieta");
        tapRadio("tak");
        assertEquals("Proszę wybrać wiek", toastAfter("ZAPISZ"));
        tap("7");
        pick(13);
        tap("Wybierz szkołę");
        pick(1);
        tap("31-100");
        // The typed value becomes the field's label, which is why the field is tapped as "31-1OO"
        // to correct it. The letter O makes the postcode invalid.
        type("31-1OO");
        assertEquals("Proszę podać poprawny kod pocztowy", toastAfter("ZAPISZ"));
        tap("31-1OO");
        type("30-001");
        tap("Kraków");
        type("Wieliczka");
        assertEquals("Wynik został zapisany", toastAfter("ZAPISZ"));
        // The server keeps each result as one JSON line. Exactly one line is expected: female from
        // kobieta, present from tak, and the school picked as item 1.
        List<String> results = Files.readAllLines(data.resolve("results.jsonl"), StandardCharsets.UTF_8);
        assertEquals("[{\"points\":" + (points + 9) + ",\"sex\":\"female\",\"age\":20,\"city\":\"Wieliczka\",\"postCode\":\"30-001\","
                + "\"present\":true,\"school\":\"Liceum Ogólnokształcące nr 5\"}]", results.toString());
    }
}
