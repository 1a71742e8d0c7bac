/*
 * A settings screen that stores the text size, speech rate and floating-service switch in the same
 * shared preferences file the language picker uses, opens other screens from its rows, and lets
 * the user choose a speech dialect per language. Text size and rate are picked in single-choice
 * dialogs whose preselected item is found by matching the stored value's string form against
 * resource arrays. Turning the switch on needs the draw-over-other-apps permission on Android M
 * and later; without it the switch is reset, the system settings page is opened and
 * onActivityResult finishes the flow. InitListAsyncTask builds the language list: a TextToSpeech
 * engine is created, and its init callback filters device locales against the dialects stored
 * through DBHelper, sorts them and adds one row per language. Tapping a row lists that language's
 * locales and writes the choice back to the database and to mapDialects.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import sah.photo.video.music.cameravoicephototranslator.dictionary.MainActivity_dic;
import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;
import sah.photo.video.music.cameravoicephototranslator.model.Dialect;
import sah.photo.video.music.cameravoicephototranslator.model.TSDialect;

public class SettingActivity extends AppCompatActivity {

    /**
     * Models for the dialect rows, one per display language, filled in the TTS init callback and
     * sorted by name before the rows are built.
     */
    private ArrayList<TSDialect> dataModels;

    /**
     * Static, so it outlives this instance; it is assigned once the TTS engine reports success and
     * is read by the row click handlers.
     */
    private static DialectAdapter adapter;

    /**
     * Filled in doInBackground and read again on each row click to list every locale of the tapped
     * language.
     */
    private Locale[] availableLocales;

    private TextToSpeech tts;

    private DBHelper myDB;

    /**
     * Stored dialects keyed by bare language code such as "fr", each holding a code like "fr_CA";
     * the map decides which locale stands for a language in the list and which dialog item is
     * preselected, and the dialog updates it when the user picks.
     */
    private Map<String, Dialect> mapDialects;

    private ProgressBar pbLoadingDialect;

    private LinearLayout llListView;

    /**
     * False while the dialect list loads; onBackPressed ignores the back key until onPostExecute
     * sets it.
     */
    private volatile boolean finishInitList = false;

    private Switch swOnService;

    private SharedPreferences sharedPref;

    /**
     * Request code that ties the return from the overlay settings page to the matching branch in
     * onActivityResult.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;

    private void startCBTranslatorWatcherService() {
        startService(new Intent(this, CBTranslatorWatcherService.class));
    }

    private void stopCBTranslatorWatcherService() {
        stopService(new Intent(this, CBTranslatorWatcherService.class));
    }

    /**
     * Returns a LinkedHashMap whose iteration order is the entries sorted by the locale's country
     * code. A country-less locale has "" as its country and so comes first, for example "Default
     * dialect", then the "CA" entry, then the "FR" entry. Collections.sort is stable, so entries
     * with equal countries keep their HashMap order. The row click handler relies on this single
     * order for both the dialog items and its index-to-key array.
     */
    private static Map<String, Locale> sortByLocale(Map<String, Locale> languageMap) {
        List<Entry<String, Locale>> list = new LinkedList<>(languageMap.entrySet());

        Collections.sort(list, new Comparator<Entry<String, Locale>>() {
            @Override
            public int compare(Entry<String, Locale> object1, Entry<String, Locale> object2) {
                return (object1.getValue().getCountry()).compareTo(object2.getValue().getCountry());
            }
        });

        Map<String, Locale> result = new LinkedHashMap<>();
        for (Entry<String, Locale> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private View imgBack;
    /**
     * Goes back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, closing the activities above an
     * existing instance in the task instead of stacking a new one.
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

    private RelativeLayout rlSpeechRate;

    /**
     * Text size choices as strings; the stored int is matched against them as text, and a choice
     * is parsed back with Integer.parseInt, so every entry must be a plain integer.
     */
    private String[] selectedItemsTextSizeList;

    /**
     * Labels shown in the rate dialog; parallel to speechRates, so the same index gives a label
     * and its value.
     */
    private String[] speechRateTexts;

    /**
     * Float values as strings, matched against the stored float's String form, so an entry must
     * read the way Float.toString prints it, for example "1.0" rather than "1", to be preselected.
     */
    private String[] speechRates;

    private LinearLayout llTextSize;

    private TextView txtTextSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Loads all stored dialects up front; the list filter and the row dialogs read this map
        // rather than the database.
        myDB = new DBHelper(this);
        mapDialects = myDB.getDialectMaps();
        // getDimension returns pixels, so dividing by the scaled density gives sp, for example 36
        // px at a scaled density of 2.0 gives 18; the cast truncates any fraction. This is the
        // size used when none has been saved yet.
        int defaultTextSize = (int) (getResources().getDimension(R.dimen.first_language_textsize) / getResources().getDisplayMetrics().scaledDensity);
        // This is the same file SelectLanguageActivity uses.
        sharedPref = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        int currentTextSize = sharedPref.getInt("preference_textsize_key", defaultTextSize);
        boolean onServiceAir = sharedPref.getBoolean("preference_service_on_air_key", false);
        dataModels = new ArrayList<>();
        pbLoadingDialect = findViewById(R.id.pb_loading_dialect);
        llListView = findViewById(R.id.ll_dialect);
        // Hidden here and shown again by onPreExecute while the list loads.
        pbLoadingDialect.setVisibility(View.GONE);

        imgBack = findViewById(R.id.img_back);

        txtTextSize = findViewById(R.id.txt_textsize);

        swOnService = findViewById(R.id.sw_service_on_air);
        // Set before the change listener is attached below, so restoring the state neither starts
        // nor stops the service.
        swOnService.setChecked(onServiceAir);

        llTextSize = findViewById(R.id.ll_textsize);

        rlSpeechRate = findViewById(R.id.rl_speech_rate);

        txtTextSize.setText(String.valueOf(currentTextSize));

        imgBack.setOnClickListener(backListener);

        selectedItemsTextSizeList = getResources().getStringArray(R.array.text_sizes);
        speechRateTexts = getResources().getStringArray(R.array.speech_rate_texts);
        speechRates = getResources().getStringArray(R.array.speech_rates);

        llTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(getResources().getString(R.string.text_size))
                        .setSingleChoiceItems(selectedItemsTextSizeList, Arrays.asList(selectedItemsTextSizeList)
                                .indexOf(sharedPref.getInt("preference_textsize_key", defaultTextSize) + ""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor preferencesEditor = sharedPref.edit();
                                // Saves the choice and mirrors it in the summary text at once.
                                preferencesEditor.putInt("preference_textsize_key", Integer.parseInt(selectedItemsTextSizeList[which]));
                                preferencesEditor.apply();
                                txtTextSize.setText(selectedItemsTextSizeList[which]);
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        rlSpeechRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(getResources().getString(R.string.speech_rate))
                        .setSingleChoiceItems(speechRateTexts, Arrays.asList(speechRates)
                                .indexOf(sharedPref.getFloat("preference_speech_rate", 1.0f) + ""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor preferencesEditor = sharedPref.edit();
                                // Unlike the text size, no summary text is updated for the rate.
                                preferencesEditor.putFloat("preference_speech_rate", Float.parseFloat(speechRates[which]));
                                preferencesEditor.apply();
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        swOnService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off stops the service and records false, so the switch opens
                // unchecked next time.
                if (!isChecked) {
                    stopCBTranslatorWatcherService();
                    SharedPreferences.Editor preferencesEditor = sharedPref.edit();
                    preferencesEditor.putBoolean("preference_service_on_air_key", isChecked);
                    preferencesEditor.apply();
                } else {
                    //the service can only be placed on air if the user allows it by accepting the special permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(SettingActivity.this)) {
                        // The switch is checked at this point, so this change fires this same
                        // listener again with false, which stops the service and stores false
                        // before the settings page opens.
                        swOnService.setChecked(false);
                        // The user grants or refuses the overlay permission on that page, and
                        // control comes back through onActivityResult under this request code.
                        startActivityForResult(
                                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                                CODE_DRAW_OVER_OTHER_APP_PERMISSION
                        );
                    } else {
                        // Taken when the permission is already granted or the device is older than
                        // M: the state is saved first, then the service is started.
                        SharedPreferences.Editor preferencesEditor = sharedPref.edit();
                        preferencesEditor.putBoolean("preference_service_on_air_key", isChecked);
                        preferencesEditor.apply();
                        startCBTranslatorWatcherService();
                    }
                }
            }
        });
        openOnClick(R.id.ll_favorite, FavoriteActivity.class);
        openOnClick(R.id.ll_dictionary, MainActivity_dic.class);
        openOnClick(R.id.ll_more_apps, AdsVersionActivity.class);
        new InitListAsyncTask().execute();
    }


    /**
     * A tap on the row starts the given screen.
     */
    private void openOnClick(int rowId, final Class<?> screen) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, screen));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome rests on canDrawOverlays, not on resultCode or data.
        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                // Permission is not available
                swOnService.setChecked(false);
                SharedPreferences.Editor preferencesEditor = sharedPref.edit();
                preferencesEditor.putBoolean("preference_service_on_air_key", false);
                preferencesEditor.apply();
                Toast.makeText(this, "Draw over other app permission not available. You can not use this translation service outside our application!!!!",
                        Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences.Editor preferencesEditor = sharedPref.edit();
                preferencesEditor.putBoolean("preference_service_on_air_key", true);
                preferencesEditor.apply();
                // Changing the switch from unchecked to checked fires its listener, which now
                // passes the permission test and itself saves true and starts the service.
                swOnService.setChecked(true);
                //start required service
                startCBTranslatorWatcherService();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Presses during loading are dropped, so the user cannot leave before onPostExecute sets
        // the flag.
        if (finishInitList) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine only lists the voices for this screen, so it goes with it.
        if (tts != null) {
            tts.shutdown();
        }
    }


    /**
     * Orders rows by display language name with String.compareTo, which compares UTF-16 code
     * units, so the order is case-sensitive and not locale-aware.
     */
    private class DialectComp implements Comparator<TSDialect> {
        @Override
        public int compare(TSDialect item1, TSDialect item2) {
            return item1.getLanguageName().compareTo(item2.getLanguageName());
        }
    }


    /**
     * onPreExecute and onPostExecute run around the background step to show the progress bar and
     * to hold, then release, the back key.
     */
    class InitListAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            finishInitList = false;
            llListView.setVisibility(View.GONE);
            pbLoadingDialect.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Every locale the runtime knows; the engine is asked about each one in the callback
            // below.
            availableLocales = Locale.getAvailableLocales();
            tts = new TextToSpeech(getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {
                                ArrayList<String> langTitlesList = new ArrayList<>();
                                for (int i = 0; i < availableLocales.length; i++) {
                                    // A locale passes if its language has no stored dialect, or if
                                    // its language_country equals the stored code; for example
                                    // with "fr_CA" stored, only the French locale with country
                                    // "CA" can stand for French.
                                    Dialect currentDl = mapDialects.get(availableLocales[i].getLanguage());
                                    if (currentDl == null || currentDl.getLanguageCode().equals(availableLocales[i].getLanguage() + "_" + availableLocales[i].getCountry())) {
                                        // The first passing locale for each display language wins;
                                        // isLanguageAvailable returns a negative value for missing
                                        // or unsupported languages and 0 or more when some level
                                        // of support exists.
                                        if (langTitlesList.indexOf(availableLocales[i].getDisplayLanguage()) == -1 && tts != null && tts.isLanguageAvailable(availableLocales[i]) >= 0) {
                                            TSDialect dl = new TSDialect();
                                            dl.setLanguageName(availableLocales[i].getDisplayLanguage());
                                            dl.setDialectLocale(availableLocales[i]);
                                            dataModels.add(dl);
                                            langTitlesList.add(availableLocales[i].getDisplayLanguage());
                                        }
                                    }
                                }

                                // Sorted before the adapter is built, so each row index captured
                                // below matches this order.
                                Collections.sort(dataModels, new DialectComp());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rows are made by calling getView with no convert view or
                                        // parent and added to the LinearLayout one by one, so
                                        // every language is laid out at once; each click listener
                                        // keeps its own row index.
                                        adapter = new DialectAdapter(dataModels, getApplicationContext());
                                        int count = adapter.getCount();
                                        for (int i = 0; i < count; i++) {
                                            final int position = i;
                                            View item = adapter.getView(i, null, null);
                                            llListView.addView(item);
                                            item.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(final View dialectView) {
                                                    TSDialect dl = adapter.getItem(position);

                                                    // Collects every locale of the tapped language: a
                                                    // country-less one is keyed "Default dialect", the
                                                    // rest "Language(Country)". Two locales that give
                                                    // the same key, such as variants of one country,
                                                    // collapse into one entry, the later one winning.
                                                    Map<String, Locale> mapDialectsForLanguage = new HashMap<>();
                                                    for (Locale locale : availableLocales) {
                                                        if (dl.getDialectLocale().getLanguage().equals(locale.getLanguage())) {
                                                            if ("".equals(locale.getCountry())) {
                                                                mapDialectsForLanguage.put("Default dialect", locale);
                                                            } else {
                                                                mapDialectsForLanguage.put(locale.getDisplayLanguage() + "(" + locale.getDisplayCountry() + ")", locale);
                                                            }
                                                        }
                                                    }
                                                    // The dialog items and keyArrays both come from this
                                                    // sorted map, so "Default dialect" is listed first
                                                    // when present.
                                                    final Map<String, Locale> selectedLanguages = sortByLocale(mapDialectsForLanguage);
                                                    //try to find out selected dialects
                                                    final Dialect foundDl = mapDialects.get(dl.getDialectLocale().getLanguage());
                                                    // Stays 0, the first item, if nothing below matches.
                                                    int selected = 0;
                                                    // Built from the same LinkedHashMap keySet as the
                                                    // dialog items, so the dialog's which index points
                                                    // at the matching key.
                                                    final String[] keyArrays = selectedLanguages.keySet().toArray(new String[selectedLanguages.keySet().size()]);
                                                    for (int i = 0; i < keyArrays.length; i++) {
                                                        // With a stored dialect, the entry whose
                                                        // language_country equals its code is preselected;
                                                        // without one, the country-less entry is.
                                                        if (foundDl != null) {
                                                            Locale locale = selectedLanguages.get(keyArrays[i]);
                                                            if (locale.getLanguage().equals(foundDl.getLanguage()) && foundDl.getLanguageCode().equals(locale.getLanguage() + "_" + locale.getCountry())) {
                                                                selected = i;
                                                                break;
                                                            }
                                                        } else if ("".equals(selectedLanguages.get(keyArrays[i]).getCountry())) {
                                                            selected = i;
                                                            break;
                                                        }
                                                    }
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this)
                                                            .setTitle(getResources().getString(R.string.select_speech_input_dialect))
                                                            .setSingleChoiceItems(selectedLanguages.keySet().toArray(new String[selectedLanguages.keySet().size()]), selected, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // which indexes the same key order, so this is the
                                                                    // locale behind the tapped label.
                                                                    Locale selectedLocale = selectedLanguages.get(keyArrays[which]);
                                                                    // No row exists yet for this language: one is
                                                                    // inserted and cached in mapDialects, so the list
                                                                    // filter and the next open of this dialog see it.
                                                                    if (foundDl == null) {
                                                                        Dialect dialectToAdd = new Dialect();
                                                                        dialectToAdd.setLanguage(selectedLocale.getLanguage());
                                                                        // The code is language + "_" + country, for example
                                                                        // "fr" and "CA" give "fr_CA". A country-less locale
                                                                        // gives "fr_", and this is the form the locale
                                                                        // filter and the preselection compare with.
                                                                        dialectToAdd.setLanguageCode(selectedLocale.getLanguage() + "_" + selectedLocale.getCountry());
                                                                        // The row id comes back as a long and is narrowed to
                                                                        // int here.
                                                                        dialectToAdd.setId((int) myDB.createDialect(dialectToAdd));
                                                                        mapDialects.put(dialectToAdd.getLanguage(), dialectToAdd);
                                                                        dl.setLanguageName(selectedLocale.getDisplayLanguage());
                                                                        dl.setDialectLocale(selectedLocale);
                                                                    } else {
                                                                        // Existing row: its language and code are rewritten
                                                                        // and the change is persisted.
                                                                        foundDl.setLanguage(selectedLocale.getLanguage());
                                                                        foundDl.setLanguageCode(selectedLocale.getLanguage() + "_" + selectedLocale.getCountry());
                                                                        myDB.updateDialect(foundDl);
                                                                        dl.setLanguageName(selectedLocale.getDisplayLanguage());
                                                                        dl.setDialectLocale(selectedLocale);
                                                                    }
                                                                    dialog.dismiss();
                                                                    // A dialog click already runs on the UI thread, so
                                                                    // runOnUiThread runs this at once.
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Updates the tapped row's own view, since rows were
                                                                            // built once by getView and are not rebound from the
                                                                            // adapter.
                                                                            TextView txtDialect = dialectView.findViewById(R.id.list_item_dialect_text);

                                                                            TextView txtLanguage = dialectView.findViewById(R.id.list_item_language_text);

                                                                            txtLanguage.setText(dl.getLanguageName());
                                                                            // An empty display country marks the country-less
                                                                            // locale, shown with the same "Default dialect"
                                                                            // label the dialog uses.
                                                                            if ("".equals(dl.getDialectLocale().getDisplayCountry())) {
                                                                                txtDialect.setText("Default dialect");
                                                                            } else {
                                                                                txtDialect.setText(dl.getDialectLocale().getDisplayLanguage() + " (" + dl.getDialectLocale().getDisplayCountry() + ")");
                                                                            }

                                                                            adapter.notifyDataSetChanged();
                                                                        }
                                                                    });
                                                                }
                                                            });

                                                    builder.setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
            // Returns right after creating the engine, so onPostExecute does not wait for onInit;
            // the rows appear later, when the init callback posts them to the UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Can run before the engine's onInit, in which case the container is shown empty and
            // fills when the posted rows arrive.
            pbLoadingDialect.setVisibility(View.GONE);
            llListView.setVisibility(View.VISIBLE);
            // Lets the back key work again.
            finishInitList = true;
        }
    }
}
