// Stand-in for AndroidApplicationConfiguration of the libGDX Android backend
// (gdx-backend-android), which cannot run on the JVM: the launcher only creates one and passes it
// on, so it has no settings.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
}
