package sah.photo.video.music.cameravoicephototranslator.model;

/**
 * One row of the dialect table: the language and the dialect chosen for it, for example "fr" and
 * "fr_CA".
 */
public class Dialect {
    private int id;
    private String language;
    private String languageCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
