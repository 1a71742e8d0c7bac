// Stand-in for the Android PdfViewer library's PDFView. No PDF renderer is rebuilt: the view draws
// nothing and stays blank. It keeps the page positions given to pages(...), starts at defaultPage,
// moves between positions with jumpTo and reports them to the listeners as the real view would.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;

public class PDFView extends View {

    private int[] pages = new int[0];
    private int currentPage;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator();
    }

    public void useBestQuality(boolean bestQuality) {
    }

    public void fitToWidth() {
    }

    /**
     * Moves to a position within 0..getPageCount()-1; others are ignored.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (page < 0 || page >= pages.length) {
            return;
        }
        currentPage = page;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pages.length);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pages.length;
    }

    public class Configurator {

        private int[] pageNumbers = new int[0];
        private int defaultPage;
        private OnRenderListener onRenderListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator() {
        }

        public Configurator pages(int... pageNumbers) {
            this.pageNumbers = pageNumbers;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public void load() {
            pages = pageNumbers;
            currentPage = defaultPage;
            PDFView.this.onPageChangeListener = onPageChangeListener;
            if (onRenderListener != null) {
                onRenderListener.onInitiallyRendered(pages.length, getWidth(), getHeight());
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pages.length);
            }
        }
    }
}
