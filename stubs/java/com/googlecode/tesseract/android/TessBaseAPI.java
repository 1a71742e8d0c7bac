// Stand-in for tess-two's TessBaseAPI, whose native libraries are Android builds that cannot load
// here. The work is handed on to the tesseract command: setImage writes the bitmap to a temporary
// PNG and getUTF8Text reads it with
// "tesseract <png> stdout --tessdata-dir <datapath>/tessdata -l <language> -c tessedit_pageseg_mode=<mode>".
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TessBaseAPI {

    private String datapath;
    private String language;
    // Tesseract's own default for tessedit_pageseg_mode (6, a single block of text).
    private int pageSegMode = 6;
    private File image;
    private volatile Process running;

    public TessBaseAPI() {
    }

    /**
     * False when a language (language may be "a+b") has no <datapath>/tessdata/<lang>.traineddata.
     */
    public boolean init(String datapath, String language) {
        for (String lang : language.split("\\+")) {
            if (!new File(datapath + "/tessdata/" + lang + ".traineddata").exists()) {
                return false;
            }
        }
        this.datapath = datapath;
        this.language = language;
        return true;
    }

    /**
     * Passed as tessedit_pageseg_mode, which is how the API applies it: the command line's --psm 2
     * only analyses the layout and prints no text.
     */
    public void setPageSegMode(int mode) {
        pageSegMode = mode;
    }

    public void setImage(Bitmap bitmap) {
        try {
            if (image == null) {
                image = File.createTempFile("tess", ".png");
            }
            FileOutputStream out = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The recognized text, trimmed; "" when tesseract cannot be run or is stopped.
     */
    public String getUTF8Text() {
        try {
            running = new ProcessBuilder("tesseract", image.getPath(), "stdout",
                    "--tessdata-dir", datapath + "/tessdata",
                    "-l", language,
                    "-c", "tessedit_pageseg_mode=" + pageSegMode)
                    .redirectError(new File("/dev/null"))
                    .start();
            return new String(running.getInputStream().readAllBytes(), "UTF-8").trim();
        } catch (IOException e) {
            return "";
        } finally {
            running = null;
        }
    }

    public void stop() {
        Process process = running;
        if (process != null) {
            process.destroy();
        }
    }

    public void end() {
        if (image != null) {
            image.delete();
            image = null;
        }
    }
}
