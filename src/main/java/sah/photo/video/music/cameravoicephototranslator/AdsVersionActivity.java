/*
 * Fetches a list of promoted apps through AppListJSONParser and shows their names in a list;
 * tapping a name opens that app's URL with a view intent. onCreate wires the back button and
 * starts the fetch, passing this activity as the listener. OnAppListReceived then fills the list
 * view. The click handler keeps the received list so that a row position maps straight to its
 * entry.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.SplashExit.modal.AppList;
import sah.photo.video.music.cameravoicephototranslator.SplashExit.parser.AppListJSONParser;

/**
 *Ads version screen: lists the promoted apps fetched for this app id; a tap opens the app's link.
 */

public class AdsVersionActivity extends AppCompatActivity implements AppListJSONParser.AppListListener {

    /**
     * Back control from the layout; it only needs the click listener set in onCreate.
     */
    private View imgBack;

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
            // going back does not stack a second copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_version);

        imgBack = findViewById(R.id.img_back);

        imgBack.setOnClickListener(backListener);

        // The result arrives through OnAppListReceived, because this activity is passed as the
        // listener.
        new AppListJSONParser().SelectAllApps(this, "splash", false);
    }

    @Override
    public void OnAppListReceived(final ArrayList<AppList> arrAppLists, boolean isExit) {
        // A null list shows a toast and leaves the list view without an adapter; an empty list
        // shows an empty list with no toast.
        if (arrAppLists == null) {
            Toast.makeText(this, R.string.app_list_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Names are added in the same order as arrAppLists, so list position n matches
        // arrAppLists.get(n).
        ArrayList<String> names = new ArrayList<>();
        for (AppList app : arrAppLists) {
            names.add(app.getAppName());
        }
        ListView lvAppList = findViewById(R.id.lv_app_list);
        lvAppList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position indexes the captured list; the URL string is parsed
                // and handed to whatever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arrAppLists.get(position).getAppUrl())));
            }
        });
    }
}
