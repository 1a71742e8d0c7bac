/*
 * Holds app-wide values as static fields, one shared copy per process that any class can read or
 * overwrite.
 */
package sah.photo.video.music.cameravoicephototranslator.datamodel;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.dictionary.QuestionDataModel;

public class StaticDataModel {

    public static boolean isTablet;
    public static int launchMode;
    public static int timeMin;
    public static int questionsNo;
    public static int CompletionCorrectAnswerCount;
    public static int CompletionQuestion;
    public static String CompletionTime;
    /**
     * Boxed Booleans start as null, so they must be assigned before being used in a condition,
     * where unboxing null throws.
     */
    public static Boolean buyThisApp;
    public static Boolean functionLock;
    public static String categoryName;
    public static String categoryID;
    public static ArrayList<QuestionDataModel> questionList;
    public static String shareAppLink;
    public static String interstitialID;
    public static String facebookLink;



}
