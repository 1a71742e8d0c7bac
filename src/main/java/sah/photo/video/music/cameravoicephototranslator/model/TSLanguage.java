/*
 * Holds one picker entry: a language code, its display name and a tick flag, which is false by
 * default. LanguageAdapter searches on the name and shows the tick image only while the flag is
 * true.
 */
package sah.photo.video.music.cameravoicephototranslator.model;

/**
 * One row of the language picker; tick marks the language currently selected.
 */
public class TSLanguage {
    private String languageCode;
    private String languageName;
    private boolean tick;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public boolean isTick() {
        return tick;
    }

    public void setTick(boolean tick) {
        this.tick = tick;
    }
}
