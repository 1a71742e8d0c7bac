package sah.photo.video.music.cameravoicephototranslator;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 *Ads version screen.
 */

public class AdsVersionActivity extends AppCompatActivity {

    private View imgBack;

    /**
     * Back returns to MainActivity. CLEAR_TOP finishes any activities above an existing
     * MainActivity instead of stacking a new copy on top.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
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
    }
}
