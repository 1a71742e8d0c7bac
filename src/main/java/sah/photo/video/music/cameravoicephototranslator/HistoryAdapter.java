/*
 * Shows saved translations as list rows, each with the input text above its translation. getView
 * reuses rows through a ViewHolder kept in the row's tag and fills the two text views from the
 * TSHistory at that position. A click on a row builds an Intent for MainActivity that carries the
 * row's input, translation and both language codes under the Preferences keys. The adapter keeps
 * no state of its own beyond what ArrayAdapter holds.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.model.TSHistory;

/**
 * The History Adapter lists saved translations, one row with the input and its translation.
 * Tapping a row reopens it in MainActivity.
 */
public class HistoryAdapter extends ArrayAdapter<TSHistory> {

    // View lookup cache
    private static class ViewHolder {
        TextView tvInputText;
        TextView tvTranslateText;
    }

    /**
     * The list goes straight to ArrayAdapter, which backs getCount and getItem. The layout id
     * passed here is only ArrayAdapter's default, because getView inflates favorite_item itself.
     */
    public HistoryAdapter(ArrayList<TSHistory> data, Context context) {
        super(context, R.layout.favorite_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TSHistory dataModel = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so a new row is inflated and its two
        // views are looked up once. A recycled row gets its holder back from the tag instead.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_item, parent, false);
            viewHolder.tvInputText = convertView.findViewById(R.id.txt_input_text);
            viewHolder.tvTranslateText = convertView.findViewById(R.id.txt_translate_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvInputText.setText(dataModel.getInputText());
        viewHolder.tvTranslateText.setText(dataModel.getTranslateText());
        // The listener is set again every time the row is bound, so a recycled row opens the
        // translation it shows now, not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is the application's, so the activity needs a new task.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Preferences.INPUT_TEXT, dataModel.getInputText());
                intent.putExtra(Preferences.TRANSLATE_TEXT, dataModel.getTranslateText());
                intent.putExtra(Preferences.FROM_LANGUAGE, dataModel.getFromLanguage());
                intent.putExtra(Preferences.TO_LANGUAGE, dataModel.getToLanguage());
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
