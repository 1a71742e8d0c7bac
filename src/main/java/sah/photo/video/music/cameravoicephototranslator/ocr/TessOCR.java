/*
 * Wraps a Tesseract engine for on-device text recognition. Three parallel string arrays from
 * resources map a user language code to a Tesseract language code and a comma-separated list of
 * trained data files under a fixed external-storage folder. checkOCRSupport confirms those files
 * exist, initOCR builds and initializes the engine, getOCRResult recognizes a bitmap and onDestroy
 * releases it. The engine stays null until initOCR runs, so recognition and stopping need it
 * called first.
 */
package sah.photo.video.music.cameravoicephototranslator.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.util.Arrays;

import sah.photo.video.music.cameravoicephototranslator.R;

public class TessOCR {

    /**
     * Passed to Tesseract as its data path; trained data files are expected in its tessdata
     * subfolder.
     */
    public static final String OCR_DIR = Environment.getExternalStorageDirectory() + "/Pdf Camera Translator";

    private Context context;
    private TessBaseAPI mTess;

    /**
     * The three arrays share indexes: a position found in languageCodes selects the matching
     * Tesseract code and file list.
     */
    private String[] languageCodes;
    private String[] tessLanguageCodes;
    private String[] tessFileList;

    public TessOCR(Context context){
        this.context = context;
        languageCodes = context.getResources().getStringArray(R.array.tessdata_array_language_codes);
        tessLanguageCodes = context.getResources().getStringArray(R.array.tessdata_array_mapping_codes);
        tessFileList = context.getResources().getStringArray(R.array.tessdata_file_list);
    }

    public void stopRecognition() {
        mTess.stop();
    }

    public String getOCRResult(Bitmap bitmap){
        String result = "";
        mTess.setImage(bitmap);
        result = mTess.getUTF8Text();
        return result;
    }

    public void onDestroy(){
        if(mTess != null){
            mTess.end();
        }
    }

    public void initOCR(String language){
        int languageIndex = Arrays.asList(languageCodes).indexOf(language);
        try {
            mTess = new TessBaseAPI();
            // Tesseract receives the parent folder, not tessdata itself, and reads that language's
            // trained data from within it.
            mTess.init(OCR_DIR, tessLanguageCodes[languageIndex]);
            mTess.setPageSegMode(2);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean checkOCRSupport(String language){
        int languageIndex = Arrays.asList(languageCodes).indexOf(language);
        if(languageIndex == -1){
            return false;
        }
        // every trained data file listed for the language must be present
        String[] fileList = tessFileList[languageIndex].split(",");
        for(String file: fileList) {
            File checkFile = new File(OCR_DIR + "/tessdata/"+ file);
            if(!checkFile.exists()){
                return false;
            }
        }
        return true;
    }
}
