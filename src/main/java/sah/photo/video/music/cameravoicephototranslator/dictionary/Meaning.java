/*
 * Shows one dictionary entry: the word held in ListModel.meanEnglish and its comma-separated
 * meanings from ListModel.meanMean, which are split, deduplicated and listed through
 * AlternateRowCursorAdapterMean. onCreate starts an interstitial ad load, creates the
 * text-to-speech engine, reads the static ListModel fields through getMeaning, and then wires up
 * the back, copy and pronounce controls. The engine reports back through onInit, which enables the
 * pronounce button only when US English is usable. onClick then blinks that button and speaks the
 * displayed word, and onDestroy stops and shuts the engine down.
 */
package sah.photo.video.music.cameravoicephototranslator.dictionary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import sah.photo.video.music.cameravoicephototranslator.R;

public class Meaning extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener {
    private TextToSpeech tts;
    int COUNT = 0;
    private Animation animFade, animScale, animSlide;
    RelativeLayout toolbar;
    private ImageView sound, ic_back;
    private Button copy, favorite;
    private TextView engText;
    /**
     * Set by getMeaning from ListModel.meanEnglish; it stays null until that method runs.
     */
    private String English;
    private AlternateRowCursorAdapterMean adapterMean;

    private ListView listView;
    private Animation blinkAnimation;
    private InterstitialAd interstitialAd;
    @SuppressLint({"WrongConstant", "CutPasteId"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meaning);

        // The ad shows itself from its load callback, so it can appear over this screen at any
        // point after creation.
        showFbFullAd();

        toolbar = findViewById(R.id.toolbar);

        // The engine initialises asynchronously and calls onInit on this activity when it is
        // ready.
        tts = new TextToSpeech(this, this);

        sound = findViewById(R.id.pronoun);
        sound.setOnClickListener(this);

        int pos = ListModel.TableId;

        ic_back = findViewById(R.id.ic_back);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

        // Must run before engText.setText below, because getMeaning is what fills English.
        ArrayList<ListModel> mean = getMeaning();


        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

        engText = findViewById(R.id.hi);

        engText.setText(English);


        favorite = findViewById(R.id.fav);


        copy = findViewById(R.id.copy);

        listView = findViewById(R.id.list);

        adapterMean = new AlternateRowCursorAdapterMean(getApplicationContext(), mean);
        listView.setAdapter(adapterMean);
        registerForContextMenu(listView);


        copy.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("WrongConstant")
            public void onClick(View arg0) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the headword shown in engText, not the listed meanings.
                clipboard.setText(engText.getText());
                Toast.makeText(getApplicationContext(), "Copy", Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Splits on bare commas without trimming, so "a, b" and "a,b" give different entries (" b"
     * versus "b"). Trailing empty pieces are dropped, so "a,b," yields two meanings, while an
     * empty string yields one empty meaning.
     */
    private ArrayList<ListModel> getMeaning() {

        String infodata = ListModel.meanMean;
        English = ListModel.meanEnglish;

        Log.i("MyString", "" + infodata);

        //Convert String To Array
        String[] parts = infodata.split(",");

        //Remove Same String from Array[Convert Array to set to remove duplicates]
        Set<String> set = new HashSet<String>();
        // A HashSet keeps one copy of each piece but not their order, so "go,run,go" becomes two
        // entries in unspecified order.
        for (String part : parts) {
            set.add(part);
        }

        //Convert set to array
        String[] noDupes = set.toArray(new String[0]);

        //Add string Array to Set
        for (String part : parts) {
            set.add(part);
        }

        //return only unique values
        return infoListDetails(noDupes);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wraps each string in a ListModel through setHindi; an empty array yields an empty list.
     */
    public ArrayList<ListModel> infoListDetails(String[] meanings) {

        ArrayList<ListModel> myModelList = new ArrayList<ListModel>();
        if (meanings.length != 0) {
            for (String st : meanings) {
                ListModel model = new ListModel();
                model.setHindi(st);
                myModelList.add(model);
            }
        }

        return (myModelList);
    }

    /**
     * Pixels divided by density give the physical inches per side, and Pythagoras gives the
     * diagonal. For example, 1080x1920 at 480 dpi is 2.25 by 4.0 inches, a diagonal of about 4.59,
     * so a minimum of 7.0 returns false.
     */
    public static boolean checkScreenSize(Activity mActivity, double minSizeInInches) {

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        @SuppressWarnings("deprecation")
        float widthInches = (float) outMetrics.widthPixels / outMetrics.densityDpi;

        @SuppressWarnings("deprecation")
        float heightInches = (float) outMetrics.heightPixels / outMetrics.densityDpi;


        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
        Log.i("Screen  Diaogonal ", "" + diagonalInches);
        if (diagonalInches >= minSizeInInches) {

            return true;
        } else {

            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Any result other than missing data or not supported, such as LANG_AVAILABLE, counts
            // as usable.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                sound.setEnabled(true);
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    private void speakOut() {
        String text = engText.getText().toString();
        // QUEUE_FLUSH drops anything still queued, so repeated taps restart speech rather than
        // stacking it.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        tts.setSpeechRate(1.0f);
    }

    @Override
    public void onClick(View v) {
        // Only the pronounce icon goes through this shared listener; back and copy have their own.
        if (v == sound) {
            sound.startAnimation(blinkAnimation);
            speakOut();
        }
    }

    //----------------------------Fb_Full_Ads----------------------------//
    private void showFbFullAd() {
        // The placement id comes from the fb_interstitial string resource.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows the ad as soon as loading completes; load errors fall into the empty
                // onError, so the screen simply stays without an ad.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });

        // Loading is asynchronous, and nothing is shown until onAdLoaded fires.
        interstitialAd.loadAd();
    }
}
