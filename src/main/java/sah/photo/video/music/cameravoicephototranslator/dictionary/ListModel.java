/*
 * Row model for one dictionary entry, plus static fields that hold the selected word and shared
 * app settings across screens.
 */
package sah.photo.video.music.cameravoicephototranslator.dictionary;

public class ListModel {
    public static String interstitialID;
    public static String facebookLink;
    public static String meanEnglish;
    public static String meanMean;
    public static String score;
    public static boolean isTablet;
    public static String shareAppLink = "Guys, I'm using English To Hindi dictionary App. It's really cool." +
            "Download from : https://play.google.com/store/apps/details?id=sah.photo.video.music.cameravoicephototranslator";
    public static int launchMode;
    public static String wodMean;
    public static String wodvoice;
    public static String wodEnglish;
    /**
     * TableId, meanEnglish and meanMean are static, so they describe one selected entry app-wide;
     * the list screen sets them from the clicked row before starting the meaning screen.
     */
    public static int TableId;
    /**
     * Instance fields start as empty strings and 0, so an entry whose setters were never called
     * returns those from its getters.
     */
    private String English = "";
    private String Hindi = "";
    private int Id = 0;
    private String voice = "";

    public String getEnglish() {
        return English;
    }

    public void setEnglish(String english) {
        this.English = english;
    }

    public String getvoice() {
        return voice;
    }

    public void setvoice(String voice_english) {
        this.voice = voice_english;
    }

    public String getHindi() {
        return Hindi;
    }

    public void setHindi(String hindi) {
        this.Hindi = hindi;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }
}
