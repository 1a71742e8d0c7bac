/*
 * Sets a back-arrow drawable as the view's background, picking the mirrored back_rtl drawable when
 * the current configuration's layout direction is right-to-left. Only the two-argument
 * constructor, the one used when the view is inflated from XML, calls init. The context-only
 * constructor leaves the view with no background. isRTL feeds the choice in init, and the
 * API-level checks decide how the drawable is applied.
 */
package sah.photo.video.music.cameravoicephototranslator;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 *Back icon view that follows the layout direction.
 */

public class CustomBackIcon extends View {
    /**
     * Kept from the constructor for loading drawables in init.
     */
    private Context mContext;

    public CustomBackIcon(final Context context) {
        super(context);
        mContext = context;
    }

    public CustomBackIcon(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    /**
     * Initial the view
     */
    private void init(Context context) {
        // Wrap-content in both directions, so the view takes the size of its background drawable.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (isRTL(context)) {
            // setBackground exists only from API 16; older devices set the same drawable by
            // resource id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(ContextCompat.getDrawable(mContext, R.drawable.back_rtl));
            } else {
                setBackgroundResource(R.drawable.back_rtl);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(ContextCompat.getDrawable(mContext, R.drawable.back));
            } else {
                setBackgroundResource(R.drawable.back);
            }
        }
    }

    /**
     * Check if context is RTL
     */
    private boolean isRTL(Context context) {
        // Layout direction exists only from API 17, so older devices are always treated as
        // left-to-right.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else {
            final Configuration config = context.getResources().getConfiguration();
            return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
    }
}
