/*
 * Runs a background service that watches the system clipboard and, for each text or HTML clip,
 * shows a floating overlay bubble and sends the clip to an HTTP translation endpoint, from the
 * stored source language to the stored target language. onCreate inflates the overlay, adds it to
 * the window manager and wires its buttons. The clipboard listener calls performClipboardCheck,
 * which fills the input box and launches TranslateAsyncTask; its onPostExecute parses the JSON
 * reply, shows the result and saves it as history. The language pair lives in fields and in shared
 * preferences under FROM_LANGUAGE and TO_LANGUAGE, and the openTranslationDashboard flag plus a
 * main-looper handler control when the bubble hides.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.skyfishjy.library.RippleBackground;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;
import sah.photo.video.music.cameravoicephototranslator.model.Dialect;

public class CBTranslatorWatcherService extends Service {
    private final String tag = "[[ClipboardWatcherService]] ";
    // {1} is replaced by the source language code, {2} by the target language code
    private static String TRANSLATE_TO_URL = System.getProperty("translate.url", "https://translate.google.com/translate_a/single") + "?client=gtx&sl={1}&tl={2}&dt=t&ie=UTF-8&oe=UTF-8&q=";
    /**
     * Replaced on every initTextToSpeech call. Both speak buttons and the close button always use
     * whichever engine is current.
     */
    private TextToSpeech ttspSpeak;
    private WindowManager mWindowManager;
    private View mFloatingView;
    private DBHelper mydb;
    private Handler cbHandler;
    private SharedPreferences sharedpreferences;
    /**
     * Codes sent as the sl and tl query parameters. They start from shared preferences, fall back
     * to the first supported code in onCreate, and are swapped by the rotate button.
     */
    private String fromLanguage, toLanguage;
    private Locale speechLocale;
    /**
     * Written by the init callback and by onDestroy, and read by the speak buttons. A speak click
     * made before any successful init does nothing.
     */
    private volatile boolean isTTSReady = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null offers no binding, so the service runs only as a started service.
        return null;
    }

    /**
     * Each call shuts down the previous engine, creates a new one and assigns it to ttspSpeak.
     * onInit runs later, so the speak buttons are shown and isTTSReady becomes true only after a
     * successful init.
     */
    private void initTextToSpeech(final Locale locale) {
        if (ttspSpeak != null) ttspSpeak.shutdown();
        ttspSpeak = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status other than ERROR counts as ready. The result of setLanguage is not
                // checked here, so each speak click checks language availability again.
                if (status != TextToSpeech.ERROR) {
                    isTTSReady = true;
                    ttspSpeak.setLanguage(locale);
                    mFloatingView.findViewById(R.id.img_service_speak).setVisibility(View.VISIBLE);
                    mFloatingView.findViewById(R.id.img_service_speak_input).setVisibility(View.VISIBLE);
                } else {
                    mFloatingView.findViewById(R.id.img_service_speak).setVisibility(View.GONE);
                    mFloatingView.findViewById(R.id.img_service_speak_input).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to re-create the service after it is killed. Re-creation
        // runs onCreate again, which re-adds the overlay and the clipboard listener.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Database helper used for history rows, favorite rows and dialect lookups.
        this.mydb = new DBHelper(this);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The listener is a field initialised at construction, so it already exists here.
        // onDestroy removes this same instance.
        clipboard.addPrimaryClipChangedListener(this.listener);
        // Bound to the main looper, so the auto-hide runnable touches the views on the UI thread.
        this.cbHandler = new Handler(Looper.getMainLooper());
        this.sharedpreferences = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        // An empty string means no code was stored. Both values are replaced further down by the
        // first supported code.
        this.fromLanguage = this.sharedpreferences.getString("FROM_LANGUAGE", "");
        this.toLanguage = this.sharedpreferences.getString("TO_LANGUAGE", "");
        this.speechLocale = new Locale(this.toLanguage);
        // onInit is delivered later and touches mFloatingView, which is assigned just below.
        initTextToSpeech(speechLocale);
        this.mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_translation_service, null);

        final WindowManager.LayoutParams layoutParams;
        // From Android O an overlay must use TYPE_APPLICATION_OVERLAY, while older versions use
        // TYPE_PHONE. With FLAG_NOT_FOCUSABLE the window never takes key input focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // Anchored at the top-right corner, so x = 10 is 10 pixels in from the right edge and y =
        // 100 is 100 pixels down from the top.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.x = 10;
        layoutParams.y = 100;
        this.mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // From here the view stays attached to the window manager until onDestroy removes it.
        mWindowManager.addView(mFloatingView, layoutParams);
        final View collapseView = this.mFloatingView.findViewById(R.id.collapse_view);
        final View expandedView = this.mFloatingView.findViewById(R.id.expanded_container);

        ImageView closeButton = this.mFloatingView.findViewById(R.id.close_button);

        final ImageView speakResultButton = this.mFloatingView.findViewById(R.id.img_service_speak);
        final ImageView speakInputButton = this.mFloatingView.findViewById(R.id.img_service_speak_input);
        ImageView copyButton = this.mFloatingView.findViewById(R.id.img_service_copy);
        ImageView favoriteButton = this.mFloatingView.findViewById(R.id.img_service_favorite);
        final ImageView favoriteOpenView = this.mFloatingView.findViewById(R.id.img_service_favorite_open);
        final EditText edtResult = this.mFloatingView.findViewById(R.id.edt_service_result);
        final EditText edtInput = this.mFloatingView.findViewById(R.id.edt_service_input);
        final TextView txtFirstLanguage = this.mFloatingView.findViewById(R.id.txt_service_first_language);
        final TextView txtSecondLanguage = this.mFloatingView.findViewById(R.id.txt_service_second_language);

        // Two arrays kept aligned by index, so the same index gives a language's display name and
        // its code.
        final String[] googleSupportedLanguageNames, googleSupportedLanguageCodes;
        String[] supportedLanguage = getResources().getStringArray(R.array.google_supported__language_codes);
        googleSupportedLanguageNames = new String[supportedLanguage.length];
        googleSupportedLanguageCodes = new String[supportedLanguage.length];
        for (int i = 0; i < supportedLanguage.length; i++) {
            // Each resource entry must read "name,code". For example, an entry "English,en" puts
            // English in the names array and en in the codes array at the same index.
            googleSupportedLanguageNames[i] = supportedLanguage[i].split(",")[0];
            googleSupportedLanguageCodes[i] = supportedLanguage[i].split(",")[1];
        }
        // With nothing stored, either side falls back to the first code in the array.
        if ("".equals(this.fromLanguage)) this.fromLanguage = googleSupportedLanguageCodes[0];
        if ("".equals(this.toLanguage)) this.toLanguage = googleSupportedLanguageCodes[0];

        // indexOf returns -1 for a code that is not in the array. In that case the label keeps its
        // layout text.
        int fromLanguageIndex = Arrays.asList(googleSupportedLanguageCodes).indexOf(this.fromLanguage);
        if (fromLanguageIndex >= 0 && fromLanguageIndex < googleSupportedLanguageNames.length)
            txtFirstLanguage.setText(googleSupportedLanguageNames[fromLanguageIndex]);
        int toLanguageIndex = Arrays.asList(googleSupportedLanguageCodes).indexOf(this.toLanguage);
        if (toLanguageIndex >= 0 && toLanguageIndex < googleSupportedLanguageNames.length)
            txtSecondLanguage.setText(googleSupportedLanguageNames[toLanguageIndex]);

        // Used by the copy button below. performClipboardCheck fetches its own clipboard manager.
        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        final ImageView rotateButton = this.mFloatingView.findViewById(R.id.img_service_rotate);
        ImageView shareButton = this.mFloatingView.findViewById(R.id.img_service_share);
        ImageView settingButton = this.mFloatingView.findViewById(R.id.setting_button);

        // Opens settings, hides both panels and shows empty_view. It also clears
        // openTranslationDashboard so the next clip can bring the bubble back.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
                Intent startSettingActivityIntent = new Intent(getApplicationContext(), SettingActivity.class);
                startSettingActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startSettingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(startSettingActivityIntent);
                expandedView.setVisibility(View.GONE);
                collapseView.setVisibility(View.GONE);
                mFloatingView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                openTranslationDashboard = false;
            }
        });

        // Shares the current result text through a chooser. Unlike settings and close, it
        // collapses back to the bubble instead of hiding it.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, edtResult.getText().toString());
                Intent chooser = Intent.createChooser(sendIntent, getResources().getString(R.string.choose_one));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(chooser);
                expandedView.setVisibility(View.GONE);
                collapseView.setVisibility(View.VISIBLE);
                mFloatingView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                openTranslationDashboard = false;
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the button once about its own centre over 700 ms, at constant speed.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(700);
                rotateButton.startAnimation(rotateAnimation);
                Animation mLeftInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_in_left);
                Animation mLeftOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_out_left);
                Animation mRightInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_in_right);
                Animation mRightOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_out_right);
                txtFirstLanguage.startAnimation(mLeftOutAnimation);
                txtFirstLanguage.startAnimation(mLeftInAnimation);
                txtSecondLanguage.startAnimation(mRightOutAnimation);
                txtSecondLanguage.startAnimation(mRightInAnimation);
                // Swaps the pair, relabels both texts and stores the new order. Clips and expands
                // both reread these keys, so they keep the swapped order.
                String temp = toLanguage;
                toLanguage = fromLanguage;
                fromLanguage = temp;
                int fromLanguageIndex = Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage);
                int toLanguageIndex = Arrays.asList(googleSupportedLanguageCodes).indexOf(toLanguage);
                if (fromLanguageIndex >= 0 && fromLanguageIndex < googleSupportedLanguageNames.length)
                    txtFirstLanguage.setText(googleSupportedLanguageNames[fromLanguageIndex]);
                if (toLanguageIndex >= 0 && toLanguageIndex < googleSupportedLanguageNames.length)
                    txtSecondLanguage.setText(googleSupportedLanguageNames[toLanguageIndex]);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("FROM_LANGUAGE", fromLanguage);
                editor.putString("TO_LANGUAGE", toLanguage);
                editor.apply();
                // When a result exists it becomes the new input and is translated in the new
                // direction. For example, after an en to fr result, the French text is sent with
                // sl=fr and tl=en.
                if (edtResult != null && !"".equals(edtResult.getText().toString())) {
                    edtInput.setText(edtResult.getText());
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when there is no network. Only a connected
                    // or connecting network starts the request.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                        if ("".equals(edtInput.getText().toString())) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.prompt_input_empty), Toast.LENGTH_LONG).show();
                        } else {
                            new TranslateAsyncTask().execute(edtInput.getText().toString(), fromLanguage, toLanguage);
                        }
                    } else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation mShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.favorite_animation_show);
                final Animation mHide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.favorite_animation_hide);
                // Plays the show animation on the favorite icon. After 300 ms it plays the hide
                // animation and makes the icon invisible.
                favoriteOpenView.setImageResource(R.drawable.icn_favorite_one);
                favoriteOpenView.startAnimation(mShow);
                // new Handler() binds to the calling thread's looper, which is the main thread
                // inside a click callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        favoriteOpenView.startAnimation(mHide);
                        favoriteOpenView.setVisibility(View.INVISIBLE);
                    }
                }, 300);

                // Saved as a favorite, where onPostExecute saves history.
                mydb.insertHistory(edtInput.getText().toString(), edtResult.getText().toString(), fromLanguage, toLanguage, System.currentTimeMillis(), DBHelper.DB_FAVORITE_TYPE);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the clip also fires this service's own clipboard listener. While the
                // dashboard is open, openTranslationDashboard makes performClipboardCheck return
                // before translating again.
                ClipData clip = ClipData.newPlainText("TRANSLATE_RESULT", edtResult.getText().toString());
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.copied), Toast.LENGTH_LONG).show();
            }
        });

        speakResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored dialect for the target code supplies the speech locale; otherwise the
                // bare code is used. A dialect code is "lang" or "lang_COUNTRY", so "pt_BR" splits
                // into Locale("pt", "BR").
                Dialect dialect = mydb.getDialect(CBTranslatorWatcherService.this.toLanguage);
                Locale speechLocale;
                if (dialect == null)
                    speechLocale = new Locale(CBTranslatorWatcherService.this.toLanguage);
                else {
                    if (dialect.getLanguageCode().split("_").length == 1)
                        speechLocale = new Locale(dialect.getLanguageCode().split("_")[0]);
                    else
                        speechLocale = new Locale(dialect.getLanguageCode().split("_")[0], dialect.getLanguageCode().split("_")[1]);
                }
                // Only LANG_MISSING_DATA and LANG_NOT_SUPPORTED are rejected. Any other
                // availability result lets speech go ahead once the engine is ready.
                if (ttspSpeak.isLanguageAvailable(speechLocale) == TextToSpeech.LANG_MISSING_DATA || ttspSpeak.isLanguageAvailable(speechLocale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
                } else {
                    if (isTTSReady) {
                        // The rate comes from preference_speech_rate in the same preferences file.
                        // It defaults to 1.0, normal speed.
                        float speechRate = sharedpreferences.getFloat("preference_speech_rate", 1.0f);
                        ttspSpeak.setLanguage(speechLocale);
                        ttspSpeak.setSpeechRate(speechRate);
                        // The four-argument speak needs API 21, so older versions use the
                        // three-argument form. QUEUE_FLUSH drops anything still being spoken.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ttspSpeak.speak(((EditText) mFloatingView.findViewById(R.id.edt_service_result)).getText().toString(), TextToSpeech.QUEUE_FLUSH, null, null);
                        } else {
                            ttspSpeak.speak(((EditText) mFloatingView.findViewById(R.id.edt_service_result)).getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                }
            }
        });

        // Works like the result speak button, but reads the input box and resolves the locale from
        // the source language.
        speakInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialect dialect = mydb.getDialect(CBTranslatorWatcherService.this.fromLanguage);
                Locale speechLocale;
                if (dialect == null)
                    speechLocale = new Locale(CBTranslatorWatcherService.this.fromLanguage);
                else {
                    if (dialect.getLanguageCode().split("_").length == 1)
                        speechLocale = new Locale(dialect.getLanguageCode().split("_")[0]);
                    else
                        speechLocale = new Locale(dialect.getLanguageCode().split("_")[0], dialect.getLanguageCode().split("_")[1]);
                }
                if (ttspSpeak.isLanguageAvailable(speechLocale) == TextToSpeech.LANG_MISSING_DATA || ttspSpeak.isLanguageAvailable(speechLocale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
                } else {
                    if (isTTSReady) {
                        float speechRate = sharedpreferences.getFloat("preference_speech_rate", 1.0f);
                        ttspSpeak.setLanguage(speechLocale);
                        ttspSpeak.setSpeechRate(speechRate);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ttspSpeak.speak(((EditText) mFloatingView.findViewById(R.id.edt_service_input)).getText().toString(), TextToSpeech.QUEUE_FLUSH, null, null);
                        } else {
                            ttspSpeak.speak(((EditText) mFloatingView.findViewById(R.id.edt_service_input)).getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the pending auto-hide, hides every panel, stops the ripple and any
                // speech, then clears openTranslationDashboard so the next clip shows the bubble
                // again.
                cbHandler.removeCallbacksAndMessages(null);
                collapseView.setVisibility(View.GONE);
                expandedView.setVisibility(View.GONE);
                mFloatingView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                ((RippleBackground) mFloatingView.findViewById(R.id.content)).stopRippleAnimation();
                if (ttspSpeak.isSpeaking())
                    ttspSpeak.stop();
                openTranslationDashboard = false;
            }
        });

        ImageView collapsedView = this.mFloatingView.findViewById(R.id.collapsed_iv);
        collapsedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the small bubble is showing. isViewCollapsed also returns true
                // if mFloatingView is null.
                if (isViewCollapsed()) {
                    // Set first, so a clipboard change while the dashboard is open is ignored by
                    // performClipboardCheck and by the auto-hide runnable.
                    openTranslationDashboard = true;
                    collapseView.setVisibility(View.GONE);
                    expandedView.setVisibility(View.VISIBLE);
                    mFloatingView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                    // Drops the 10-second hide timer so the opened dashboard stays up.
                    cbHandler.removeCallbacksAndMessages(null);
                    // Reread so that language changes made in SettingActivity or by the rotate
                    // button take effect; a code never stored keeps the current one.
                    fromLanguage = sharedpreferences.getString("FROM_LANGUAGE", fromLanguage);
                    toLanguage = sharedpreferences.getString("TO_LANGUAGE", toLanguage);
                    speechLocale = new Locale(toLanguage);
                    // Re-creates the engine, in place of the old one, each time the dashboard is
                    // expanded.
                    initTextToSpeech(speechLocale);
                    int fromLanguageIndex = Arrays.asList(googleSupportedLanguageCodes).indexOf(fromLanguage);
                    if (fromLanguageIndex >= 0 && fromLanguageIndex < googleSupportedLanguageNames.length)
                        txtFirstLanguage.setText(googleSupportedLanguageNames[fromLanguageIndex]);
                    int toLanguageIndex = Arrays.asList(googleSupportedLanguageCodes).indexOf(toLanguage);
                    if (toLanguageIndex >= 0 && toLanguageIndex < googleSupportedLanguageNames.length)
                        txtSecondLanguage.setText(googleSupportedLanguageNames[toLanguageIndex]);
                    ((RippleBackground) mFloatingView.findViewById(R.id.content)).stopRippleAnimation();
                    mFloatingView.findViewById(R.id.edt_service_input).setVisibility(View.VISIBLE);
                    mFloatingView.findViewById(R.id.edt_service_result).setVisibility(View.VISIBLE);
                    mFloatingView.findViewById(R.id.img_service_speak).requestFocus();
                }
            }
        });
        // The bubble starts hidden. performClipboardCheck shows it on the first text clip.
        collapseView.setVisibility(View.GONE);
    }

    /**
     * True when collapse_view, the small bubble, is visible. That is the state in which a bubble
     * click should expand the dashboard.
     */
    private boolean isViewCollapsed() {
        return this.mFloatingView == null || this.mFloatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(this.listener);
        // Removes the view added in onCreate. The speech engine is then stopped and shut down, and
        // the ready flag is cleared.
        if (this.mFloatingView != null) this.mWindowManager.removeView(this.mFloatingView);
        if (this.ttspSpeak != null) {
            this.ttspSpeak.stop();
            this.ttspSpeak.shutdown();
            this.isTTSReady = false;
        }
    }

    /**
     * True while the expanded dashboard is open; performClipboardCheck ignores clips then, and the
     * auto-hide runnable leaves the views up. The bubble click sets it, and the settings, share
     * and close buttons clear it.
     */
    private boolean openTranslationDashboard = false;
    /**
     * Held in a field so that onCreate and onDestroy pass the very same instance to add and
     * remove.
     */
    private ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            performClipboardCheck();
        }
    };

    private void performClipboardCheck() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only clips whose description lists HTML or plain text are handled. Other clips, and an
        // empty clipboard, are ignored.
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML) || clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                if (this.openTranslationDashboard) return;
                openTranslationDashboard = false;
                mFloatingView.findViewById(R.id.expanded_container).setVisibility(View.GONE);
                // An earlier timer may have hidden root_container, so it is shown again along with
                // the bubble.
                mFloatingView.findViewById(R.id.root_container).setVisibility(View.VISIBLE);
                mFloatingView.findViewById(R.id.collapse_view).setVisibility(View.VISIBLE);
                ((RippleBackground) mFloatingView.findViewById(R.id.content)).startRippleAnimation();
                // Only the first item of the clip is read, both for the task and for the input
                // box.
                String inputText = clipData.getItemAt(0).getText().toString();
                ((EditText) mFloatingView.findViewById(R.id.edt_service_input)).setText(clipData.getItemAt(0).getText());
                // Reread on every clip so changes to the stored languages apply to the next
                // translation; a code never stored keeps the current one.
                this.fromLanguage = this.sharedpreferences.getString("FROM_LANGUAGE", this.fromLanguage);
                this.toLanguage = this.sharedpreferences.getString("TO_LANGUAGE", this.toLanguage);
                this.speechLocale = new Locale(this.toLanguage);
                // The codes go in as task parameters, so the task keeps this pair even if the swap
                // button later changes the fields.
                new TranslateAsyncTask().execute(inputText, this.fromLanguage, this.toLanguage);
                // Hide the bubble again if the user does not open it within 10 seconds of the
                // newest clip; an earlier clip's timer is dropped.
                this.cbHandler.removeCallbacksAndMessages(null);
                // If the dashboard is not open after 10 seconds, the runnable hides the bubble and
                // its container.
                this.cbHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!openTranslationDashboard) {
                            mFloatingView.findViewById(R.id.root_container).setVisibility(View.GONE);
                            mFloatingView.findViewById(R.id.collapse_view).setVisibility(View.GONE);
                        }
                    }
                }, 10000);
            }
        }
    }

    /**
     * An inner class, so it can reach the service's views and database. onPreExecute and
     * onPostExecute run on the main thread and doInBackground on a worker thread. The parameters
     * are the input text, the source code and the target code, in that order.
     */
    class TranslateAsyncTask extends AsyncTask<String, String, Void> {
        String taskInputText, taskFromLanguage, taskToLanguage;
        InputStream inputStream = null;
        String result = "";
        ProgressBar cbPbTranslating;

        @Override
        protected void onPreExecute() {
            // The progress bar stays visible until onPostExecute hides it, whether or not parsing
            // succeeds.
            this.cbPbTranslating = mFloatingView.findViewById(R.id.pb_cb_translating);
            this.cbPbTranslating.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Kept so that onPostExecute can write the history row with the pair that was
            // requested.
            this.taskInputText = params[0];
            this.taskFromLanguage = params[1];
            this.taskToLanguage = params[2];
            URL url;
            HttpURLConnection urlConnection = null;
            try {
                // Fills {1} and {2} with the codes and appends the URL-encoded UTF-8 text after
                // q=. For example, en, fr and "hello world" give sl=en&tl=fr and end in
                // q=hello+world.
                url = new URL(TRANSLATE_TO_URL.replace("{1}", params[1]).replace("{2}", params[2]) + URLEncoder.encode(params[0], "UTF-8"));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                // Any failure here is only printed. inputStream then stays null, the read in the
                // next block throws and that is caught too, so result stays "".
                this.inputStream = urlConnection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The reader uses an 8-character buffer. Each line is appended with a newline, so
                // result holds the whole body.
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.inputStream, "utf-8"), 8);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                this.inputStream.close();
                this.result = stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.cbPbTranslating.setVisibility(View.GONE);
            try {
                // Element 0 of the body is an array of segments, and the first string of each
                // segment is joined. For example, [[["Bonjour ",...],["monde",...]]] gives
                // "Bonjour monde". An empty or non-JSON body throws JSONException, which is
                // swallowed, so the result box keeps its old text.
                JSONArray jsonArray = new JSONArray(this.result).getJSONArray(0);
                StringBuilder result = new StringBuilder();
                // The loop stops at the end of the array or at an element equal to the empty
                // string.
                for (int i = 0; i < jsonArray.length() && !"".equals(jsonArray.get(i)); i++) {
                    String s = jsonArray.getJSONArray(i).getString(0);
                    result.append(s);
                }

                // Only a non-empty translation is saved with DB_HISTORY_TYPE and shown in both
                // boxes.
                if (!"".equals(result.toString())) {
                    mydb.insertHistory(this.taskInputText, result.toString(), this.taskFromLanguage, this.taskToLanguage, System.currentTimeMillis(), DBHelper.DB_HISTORY_TYPE);
                    mFloatingView.findViewById(R.id.edt_service_input).setVisibility(View.VISIBLE);
                    mFloatingView.findViewById(R.id.edt_service_result).setVisibility(View.VISIBLE);
                    ((EditText) mFloatingView.findViewById(R.id.edt_service_result)).setText(result.toString());
                }
            } catch (JSONException e) {
            }
        }
    }
}
