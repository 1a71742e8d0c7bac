/*
 * Shows the favorites stored through DBHelper, with text search, a sort spinner, a clear-all
 * action and a counter of the rows shown. Every change reloads rows from the database, builds a
 * new HistoryAdapter, sets it on the list view and rewrites the counter. The changes are typing or
 * submitting a query, closing search, picking a sort entry, or confirming clear. Text search and
 * closing search always order by created_date descending. The spinner applies its chosen column
 * and order to the current query text. setListData must fill the sort options before the spinner
 * adapter is built, since spinner positions index that list.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;
import sah.photo.video.music.cameravoicephototranslator.model.SortByType;
import sah.photo.video.music.cameravoicephototranslator.model.TSHistory;

/**
 *The favorite activity show user's favorite.
 */

public class FavoriteActivity extends AppCompatActivity {

    /**
     * Static, so one adapter reference is shared by every instance of this activity; each reload
     * replaces it.
     */
    private static HistoryAdapter adapter;
    /**
     * Sort options in spinner order; spinner position n reads entry n.
     */
    public ArrayList<SortByType> customListViewValuesArr = new ArrayList<>();
    private DBHelper mydb ;
    /**
     * Rows currently shown. The query handlers clear and refill this list, while the other
     * handlers replace it with a new list.
     */
    private ArrayList<TSHistory> dataModels;
    private CustomSearchView svSearchFavorite;
    private TextView txtFavoriteCounter;
    private TextView txtFavorite;
    private ImageView imgDelete;

    private View imgBack;

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View v) {
            // Same return-to-main navigation as the other screens: CLEAR_TOP drops activities
            // above an existing MainActivity.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        imgBack = findViewById(R.id.img_back);
        imgDelete = findViewById(R.id.img_delete);
        imgBack.setOnClickListener(backListener);

        mydb = new DBHelper(this);
        // Initial load has an empty filter and shows the newest first.
        dataModels = mydb.getAllFavorites("","created_date", "DESC");
        adapter= new HistoryAdapter(dataModels,getApplicationContext());

        final ListView lstView = findViewById(R.id.list_favorite);
        lstView.setAdapter(adapter);

        svSearchFavorite = findViewById(R.id.sv_search_favorite);
        txtFavorite = findViewById(R.id.txt_favorite);
        svSearchFavorite.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and change do the same reload. Returning false keeps the SearchView's
                // default handling.
                dataModels.clear();
                dataModels.addAll(mydb.getAllFavorites(query,"created_date", "DESC"));
                adapter= new HistoryAdapter(dataModels,getApplicationContext());
                lstView.setAdapter(adapter);
                txtFavoriteCounter.setText(adapter.getCount()+" "+getResources().getString(R.string.counter));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                dataModels.clear();
                dataModels.addAll(mydb.getAllFavorites(newText,"created_date", "DESC"));
                adapter= new HistoryAdapter(dataModels,getApplicationContext());
                lstView.setAdapter(adapter);
                txtFavoriteCounter.setText(adapter.getCount()+" "+getResources().getString(R.string.counter));
                return false;
            }
        });

        svSearchFavorite.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Hides the title while the search field is expanded, giving it the room.
               txtFavorite.setVisibility(View.GONE);
            }
        });

        svSearchFavorite.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Restores the title and reloads every favorite unfiltered, newest first.
                txtFavorite.setVisibility(View.VISIBLE);
                dataModels = mydb.getAllFavorites("","created_date", "DESC");
                adapter= new HistoryAdapter(dataModels,getApplicationContext());
                lstView.setAdapter(adapter);
                txtFavoriteCounter.setText(adapter.getCount()+" "+getResources().getString(R.string.counter));
                return false;
            }
        });

        // The listeners above read this field, so it must be set before any of them run.
        txtFavoriteCounter = findViewById(R.id.txt_favorite_counter);
        txtFavoriteCounter.setText(dataModels.size() + " "+getResources().getString(R.string.counter));

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is confirmed first; Cancel only dismisses the dialog.
                new AlertDialog.Builder(FavoriteActivity.this)
                        .setMessage(getResources().getString(R.string.clear_all_data))
                        .setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the stored favorites, then reloads so the list and
                                // counter show what is left in the database.
                                mydb.clearFavorite();

                                dataModels = mydb.getAllFavorites("","created_date", "DESC");
                                adapter = new HistoryAdapter(dataModels, getApplicationContext());
                                lstView.setAdapter(adapter);
                                txtFavoriteCounter.setText(dataModels.size() + " "+getResources().getString(R.string.counter));
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });

        // Initialize spinner with custom adapter.
        Spinner spinnerSortBy = findViewById(R.id.spinner_sort_by);

        // Initialize spinner data.
        setListData();

        // Spinner rows come from customListViewValuesArr, which setListData has filled just above.
        SortByArrayAdapter sortByArrayAdapter = new SortByArrayAdapter(this,R.layout.sortby_spinner_item,customListViewValuesArr,getResources());

        spinnerSortBy.setAdapter(sortByArrayAdapter);

        // A spinner also reports its initial selection once laid out, so position 0 reloads the
        // list by created_date DESC.
        spinnerSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 2 gives input_text ASC, applied to whatever text is in the
                // search field.
                SortByType sortBy = customListViewValuesArr.get(position);

                dataModels = mydb.getAllFavorites(svSearchFavorite.getQuery().toString(),sortBy.getSortBy(), sortBy.getSortOrder());
                adapter= new HistoryAdapter(dataModels,getApplicationContext());
                lstView.setAdapter(adapter);
                txtFavoriteCounter.setText(dataModels.size() + " "+getResources().getString(R.string.counter));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back behaviour, finishing this activity rather than going through
        // backListener.
        super.onBackPressed();
    }

    /**
     * Appends four sort options, so calling it again would add duplicates. The first two share the
     * date label and differ only in order and arrow image ("down" for DESC, "up" for ASC).
     */
    public void setListData() {
        SortByType sortBy= new SortByType();

        // Firstly item.
        sortBy.setDisplayText(getResources().getString(R.string.date));
        // Column name handed to getAllFavorites as the sort key, paired with the order below.
        sortBy.setSortBy("created_date");
        sortBy.setSortOrder("DESC");
        sortBy.setSortImage("down");

        customListViewValuesArr.add(sortBy);

        // second item.
        sortBy= new SortByType();
        sortBy.setDisplayText(getResources().getString(R.string.date));
        sortBy.setSortBy("created_date");
        sortBy.setSortOrder("ASC");
        sortBy.setSortImage("up");

        customListViewValuesArr.add(sortBy);

        // third item.
        sortBy= new SortByType();
        sortBy.setDisplayText(getResources().getString(R.string.nameAtoZ));
        sortBy.setSortBy("input_text");
        sortBy.setSortOrder("ASC");
        sortBy.setSortImage("up");

        customListViewValuesArr.add(sortBy);

        // 4th item.
        sortBy= new SortByType();
        sortBy.setDisplayText(getResources().getString(R.string.nameZtoA));
        sortBy.setSortBy("input_text");
        sortBy.setSortOrder("DESC");
        sortBy.setSortImage("down");

        customListViewValuesArr.add(sortBy);
    }
}
