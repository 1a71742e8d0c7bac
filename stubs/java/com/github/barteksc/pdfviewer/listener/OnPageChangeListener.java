// Stand-in for the Android PdfViewer library's OnPageChangeListener: told the current position and
// the number of positions whenever PDFView moves.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
