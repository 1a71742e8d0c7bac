/*
 * Adapts a list of ListModel items to a ListView, showing each item's Hindi text in the
 * custom_listview row with a typeface loaded from the asset file font.ttf. Recycled rows reuse a
 * ViewHolder kept in the view tag.
 */
package sah.photo.video.music.cameravoicephototranslator.dictionary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.R;

public class MyListMeanAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater l_Inflater;
    private ArrayList<ListModel> english;


    public MyListMeanAdapter(Context context, ArrayList<ListModel> results) {
        english = results;
        l_Inflater = LayoutInflater.from(context);
        this.context = context;

    }

    public int getCount() {
        return english.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.custom_listview, null);
            holder = new ViewHolder();

            holder.englishtext = convertView.findViewById(R.id.englishtext);


            // The font is loaded from assets only when a row is freshly inflated; recycled rows
            // keep the typeface already set on them.
            String fontFile = "font.ttf";
            Typeface meaningFont = Typeface.createFromAsset(this.context.getAssets(), fontFile);
            holder.englishtext.setTypeface(meaningFont);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Reads getHindi, where MyListAdapter reads getEnglish from the same layout.
        holder.englishtext.setText((english.get(position).getHindi()));


        return convertView;
    }

    public static class ViewHolder {
        public TextView englishtext;
    }
}
