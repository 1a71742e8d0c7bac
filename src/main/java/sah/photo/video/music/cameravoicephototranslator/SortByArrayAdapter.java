/*
 * Renders sort options for a spinner, using the same layout for the closed spinner and its
 * drop-down rows. getView and getDropDownView both delegate to getCustomView. That method inflates
 * the constructor's resource when no row is recycled, then sets the option's label and an arrow
 * image loaded through the given Resources.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sah.photo.video.music.cameravoicephototranslator.model.SortByType;

/**
 * The Sort By Array Adapter shows the sort options of the favourites spinner, each with its text
 * and an up or down arrow, closed and dropped down alike.
 */
public class SortByArrayAdapter extends ArrayAdapter<SortByType> {
    private int resource;
    private Resources res;

    public SortByArrayAdapter(Context context, int resource, ArrayList<SortByType> data, Resources res) {
        super(context, resource, data);
        this.resource = resource;
        this.res = res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A recycled row keeps its child views, so the findViewById lookups below work for fresh and
     * reused rows alike.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // Only the exact string "up" selects the up arrow; "down", null or any other value shows
        // the down arrow. Writing "up".equals also avoids a NullPointerException when the sort
        // image is unset.
        SortByType sortBy = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_sort_by)).setText(sortBy.getDisplayText());
        ((ImageView) convertView.findViewById(R.id.img_sort_by)).setImageDrawable(res.getDrawable(
                "up".equals(sortBy.getSortImage()) ? R.drawable.arrow_up : R.drawable.arrow_down));
        return convertView;
    }
}
