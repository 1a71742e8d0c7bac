/*
 * Restyles the framework SearchView's own child views, which it finds by their internal android
 * ids resolved at run time. init runs only from the XML constructor. It caps the width, enlarges
 * the close button, hides the magnifier, and tries to set a custom cursor through a private
 * TextView field. It then applies the text, hint, icon and frame styling. That styling block sits
 * in each catch and again after the try, so it runs once when the reflection succeeds and twice
 * when it throws. Each pass sets the same values. getScreenWidth is a static helper also used for
 * the width cap.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 *Search view with custom icons, cursor and hint.
 */

public class CustomSearchView extends SearchView {

    // Context object
    private Context mContext;

    /**
     * Built from code: init is not called here, so this view keeps the default SearchView look.
     */
    public CustomSearchView(final Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Used for XML inflation; the child views exist once super returns, which init relies on.
     */
    public CustomSearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Get screen width
     *
     * @param context the context
     * @return the screen width
     */
    public static int getScreenWidth(Context context) {
        // Width in pixels for the current orientation, so the value changes when the device
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Initial the view
     */
    private void init() {
        // Resolved ids of the SearchView's internal children, filled in below.
        int searchImgId;
        int closeImgId;
        int editTxtId;
        int searchBoxFrameId;
        int editTextFrameId;
        int searchIconId;

        // Shared scratch values (icon size, icon drawable, hint text) reused by each styling pass.
        int c;
        Drawable d;
        SpannableStringBuilder ssb;

        // get total screen width and set max width for search view.
        int totalScreenWidth = getScreenWidth(mContext); // get screen width
        // getDimension returns pixels as a float, truncated here; for example a 1080 px screen and
        // a 96 px offset give a max width of 984 px.
        int offSet = (int) getResources().getDimension(R.dimen.offset_search_box);

        setMaxWidth(totalScreenWidth-offSet);

        // Get resource id of default internal icons
        searchImgId = mContext.getResources().getIdentifier("android:id/search_mag_icon", null, null);
        editTxtId = mContext.getResources().getIdentifier("android:id/search_src_text", null, null);
        closeImgId = mContext.getResources().getIdentifier("android:id/search_close_btn", null, null);
        searchBoxFrameId = mContext.getResources().getIdentifier("android:id/search_plate", null, null);

        editTextFrameId = mContext.getResources().getIdentifier("android:id/search_edit_frame", null, null);
        searchIconId = mContext.getResources().getIdentifier("android:id/search_button", null, null);

        ImageView searchIcon = findViewById(searchImgId);
        View searchFrame = findViewById(searchBoxFrameId);
        LinearLayout editTextFrame = findViewById(editTextFrameId);
        ImageView closeIcon = findViewById(closeImgId);
        AutoCompleteTextView editText = findViewById(editTxtId);
        ImageView goButton = findViewById(searchIconId);
        // Tints the collapsed search button with the app colour; the int overload of
        // setColorFilter uses SRC_ATOP.
        goButton.setColorFilter(ContextCompat.getColor(mContext, R.color.search_icon));

        // Modify search close button
        LayoutParams closeIconLayoutParams = new LayoutParams((int) getResources().getDimension(R.dimen.close_icon_width), (int) getResources().getDimension(R.dimen.search_icon_height));
        // SearchView extends LinearLayout, so LayoutParams here is the LinearLayout kind and
        // gravity centres the close button vertically in the row.
        closeIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        closeIcon.setLayoutParams(closeIconLayoutParams);

        Drawable closeDrawable = ContextCompat.getDrawable(mContext, R.drawable.close);

        closeIcon.setImageDrawable(closeDrawable);

        // Magnifier whose width is 0
        LayoutParams zeroWidthLayoutParams = new LayoutParams(0, 0);
        // The magnifier is suppressed three ways at once: no drawable, a 0×0 size and GONE, so it
        // takes no space in the row.
        searchIcon.setImageDrawable(null);
        searchIcon.setLayoutParams(zeroWidthLayoutParams);
        searchIcon.setVisibility(View.GONE);

        // set custom cursor through the private TextView field
        try {
            // Looks up TextView's private cursor resource field; a missing field throws
            // NoSuchFieldException, which goes to the first catch.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");

            f.setAccessible(true);

            // Stores the app's cursor drawable id into this edit text's field; set can throw
            // IllegalAccessException or IllegalArgumentException, each handled below.
            f.set(editText, R.drawable.cursor_search);
        } catch (NoSuchFieldException e) {
            // Reflection failed: the full styling is applied here, and the block after the try
            // applies it again.
            e.printStackTrace();

            editText.setPrivateImeOptions("disableEmoticonInput=true");
            editText.setThreshold(1);

            TextViewCompat.setTextAppearance(editText, R.style.SearchViewApperance);
            editText.setHintTextColor(ContextCompat.getColor(mContext, R.color.search_hint_color)); // Change the hint text color
            editText.setIncludeFontPadding(false);
            editText.setEllipsize(TextUtils.TruncateAt.END);

            d = ContextCompat.getDrawable(mContext,R.drawable.ic_search);
            if (d != null) {
                c = (int) editText.getTextSize();
                d.setBounds(0, 0, c, c);
                d.setColorFilter(ContextCompat.getColor(mContext, R.color.search_hint_color), PorterDuff.Mode.MULTIPLY);
            }

            ssb = new SpannableStringBuilder("  ");
            ssb.append(getResources().getString(R.string.search_hint_text));
            ssb.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(ssb);

            editTextFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            searchFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                searchFrame.setBackgroundResource(R.drawable.searchview_custom);
            } else {
                searchFrame.setBackground(ContextCompat.getDrawable(mContext, R.drawable.searchview_custom));
            }
        } catch (IllegalArgumentException e) {
            // Same styling as the other catches, for a rejected target or value in Field.set.
            e.printStackTrace();

            editText.setPrivateImeOptions("disableEmoticonInput=true");
            editText.setThreshold(1);

            TextViewCompat.setTextAppearance(editText, R.style.SearchViewApperance);
            editText.setHintTextColor(ContextCompat.getColor(mContext, R.color.search_hint_color)); // Change the hint text color
            editText.setIncludeFontPadding(false);
            editText.setEllipsize(TextUtils.TruncateAt.END);

            d = ContextCompat.getDrawable(mContext,R.drawable.ic_search);
            if (d != null) {
                c = (int) editText.getTextSize();
                d.setBounds(0, 0, c, c);
                d.setColorFilter(ContextCompat.getColor(mContext, R.color.search_hint_color), PorterDuff.Mode.MULTIPLY);
            }

            ssb = new SpannableStringBuilder("  ");
            ssb.append(getResources().getString(R.string.search_hint_text));
            ssb.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(ssb);

            editTextFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            searchFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                searchFrame.setBackgroundResource(R.drawable.searchview_custom);
            } else {
                searchFrame.setBackground(ContextCompat.getDrawable(mContext, R.drawable.searchview_custom));
            }
        } catch (IllegalAccessException e) {
            // Same styling again, for the case where access to the field is refused.
            e.printStackTrace();

            editText.setPrivateImeOptions("disableEmoticonInput=true");
            editText.setThreshold(1);

            TextViewCompat.setTextAppearance(editText, R.style.SearchViewApperance);
            editText.setHintTextColor(ContextCompat.getColor(mContext, R.color.search_hint_color)); // Change the hint text color
            editText.setIncludeFontPadding(false);
            editText.setEllipsize(TextUtils.TruncateAt.END);

            d = ContextCompat.getDrawable(mContext,R.drawable.ic_search);
            if (d != null) {
                c = (int) editText.getTextSize();
                d.setBounds(0, 0, c, c);
                d.setColorFilter(ContextCompat.getColor(mContext, R.color.search_hint_color), PorterDuff.Mode.MULTIPLY);
            }

            ssb = new SpannableStringBuilder("  ");
            ssb.append(getResources().getString(R.string.search_hint_text));
            ssb.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(ssb);

            editTextFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            searchFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                searchFrame.setBackgroundResource(R.drawable.searchview_custom);
            } else {
                searchFrame.setBackground(ContextCompat.getDrawable(mContext, R.drawable.searchview_custom));
            }
        }

