/*
 * Shows one verse line as a RelativeLayout that inflates its own layout and styles the text with
 * Open Sans regular. setVerse replaces the text. setShareListener attaches the click handler to
 * the verse text itself, so only taps on the text trigger it.
 */
package com.calvirel.easternow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvirel.easternow.R;
import com.calvirel.easternow.utilities.Font;

public class VerseTitleView extends RelativeLayout {

    private Context mContext;
    private TextView verse;

    public VerseTitleView(Context context) {
        super(context);
        init(context);
    }

    public VerseTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = mInflater.inflate(R.layout.view_verse_title, this, true);
        verse = (TextView)parentView.findViewById(R.id.momentVerse);
        verse.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));

    }

    public void setVerse(String _verse){
        verse.setText(_verse);
    }

    public void setShareListener(OnClickListener listener){
        verse.setOnClickListener(listener);
    }
}
