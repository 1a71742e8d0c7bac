// Stand-in for the Android PdfViewer library's OnRenderListener: told once when PDFView has loaded
// a document.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {

    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
