/*
 * Runs the translator's main screen: text typed, pasted, dictated or read from an image is sent
 * with the current language pair to a web translation endpoint, and the reply can be spoken,
 * copied, shared or saved as a favourite. The pair lives in fromLanguage and toLanguage and is
 * mirrored in SharedPreferences, and onCreate and onResume read it back from there, so every
 * change must be stored to survive. Image text goes through camera, gallery or a PDF page, then
 * the cropper, then OCRAsyncTask, which uses the Play services recognizer for listed codes and
 * TessOCR for the rest. Tesseract data that is missing is fetched file by file by a polling
 * thread. Every launched activity reports back through onActivityResult by request code, and text
 * to speech is rebuilt in onResume and shut down in onPause.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;
import sah.photo.video.music.cameravoicephototranslator.model.Dialect;
import sah.photo.video.music.cameravoicephototranslator.ocr.TessOCR;

/**
 * Inner tasks, listeners and the download thread all read and write this activity's fields
 * directly, so the field values are the shared state between the UI thread and the background
 * work.
 */
public class MainActivity extends Activity {

    /**
     * Codes passed to requestPermissions; onRequestPermissionsResult maps them back to startCamera
     * or startGallery once the storage permission has been granted.
     */
    public static final int REQUEST_PERMISSION_START_CAMERA = 8;
    public static final int REQUEST_PERMISSION_START_GALLERY = 9;

    /**
     * Assigned in onCreate only after the saved-state and extras handling, so code earlier in
     * onCreate must not use it; it holds the language pair, points, text size, speech rate and the
     * service flag.
     */
    SharedPreferences sharedpreferences;
    /**
     * Language codes as listed in googleSupportedLanguageCodes; the empty start values are
     * replaced in onCreate by the first code of that list before anything looks them up.
     */
    private String fromLanguage = "", toLanguage = "";
    private LinearLayoutManager mLayoutManager;

    private DBHelper mydb;
    private ImageView imgMenu;
    private EditText edtInput, edtResult;
    private ImageView imgPaste, imgVoice, imgCamera, imgSpeakInput, imgEraser, imgResult;
    private ImageView imgCopy, imgShare, imgFavorite, imageFavoriteOpen, imgRotate;
    private TextView txtFirstLanguage, txtSecondLanguage;
    private ProgressBar pbTranslating;

    /**
     * Built anew by initTextToSpeech in every onResume and shut down in onPause, so it is usable
     * only while the activity is resumed.
     */
    TextToSpeech ttspSpeak; //variable text to speech
    /**
     * Set from the engine's init callback and read by the speak button; volatile makes that write
     * visible to the reading thread, and onPause clears it so a shut-down engine is not used.
     */
    private volatile boolean isTTSReady = false;
    private static String GOOGLE_VOICE_SEARCH = "https://market.android.com/details?id=com.google.android.voicesearch";
    /**
     * The base address can be overridden through the translate.url system property; {1} and {2}
     * are replaced by the source and target codes and the URL-encoded text is appended after q=.
     */
    private static String TRANSLATE_TO_URL = System.getProperty("translate.url",
            "https://translate.google.com/translate_a/single") +
            "?client=gtx" +
            "&sl={1}" +
            "&tl={2}" +
            "&dt=t&ie=UTF-8&oe=UTF-8&q=";

    /**
     * Request code for the speech recognizer; its result fills edtInput in onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    ClipboardManager clipboardManager;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String IMG_COPY = "IMG_COPY";
    private static final String IMG_SHARE = "IMG_SHARE";
    private static final String IMG_FAVORITE = "IMG_FAVORITE";
    private static final String TO_TEXT = "TO_TEXT";
    private static final String FROM_TEXT = "FROM_TEXT";
    private static final String IMG_SPEAK_RESULT = "IMG_SPEAK_RESULT";
    private static final String URI_STATE = "URI_STATE";
    /**
     * These equal REQUEST_PICK_FROM_ALBUM and REQUEST_CAPTURE_BY_CAMERA, so the gallery and camera
     * activities started with them are handled under those names in onActivityResult.
     */
    private static final int PICK_IMAGE_FROM_GALLERY = 1889;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Request code for the overlay settings screen; its result decides whether the watcher service
     * is started and the service flag stored.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    /**
     * Created with the activity, so it is bound to the main thread; the download polling thread
     * posts progress updates through it.
     */
    private Handler progressBarHandler = new Handler();
    /**
     * Progress dialog of the OCR data file now downloading; the polling thread replaces it with a
     * new dialog for each following file.
     */
    private ProgressDialog dlgDownloadProgress;
    /**
     * Built at the end of onCreate and released in onDestroy; it serves the languages listed in
     * ocrSupportedLanguageCodes.
     */
    TextRecognizer textRecognizer;

    /**
     * While true, the camera button opens the image dialog only if points remain;
     * showRewardedVideo sets it back to false.
     */
    private boolean rewardedVideoReady = false;

    /**
     * Authority passed to FileProvider.getUriForFile; it must equal the authority the provider is
     * declared with, or the lookup fails.
     */
    public static final String APP_FILE_PROVIDER =
            "sah.photo.video.music.cameravoicephototranslator.fileprovider";

    public static final int REQUEST_CAPTURE_BY_CAMERA = 1888; //request only camera
    public static final int REQUEST_PICK_FROM_ALBUM = 1889;

    /**
     * Request code for the file picker; a single chosen file is handed on to the PDF viewer.
     */
    private static final int REQUEST_BROWSE = 1890;


    /**
     * Target of the camera capture; saved under URI_STATE so the capture result can still reach
     * the file if the activity is recreated while the camera app is in front.
     */
    private Uri imageUri; //image URI


    /**
     * The download service handle, plus the ids of the queued OCR data files, the index of the one
     * being polled and how many there are; the cancel listener and the polling thread share these.
     */
    private DownloadManager dm;
    private long[] enqueues = null;
    private int currentEnqueue = 0, maxEnqueue = 0;
    /**
     * Parallel arrays filled in onCreate: index i of the names array is the display name of the
     * code at index i.
     */
    private String[] googleSupportedLanguageNames, googleSupportedLanguageCodes;
    /**
     * The last three Tesseract arrays are matched by position: entry i of each belongs to the
     * language code at index i of tessdataArrayLanguageCodes.
     */
    private String[] ocrSupportedLanguageCodes, tessdataArrayLanguageCodes;
    private String[] tessdataArrayLanguageUris, tessdataArrayFileList;
    /**
     * Created in onCreate; initOCR runs on TessInitOCRAsyncTask, and getOCRResult runs inside
     * OCRAsyncTask for languages outside ocrSupportedLanguageCodes.
     */
    private TessOCR tessOCR;

    /**
     * Handled in onRequestPermissionsResult by returning without further action.
     */
    private static final int ALLLANGUAGE_PERMISSIONS_REQUEST = 6868;

    /**
     * True when the source language is in the Play services OCR list; this choice routes image
     * text to textRecognizer instead of tessOCR.
     */
    private boolean checkOCRSupport() {
        return (Arrays.asList(ocrSupportedLanguageCodes).indexOf(fromLanguage) !=  -1)?true:false;
    }

