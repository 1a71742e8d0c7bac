/*
 * List adapter that renders each ListModel's English word into a single-text row.
 */
package sah.photo.video.music.cameravoicephototranslator.dictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.R;

public class AlternateRowCursorAdapter extends MyListAdapter {
    Context context;
    /**
     * Same list object handed to the superclass; getView indexes it directly, so each position
     * must be below its size.
     */
    ArrayList<ListModel> english;

    public AlternateRowCursorAdapter(Context context, ArrayList<ListModel> english) {
        super(context, english);
        this.context = context;
        this.english = english;
    }

    /**
     * Ignores the recycled view and inflates a new row on every call, which the annotation keeps
     * lint from flagging; the row's list_text shows the English field.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.listfatchfile, parent, false);
        TextView textView = view.findViewById(R.id.list_text);
        textView.setText(english.get(position).getEnglish());

        return view;
    }
}
