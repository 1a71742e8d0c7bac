package sah.photo.video.music.cameravoicephototranslator.model;

import java.util.Locale;

/**
 * One row of the dialect list in the settings: a language name and the locale spoken for it.
 */
public class TSDialect {
    private String languageName;
    private Locale dialectLocale;

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public Locale getDialectLocale() {
        return dialectLocale;
    }

    public void setDialectLocale(Locale dialectLocale) {
        this.dialectLocale = dialectLocale;
    }
}
