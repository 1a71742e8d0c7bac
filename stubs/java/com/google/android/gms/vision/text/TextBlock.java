// Stand-in for Google Play services Vision's TextBlock: one block of recognized text. Here it is
// one paragraph of the tesseract output read by TextRecognizer.
package com.google.android.gms.vision.text;

public class TextBlock {

    private String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
