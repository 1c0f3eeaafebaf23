package pl.evtario.orange.pierwszapomoc;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import localserver.LocalServer;

/**
 * Starts the app as the launcher does, with the local server stand-in running, and leaves what
 * the screen shows in target/screen.png and target/screen.txt. With -Dstart=later the terms are
 * accepted on a first start and the app is started again.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=later]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void start() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT, new java.io.File("stubs/server/data"));
        ActivityController<MainActivity> app = launch();
        if ("later".equals(System.getProperty("start"))) {
            Screens.tap(app.get(), app.get().getString(R.string.statut_accept));
            Screens.tap(app.get(), app.get().getString(R.string.close));
            app.pause().stop().destroy();
            app = launch();
        }
        Screens.save(app.get(), "screen");
        System.out.print(Screens.texts(app.get()));
    }
}
