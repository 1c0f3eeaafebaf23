// Stand-in for GDXDialogs of gdx-dialogs (de.tomgrill.gdxdialogs), written from this app's calls:
// the only dialog the game asks for is the text prompt.
package de.tomgrill.gdxdialogs.core;

import de.tomgrill.gdxdialogs.core.dialogs.GDXTextPrompt;

public class GDXDialogs {

    public <T> T newDialog(Class<T> type) {
        return type.cast(new GDXTextPrompt());
    }
}
