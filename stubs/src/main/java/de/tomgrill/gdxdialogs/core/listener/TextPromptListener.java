// Stand-in for TextPromptListener of gdx-dialogs (de.tomgrill.gdxdialogs), written from this app's
// calls. Both methods are called on the game thread.
package de.tomgrill.gdxdialogs.core.listener;

public interface TextPromptListener {

    void confirm(String text);

    void cancel();
}
