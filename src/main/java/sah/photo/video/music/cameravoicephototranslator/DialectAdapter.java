package sah.photo.video.music.cameravoicephototranslator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.model.TSDialect;

/**
 *The Dialect Adapter is used to setup the list dialect in dialect selector dialog.
 */

public class DialectAdapter extends ArrayAdapter<TSDialect> {
    /**
     * The adapter keeps its own copy of the list, and getCount and getItem read only this copy.
     * Later changes to the caller's list do not show here.
     */
    private ArrayList<TSDialect> dataSet = new ArrayList<>();

    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView tvLanguageName;
        TextView tvDialectLocale;
    }

    public DialectAdapter(ArrayList<TSDialect> data, Context context) {
        super(context, R.layout.language_item, data);
        this.dataSet.addAll(data);
        this.mContext=context;

    }

    public int getCount() {
        return dataSet.size();
    }

    public TSDialect getItem(int position) {
        return dataSet.get(position);
    }

    /**
     * Ids are positions, so they are not stable when the data changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position of the last row bound, used to tell the scroll direction. It starts at -1, so the
     * first row slides up.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TSDialect dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Newly inflated view, only this one is animated
        final View result;

        // Only freshly inflated rows animate. Recycled views set result to null and appear without
        // animation.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.dialect_item, parent, false);
            viewHolder.tvLanguageName = convertView.findViewById(R.id.list_item_language_text);
            viewHolder.tvDialectLocale = convertView.findViewById(R.id.list_item_dialect_text);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=null;
        }

        // A position above the last one means scrolling down, so the row rises from the bottom;
        // otherwise it drops from the top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        if (result!=null)
            result.startAnimation(animation);
        lastPosition = position;

        if (viewHolder!= null){
            viewHolder.tvLanguageName.setText(dataModel.getLanguageName());

            // An empty display country means the locale has only a language, so it is shown as the
            // default dialect. Otherwise the text is "Language (Country)", e.g. "English (United
            // Kingdom)".
            if ("".equals(dataModel.getDialectLocale().getDisplayCountry())) {
                viewHolder.tvDialectLocale.setText("Default dialect");
            } else {
                viewHolder.tvDialectLocale.setText(dataModel.getDialectLocale().getDisplayLanguage() + " (" +
                        dataModel.getDialectLocale().getDisplayCountry() + ")");
            }
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
