/*
 * Holds the text for an in-game message box: a Title, a free-text message, and the ScoreManager
 * used for end-of-scene summaries. A NONE title marks the end-of-scene message. Its text is built
 * from the score, and its button reads DALEJ. Every other title shows the stored message with an
 * OK button. All message text is returned in upper case.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.models;

import pl.evtario.orange.pierwszapomoc.gamerunner.score.ScoreManager;

public class MessageData {
    private Title title;
    private String message;
    private ScoreManager scoreManager;

    public enum Title {
        GOOD("DOBRZE!"),
        WRONG("ŹLE!"),
        NO_ANSWER("BRAK ODPOWIEDZI"),
        /**
         * Empty title text: NONE messages carry no heading.
         */
        NONE(""),
        ;

        private final String text;

        public String getText() {
            return text;
        }
        Title(String text) {
            this.text = text;
        }
    }

    public MessageData(ScoreManager scoreManager, Title title, String message) {
        this.scoreManager = scoreManager;
        this.title = title;
        this.message = message;
    }

    public Title getTitle() {
        return title;
    }

    public String getTitleText() {
        return title.getText();
    }

    public String getMessage() {
        switch (getTitle()) {
            case NONE:
                // Built from scoreManager each time it is called, so scoreManager must not be null
                // for a NONE message.
                return ("Ułożyłeś " + scoreManager.getSceneResult() + " odpowiedzi w poprawnej kolejności. Zdobyłeś " + scoreManager.getIntermediatePoints() + " pkt").toUpperCase();
            default:
                // For titles other than NONE, message must not be null, or toUpperCase throws.
                return message.toUpperCase();
        }
    }

    public String getButtonName() {
        switch (getTitle()) {
            case NONE:
                return "DALEJ";
            default:
                return "OK";
        }
    }

    public boolean isEndSceneMessage() {
        switch (getTitle()) {
            case NONE:
                return true;
            default:
                return false;
        }
    }
}
