/*
 * List adapter that renders each ListModel's Hindi field into the same row layout the English
 * adapter uses.
 */
package sah.photo.video.music.cameravoicephototranslator.dictionary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.R;

public class AlternateRowCursorAdapterMean extends MyListMeanAdapter {
    Context context;
    /**
     * Indexed directly by getView, so every requested position must exist in this list.
     */
    ArrayList<ListModel> english;
    private int[] colors = new int[]{Color.parseColor("#FFFFFF"),
            Color.parseColor("#FFFFFF")};

    public AlternateRowCursorAdapterMean(Context context, ArrayList<ListModel> english) {
        super(context, english);
        this.context = context;
        this.english = english;
    }

    /**
     * Inflates a fresh row on every call instead of reusing the passed view, then sets its
     * list_text to the Hindi value at this position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.listfatchfile, parent, false);
        TextView textView = view.findViewById(R.id.list_text);
        textView.setText(english.get(position).getHindi());

        return view;
    }
}
