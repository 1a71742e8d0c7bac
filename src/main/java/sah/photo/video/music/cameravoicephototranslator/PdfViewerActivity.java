/*
 * Shows a PDF, lets the user pick another PDF or move between pages, and returns a JPEG snapshot
 * of the visible view to the caller. A document path can arrive as an intent extra at creation or
 * from the file picker started by the select-page button. Both routes load it into the same
 * PDFView with identical settings, fit the first render to the width and keep the page counter
 * label in sync. Loading also turns on the view's drawing cache, so the snapshot button can read
 * the rendered pixels, which saveImage writes to a temp folder before the activity finishes with
 * that file's Uri.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import sah.photo.video.music.cameravoicephototranslator.ocr.TessOCR;

public class PdfViewerActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the file picker's answer; results
     * with other codes fall through the switch untouched.
     */
    private static final int REQUEST_BROWSE = 1890;
    private ImageView ivSelectPage;
    private PDFView pdfView;
    private TextView tvSelectGotoPage;
    private ImageView ivFirstPage;
    private ImageView ivPrevPage;
    private ImageView ivNextPage;
    private ImageView ivLastPage;
    private ImageView ivCameraSnapshot;
    /**
     * Document most recently loaded, set either from the intent extra in onCreate or from a picker
     * result; each new load replaces it.
     */
    private File pdfFile;
    private View imgBack;
    /**
     * Returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if MainActivity is already in the
     * task the activities above it, this one included, are removed instead of a new copy being
     * stacked.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * Path read from the EXTRA_PDF_PATH extra; the picker route sets pdfFile but leaves this
     * string as it was.
     */
    private String pdfPath = "";

    /**
     * Starts the file picker limited to a single file; its answer comes back to onActivityResult
     * under REQUEST_BROWSE.
     */
    private void openPickPDFDocument() {
        Intent i = new Intent(getApplicationContext(), FilePickerActivity.class);

        // Single file selection, no directory creation, files only
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);

        // Start browsing from the external storage root
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

        startActivityForResult(i, REQUEST_BROWSE);
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the temp subfolder of TessOCR.OCR_DIR and
     * returns a file Uri for it. Any exception along the way is caught and turned into a null
     * return, which the snapshot handler reports as RESULT_CANCELED.
     */
    public Uri saveImage(Bitmap finalBitmap) {

        try {
            File root = new File(TessOCR.OCR_DIR + "/temp/");
            // The return value is ignored, so an existing folder is simply reused.
            root.mkdir();
            // Delete all files (directories are kept)
            File files[] = root.listFiles();
            // Clearing first means that after each save the folder holds only the newest snapshot
            // plus any subfolders.
            for (File f : files) {
                if (!f.isDirectory()) {
                    f.delete();
                }
            }
            // Create temp file
            File imageFile = File.createTempFile("Temp page", ".jpg", root);

            // Compresses into memory first, then writes the bytes out; quality 100 is the JPEG
            // maximum, so file size grows with the view's pixel count.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            byte[] data = bytes.toByteArray();
            FileOutputStream fo = new FileOutputStream(imageFile);
            try {
                fo.write(data);
                fo.flush();
            } finally {
                // Closing in finally releases the file handle even if write or flush throws; that
                // exception then reaches the outer catch and yields null.
                fo.close();
            }
            return Uri.fromFile(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only REQUEST_BROWSE is handled; a cancelled picker, missing data, or a result with other
     * than exactly one Uri leaves the current document on screen.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_BROWSE:
                if (resultCode == RESULT_OK && data != null) {

                    List<Uri> files = Utils.getSelectedFilesFromResult(data);
                    if (files != null && files.size() == 1) {
                        // Turns the picker's Uri back into a File; a new File built from its
                        // absolute path is what gets loaded.
                        File file = Utils.getFileForUri(files.get(0));
                        pdfFile = new File(file.getAbsolutePath());
                        // Displays every page of the document, in order, and the navigation
                        // buttons move through them.
                        pdfView.fromFile(pdfFile)
                                .enableSwipe(true)
                                .swipeHorizontal(true)
                                .enableDoubletap(true)
                                .defaultPage(0)
                                .password(null)
                                .scrollHandle(null)
                                .enableAntialiasing(true)
                                .spacing(0)
                                .onRender(new OnRenderListener() {
                                    @Override
                                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                                        // Runs after the first render and scales the document so a
                                        // page fills the view's width.
                                        pdfView.fitToWidth();
                                    }
                                })
                                .onPageChange(new OnPageChangeListener() {
                                    @Override
                                    public void onPageChanged(int page, int pageCount) {
                                        // page is zero-based and the addition happens before the
                                        // string join, so page 0 of 12 shows as "1 / 12".
                                        tvSelectGotoPage.setText(page + 1 + " / " + pageCount);
                                    }
                                }).load();
                        // The drawing cache is enabled here so that getDrawingCache in the
                        // snapshot handler returns the rendered view, captured at high quality.
                        pdfView.useBestQuality(true);
                        pdfView.setDrawingCacheEnabled(true);
                        pdfView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    }

                }
        }
    }

    /**
     * Binds the views, wires every button, then loads a document if the starting intent carries
     * extras.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(backListener);
        ivSelectPage = findViewById(R.id.iv_select_page);
        pdfView = findViewById(R.id.pdfView);
        tvSelectGotoPage = findViewById(R.id.tv_select_goto_page);
        ivFirstPage = findViewById(R.id.iv_first_page);
        ivPrevPage = findViewById(R.id.iv_prev_page);
        ivNextPage = findViewById(R.id.iv_next_page);
        ivLastPage = findViewById(R.id.iv_last_page);
        ivCameraSnapshot = findViewById(R.id.iv_snapshot);

        ivSelectPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPickPDFDocument();
            }
        });
        ivCameraSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures only what is currently on screen, at view size, then returns its Uri
                // and closes. With nothing saved (no document shown) the result is cancelled.
                Uri uri = saveImage(pdfView.getDrawingCache());
                Intent intent = new Intent();
                intent.setData(uri);
                setResult(uri != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
            }
        });
        ivFirstPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true flag asks PDFView to animate the jump.
                pdfView.jumpTo(0, true);
            }
        });
        ivPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard keeps the target at page 0 or above; on the first page the click does
                // nothing.
                if (pdfView.getCurrentPage() > 0) {
                    pdfView.jumpTo(pdfView.getCurrentPage() - 1, true);
                }
            }
        });
        ivNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper guard: with 5 pages the last index is 4, so on that page the click does
                // nothing.
                if (pdfView.getCurrentPage() < pdfView.getPageCount() - 1) {
                    pdfView.jumpTo(pdfView.getCurrentPage() + 1, true);
                }
            }
        });
        ivLastPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Last index is the count minus one, e.g. index 9 for 10 pages.
                pdfView.jumpTo(pdfView.getPageCount() - 1, true);
            }
        });

        // Extras mean a caller passed a path under Preferences.EXTRA_PDF_PATH; without them the
        // view stays empty until the picker is used.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pdfPath = extras.getString(Preferences.EXTRA_PDF_PATH);
            pdfFile = new File(pdfPath);
            // Same configuration as the picker branch in onActivityResult, so both routes display
            // and number pages the same way.
            pdfView.fromFile(pdfFile)
                    .enableSwipe(true)
                    .swipeHorizontal(true)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true)
                    .spacing(0)
                    .onRender(new OnRenderListener() {
                        @Override
                        public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                            pdfView.fitToWidth();
                        }
                    })
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            tvSelectGotoPage.setText(page + 1 + " / " + pageCount);
                        }
                    }).load();
            pdfView.useBestQuality(true);
            pdfView.setDrawingCacheEnabled(true);
            pdfView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        }
    }
}
