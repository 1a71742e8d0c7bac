// Stand-in for the Android PdfViewer library's PDFView. It shows every page of the document, as
// many as Debian's pdfinfo counts ("Pages:"), starts at defaultPage, moves between pages with
// jumpTo and reports them to the listeners as the real view would. The page shown (load, jumpTo)
// is rendered by Debian's pdftoppm into a temporary PNG ("pdftoppm -f N -l N -singlefile -png
// -r 150 <file> <prefix>", N one-based), decoded and drawn; getDrawingCache() hands that page
// image while the drawing cache is enabled. A file that isn't a PDF has no pages, and a page that
// can't be rendered leaves the view blank.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private int pageCount;
    private int currentPage;
    private File file;
    private Bitmap pageImage;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        this.file = file;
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
        if (page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;
        showPage();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    /**
     * Renders the page shown at the current position; null (a blank view) when it can't be.
     */
    private void showPage() {
        pageImage = null;
        File png = null;
        try {
            png = File.createTempFile("page", ".png");
            String page = String.valueOf(currentPage + 1);
            Process process = new ProcessBuilder("pdftoppm", "-f", page, "-l", page, "-singlefile",
                    "-png", "-r", "150", file.getPath(), png.getPath().replaceFirst("\\.png$", ""))
                    .redirectOutput(new File("/dev/null"))
                    .redirectError(new File("/dev/null"))
                    .start();
            if (process.waitFor() == 0) {
                pageImage = BitmapFactory.decodeFile(png.getPath());
            }
        } catch (IOException e) {
            // nothing rendered
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageImage != null) {
            canvas.drawBitmap(pageImage, 0, 0, null);
        }
    }

    /**
     * The shown page's image while the drawing cache is enabled, whatever the view's size.
     */
    @Override
    public Bitmap getDrawingCache() {
        if (isDrawingCacheEnabled() && pageImage != null) {
            return pageImage;
        }
        return super.getDrawingCache();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The document's page count as pdfinfo reads it; 0 when it can't.
     */
    private int countPages() {
        try {
            Process process = new ProcessBuilder("pdfinfo", file.getPath())
                    .redirectError(new File("/dev/null"))
                    .start();
            String info = new String(process.getInputStream().readAllBytes(), "UTF-8");
            Matcher pages = Pattern.compile("(?m)^Pages:\\s+(\\d+)").matcher(info);
            return process.waitFor() == 0 && pages.find() ? Integer.parseInt(pages.group(1)) : 0;
        } catch (IOException e) {
            return 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    public class Configurator {

        private int defaultPage;
        private OnRenderListener onRenderListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator() {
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
            pageCount = countPages();
            currentPage = defaultPage;
            PDFView.this.onPageChangeListener = onPageChangeListener;
            showPage();
            if (onRenderListener != null) {
                onRenderListener.onInitiallyRendered(pageCount, getWidth(), getHeight());
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pageCount);
            }
        }
    }
}