    /**
     * On API 23 and above without overlay permission, the settings screen is opened first and its
     * result, under CODE_DRAW_OVER_OTHER_APP_PERMISSION, starts the service; otherwise the service
     * starts at once.
     */
    private void startCBTranslatorWatcherService() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(MainActivity.this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
        } else {
            Intent intent = new Intent(MainActivity.this, CBTranslatorWatcherService.class);
            startService(intent);
        }
    }

    /**
     * Called from onCreate when the stored service flag is off, so the service does not keep
     * running after the user turns it off.
     */
    private void stopCBTranslatorWatcherService() {
        Intent intent = new Intent(MainActivity.this, CBTranslatorWatcherService.class);
        stopService(intent);
    }

    /**
     * True when a downloadable Tesseract entry exists for the code, whether or not its data is
     * installed yet.
     */
    private boolean isTesseractSupported(String languageCode) {
        int currentIndex = Arrays.asList(tessdataArrayLanguageCodes).indexOf(languageCode);

        if (currentIndex != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Swaps source and target, updates both labels and the camera button, stores the new pair and
     * translates the previous result back.
     */
    private void toggleLanguageTranslator(){
        // Change animation for click in rotate button
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(700);
        imgRotate.startAnimation(rotate);

        Animation mLeftInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_in_left);
        Animation mLeftOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_out_left);
        Animation mRightInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_in_right);
        Animation mRightOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_out_right);

        txtFirstLanguage.startAnimation(mLeftOutAnimation);
        txtFirstLanguage.startAnimation(mLeftInAnimation);
        txtSecondLanguage.startAnimation(mRightOutAnimation);
        txtSecondLanguage.startAnimation(mRightInAnimation);

        // switch between 2 language
        String temp = toLanguage;
        // After the swap, a pair of "en" and "fr" becomes "fr" and "en"; the labels are then
        // looked up again from the codes.
        toLanguage = fromLanguage;
        fromLanguage = temp;

        int currentIndexSelectedFrom = Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage);
        int currentIndexSelectedTo = Arrays.asList(googleSupportedLanguageCodes).indexOf(toLanguage);

        // indexOf gives -1 for a code that is not listed, and the range check then leaves the old
        // label in place.
        if (currentIndexSelectedFrom >= 0 &&
                currentIndexSelectedFrom < googleSupportedLanguageNames.length) {
            txtFirstLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedFrom]);
        }

        if (currentIndexSelectedTo >= 0 &&
                currentIndexSelectedTo < googleSupportedLanguageNames.length) {
            txtSecondLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedTo]);
        }

        // The camera stays visible when the new source can be read by Play services, has Tesseract
        // data ready (which is initialised here), or can still download it; otherwise it is
        // hidden.
        if (checkOCRSupport()) {
            imgCamera.setVisibility(View.VISIBLE);
        } else if (tessOCR.checkOCRSupport(fromLanguage)) {
            imgCamera.setVisibility(View.VISIBLE);
            new TessInitOCRAsyncTask().execute(fromLanguage);
        } else if (isTesseractSupported(fromLanguage)) {
            imgCamera.setVisibility(View.VISIBLE);
        } else {
            imgCamera.setVisibility(View.GONE);
        }

        // Storing the swapped pair is needed because onResume reads the pair from preferences and
        // would otherwise restore the old direction.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("FROM_LANGUAGE", fromLanguage);
        editor.putString("TO_LANGUAGE", toLanguage);
        editor.apply();

        // Runs after the pair is stored, so the back translation uses the new direction.
        switchLanguageInput();
    }

    /**
     * After a swap the old translation becomes the new input and is sent in the new direction;
     * with an empty result nothing happens and the old input stays.
     */
    private void switchLanguageInput() {
        if (edtResult != null && !"".equals(edtResult.getText().toString())) {
            edtInput.setText(edtResult.getText());

            // Without a connection only a toast is shown and the input already holds the old
            // result.
            if (!checkInternetOn(this)) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.internet_not_connected),
                        Toast.LENGTH_LONG).show();
            } else if ("".equals(edtInput.getText().toString())) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.prompt_input_empty),
                        Toast.LENGTH_LONG).show();

            } else {
                TranslateAsyncTask getTranslation = new TranslateAsyncTask();
                getTranslation.execute(edtInput.getText().toString(),
                        fromLanguage,
                        toLanguage);
            }
        }
    }

    /**
     * Explains why Play services can't be used and offers the store page when the services are
     * missing or too old.
     */
    private void showDialogGPS() {
        int service = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        String message = "";
        // Result codes outside these five leave the message empty, so the dialog shows an empty
        // title and text.
        switch (service) {
            case ConnectionResult.SERVICE_MISSING:
                message = getResources().getString(R.string.google_service_missing);
                break;
            case ConnectionResult.SERVICE_UPDATING:
                message = getResources().getString(R.string.google_service_updating);
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = getResources().getString(R.string.google_service_version_update_required);
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = getResources().getString(R.string.google_service_disabled);
                break;
            case ConnectionResult.SERVICE_INVALID:
                message = getResources().getString(R.string.google_service_invalid);
                break;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(message).setIcon(R.drawable.app_icon);
        dialog.setPositiveButton(getResources().getString(R.string.showgps_dialog_button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the missing and update-required cases open the store; the other
                        // states close the dialog without action.
                        switch (service) {
                            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                            case ConnectionResult.SERVICE_MISSING:
                                // The market scheme is tried first and, when no app handles it,
                                // the store's web page is opened instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.google.android.gms")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms")));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.showgps_dialog_button_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The custom view shows the same message as the title, inflated by createGPSDialogView.
        dialog.setView(createGPSDialogView(message));
        final Dialog alert = dialog.create();

        // show it
        alert.show();
    }

    /**
     * Inflates the message layout without a parent and puts the given text into its text view; the
     * dialog becomes the view's parent.
     */
    private View createGPSDialogView(String googleMessage) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // I passed null to the ViewGroup because I am not really adding this view to anything.
        View view = inflater.inflate(R.layout.gps_dialog_message, null);

        // Customize the view's elements
        TextView textView = view.findViewById(R.id.txt_gps_message);
        textView.setText(googleMessage);
        return view;
    }

    /**
     * True only when the permission is currently granted for the given context.
     */
    public boolean checkPermission(Context context, String permisson) {
        return ContextCompat.checkSelfPermission(context,
                permisson) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * The answer arrives in onRequestPermissionsResult under the given code, which picks the
     * action to resume.
     */
    public void showPermissionDialogForInitialEntry(Activity activity, String permission,
                                                    int
                                                            code) {
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                code);

    }

    /**
     * The chosen image returns under PICK_IMAGE_FROM_GALLERY and is sent to the cropper; with no
     * matching app the click does nothing beyond the stack trace.
     */
    private void startGallery() {
        try {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, PICK_IMAGE_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses one fixed file, "temp_.jpg", in the external cache, so each capture overwrites the
     * previous one.
     */
    public File createTempImageFileVersionBelowN() {

        File tempFile = new File(getExternalCacheDir(), "temp_" + ".jpg");
        // An existing regular file is reused as is; a directory of that name gives null, and the
        // caller then does not open the camera.
        if (tempFile.exists())
        {
            if (tempFile.isDirectory())
                return null;
            else
                return tempFile;
        }
        boolean flag = false;
        try {
            // createNewFile returns false when the file could not be created, which leads to null
            // below; an IOException still returns the file object.
            flag = tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return tempFile;
        }

        if (flag)
            return tempFile;

        return null;
    }

    /**
     * Makes a uniquely named file under cache/images, whose name comes from createTempFile;
     * returns null when creation throws.
     */
    public File createTempImageFile(Context m) {
        File imagePath = null;
        try {
            // Create the image directory and a temp file in it

            File imageDirectory = new File(m.getCacheDir(), "images/");
            if (!imageDirectory.exists()) {
                imageDirectory.mkdir();
            }

            imagePath = File.createTempFile("temp_",
                    /* prefix */
                    ".jpg",
                    /* suffix */
                    imageDirectory /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Also sets imageUri as a side effect, so the capture result in onActivityResult crops the
     * file just handed to the camera.
     */
    public Intent createTakePictureIntent(Context m, File imageFile) {
        // Save the file using FileProvider
        imageUri = FileProvider.getUriForFile(m, APP_FILE_PROVIDER, imageFile);
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return takePictureIntent;
    }

    /**
     * Both branches start the camera under CAMERA_REQUEST with imageUri pointing at the output
     * file; if no file could be made, nothing is started.
     */
    private void startCamera() {
        // From Android N on, a file URI given to another app throws, so the photo target is a
        // content URI issued by the FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File photoFile = createTempImageFile(this);
            if (photoFile != null) {
                Intent takePictureIntent = createTakePictureIntent(this, photoFile);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        } else {
            try {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // Below N the camera writes straight to a file URI of the fixed temp file.
                File tempFile = createTempImageFileVersionBelowN(); //one single temp file
                if (tempFile != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "Cache OCR snapshot");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "Language translator OCR recognizer");
                    imageUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    imageUri = Uri.fromFile(tempFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the file picker in single-file mode at the external storage root; the chosen file
     * returns under REQUEST_BROWSE.
     */
    private void openPickPDFDocument() {
        final Intent i = new Intent(getApplicationContext(), FilePickerActivity.class);

        // Set these depending on your use case.
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);

        // Configure initial directory by specifying a String.
        // You could specify a String like "/storage/emulated/0/", but that can
        // dangerous. Always use Android's API calls to get paths to the SD-card or
        // internal memory.
        i.putExtra(FilePickerActivity.EXTRA_START_PATH,
                Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(i, REQUEST_BROWSE);
    }

    /**
     * Lets the user choose camera, gallery or PDF as the image source; each item is matched by
     * comparing its label with the string resource.
     */
    private void openPickImageDialog() {
        final CharSequence[] items = {
                getResources().getString(R.string.from_camera_photo),
                getResources().getString(R.string.from_gallery),
                getResources().getString(R.string.from_pdf_document)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.app_name)).setIcon(R.drawable.app_icon);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getString(R.string.from_camera_photo))) {
                    // Camera and gallery first ask for storage permission, whose grant resumes the
                    // same action, then check Play services, and only then start.
                    if (!checkPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialogForInitialEntry(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                REQUEST_PERMISSION_START_CAMERA);
                    } else if (GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(getApplicationContext()) !=
                            ConnectionResult.SUCCESS) {
                        showDialogGPS();
                    } else {
                        startCamera();
                    }
                } else if (items[item].equals(getResources().getString(R.string.from_gallery))) {
                    if (!checkPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialogForInitialEntry(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                REQUEST_PERMISSION_START_GALLERY);
                    } else if (GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(getApplicationContext()) !=
                            ConnectionResult.SUCCESS) {
                        showDialogGPS();
                    } else {
                        startGallery();
                    }
                } else if (items[item].equals(getResources().getString(R.string.from_pdf_document))) {
                    // The PDF path skips the permission and Play services checks and opens the
                    // picker directly.
                    openPickPDFDocument();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Makes sure the tessdata folder exists, with all its parent folders, before downloads copy
     * files into it.
     */
    private void checkAndCreateExternalDir() {
        File externalDir = new File(TessOCR.OCR_DIR + "/tessdata");
        if (!externalDir.exists()) {
            externalDir.mkdirs();
        }
    }
    /**
     * Builds the language tables and views, then fixes the language pair in this order: first list
     * code, saved state, intent extras, and finally the stored preferences, which win when
     * present.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Check and create folder key TessOCR
        checkAndCreateExternalDir();

        // These three arrays must keep the same order as each other; entry i of each belongs to
        // one Tesseract language.
        tessdataArrayLanguageCodes = getResources().getStringArray(R.array.tessdata_array_language_codes);
        tessdataArrayLanguageUris = getResources().getStringArray(R.array.tessdata_array_language_uris);
        tessdataArrayFileList = getResources().getStringArray(R.array.tessdata_file_list);

        String[] googleSupportedLanguageCodesNames =
                getResources().getStringArray(R.array.google_supported__language_codes);

        googleSupportedLanguageNames = new String[googleSupportedLanguageCodesNames.length];
        googleSupportedLanguageCodes = new String[googleSupportedLanguageCodesNames.length];

        // Each entry must hold "Name,code": "English,en" gives the name "English" at index i and
        // the code "en" at the same index; an entry without a comma throws.
        for (int i = 0; i < googleSupportedLanguageCodesNames.length; i++) {
            googleSupportedLanguageNames[i] = googleSupportedLanguageCodesNames[i].split(",")[0];
            googleSupportedLanguageCodes[i] = googleSupportedLanguageCodesNames[i].split(",")[1];
        }

        // Both sides start as the first listed code so lookups never see an empty code, even
        // before any preference is stored.
        fromLanguage = googleSupportedLanguageCodes[0];
        toLanguage = googleSupportedLanguageCodes[0];

        // Created before any TessInitOCRAsyncTask runs, since those tasks call initOCR on it.
        tessOCR = new TessOCR(this);
        imgMenu = findViewById(R.id.img_menu);
        edtInput = findViewById(R.id.edt_input);
        edtResult = findViewById(R.id.edt_result);
        imgPaste = findViewById(R.id.img_paste);
        imgVoice = findViewById(R.id.img_voice);
        imgCamera = findViewById(R.id.img_camera);
        imgSpeakInput = findViewById(R.id.img_speak_input);
        imgEraser = findViewById(R.id.img_eraser);
        imgCopy = findViewById(R.id.img_copy);
        imgShare = findViewById(R.id.img_share);
        imgResult = findViewById(R.id.img_result);
        imgFavorite = findViewById(R.id.img_favorite);
        imageFavoriteOpen = findViewById(R.id.img_favorite_open);
        imgRotate = findViewById(R.id.img_rotate);
        txtFirstLanguage = findViewById(R.id.txt_first_language);
        txtSecondLanguage = findViewById(R.id.txt_second_language);

        // The same font asset is loaded twice, once for each edit field.
        edtInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
        edtResult.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));

        ocrSupportedLanguageCodes = getResources().getStringArray(R.array.ocr_supported_language_codes);

        ImageView ivCbFirstLanguage = findViewById(R.id.iv_cb_first_language);
        // The arrow and the name open the same picker with the current source preselected; the
        // choice returns under REQUEST_SELECT_FIRST_LANGUAGE.
        ivCbFirstLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", fromLanguage);
                startActivityForResult(intent, Preferences.REQUEST_SELECT_FIRST_LANGUAGE);
            }
        });

        txtFirstLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", fromLanguage);
                startActivityForResult(intent, Preferences.REQUEST_SELECT_FIRST_LANGUAGE);
            }
        });

        // The target side mirrors the source side and returns under
        // REQUEST_SELECT_SECOND_LANGUAGE.
        ImageView ivCbSecondLanguage = findViewById(R.id.iv_cb_second_language);
        ivCbSecondLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", toLanguage);
                startActivityForResult(intent, Preferences.REQUEST_SELECT_SECOND_LANGUAGE);
            }
        });

        txtSecondLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
                intent.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", toLanguage);
                startActivityForResult(intent, Preferences.REQUEST_SELECT_SECOND_LANGUAGE);
            }
        });

        // Opened before any click handler or task can store history or look up a dialect.
        mydb = new DBHelper(this);
        // Restores what onSaveInstanceState wrote: the pair, the visibility of the result buttons,
        // the camera target and both texts.
        if (savedInstanceState != null) {
            // restore the previous state
            fromLanguage = savedInstanceState.getString("FROM_LANGUAGE");
            toLanguage = savedInstanceState.getString("TO_LANGUAGE");

            int currentIndexSelectedFrom = Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage);
            int currentIndexSelectedTo = Arrays.asList(googleSupportedLanguageCodes).indexOf(toLanguage);

            // These lookups are not range-checked, so the saved codes must be in the list.
            txtFirstLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedFrom]);
            txtSecondLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedTo]);

            // Only GONE is kept; any other saved value, INVISIBLE included, shows the button.
            if (savedInstanceState.getInt(IMG_COPY) == View.GONE) {
                imgCopy.setVisibility(View.GONE);
            } else {
                imgCopy.setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.getInt(IMG_SHARE) == View.GONE) {
                imgShare.setVisibility(View.GONE);
            } else {
                imgShare.setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.getInt(IMG_FAVORITE) == View.GONE) {
                imgFavorite.setVisibility(View.GONE);
            } else {
                imgFavorite.setVisibility(View.VISIBLE);
            }
            imageUri = savedInstanceState.getParcelable(URI_STATE);
            // The input field is cleared and then filled by append, which also fires the text
            // watcher once it is attached.
            edtInput.setText("");
            edtInput.append(savedInstanceState.getString(FROM_TEXT));
            edtResult.setText(savedInstanceState.getString(TO_TEXT));
        }

        // handle the extras the app was started with

        Bundle bundle = getIntent().getExtras();
        // Extras replace the restored pair, and a fresh start stores them further down, so the
        // stored pair read there and in onResume is theirs.
        if (bundle != null) {
            // Each extra is applied only when present, so a caller may override one side of the
            // pair, the input or the result independently.
            if (bundle.getString("FROM_LANGUAGE") != null) {
                // get FROM_LANGUAGE
                fromLanguage = bundle.getString("FROM_LANGUAGE");
            }

            if (bundle.getString("TO_LANGUAGE") != null) {
                // get TO_LANGUAGE
                toLanguage = bundle.getString("TO_LANGUAGE");
            }

            // Supplied input also sets the eraser, voice and speak buttons and hides paste, as
            // typing would.
            if (bundle.getString("INPUT_TEXT") != null) {
                // get INPUT_TEXT
                edtInput.setText(bundle.getString("INPUT_TEXT"));
                imgEraser.setVisibility(View.VISIBLE);
                imgVoice.setVisibility(View.VISIBLE);
                imgSpeakInput.setVisibility(View.VISIBLE);
                imgPaste.setVisibility(View.GONE);
            }

            // A supplied result shows the copy, share and favourite buttons as a finished
            // translation does.
            if (bundle.getString("TRANSLATE_TEXT") != null) {
                // get TRANSLATE_TEXT
                edtResult.setText(bundle.getString("TRANSLATE_TEXT"));
                imgCopy.setVisibility(View.VISIBLE);
                imgShare.setVisibility(View.VISIBLE);
                imgFavorite.setVisibility(View.VISIBLE);
            }

            int currentIndexSelectedFrom = Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage);
            int currentIndexSelectedTo = Arrays.asList(googleSupportedLanguageCodes).indexOf(toLanguage);

            if (currentIndexSelectedFrom >= 0 && currentIndexSelectedFrom < googleSupportedLanguageNames.length) {
                txtFirstLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedFrom]);
            }

            if (currentIndexSelectedTo >= 0 && currentIndexSelectedTo < googleSupportedLanguageNames.length) {
                txtSecondLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedTo]);
            }
        }


        // From here on the preferences are available to the rest of onCreate.
        sharedpreferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        // Runs on every create, but grants points only on the first start of a calendar day.
        checkRewardedPerDay(sharedpreferences);
        // A pair carried by the intent (a reopened favourite) is stored, as a pick stores it.
        if (savedInstanceState == null && bundle != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (bundle.getString("FROM_LANGUAGE") != null) editor.putString("FROM_LANGUAGE", fromLanguage);
            if (bundle.getString("TO_LANGUAGE") != null) editor.putString("TO_LANGUAGE", toLanguage);
            editor.apply();
        }
        // The service follows the stored flag on each create, so turning the flag off in settings
        // stops it the next time this screen opens.
        if (sharedpreferences.getBoolean("preference_service_on_air_key", false)) {
            startCBTranslatorWatcherService();
        } else {
            stopCBTranslatorWatcherService();
        }

        // The current value is used as the fallback, so the pair from saved state survives only
        // when nothing has been stored yet; one from extras was stored just above.
        fromLanguage = sharedpreferences.getString("FROM_LANGUAGE", fromLanguage);
        toLanguage = sharedpreferences.getString("TO_LANGUAGE", toLanguage);

        // For example, with "en" stored for the source, the stored value replaces any restored one
        // and the label shows the name at the index of "en".
        int currentIndexSelectedFrom = Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage);
        int currentIndexSelectedTo = Arrays.asList(googleSupportedLanguageCodes).indexOf(toLanguage);

        if (currentIndexSelectedFrom >= 0 && currentIndexSelectedFrom < googleSupportedLanguageNames.length) {
            txtFirstLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedFrom]);
        }

        if (currentIndexSelectedTo >= 0 && currentIndexSelectedTo < googleSupportedLanguageNames.length) {
            txtSecondLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedTo]);
        }

        // When Tesseract data for the source is already present it is loaded in the background, so
        // the first OCR does not wait for init.
        if (tessOCR.checkOCRSupport(fromLanguage)) {
            new TessInitOCRAsyncTask().execute(fromLanguage);
        }

        // get and init recent language for the first time

        if ("".equals(sharedpreferences.getString("preference_recent_languages_key", ""))) {
            // Seeds the recent list once: "en" and "fr" give "en,fr", while an identical pair such
            // as "en" and "en" gives just "en".
            String recentLanguage = "";
            if (fromLanguage.equals(toLanguage) == true) {
                recentLanguage = fromLanguage;
            } else {
                recentLanguage = fromLanguage + "," + toLanguage;
            }

            // init for frequent language for the first time
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("preference_recent_languages_key", recentLanguage);
            editor.apply();
        }

        pbTranslating = findViewById(R.id.pb_translating);

        // The dimension is in pixels, so dividing by scaledDensity turns it into sp: 36 px at a
        // scaled density of 2.0 gives 18 sp.
        int defaultDimensionSizeText = (int) (getResources().getDimension(R.dimen.first_language_textsize)/getResources().getDisplayMetrics().scaledDensity);

        // set up text size setting
        int sizeText = sharedpreferences.getInt("preference_textsize_key", defaultDimensionSizeText);

        // A stored size in sp overrides that default for both fields.
        edtInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeText);
        edtResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeText);

        mLayoutManager = new LinearLayoutManager(this);

        // Swapping is the only action of the rotate button, and it is disabled while a translation
        // runs.
        imgRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLanguageTranslator();
            }
        });

        // The activity finishes after opening settings, so coming back creates it again and
        // onCreate rereads every preference.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                finish();
            }
        });

        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows eraser and speak and hides paste; when the field becomes
                // empty, paste reappears only if the clipboard holds at least one item.
                if (!"".equals(s.toString())) {
                    imgEraser.setVisibility(View.VISIBLE);
                    imgSpeakInput.setVisibility(View.VISIBLE);
                    imgPaste.setVisibility(View.GONE);
                } else {
                    imgEraser.setVisibility(View.GONE);
                    imgSpeakInput.setVisibility(View.GONE);
                    // The null check covers text changes made before clipboardManager is assigned
                    // further down in onCreate.
                    if (clipboardManager != null &&
                            clipboardManager.getPrimaryClip() != null &&
                            clipboardManager.getPrimaryClip().getItemCount() != 0
                            ) {
                        imgPaste.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // Clears both texts and resets the buttons to the empty state; the stored texts that
        // onResume reads are not touched.
        imgEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation
                        .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                imgEraser.startAnimation(scale);

                edtInput.setText("");
                edtResult.setText("");
                imgEraser.setVisibility(View.GONE);
                imgVoice.setVisibility(View.VISIBLE);
                imgSpeakInput.setVisibility(View.GONE);
                imgCopy.setVisibility(View.GONE);
                imgShare.setVisibility(View.GONE);
                imgFavorite.setVisibility(View.GONE);
                if (clipboardManager != null &&
                        clipboardManager.getPrimaryClip() != null &&
                        clipboardManager.getPrimaryClip().getItemCount() != 0) {
                    imgPaste.setVisibility(View.VISIBLE);
                }
            }
        });

        // Paste is offered at start only when the input is still empty and the clipboard has at
        // least one item.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (edtInput != null && edtInput.getText() != null && "".equals(edtInput.getText()
                .toString())) {
            if (clipboardManager != null &&
                    clipboardManager.getPrimaryClip() != null &&
                    clipboardManager.getPrimaryClip().getItemCount() != 0) {
                imgPaste.setVisibility(View.VISIBLE);
            }
        }

        // Pastes the clipboard into the input and translates it at once.
        imgPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation
                        .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                imgPaste.startAnimation(scale);

                StringBuilder sb = new StringBuilder();
                // All clip items are joined with no separator. For example, "ab" and "cd" paste as
                // "abcd". An item that is not text, such as a link, pastes as its text form.
                for (int i = 0; i < clipboardManager.getPrimaryClip().getItemCount(); i++) {
                    sb.append(clipboardManager.getPrimaryClip().getItemAt(i).coerceToText(MainActivity.this));
                }

                edtInput.setText("");
                edtInput.append(sb.toString());
                imgPaste.setVisibility(View.GONE);
                imgVoice.setVisibility(View.VISIBLE);
                imgEraser.setVisibility(View.VISIBLE);
                imgSpeakInput.setVisibility(View.VISIBLE);
                // Without a connection this only warns; the request is still started and fails,
                // and its empty reply shows the not-supported message.
                if (!checkInternetOn(MainActivity.this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string
                            .internet_not_connected), Toast.LENGTH_LONG).show();
                }
                TranslateAsyncTask getTranslation = new TranslateAsyncTask();
                getTranslation.execute(edtInput.getText().toString(), fromLanguage, toLanguage);
            }
        });

        // Translates on demand, refusing with a toast when offline or when the input is empty.
        imgResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkInternetOn(MainActivity.this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string
                            .internet_not_connected), Toast.LENGTH_LONG).show();
                } else if ("".equals(edtInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string
                            .prompt_input_empty), Toast.LENGTH_LONG).show();
                } else {
                    TranslateAsyncTask getTranslation = new TranslateAsyncTask();
                    getTranslation.execute(edtInput.getText().toString(), fromLanguage, toLanguage);
                }
            }
        });

        // Starts the recognizer for the current source language; the spoken text returns under
        // REQ_CODE_SPEECH_INPUT.
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation
                        .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                imgVoice.startAnimation(scale);
                promptSpeechInput();
            }
        });


        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation
                        .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                imgCamera.startAnimation(scale);

                // With OCR ready for the source, the image dialog opens when points remain or no
                // rewarded video is ready; otherwise a Tesseract download is offered if the
                // language has one.
                if (checkOCRSupport() || tessOCR.checkOCRSupport(fromLanguage)) {
                    if (sharedpreferences.getInt("preference_rewarded_point_key", 0) > 0 ||
                            !rewardedVideoReady) {
                        openPickImageDialog();
                    }
                } else {
                    // The index of the source in the Tesseract list selects the matching URI and
                    // file name entries for the download.
                    final int currentIndex =
                            Arrays.asList(tessdataArrayLanguageCodes).indexOf(fromLanguage);
                    if (currentIndex != -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Wanna download optical character recognition data for this language?");

                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Downloads the language's files one after another, starting with
                                // the first; the polling thread below enqueues each next one.
                                dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                final int currentIndexGoogle =
                                        Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage);
                                // The URI entry is a comma list; an entry "u1,u2" gives two
                                // downloads, and maxEnqueue becomes 2.
                                String[] endOfUris =
                                        tessdataArrayLanguageUris[currentIndex].split(",");
                                maxEnqueue = endOfUris.length;
                                enqueues = new long[maxEnqueue];
                                currentEnqueue = 0;
                                DownloadManager.Request request =
                                        new DownloadManager.Request(Uri.parse(endOfUris[currentEnqueue]));
                                request.setTitle("OCR data for " +
                                        googleSupportedLanguageNames[currentIndexGoogle]);
                                // The returned id is kept by position so the polling thread and
                                // the cancel listener can find this download.
                                enqueues[currentEnqueue] = dm.enqueue(request);

                                dlgDownloadProgress = new ProgressDialog(MainActivity.this);
                                dlgDownloadProgress.setMax(100);
                                dlgDownloadProgress.setMessage("Downloading....");
                                dlgDownloadProgress.setTitle("Download OCR data for " +
                                        googleSupportedLanguageNames[currentIndexGoogle] + " " + (currentEnqueue + 1) + "/" + maxEnqueue);
                                dlgDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                // Cancelling removes the current download, after which the poll
                                // finds no row and the thread ends.
                                dlgDownloadProgress.setCancelable(true);
                                dlgDownloadProgress.setIndeterminate(false);
                                dlgDownloadProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dm.remove(enqueues[currentEnqueue]);
                                    }
                                });
                                dlgDownloadProgress.show();

                                // poll the download progress and enqueue the next file when one completes
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Polls the current download every 200 ms and posts its
                                        // percentage. On success it copies the file into tessdata,
                                        // reinitializes Tesseract and enqueues the next URI. The
                                        // loop ends only through a return: after the last file, when
                                        // the download is cancelled or fails, or when
                                        // reinitialization throws.
                                        while (true) {
                                            try {
                                                // The 200 ms sleep sets the poll rate; an interrupt
                                                // only shortens one wait.
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            // Each poll re-queries the current id, so after
                                            // currentEnqueue grows the next file is the one
                                            // followed.
                                            DownloadManager.Query dmQuery = new DownloadManager.Query();
                                            dmQuery.setFilterById(enqueues[currentEnqueue]);

                                            Cursor cursor = dm.query(dmQuery);
                                            // A cancelled download has been removed and has no row.
                                            if (!cursor.moveToFirst()) {
                                                cursor.close();
                                                return;
                                            }
                                            // A failed download closes the dialog and ends the
                                            // thread; later files are not enqueued.
                                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                                dlgDownloadProgress.dismiss();
                                                cursor.close();
                                                return;
                                            }
                                            // Read before the success check so the progress line
                                            // below also sees the completed file's totals.
                                            final int bytes_downloaded = cursor.getInt(cursor
                                                    .getColumnIndex(DownloadManager
                                                            .COLUMN_BYTES_DOWNLOADED_SO_FAR));

                                            final int bytes_total = cursor.getInt(cursor
                                                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                                            if (cursor.getInt(cursor
                                                    .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager
                                                    .STATUS_SUCCESSFUL) {

                                                dlgDownloadProgress.dismiss();
                                                // Queries the same id once more to read the local
                                                // URI of the finished file.
                                                DownloadManager.Query q = new DownloadManager.Query();
                                                q.setFilterById(enqueues[currentEnqueue]);
                                                Cursor c = dm.query(q);
                                                if (c.moveToFirst()) {
                                                    int status = c.getInt(c
                                                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                                                    if (DownloadManager.STATUS_SUCCESSFUL ==
                                                            status) {
                                                        String uriString = c.getString(c
                                                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                                                        File ocrDataPath = new File(TessOCR.OCR_DIR + "/tessdata/");
                                                        if (!ocrDataPath.exists()) {
                                                            ocrDataPath.mkdirs();
                                                        }

                                                        try {
                                                            // The file name comes from the same Tesseract index
                                                            // and position as the URI: with "u1,u2" and "a,b",
                                                            // the second download is saved as tessdata/b.
                                                            String[] fileList =
                                                                    tessdataArrayFileList[Arrays.asList(tessdataArrayLanguageCodes).indexOf(fromLanguage)].split(",");
                                                            InputStream ins = getContentResolver().openInputStream(Uri.parse(uriString));
                                                            // The copy uses a 1 KB buffer; any failure while
                                                            // copying is swallowed, and the steps below still
                                                            // run.
                                                            OutputStream outs = new FileOutputStream(TessOCR.OCR_DIR + "/tessdata/" + fileList[currentEnqueue]);
                                                            byte[] buffer = new byte[1024];
                                                            int length;
                                                            while ((length = ins.read(buffer)) != -1) {
                                                                outs.write(buffer, 0, length);
                                                            }
                                                            ins.close();
                                                            outs.close();
                                                        } catch (Exception ex) {

                                                        }

                                                        // Initialises Tesseract after each file once the
                                                        // language reports support, so a multi-file language
                                                        // becomes usable only when its last required file is
                                                        // in place.
                                                        try {
                                                            if (tessOCR.checkOCRSupport(fromLanguage)) {
                                                                new TessInitOCRAsyncTask().execute(fromLanguage);
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            return;
                                                        }
                                                    }
                                                }
                                                c.close();

                                                dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                                                final int currentIndexGoogle =
                                                        Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage);
                                                String[] endOfUris =
                                                        tessdataArrayLanguageUris[currentIndex].split(",");

                                                // Moves to the next file; after the last one the
                                                // thread ends here without enqueueing more.
                                                ++currentEnqueue;
                                                if (currentEnqueue >= maxEnqueue) {
                                                    cursor.close();
                                                    return;
                                                }
                                                DownloadManager.Request request =
                                                        new DownloadManager.Request(Uri.parse(endOfUris[currentEnqueue]));


                                                request.setTitle("OCR data for " +
                                                        googleSupportedLanguageNames[currentIndexGoogle]);
                                                enqueues[currentEnqueue] = dm.enqueue(request);

                                                // Dialogs must be built on the UI thread, so the
                                                // next file's dialog is created through
                                                // runOnUiThread; its title counts from one, such as
                                                // 2/2.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dlgDownloadProgress = new ProgressDialog(MainActivity.this);
                                                        dlgDownloadProgress.setMax(100);
                                                        dlgDownloadProgress.setMessage("Downloading....");
                                                        dlgDownloadProgress.setTitle("Download OCR data for " +
                                                                googleSupportedLanguageNames[currentIndexGoogle] + " " + (currentEnqueue + 1) + "/" + maxEnqueue);
                                                        dlgDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                        dlgDownloadProgress.setCancelable(true);
                                                        dlgDownloadProgress.setIndeterminate(false);
                                                        dlgDownloadProgress.show();
                                                    }
                                                });
                                            }

                                            // Multiplying in long avoids int overflow: 512 of 2048
                                            // bytes gives (512 × 100) / 2048 = 25 percent.
                                            final int dl_progress = (int) ((bytes_downloaded * 100l) / bytes_total);

                                            // progressBarHandler was created on the main thread,
                                            // so setProgress runs on the UI thread.
                                            progressBarHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dlgDownloadProgress.setProgress(dl_progress);
                                                }
                                            });
                                            // Each loop closes its own cursor before the next poll
                                            // opens a new one.
                                            cursor.close();
                                        }
                                    }
                                }).start();
                            }
                        });

                        // Declining only closes the dialog; nothing is downloaded.
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    } else {
                        // Languages in neither OCR list get this notice and no dialog.
                        Toast.makeText(MainActivity.this, "This language is not supported OCR yet. We will support it for the future. Sorry for your inconvenience.!!!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        imgSpeakInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation
                        .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                imgSpeakInput.startAnimation(scale);

                // Speaking needs input text and a ready engine; otherwise the tap only animates.
                if (!"".equals(edtInput.getText().toString()) && isTTSReady) {
                    // A dialect row from the database wins; it is stored under the language part
                    // ("zh" for "zh-CN"), and its code is in lang_COUNTRY form,
                    // for example "en_US" giving Locale("en", "US"). Otherwise the source code is
                    // split on '-', so "zh-TW" gives Locale("zh", "TW") and "fr" gives
                    // Locale("fr").
                    Dialect dialect = mydb.getDialect(fromLanguage.split("-")[0]);
                    Locale locale = null;
                    if (dialect == null) {
                        if (fromLanguage.contains("-")) {
                            locale = new Locale(fromLanguage.split("-")[0], fromLanguage.split("-")[1]);
                        } else {
                            locale = new Locale(fromLanguage);
                        }
                    } else {
                        if (dialect.getLanguageCode().split("_").length == 1) {
                            locale = new Locale(dialect.getLanguageCode().split("_")[0]);
                        } else {
                            locale = new Locale(dialect.getLanguageCode().split("_")[0], dialect
                                    .getLanguageCode().split("_")[1]);
                        }
                    }
                    // A locale without data or support sends the user to install voice data
                    // instead of speaking.
                    if (ttspSpeak.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA || ttspSpeak.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
                        Intent ttsIntent = new Intent();
                        ttsIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        startActivity(ttsIntent);
                    } else {
                        // The rate comes from settings, with 1.0 as normal speed.
                        float speedRate = sharedpreferences.getFloat("preference_speech_rate", 1.0f);
                        ttspSpeak.setLanguage(locale);
                        ttspSpeak.setSpeechRate(speedRate);
                        // Silent or vibrate ringer mode blocks speech with a toast, as
                        // checkVolumeMute reports.
                        if (checkVolumeMute()) {
                            Toast.makeText(MainActivity.this, getString(R.string.volume_is_off),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The four-argument speak exists from Lollipop on; older devices use
                            // the deprecated three-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ttspSpeak.speak(edtInput.getText().toString(),
                                        TextToSpeech.QUEUE_FLUSH,
                                        null,
                                        null);
                            } else {
                                ttspSpeak.speak(edtInput.getText().toString(),
                                        TextToSpeech.QUEUE_FLUSH,
                                        null);
                            }
                        }
                    }
                }
            }
        });

        imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation
                        .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                imgCopy.startAnimation(scale);

                // An empty result is not copied and no toast appears.
                if (!"".equals(edtResult.getText().toString())) {
                    ClipData cd = ClipData.newPlainText("TRANSLATE_RESULT", edtResult.getText().toString());
                    clipboardManager.setPrimaryClip(cd);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string
                            .copied), Toast.LENGTH_LONG).show();
                }
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation
                        .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                imgShare.startAnimation(scale);

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The result text is shared as plain text through the system chooser.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, edtResult.getText().toString());
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_one)));
            }
        });

        imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation
                        .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                imgFavorite.startAnimation(scale);

                Animation mShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim
                        .favorite_animation_show);
                final Animation mHide = AnimationUtils.loadAnimation(getApplicationContext(), R
                        .anim.favorite_animation_hide);
                // Shows the open-heart image, then 300 ms later starts the hide animation and
                // makes the image invisible.
                imageFavoriteOpen.setImageResource(R.drawable.icn_favorite_one);
                imageFavoriteOpen.startAnimation(mShow);
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        imageFavoriteOpen.startAnimation(mHide);
                        imageFavoriteOpen.setVisibility(View.INVISIBLE);
                    }
                };
                handler.postDelayed(runnable, 300);

                // Saves the current texts and pair with the favourite type and the current time in
                // milliseconds; it runs on each tap, so repeated taps store repeated rows.
                mydb.insertHistory(edtInput.getText().toString(), edtResult.getText().toString(), fromLanguage, toLanguage, System.currentTimeMillis(), DBHelper.DB_FAVORITE_TYPE);
            }
        });

        edtInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtInput.getApplicationWindowToken(), 0);
                }
                // Returning false lets Enter still reach the field after the keyboard is hidden.
                return false;
            }
        });
        // Runs last in onCreate, so textRecognizer exists before any image can be chosen.
        initGoogleMobileVision();
    }

    @SuppressLint("InlinedApi")
    private void initGoogleMobileVision() {
        textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        if (!textRecognizer.isOperational()) {
            // Note: The first time that an app using a Vision API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any text.
            //
            // isOperational() can be used to check if the required native library is currently
            // available.  The detector will automatically become operational once the library
            // download completes on device.

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver the call only returns the sticky intent for the filter, so a
            // non-null result means the low-storage broadcast is in effect; nothing stays
            // registered.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
            grantResults) {
        // Check if Request granted
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // A denial or an interrupted request leaves the camera or gallery action unstarted.
            return;
        }
        // The code given to showPermissionDialogForInitialEntry picks which action resumes.
        switch (requestCode) {
            case REQUEST_PERMISSION_START_CAMERA:
                startCamera();
                break;
            case REQUEST_PERMISSION_START_GALLERY:
                startGallery();
                break;

            case ALLLANGUAGE_PERMISSIONS_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
        }
    }

    /**
     * Saves the pair, the button states, both texts and the camera target for onCreate to restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putString("FROM_LANGUAGE", fromLanguage);
        outstate.putString("TO_LANGUAGE", toLanguage);

        // Only the three result buttons are saved; the others are set again from the restored text
        // by the watcher.
        outstate.putInt(IMG_COPY, imgCopy.getVisibility());
        outstate.putInt(IMG_SHARE, imgShare.getVisibility());
        outstate.putInt(IMG_FAVORITE, imgFavorite.getVisibility());

        outstate.putString(FROM_TEXT, edtInput.getText().toString());
        outstate.putString(TO_TEXT, edtResult.getText().toString());
        outstate.putParcelable(URI_STATE, imageUri);
    }

    /**
     * The engine is stopped and released here, and onResume builds a new one.
     */
    @Override
    public void onPause() {
        if (ttspSpeak != null) {
            ttspSpeak.stop();
            ttspSpeak.shutdown();
            isTTSReady = false;
        }
        super.onPause();
    }

    /**
     * Clearing the flag makes the camera button open the image dialog even with no points left.
     */
    private void showRewardedVideo() {
        rewardedVideoReady = false;
    }


    /**
     * Reapplies the text size, the stored pair and any stored texts, then rebuilds text to speech.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Same pixel-to-sp default as in onCreate.
        int defaultDimensionSizeText = (int) (getResources().getDimension(R.dimen
                .first_language_textsize)/getResources().getDisplayMetrics().scaledDensity);

        // Texts stored under these keys replace the fields only when the stored input is
        // non-empty.
        String inputText = sharedpreferences.getString("preference_original_text_key", "");
        String outputText = sharedpreferences.getString("preference_translate_text_key", "");

        // set up text size setting
        float sizeText = sharedpreferences.getInt("preference_textsize_key", defaultDimensionSizeText);

        edtInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeText);
        edtResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeText);

        // The current value is the fallback, so a pair never stored keeps the in-memory one.
        fromLanguage = sharedpreferences.getString("FROM_LANGUAGE", fromLanguage);

        toLanguage = sharedpreferences.getString("TO_LANGUAGE", toLanguage);

        int currentIndexSelectedFrom = Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage);
        if (currentIndexSelectedFrom >= 0 && currentIndexSelectedFrom < googleSupportedLanguageNames.length) {
            txtFirstLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedFrom]);
        }

        int currentIndexSelectedTo = Arrays.asList(googleSupportedLanguageCodes).indexOf(toLanguage);
        if (currentIndexSelectedTo >= 0 && currentIndexSelectedTo < googleSupportedLanguageNames.length) {
            txtSecondLanguage.setText(googleSupportedLanguageNames[currentIndexSelectedTo]);
        }

        if (!inputText.equals("")) {
            edtInput.setText("");
            edtInput.append(inputText);
            edtResult.setText("");
            edtResult.append(outputText);
        }

        // isTTSReady stays false until the new engine's init callback reports success.
        initTextToSpeech();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the recognizer built in initGoogleMobileVision.
        textRecognizer.release();
    }
    /**
     * The application context is used so the engine does not hold this activity; readiness is
     * signalled through isTTSReady.
     */
    private void initTextToSpeech(){
        ttspSpeak = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    isTTSReady = true;
                }
            }
        });
    }

    /**
     * Showing google speech input dialog
     */
    private void promptSpeechInput() {
        // Free-form dictation in the source language, prompted with the speak-now text.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent
                .LANGUAGE_MODEL_FREE_FORM);

        // The source code must be in the list; "zh-CN" is split on '-' and only "zh" is passed as
        // the language.
        String[] fromLanguageParts = googleSupportedLanguageCodes[Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage)].split("-");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, fromLanguageParts[0]);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));

        // When no recognizer is installed, a toast is shown and the voice search store page is
        // opened.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), getResources().getString(R
                    .string.device_not_support_tts), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_VOICE_SEARCH)));
        }
    }

    /**
     * Routes every result by request code; the camera, gallery, page and language cases act only
     * on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAPTURE_BY_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Crops the file the camera wrote through imageUri, so imageUri must still
                    // point at it here.
                    try {
                        CropImage.activity(imageUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            // Gallery results carry the picked image URI in data, which goes to the cropper.
            case REQUEST_PICK_FROM_ALBUM:
                if (resultCode == RESULT_OK) {
                    CropImage.activity(data.getData())
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;
            case REQUEST_BROWSE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<Uri> files = Utils.getSelectedFilesFromResult(data);
                    // Only a single chosen file goes on to the PDF viewer, with its absolute path
                    // passed as an extra.
                    if (files != null && files.size() == 1) {
                        Intent intent = new Intent(this,
                                PdfViewerActivity.class);
                        File file = Utils.getFileForUri(files.get(0));
                        intent.putExtra("extra_pdf_path",
                                file.getAbsolutePath());
                        startActivityForResult(intent, Preferences.REQUEST_SELECT_PAGE);
                    }

                }
                break;
            // The viewer returns a page image URI in data, which is cropped like a photo.
            case Preferences.REQUEST_SELECT_PAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    CropImage.activity(data.getData())
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                break;

            // Stores the picked source and loads its Tesseract data when present; the picked code
            // must be in the list, as the label lookup has no range check.
            case Preferences.REQUEST_SELECT_FIRST_LANGUAGE:
                if (resultCode == RESULT_OK) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    fromLanguage = data.getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE");
                    editor.putString("FROM_LANGUAGE", fromLanguage);
                    editor.apply();

                    txtFirstLanguage.setText(googleSupportedLanguageNames[Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage)]);
                    if (tessOCR.checkOCRSupport(fromLanguage)) {
                        new TessInitOCRAsyncTask().execute(fromLanguage);
                    }
                }
                break;
            // Stores and shows the picked target; no OCR work is needed for the target side.
            case Preferences.REQUEST_SELECT_SECOND_LANGUAGE:
                if (resultCode == RESULT_OK) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    toLanguage = data.getStringExtra("EXTRA_SELECTED_LANGUAGE_CODE");
                    editor.putString("TO_LANGUAGE", toLanguage);
                    editor.apply();

                    txtSecondLanguage.setText(googleSupportedLanguageNames[Arrays.asList(googleSupportedLanguageCodes).indexOf(toLanguage)]);
                }
                break;

            // speech input result
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    edtInput.setText("");
                    // The first recognizer candidate replaces the input text.
                    edtInput.append(result.get(0));
                }
                break;
            }

            // Back from the overlay settings: without the permission a toast is shown, otherwise
            // the service starts and the flag is stored on.
            case CODE_DRAW_OVER_OTHER_APP_PERMISSION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "Draw over other app permission not available. You " +
                            "can not use this translation service outside our application!!!!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    startCBTranslatorWatcherService();
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("preference_service_on_air_key", true);
                    editor.apply();
                }
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The crop result is read before the code check; success runs OCR on the cropped
                // image, and an error only prints its stack trace.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    OCRAsyncTask ocrAsyncTask = new OCRAsyncTask();
                    ocrAsyncTask.execute(resultUri);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    error.printStackTrace();
                }
                break;
        }
    }

    /**
     * True when an active network is connected or connecting; no network gives false.
     */
    public boolean checkInternetOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are
        // connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the given value as the new total, not as an increment, so callers pass the old total
     * plus the reward.
     */
    private void addPoints(int score) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("preference_rewarded_point_key", score);
        editor.apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Confirm");
        builder.setMessage("You have earned " + score +
               " points! It cost 1 point per usage. Thank you for your support!!!");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, but close the dialog
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @SuppressLint("WrongConstant")
    private boolean checkVolumeMute() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Treats silent and vibrate ringer modes as muted
        boolean isMute = false;
        // Normal mode and any other value leave the result false.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                isMute = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                isMute = false;
                break;
        }
        return isMute;
    }

    /**
     * Grants REWARDED_PER_DAY points once per calendar day, on the first start of that day.
     */
    private void checkRewardedPerDay(SharedPreferences sharedPreferences) {
        // The date string is formatted in Locale.US, so the stored day compares equally in any
        // device language.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(sharedPreferences.getString(Preferences.TRANSLATOR_PREFS_LAST_REWARDED_PER_DAY_POINT, ""))) {
            sharedPreferences.edit().putString(Preferences.TRANSLATOR_PREFS_LAST_REWARDED_PER_DAY_POINT, today).apply();
            // The day is stored before the points are granted, so a second start on the same day
            // finds it and grants nothing.
            addPoints(sharedPreferences.getInt(Preferences.TRANSLATOR_PREFS_REWARDED_POINT, 0) + Preferences.REWARDED_PER_DAY);
        }
    }

    /**
     * Fetches one translation in the background and shows it; the input and pair are passed as the
     * three execute arguments.
     */
    class TranslateAsyncTask extends AsyncTask<String, String, Void> {
        /**
         * The reply stream and the raw reply text are shared between doInBackground and
         * onPostExecute.
         */
        InputStream in = null;
        String jsonStr = "";
        String taskInputText, taskFromLanguage, taskToLanguage;

        @Override
        protected void onPreExecute() {
            // The progress bar shows while the result and rotate buttons are disabled, so no
            // second request or swap starts until onPostExecute.
            pbTranslating.setVisibility(View.VISIBLE);
            imgResult.setEnabled(false);
            imgRotate.setEnabled(false);
        }

        @Override
        protected Void doInBackground(String... args) {
            // The arguments are kept so onPostExecute stores history with the same text and pair
            // that were sent.
            taskInputText = args[0];
            taskFromLanguage = args[1];
            taskToLanguage = args[2];

            try {
                HttpURLConnection urlConnection = null;
                URL url = null;
                // From "en" to "fr" with "hi there", the URL ends in
                // "&sl=en&tl=fr&dt=t&ie=UTF-8&oe=UTF-8&q=hi+there".
                url = new URL(TRANSLATE_TO_URL.replace("{1}", args[1]).replace
                        ("{2}", args[2]) + URLEncoder.encode(args[0], "UTF-8"));
                urlConnection = (HttpURLConnection) url.openConnection();
                // A browser User-Agent string is sent with the GET request.
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                in = urlConnection.getInputStream();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failed connection leaves in null, the read throws and is caught, and jsonStr stays
            // empty.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line is kept with a newline appended, so the reply text matches the
                    // stream line by line.
                    sb.append(line + "\n");
                }
                in.close();
                jsonStr = sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread and undoes the onPreExecute state before parsing.
            pbTranslating.setVisibility(View.GONE);
            imgResult.setEnabled(true);
            imgRotate.setEnabled(true);

            try {
                // The first element holds the segments and each segment's first string is a
                // translated piece: [[["A",..],["B",..]],..] gives "AB".
                JSONArray jsonArray = new JSONArray(jsonStr);
                jsonArray = jsonArray.getJSONArray(0);
                int len = jsonArray.length();
                final StringBuilder resultText = new StringBuilder();

                for (int i = 0; i < len; i++) {
                    String s = jsonArray.get(i).toString();
                    // The loop stops at the first element whose string form is empty.
                    if ("".equals(s)) break;

                    JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                    resultText.append(jsonArray1.getString(0));
                }
                // The buttons appear only for a non-empty result, but the history row is written
                // for every parsed reply.
                if (!"".equals(resultText.toString())) {
                    imgCopy.setVisibility(View.VISIBLE);
                    imgShare.setVisibility(View.VISIBLE);
                    imgFavorite.setVisibility(View.VISIBLE);
                }
                // insert this history

                mydb.insertHistory(taskInputText, resultText.toString(), taskFromLanguage, taskToLanguage, System.currentTimeMillis(), DBHelper.DB_HISTORY_TYPE);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edtResult.setText(resultText.toString());
                    }
                });

            } catch (JSONException e) {
                // An empty or malformed reply, such as the one left by a failed connection, shows
                // the not-supported message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edtResult.setText(getResources().getString(R.string.language_translate_not_supported));
                    }
                });
            }
        }
    }

    /**
     * Runs tessOCR.initOCR for one language code off the UI thread; failures are only printed.
     */
    class TessInitOCRAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                tessOCR.initOCR(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    // OCR processing AsyncTask
    class OCRAsyncTask extends AsyncTask<Uri, String, String> {
        /**
         * Reads text from an image URI with the engine chosen by checkOCRSupport and puts it into
         * the input, spending one point.
         */
        ProgressDialog prgDialog;

        @Override
        protected void onPreExecute() {
            // Spinner dialog that the user may cancel.
            prgDialog = new ProgressDialog(MainActivity.this);
            prgDialog.setMessage("Please wait...");
            prgDialog.setIndeterminate(false);
            prgDialog.setMax(100);
            prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            prgDialog.setCancelable(true);
            prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling stops a running Tesseract pass, then cancels the task, so
                    // onPostExecute does not run and no point is spent.
                    if (!checkOCRSupport() && tessOCR != null) {
                        tessOCR.stopRecognition();
                    }
                    cancel(true);
                }
            });
            prgDialog.show();
        }

        @Override
        protected String doInBackground(Uri... params) {
            Bitmap bitmap = null;
            try {
                // The bitmap is loaded from the cropped URI before either engine is chosen.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), params[0]);
                // Listed languages use the Play services recognizer; all others go to Tesseract.
                if (checkOCRSupport()) {
                    if (bitmap != null) {
                        // this OCR is support text recognition
                        SparseArray<TextBlock> items = textRecognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
                        StringBuilder sb = new StringBuilder();
                        // SparseArray keys need not be contiguous, so blocks are read by position
                        // through keyAt. Their text is joined with a line break between blocks.
                        for (int i = 0; i < items.size(); ++i) {
                            TextBlock item = items.get(items.keyAt(i));
                            if (i > 0) {
                                sb.append("\n");
                            }
                            sb.append(item.getValue());
                        }
                        return sb.toString();
                    }
                } else {
                    // Without a bitmap or tessOCR the task falls through to the empty string.
                    if (bitmap != null && tessOCR != null) {
                        return tessOCR.getOCRResult(bitmap);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty string means no text and makes onPostExecute show the not-recognised toast.
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs only when the task was not cancelled.
            prgDialog.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A point is spent on each finished OCR, even one that found no text, and the
                    // count never goes below 0.
                    int score = sharedpreferences.getInt("preference_rewarded_point_key", 0);
                    if (score > 0) {
                        score--;
                    }

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putInt("preference_rewarded_point_key", score);
                    editor.apply();

                    // Text found replaces the input, and the watcher then updates the buttons.
                    if ("".equals(result)) {
                        Toast.makeText(MainActivity.this, "Does not recognize text in image!!", Toast.LENGTH_SHORT).show();
                    } else {
                        edtInput.setText("");
                        edtInput.append(result);
                    }
                }
            });
        }
    }

}
