/*
 * Shows the whole English and Hindi word list, filters it by prefix as the user types, and opens a
 * meaning screen for the chosen word. onCreate loads every row from DataBaseHandler into
 * listModels on the main thread, then binds it through AlternateRowCursorAdapter. Each text change
 * rebuilds searchModel and swaps in a new adapter over it; a click reads from listModels or
 * searchModel depending on whether the box is empty and records the entry in ListModel statics
 * before starting Meaning. The drawer callbacks disable the search box and hide the keyboard while
 * the drawer is open.
 */
package sah.photo.video.music.cameravoicephototranslator.dictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.R;

public class MainActivity_dic extends AppCompatActivity implements DrawerLayout.DrawerListener {

    public EditText searchBox;
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    private Toolbar toolbar;
    private ListView listView;
    private Button buttonA, buttonB, voice, back, search, searchCancel;
    private TextView textD;
    private ImageButton next;
    private RelativeLayout rel1, rel2, rel3;
    private ActionBarDrawerToggle mDrawerToggle;
    private EditText box;
    FrameLayout containerView;
    private KeyListener originalKeyListener;
    int countclick = 0;
    private boolean isDataLoadComplete = false;
    /**
     * Full word list, filled once from the database; infoListDetails appends to this same list.
     */
    private ArrayList<ListModel> listModels = new ArrayList<>();
    /**
     * Reused filter result; cleared and refilled on every text change, and backs the adapter after
     * the first keystroke.
     */
    private ArrayList<ListModel> searchModel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(this);

	/* =========== Search box =========== */

        containerView = findViewById(R.id.containerView);
        searchBox = findViewById(R.id.box);
        listView = findViewById(R.id.list);
        searchCancel = findViewById(R.id.searchBoxCancel);
        rel3 = findViewById(R.id.rel3);
        listView.setVisibility(View.VISIBLE);
        searchCancel.setVisibility(View.INVISIBLE);

        // infoListDetails appends to and returns this same field, so the assignment keeps one
        // list; the database read blocks onCreate until every row is loaded.
        listModels = infoListDetails();
        listView.setAdapter(new AlternateRowCursorAdapter(getApplicationContext(), listModels));


        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Read from the box rather than s, which holds the same text here.
                String text = searchBox.getText().toString();
                int textlength = text.length();
                // Cleared first so each keystroke rebuilds the matches from scratch instead of
                // narrowing the previous result.
                searchModel.clear();

                if (textlength > 0) {
                    searchCancel.setVisibility(View.VISIBLE);
                    searchBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    listView.setVisibility(View.VISIBLE);// show word list when text enter
                } else {
                    searchCancel.setVisibility(View.INVISIBLE);
                    searchBox.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.search, 0);

                }


                // Case-insensitive prefix match: typing ap keeps Apple because Ap equals ap
                // ignoring case, and skips A because the length check stops a substring past its
                // end. An empty box has length 0, so every word matches and the full list returns
                // in its original order.
                for (int i = 0; i < listModels.size(); i++) {

                    String textmatch = listModels.get(i).getEnglish();
                    if (textlength <= textmatch.length()) {
                        if (text.equalsIgnoreCase((String) textmatch.subSequence(0, textlength))) {
                            searchModel.add(listModels.get(i));

                        }
                    }

                }

                // A new adapter is built over searchModel each time; the empty view appears
                // whenever no word matches.
                listView.setAdapter(new AlternateRowCursorAdapter(getApplicationContext(), searchModel));
                listView.setEmptyView(findViewById(R.id.emptyElement));

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                int data_id;

                countclick = countclick + 1;

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), Meaning.class);
                // The click position maps onto listModels when the box is empty, which works
                // because an empty query leaves searchModel with the same words in the same order;
                // otherwise it maps onto searchModel.
                if (searchBox.getText().length() == 0) {
                    data_id = listModels.get(position).getId();
                    // The chosen entry is stored in ListModel static fields before Meaning starts,
                    // so the values are in place when it launches.
                    ListModel.TableId = data_id;
                    ListModel.meanEnglish = listModels.get(position).getEnglish();
                    ListModel.meanMean = listModels.get(position).getHindi();
                    Log.i("data ", "   " + data_id);
                } else {
                    data_id = searchModel.get(position).getId();
                    ListModel.TableId = data_id;
                    ListModel.meanEnglish = searchModel.get(position).getEnglish();
                    ListModel.meanMean = searchModel.get(position).getHindi();
                    Log.i("data ", "   " + data_id);
                }

                startActivity(intent);
            }//end of onItemClik

        });

        searchCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Clearing the text fires onTextChanged, which restores the full list and the
                // search icon.
                searchBox.setText("");
                searchCancel.setVisibility(View.INVISIBLE);

            }
        });


        searchBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                containerView.setBackgroundResource(R.color.t);
                // On tap the box shows its cursor again, undoing the hidden cursor set when the
                // drawer opened.
                searchBox.setCursorVisible(true);
                searchBox.setHintTextColor(getResources().getColor(R.color.trans));

            }
        });

		/* =========== Drawer Layout =========== */

        mDrawerLayout.setDrawerListener(this);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();


    }

    /**
     * Opens the database, which copies the bundled file on first use, then reads each row by
     * column name into a new ListModel appended to listModels. An empty table skips the loop and
     * returns the list unchanged; calling it again appends duplicates.
     */
    public ArrayList<ListModel> infoListDetails() {

        DataBaseHandler handler = new DataBaseHandler(getApplicationContext());
        handler.opendb();

        Cursor cursor = handler.getAllWord();
        if (cursor.moveToFirst()) {
            do {
                ListModel infoDetails = new ListModel();
                infoDetails.setEnglish(cursor.getString(cursor
                        .getColumnIndex("English")));
                infoDetails.setId(cursor.getInt(cursor
                        .getColumnIndex("Id")));
                infoDetails.setHindi(cursor.getString(cursor
                        .getColumnIndex("Hindi")));
                listModels.add(infoDetails);

            } while (cursor.moveToNext());

        }
        cursor.close();
        // Closing the helper after the cursor releases the database handle opened by opendb.
        handler.close();
        return listModels;


    }


    private void loadData() {
        try {

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        infoListDetails();
                        Log.i("Thread", "Load complete");
                    } catch (Exception e) {
                        Log.i("Thread Error", "Load data not completed");
                    } finally {
                        Log.i("Thread", "Load complete in FINALLY");
                        isDataLoadComplete = true;
                    }

                }
            });
            thread.start();

        } catch (Exception e) {

        }
    }

    //===========Navigational Drawer Callbacks =========


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

        // Every drawer event re-enables the indicator and resyncs it with the drawer's current
        // open or closed state.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDrawerOpened(View drawerView) {

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();

        // While the drawer is open the box is disabled with its cursor hidden, so typing cannot
        // change the list behind it.
        searchBox.setCursorVisible(false);
        searchBox.setHintTextColor(Color.WHITE);


        searchBox.setEnabled(false);

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null when no view has focus, so the token falls back to null.
        inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :
                        getCurrentFocus().getWindowToken(),
                0);
        //Hiding keyboard

    }

    @Override
    public void onDrawerClosed(View drawerView) {

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();

        // Re-enabling the box reverses the lock set in onDrawerOpened.
        searchBox.setEnabled(true);

    }

    @Override
    public void onDrawerStateChanged(int newState) {

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();

    }


}
