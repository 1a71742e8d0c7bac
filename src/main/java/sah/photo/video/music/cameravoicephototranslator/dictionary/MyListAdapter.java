/*
 * Adapts a list of ListModel items to a ListView, showing each item's English text in the one
 * TextView of the custom_listview row layout. Rows are recycled through a ViewHolder stored in the
 * view tag, so findViewById runs only when a row is first inflated.
 */
package sah.photo.video.music.cameravoicephototranslator.dictionary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.R;

public class MyListAdapter extends BaseAdapter {
    private LayoutInflater l_Inflater;
    private ArrayList<ListModel> english;





    public MyListAdapter(Context context, ArrayList<ListModel> results) {
        english = results;
        l_Inflater = LayoutInflater.from(context);

    }

    public int getCount() {
        return english.size();
    }

    public Object getItem(int position) {
        return english.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available; otherwise the holder stored in
        // its tag is reused.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.custom_listview, null);
            holder = new ViewHolder();

            holder.englishtext = convertView.findViewById(R.id.englishtext);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.englishtext.setText((english.get(position).getEnglish()));


        return convertView;
    }

    public static class ViewHolder {
        public TextView englishtext;
    }
}
