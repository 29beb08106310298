/*
 * Draws a section header on the moment detail page: a tinted logo, a title and a gradient divider.
 * Callers set the logo, then the color scheme, then the title. Scheme strings select a divider
 * gradient, and the logo tint and title color follow one color resource. The logo must be set
 * first because the tint is applied to the drawable that is showing when setColorScheme runs.
 */
package com.calvirel.easternow.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calvirel.easternow.R;
import com.calvirel.easternow.utilities.Font;

/**
 * Paints the title for a section on the Moment detail page.
 * Changes color based on the scheme attribute
 */

public class MomentSectionHeaderView extends RelativeLayout {

    /**
     * These three strings are the only schemes setColorScheme matches by name; any other string
     * takes the default branch.
     */
    public static final String BODY_SCHEME = "body";
    public static final String LOCATION_SCHEME = "location";
    public static final String INFO_SCHEME = "info";

    private ImageView logoView;
    private TextView headerTitle;
    private Context mContext;
    private View divider;

    public MomentSectionHeaderView(Context context) {
        super(context);
        init(context);
    }

    public MomentSectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init (Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView =
                inflater.inflate(R.layout.view_moment_section_header,
                        this, true);
        mContext = context;
        logoView = (ImageView) rootView.findViewById(R.id.logoView);
        headerTitle = (TextView) rootView.findViewById(R.id.headerTitle);
        // The title typeface is set once when the view is built and stays the same for every
        // scheme.
        headerTitle.setTypeface(Font.getTypeFace(mContext, Font.WORK_SANS_REGULAR));
        divider = rootView.findViewById(R.id.divider);

    }

    /**
     * The three known schemes keep the clock-time text color and differ only in the divider
     * gradient. Any other string switches the color to bodyRight and keeps the body gradient.
     * Because this is a string switch, a null scheme throws a NullPointerException.
     */
    public void setColorScheme(String scheme) {
        int colorResource = R.color.moment_clock_time_text;
        int gradResource = R.drawable.grad_moment_body;

        switch (scheme) {
            case BODY_SCHEME:
                break;
            case LOCATION_SCHEME:
                gradResource = R.drawable.grad_moment_location;
                break;
            case INFO_SCHEME:
                gradResource = R.drawable.grad_moment_info;
                break;
            default:
                colorResource = R.color.bodyRight;
                break;
        }

        headerTitle.setTextColor(getResources().getColor(colorResource));
        // The same color resource tints the logo, so the icon and the title always match.
        setLogoViewColor(colorResource);
        divider.setBackgroundResource(gradResource);
    }

    /**
     * Tints the logo with the given color resource.
     * @param colorId
     */
    private void setLogoViewColor (int colorId) {
        ColorStateList colorList = AppCompatResources.getColorStateList(mContext, colorId);
        // The wrap lets the tint work on older platform versions. The wrapped drawable is put back
        // into the ImageView, so a later setLogo replaces it and drops the tint.
        Drawable drawable = DrawableCompat.wrap (logoView.getDrawable());
        DrawableCompat.setTintList (drawable, colorList);
        logoView.setImageDrawable (drawable);
    }

    public void setTitle(String title) {
        headerTitle.setText(title);
    }

    /**
     * A new image arrives untinted. setColorScheme has to run after this call for the scheme color
     * to show on it.
     */
    public void setLogo(int resource) {
        logoView.setImageResource(resource);
    }
}
