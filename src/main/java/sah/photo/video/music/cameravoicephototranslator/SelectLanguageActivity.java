/*
 * Lets the user pick a language from a list built from a string resource, plus a second list of
 * recently picked languages read from shared preferences, and returns the chosen code to the
 * caller as an activity result. onCreate parses the resource into parallel title and code arrays
 * and builds models for both lists. It ticks the row whose code came in the intent extra, then
 * wires the click and search listeners. A pick from the full list also moves its code to the front
 * of the comma-separated recent string; once that string holds four codes it keeps its length and
 * drops its last code. A pick from the recent list returns without touching that string, and
 * typing in the search box filters only the full list.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.Arrays;

import sah.photo.video.music.cameravoicephototranslator.model.TSLanguage;

public class SelectLanguageActivity extends AppCompatActivity {
    private View imgBack;
    private static LanguageAdapter adapter;
    private static LanguageAdapter recentAdapter;
    private CustomSearchView svSearchLanguage;
    /**
     * Goes back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if an instance of it is already
     * in the task, the activities above it, this one included, are closed instead of a new copy
     * being stacked on top.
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
    private ArrayList<TSLanguage> dataModels;
    private ArrayList<TSLanguage> recentModels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(backListener);
        svSearchLanguage = findViewById(R.id.sv_filter_language);
        // Each entry is a "title,code" pair that the loop below splits on the comma: index 0 is
        // the title and index 1 the code, so an entry without a comma throws
        // ArrayIndexOutOfBoundsException and any text after a second comma is ignored.
        String[] languages_titles_codes = getResources().getStringArray(R.array.google_supported__language_codes);
        final String[] languages_titles = new String[languages_titles_codes.length];
        final String[] languages_codes_array = new String[languages_titles_codes.length];
        Bundle bundle = getIntent().getExtras();
        String selectedLanguageCode = "";
        // Only a non-null extra replaces the default, and the tick tests below compare every code
        // against this value.
        if(bundle != null && bundle.getString("EXTRA_SELECTED_LANGUAGE_CODE") != null) {
            selectedLanguageCode= bundle.getString("EXTRA_SELECTED_LANGUAGE_CODE");
        }
        dataModels = new ArrayList<>();
        recentModels = new ArrayList<>();
        for(int i = 0; i < languages_titles_codes.length; i++) {
            languages_titles[i] = languages_titles_codes[i].split(",")[0];
            languages_codes_array[i] = languages_titles_codes[i].split(",")[1];
            TSLanguage language = new TSLanguage();
            language.setLanguageCode(languages_codes_array[i]);
            language.setLanguageName(languages_titles[i]);
            // Marks the row for the language the caller passed as current, so the list shows which
            // one is in use.
            if(languages_codes_array[i].equals(selectedLanguageCode)) {
                language.setTick(true);
            } else {
                language.setTick(false);
            }
            dataModels.add(language);
        }

        SharedPreferences sharedPref = getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
        String recentLanguages = sharedPref.getString("preference_recent_languages_key", "");
        // Stored newest first, for example "de,fr,es"; each code is looked up in the resource
        // codes so the recent row gets the same title, and codes not found there give index -1 and
        // are skipped.
        String[] recentLanguageCodes = recentLanguages.split(",");
        for(String recentLangCode: recentLanguageCodes) {
            int pos = Arrays.asList(languages_codes_array).indexOf(recentLangCode);
            // indexOf only returns -1 or a valid index, so the upper bound always holds and the
            // test in effect just drops unknown codes.
            if(pos >=0 && pos < languages_titles_codes.length) {
                TSLanguage language = new TSLanguage();
                language.setLanguageCode(languages_codes_array[pos]);
                language.setLanguageName(languages_titles[pos]);
                if(languages_codes_array[pos].equals(selectedLanguageCode)) {
                    language.setTick(true);
                } else {
                    language.setTick(false);
                }
                recentModels.add(language);
            }
        }
        // Both adapters sit in static fields, so they outlive this instance and are replaced each
        // time onCreate runs.
        adapter = new LanguageAdapter(dataModels,getApplicationContext());
        recentAdapter = new LanguageAdapter(recentModels,getApplicationContext());
        ListView lvLanguageList = findViewById(R.id.list_language);
        lvLanguageList.setAdapter(adapter);
        lvLanguageList.setTextFilterEnabled(true);

        ListView lvRecentLanguageList = findViewById(R.id.list_recent_language);
        lvRecentLanguageList.setAdapter(recentAdapter);
        lvRecentLanguageList.setTextFilterEnabled(true);

        lvLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                TSLanguage model = (TSLanguage) parent.getItemAtPosition(position);
                // sharedPref, recentLanguages and recentLanguageCodes are effectively final locals
                // captured by this listener.
                SharedPreferences.Editor preferencesEditor = sharedPref.edit();
                // Works on the codes read once in onCreate, not on a fresh read of the preference.
                // Under four stored codes the pick is put at the front, and only if absent, so the
                // list is newest first.
                if(recentLanguageCodes.length < 4) {
                    // splitting an empty string still yields one empty entry, so test the stored text itself
                    if(recentLanguages.isEmpty()) {
                        preferencesEditor.putString("preference_recent_languages_key", model.getLanguageCode());
                        preferencesEditor.apply();
                    } else {
                        int recentPos = Arrays.asList(recentLanguageCodes).indexOf(model.getLanguageCode());
                        if(recentPos == -1) {
                            preferencesEditor.putString("preference_recent_languages_key", model.getLanguageCode() + "," + recentLanguages);
                            preferencesEditor.apply();
                        }
                    }
                } else {
                    int recentPos = Arrays.asList(recentLanguageCodes).indexOf(model.getLanguageCode());
                    // A pick that is already in the list leaves the stored string unchanged, order
                    // included.
                    if(recentPos == -1) {
                        // Example: stored "a,b,c,d" and pick "e": the loop shifts the array to
                        // "a,a,b,c", then slot 0 becomes "e", giving "e,a,b,c", so the oldest code
                        // drops out and the count stays four.
                        for(int i = recentLanguageCodes.length - 1; i>0; i-- ) {
                            recentLanguageCodes[i] = recentLanguageCodes[i-1];
                        }
                        recentLanguageCodes[0] = model.getLanguageCode();
                        StringBuffer sb = new StringBuffer();
                        for(int i = 0; i< recentLanguageCodes.length; i++) {
                            if(i == 0) {
                                sb.append(recentLanguageCodes[i]);
                            } else {
                                sb.append("," + recentLanguageCodes[i]);
                            }
                        }
                        preferencesEditor.putString("preference_recent_languages_key", sb.toString());
                        preferencesEditor.apply();
                    }
                }
                // The caller reads the chosen code from the same extra key it uses to pass the
                // current one in.
                Intent data = new Intent();
                data.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", model.getLanguageCode());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        lvRecentLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Returns the chosen recent code without reordering the stored recent list.
                TSLanguage model = (TSLanguage) parent.getItemAtPosition(position);
                Intent data = new Intent();
                data.putExtra("EXTRA_SELECTED_LANGUAGE_CODE", model.getLanguageCode());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        svSearchLanguage.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only the full-list adapter is filtered; the recent list keeps all its rows
                // whatever is typed.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }
}