        // Runs on every path. The private IME option asks the keyboard to disable emoticon input,
        // and threshold 1 starts suggestions after one typed character.
        editText.setPrivateImeOptions("disableEmoticonInput=true");
        editText.setThreshold(1);

        // The style is applied before the hint colour and padding calls, so those calls win over
        // any matching attributes in the style.
        TextViewCompat.setTextAppearance(editText, R.style.SearchViewApperance);
        editText.setHintTextColor(ContextCompat.getColor(mContext, R.color.search_hint_color)); // Change the hint text color
        editText.setIncludeFontPadding(false);
        editText.setEllipsize(TextUtils.TruncateAt.END);

        // The search icon is sized to the text height; for example a 42.0 px text size gives
        // bounds of 0,0,42,42. MULTIPLY blends it with the hint colour.
        d = ContextCompat.getDrawable(mContext,R.drawable.ic_search);
        if (d != null) {
            c = (int) editText.getTextSize();
            d.setBounds(0, 0, c, c);
            d.setColorFilter(ContextCompat.getColor(mContext, R.color.search_hint_color), PorterDuff.Mode.MULTIPLY);
        }

        // Two leading spaces: the span covers only index 0, replacing the first space with the
        // icon, while the second space separates it from the hint text.
        ssb = new SpannableStringBuilder("  ");
        ssb.append(getResources().getString(R.string.search_hint_text));
        ssb.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ssb);

        // Both frames fill the parent, so the custom background below covers the whole search
        // field.
        editTextFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        searchFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // setBackground needs API 16; older devices use setBackgroundResource for the same
        // drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            searchFrame.setBackgroundResource(R.drawable.searchview_custom);
        } else {
            searchFrame.setBackground(ContextCompat.getDrawable(mContext, R.drawable.searchview_custom));
        }
    }
}
