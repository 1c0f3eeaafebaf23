package pl.evtario.orange.pierwszapomoc.objects.base;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of all localized objects
 */
public class LocalizedModel {

    /**
     * Only this exact code selects the Polish fields. Any other code, such as "PL" or "pl-PL",
     * gets the English ones.
     */
    public static final String POLISH_LANGUAGE_CODE = "pl";

    @JsonProperty("name")
    private String namePl = "";

    @JsonProperty("name_en")
    private String nameEn = "";

    @JsonProperty("text")
    private String textPl = "";

    @JsonProperty("text_en")
    private String textEn = "";

    public String getNamePl() {
        return namePl;
    }

    public void setNamePl(String namePl) {
        this.namePl = namePl;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }


    public String getTextPl() {
        return textPl;
    }

    public void setTextPl(String textPl) {
        this.textPl = textPl;
    }

    public String getTextEn() {
        return textEn;
    }

    public void setTextEn(String textEn) {
        this.textEn = textEn;
    }

    /**
     * Returns name object for defined language
     *
     * @param languageCode language code to return localized name
     * @return name in correct language
     */
    public String getName(String languageCode) {
        // A switch on a String throws NullPointerException when languageCode is null. The same
        // applies to getText.
        switch (languageCode) {
            case POLISH_LANGUAGE_CODE:
                return namePl;
            default:
                return nameEn;
        }
    }

    /**
     * Returns text object for defined language
     *
     * @param languageCode language code to return localized text
     * @return text in correct language
     */
    public String getText(String languageCode) {
        switch (languageCode) {
            case POLISH_LANGUAGE_CODE:
                return textPl;
            default:
                return textEn;
        }
    }
}
