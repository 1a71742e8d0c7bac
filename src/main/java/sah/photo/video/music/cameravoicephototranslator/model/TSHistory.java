/*
 * Plain holder for one saved translation: id, input and translated text, source and target
 * language codes, creation time as a long, and an int type that separates history rows from
 * favourites. No field is validated. HistoryAdapter reads the texts to draw a row and passes the
 * texts and language codes on when the row is reopened.
 */
package sah.photo.video.music.cameravoicephototranslator.model;

/**
 * One row of the history table: a translation, its language pair, when it was made and its type
 * (DBHelper.DB_HISTORY_TYPE or DBHelper.DB_FAVORITE_TYPE).
 */
public class TSHistory {
    private int id;
    private String inputText;
    private String translateText;
    private String fromLanguage;
    private String toLanguage;
    private long createdDate;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public String getFromLanguage() {
        return fromLanguage;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public String getToLanguage() {
        return toLanguage;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
