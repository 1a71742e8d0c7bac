/*
 * Shows languages in the picker, each with its name and a tick image that is visible only when the
 * language's tick flag is set, and lets a search box narrow the list. Two copies of the given list
 * are kept. dataSet holds every language and is what filtering searches. shownSet holds the
 * current matches and backs getCount, getItem and getView, so ArrayAdapter's own list is not what
 * is displayed. The Filter from getFilter collects matching names in performFiltering, and
 * publishResults swaps them into shownSet and refreshes the views.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import sah.photo.video.music.cameravoicephototranslator.model.TSLanguage;

/**
 * The Language Adapter lists languages in the language picker, with a tick on the selected one.
 * Its filter keeps the languages whose name contains the typed text, case ignored.
 */
public class LanguageAdapter extends ArrayAdapter<TSLanguage> {
    /**
     * All languages, and the ones the last filter kept; getCount and getItem read the shown ones.
     */
    private ArrayList<TSLanguage> dataSet = new ArrayList<>();
    private ArrayList<TSLanguage> shownSet = new ArrayList<>();

    // View lookup cache
    private static class ViewHolder {
        TextView tvLanguageName;
        ImageView ivTick;
    }

    /**
     * The sets copy the references, not the languages. A changed tick on a TSLanguage therefore
     * shows after a refresh, but adding to or removing from data later reaches neither set.
     */
    public LanguageAdapter(ArrayList<TSLanguage> data, Context context) {
        super(context, R.layout.language_item, data);
        this.dataSet.addAll(data);
        this.shownSet.addAll(data);
    }

    public int getCount() {
        return shownSet.size();
    }

    public TSLanguage getItem(int position) {
        return shownSet.get(position);
    }

    /**
     * Ids are positions in the filtered list, so the same language can get a different id after a
     * search changes what is shown.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TSLanguage dataModel = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.language_item, parent, false);
            viewHolder.tvLanguageName = convertView.findViewById(R.id.txt_language_name);
            viewHolder.ivTick = convertView.findViewById(R.id.img_tick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvLanguageName.setText(dataModel.getLanguageName());
        // INVISIBLE rather than GONE keeps the tick's space in the row whether the language is
        // ticked or not.
        viewHolder.ivTick.setVisibility(dataModel.isTick() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes the empty string, which every name contains, so
                // clearing the search shows all languages again. For example, "FR" lowercases to
                // "fr" and keeps "French".
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<TSLanguage> kept = new ArrayList<>();
                for (TSLanguage language : dataSet) {
                    if (language.getLanguageName().toLowerCase(Locale.getDefault()).contains(text)) {
                        kept.add(language);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only shownSet is replaced, never dataSet, so every later search still runs over
                // the full list.
                shownSet = (ArrayList<TSLanguage>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
