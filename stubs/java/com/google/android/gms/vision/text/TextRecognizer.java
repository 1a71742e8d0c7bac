// Stand-in for Google Play services Vision's TextRecognizer, the device's on-device text
// recognizer. Here the work is handed on to the tesseract command (English data): the frame's
// bitmap is written to a temporary PNG, read with "tesseract <png> stdout -l eng", and each
// paragraph of the output becomes one TextBlock.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextRecognizer {

    private TextRecognizer() {
    }

    /**
     * True when the tesseract command can be run.
     */
    public boolean isOperational() {
        try {
            Process process = new ProcessBuilder("tesseract", "--version")
                    .redirectOutput(new File("/dev/null"))
                    .redirectError(new File("/dev/null"))
                    .start();
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * One TextBlock per paragraph (paragraphs are separated by blank lines), keys 0..n-1. When
     * tesseract cannot be run nothing is found.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File png = null;
        try {
            png = File.createTempFile("frame", ".png");
            FileOutputStream out = new FileOutputStream(png);
            frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "eng")
                    .redirectError(new File("/dev/null"))
                    .start();
            String text = new String(process.getInputStream().readAllBytes(), "UTF-8");
            for (String paragraph : text.split("\\n\\s*\\n")) {
                String value = paragraph.trim();
                if (!value.isEmpty()) {
                    blocks.put(blocks.size(), new TextBlock(value));
                }
            }
        } catch (IOException e) {
            // nothing recognized
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        return blocks;
    }

    /**
     * Nothing is held between calls here, so there is nothing to free.
     */
    public void release() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
