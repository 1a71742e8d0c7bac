/*
 * Exercises MainActivity's text-from-image path: the camera menu and its storage permission, the
 * camera, gallery and PDF sources, cropping, recognition, and fetching Tesseract language data
 * when it is missing. The camera, gallery and PDF tests all end the same way: a crop request is
 * answered by a CropImageActivity built from it, and the recognized text lands in the input box.
 * One reward point is spent per recognition, which cropAndRecognize checks. Images are drawn with
 * AWT and PDFs written by hand, so the expected text is known. setUp deletes the Russian data, so
 * each test decides whether it exists, either by copying it from the system install or through a
 * simulated download.
 */
package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import sah.photo.video.music.cameravoicephototranslator.ocr.TessOCR;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OcrTest.DecodingImagesMedia.class)
public class OcrTest {
    /** Robolectric's MediaStore.Images.Media.getBitmap hands back a blank bitmap; this decodes the image as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed once decoding returns or throws.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Russian traineddata from the system Tesseract install. The gallery and download tests copy
     * it, and its length is what the download check compares against.
     */
    private static final File RUS = new File("/usr/share/tesseract-ocr/5/tessdata/rus.traineddata");
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE);
    /**
     * Where the app looks for Russian data; it is deleted before each test.
     */
    private final File tessRus = new File(TessOCR.OCR_DIR + "/tessdata/rus.traineddata");
    private MainActivity activity;

    @Before
    public void setUp() {
        // Makes sure the tessdata folder exists so copies into it succeed.
        new File(TessOCR.OCR_DIR + "/tessdata").mkdirs();
        tessRus.delete();
    }

    private void start(String from) {
        prefs.edit().putString(Preferences.FROM_LANGUAGE, from).putString(Preferences.TO_LANGUAGE, "fr").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog tapCamera() {
        activity.findViewById(R.id.img_camera).performClick();
        // Drains queued main-thread work so the dialog opened by the tap is showing before the
        // latest dialog is fetched.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void pick(int item) {
        AlertDialog dialog = tapCamera();
        // With language data present the menu has three items, and the tests use 0 for the camera,
        // 1 for the gallery and 2 for a PDF.
        assertEquals(3, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    private void answerPermission(int code, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The permission request also starts the system request-permissions action, which is
        // consumed here so later checks see only what the app starts next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Robolectric does not answer the request, so the result is delivered by hand with the
        // chosen grant or denial.
        activity.onRequestPermissionsResult(code, request.requestedPermissions, new int[]{result});
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePng(OutputStream out, String... lines) throws Exception {
        // Height grows by 80 px a line, so four lines give 900 by 400. Baselines sit at 90, 170,
        // 250 and so on, so empty strings leave blank bands that split the text into separate
        // blocks.
        BufferedImage image = new BufferedImage(900, 80 + 80 * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font("DejaVu Sans", Font.PLAIN, 48));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 40, 90 + 80 * i);
        }
        ImageIO.write(image, "png", out);
        out.close();
    }

    /** A PDF with one page per array of lines, in Helvetica, written by hand with its xref offsets. */
    private static void writePdf(File file, String[]... pages) throws IOException {
        // Objects 1, 2 and 3 are the catalog, the page tree and the font. The page tree is an
        // empty placeholder until the kids are known.
        StringBuilder kids = new StringBuilder();
        List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        for (String[] lines : pages) {
            // Each content stream draws its lines at 24 pt from (20, 100), moving down 40 units
            // per line. Lines go into PDF literal strings unchanged, so they must not contain
            // parentheses or backslashes.
            StringBuilder text = new StringBuilder("BT /F1 24 Tf 20 100 Td");
            for (String line : lines) {
                text.append(" (").append(line).append(") Tj 0 -40 Td");
            }
            text.append(" ET");
            // The page object takes the next number and its content stream the one after. With two
            // pages, the pages are 4 and 6, the streams 5 and 7, and kids reads "4 0 R 6 0 R ".
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 150] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (objects.size() + 2) + " 0 R >>");
            // The length counts characters, which equals bytes because the file is written as
            // US-ASCII.
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.length + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The xref has one entry per object plus the free entry for object 0, so its count and
        // /Size are objects.size() + 1.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // Each offset is taken before its object is appended, so it is the byte position of
            // that "N 0 obj" line, padded to ten digits.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        // startxref records the byte where the xref table begins.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        Files.write(file.toPath(), pdf.toString().getBytes("US-ASCII"));
    }

    /** Runs the crop stand-in on the crop request, hands its result back, waits for the point taken per OCR run. */
    private String cropAndRecognize() throws Exception {
        // Points are read before the crop so the wait below can detect the one spent by
        // recognition.
        final int points = points();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The crop activity is built from the app's own request, and its result code and data are
        // passed back unchanged.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        final EditText input = activity.findViewById(R.id.edt_input);
        TestSupport.waitFor(() -> points() < points);
        // The wait stops at any drop; this checks that the drop is exactly one.
        assertEquals(points - 1, points());
        return input.getText().toString();
    }

    private int points() {
        return prefs.getInt(Preferences.TRANSLATOR_PREFS_REWARDED_POINT, 0);
    }

    @Test
    public void cameraPhotoIsReadOnDevice() throws Exception {
        start("en");
        pick(0);
        answerPermission(MainActivity.REQUEST_PERMISSION_START_CAMERA, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told to write into a content Uri from the app's file provider, under its
        // images path.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MainActivity.APP_FILE_PROVIDER, output.getAuthority());
        assertTrue(output.getPath().startsWith("/images/"));
        // Two blocks far apart, which the recognizer reads as two.
        writePng(app.getContentResolver().openOutputStream(output), "Hello my friend", "", "", "good morning");
        // That provider path resolves inside the cache directory, where the written PNG now sits.
        assertTrue(new File(app.getCacheDir(), output.getPath()).length() > 0);
        // The camera result carries no data, because the photo is already at the Uri the app
        // chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String text = cropAndRecognize();
        // The two separated blocks come back joined by a single newline.
        assertTrue(text, text.contains("Hello my friend\ngood morning"));
    }

    @Test
    public void galleryImageIsReadByTesseract() throws Exception {
        // The Russian data is in place before start, so the camera tap opens the menu instead of
        // the download prompt.
        Files.copy(RUS.toPath(), tessRus.toPath());
        start("ru");
        pick(1);
        answerPermission(MainActivity.REQUEST_PERMISSION_START_GALLERY, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File image = new File(app.getCacheDir(), "words.png");
        writePng(new FileOutputStream(image), "Привет мой друг", "доброе утро");
        // The gallery result is a file Uri, which the shadow above decodes through the content
        // resolver.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String text = cropAndRecognize();
        assertTrue(text, text.contains("Привет мой друг") && text.contains("доброе утро"));
    }

    @Test
    public void pdfPageGoesThroughViewerToCrop() throws Exception {
        start("en");
        pick(2);
        ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
        // The PDF option opens the file picker directly, with no permission step, and the test
        // expects request code 1890.
        assertEquals(1890, browse.requestCode);
        assertEquals(FilePickerActivity.class.getName(), browse.intent.getComponent().getClassName());
        File pdf = new File(Environment.getExternalStorageDirectory(), "page.pdf");
        writePdf(pdf, new String[]{"Cover"}, new String[]{"Words on a page", "printed in Helvetica"});
        // What the picker hands back: its own provider's content Uri for the file.
        Uri picked = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", pdf);
        shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult viewerRequest = shadowOf(activity).getNextStartedActivityForResult();
        // The app turns the picker's content Uri into the file's canonical path and passes it to
        // the viewer.
        assertEquals(pdf.getCanonicalPath(), viewerRequest.intent.getStringExtra(Preferences.EXTRA_PDF_PATH));
        Activity viewer = Robolectric.buildActivity(PdfViewerActivity.class, viewerRequest.intent).setup().get();
        TextView page = viewer.findViewById(R.id.tv_select_goto_page);
        assertEquals("1 / 2", page.getText().toString());
        // With two pages, next goes to 2 and stays there, first goes to 1, previous stays at 1,
        // and last returns to 2.
        int[] buttons = {R.id.iv_next_page, R.id.iv_next_page, R.id.iv_first_page, R.id.iv_prev_page,
                R.id.iv_last_page};
        String[] shown = {"2 / 2", "2 / 2", "1 / 2", "1 / 2", "2 / 2"};
        for (int i = 0; i < buttons.length; i++) {
            viewer.findViewById(buttons[i]).performClick();
            assertEquals(shown[i], page.getText().toString());
        }
        // Snapshot finishes the viewer with a Uri as its result, which is handed back to start
        // cropping.
        viewer.findViewById(R.id.iv_snapshot).performClick();
        assertTrue(viewer.isFinishing());
        Intent snapshot = shadowOf(viewer).getResultIntent();
        assertNotNull(snapshot.getData());
        shadowOf(activity).receiveResult(viewerRequest.intent, shadowOf(viewer).getResultCode(), snapshot);
        String text = cropAndRecognize();
        assertTrue(text, text.contains("Words on a page") && text.contains("printed in Helvetica"));
    }

    @Test
    public void tesseractDataIsDownloadedThenCameraOpensPicker() throws Exception {
        // The file is staged in the cache; the shadow request is later pointed at it as the
        // download's destination.
        File downloaded = new File(app.getCacheDir(), "rus.download");
        Files.copy(RUS.toPath(), downloaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
        start("ru");
        AlertDialog confirm = tapCamera();
        // For Russian without data, the camera tap shows a confirm dialog instead of the menu, and
        // YES starts the download.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the YES message: the app's thread polls every 200 ms and divides by the total size.
        shadowOf(Looper.getMainLooper()).runOneTask();
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        // The request is completed by hand: destination set to the staged file, all bytes
        // received, status successful.
        request.setDestinationUri(Uri.fromFile(downloaded));
        shadowOf(request).setTotalSize(RUS.length());
        shadowOf(request).setBytesSoFar(RUS.length());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("https://github.com/tesseract-ocr/tessdata/raw/4.00/rus.traineddata",
                shadowOf(request).getUri().toString());
        // The app then copies the finished file into its tessdata folder, and waiting on the
        // length covers that copy.
        TestSupport.waitFor(() -> tessRus.length() == RUS.length());
        assertEquals(RUS.length(), tessRus.length());
        // With the data present, the same tap now opens the three-item menu.
        assertEquals(3, tapCamera().getListView().getCount());
    }

    /** Taps the camera for a language without data and answers YES; the progress dialog it shows. */
    private ProgressDialog confirmDownload() {
        tapCamera().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void failedOrCancelledTesseractDownloadEndsQuietly() throws Exception {
        // Exceptions thrown on background threads go to the default handler. Collecting them lets
        // the test check that there are none, and finally restores the old handler.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            start("ru");
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            final ProgressDialog failing = confirmDownload();
            // A nonzero total size is set before the failed status, because the polling thread
            // divides by it.
            shadowOf(shadowOf(dm).getRequest(0)).setTotalSize(RUS.length());
            shadowOf(shadowOf(dm).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
            // A failed download closes the progress dialog and leaves no data file behind.
            TestSupport.waitFor(() -> !failing.isShowing());
            assertFalse(failing.isShowing());
            assertFalse(tessRus.exists());

            ProgressDialog cancelled = confirmDownload();
            shadowOf(shadowOf(dm).getRequest(1)).setTotalSize(RUS.length());
            // Cancelling the dialog removes the second request from the download manager, leaving
            // one.
            cancelled.cancel();
            idle();
            assertEquals(1, shadowOf(dm).getRequestCount());
            // 600 ms spans several 200 ms polls, giving any late exception time to reach the
            // handler.
            Thread.sleep(600);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void errorPaths() throws Exception {
        start("en");
        pick(0);
        answerPermission(MainActivity.REQUEST_PERMISSION_START_CAMERA, PackageManager.PERMISSION_DENIED);
        // With storage denied, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Permission is granted up front, so the next pick skips the request. The camera option
        // then shows the services message and still starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(0);
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.google_service_invalid),
                ((TextView) gps.findViewById(R.id.txt_gps_message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Activity viewer = Robolectric.buildActivity(PdfViewerActivity.class).setup().get();
        // A viewer opened without a PDF path answers a snapshot with RESULT_CANCELED.
        viewer.findViewById(R.id.iv_snapshot).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());

        start("ja");
        // For Japanese, the camera tap shows the unsupported-language toast.
        activity.findViewById(R.id.img_camera).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This language is not supported OCR yet."));
    }
}
