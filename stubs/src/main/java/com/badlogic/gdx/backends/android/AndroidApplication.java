// Stand-in for AndroidApplication of the libGDX Android backend (gdx-backend-android), whose native
// libraries and OpenGL ES do not run on the JVM. The activity runs the game on libGDX's headless
// backend with a renderer that accepts every GL call and draws nothing, a 1280x720 screen, internal
// files read from the app's assets, and its content view passing touches to the game.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class AndroidApplication extends Activity {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    /** On the main looper; the game posts its Android work here. */
    protected Handler handler;
    private Host host;

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        handler = new Handler(Looper.getMainLooper());
        setContentView(new View(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // View pixels to game pixels; both put the origin at the top left.
                int x = getWidth() > 0 ? (int) (event.getX() * WIDTH / getWidth()) : (int) event.getX();
                int y = getHeight() > 0 ? (int) (event.getY() * HEIGHT / getHeight()) : (int) event.getY();
                int action = event.getActionMasked();
                host.postRunnable(() -> {
                    InputProcessor processor = Gdx.input.getInputProcessor();
                    if (action == MotionEvent.ACTION_DOWN) {
                        processor.touchDown(x, y, 0, Input.Buttons.LEFT);
                    } else if (action == MotionEvent.ACTION_UP) {
                        processor.touchUp(x, y, 0, Input.Buttons.LEFT);
                    }
                });
                return true;
            }
        });
        host = new Host(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (host != null) {
            host.exit();
        }
    }

    /**
     * Gdx.app while the game runs; its loop runs on its own thread, as on Android.
     */
    public class Host extends HeadlessApplication {

        Host(ApplicationListener listener) {
            super(listener, new HeadlessApplicationConfiguration());
        }

        public AndroidApplication getActivity() {
            return AndroidApplication.this;
        }

        @Override
        protected void mainLoop() {
            // Set on the game thread before create; the headless defaults have no size, no GL, no
            // input processor and files relative to the working directory.
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, new GlStandIn());
            Gdx.graphics = new MockGraphics() {
                @Override public int getWidth() { return WIDTH; }
                @Override public int getHeight() { return HEIGHT; }
                @Override public int getBackBufferWidth() { return WIDTH; }
                @Override public int getBackBufferHeight() { return HEIGHT; }
                // The loop counts frames and time on the headless graphics.
                @Override public float getDeltaTime() { return graphics.getDeltaTime(); }
                @Override public long getFrameId() { return graphics.getFrameId(); }
            };
            Gdx.input = new MockInput() {
                private InputProcessor processor;
                @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
                @Override public InputProcessor getInputProcessor() { return processor; }
            };
            final AssetManager assets = getAssets();
            Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class}, (proxy, method, args) ->
                    method.getName().equals("internal") ? new AssetFileHandle(assets, (String) args[0]) : method.invoke(files, args));
            super.mainLoop();
            // The loop ends when the game calls Gdx.app.exit().
            handler.post(AndroidApplication.this::finish);
        }
    }

    /**
     * Answers each GL call with zero, false or null, except that it hands out distinct names and
     * reports every shader compiled and every program linked.
     */
    static class GlStandIn implements java.lang.reflect.InvocationHandler {
        private int lastName;

        @Override
        public synchronized Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            }
            if (type == int.class) {
                return name.startsWith("glGen") || name.startsWith("glCreate") ? ++lastName : 0;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == float.class) {
                return 0f;
            }
            return null;
        }
    }

    /**
     * An internal file read through the AssetManager, as the Android backend reads it; folders in
     * the path are asset folders.
     */
    static class AssetFileHandle extends FileHandle {
        private final AssetManager assets;

        AssetFileHandle(AssetManager assets, String path) {
            super(path, Files.FileType.Internal);
            this.assets = assets;
        }

        @Override
        public InputStream read() {
            try {
                return assets.open(path());
            } catch (IOException e) {
                throw new GdxRuntimeException("Error reading file: " + path(), e);
            }
        }

        @Override
        public FileHandle child(String name) {
            return new AssetFileHandle(assets, path().isEmpty() ? name : path() + "/" + name);
        }

        @Override
        public FileHandle parent() {
            String parent = file().getParent();
            return new AssetFileHandle(assets, parent == null ? "" : parent);
        }

        /** Unknown without reading; callers then read to the end. */
        @Override
        public long length() {
            return 0;
        }
    }
}
