/*
 * Builds the "Related Scripture" section for a Moment. The section has a styled header, then a
 * share-enabled title row and a body text for each related Info. setupDisplay clears the inflated
 * container each time it runs and refills it in the order of the moment's related info list. Each
 * title row's share button sends that entry's text through the system share chooser.
 */
package com.calvirel.easternow.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvirel.easternow.R;
import com.calvirel.easternow.models.Info;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.utilities.Font;

/**
 * Paints the related scripture section for a Moment.
 */
public class InfoSectionView extends LinearLayout {

    private static final float SCRIPTURE_FONT_SIZE = 16.0f;
    private LinearLayout container;
    private MomentSectionHeaderView header;
    private Context mContext;


    public InfoSectionView (Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public InfoSectionView (Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    private void init (Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView =
                inflater.inflate(R.layout.view_info_section,
                        this, true);

        container = (LinearLayout)rootView.findViewById(R.id.container);

        header = (MomentSectionHeaderView)
                rootView.findViewById(R.id.scriptureHeader);
    }

    public void setupDisplay(Moment moment) {
        // The old rows are dropped first, so calling setupDisplay again for another moment does
        // not pile up entries.
        container.removeAllViews();
        // The logo is set before the color scheme because setColorScheme tints the drawable that
        // is showing at that moment.
        header.setLogo(R.drawable.ic_library_books_black_24dp);
        header.setColorScheme(MomentSectionHeaderView.BODY_SCHEME);
        header.setTitle("Related Scripture");

        // paint the scripture elements
        for (int x = 0; x < moment.getRelatedInfo().size(); x++) {
            Info info = moment.getRelatedInfo().get(x);

            VerseTitleView titleView = new VerseTitleView(mContext);

            // The text is copied into a final local so the anonymous share listener below can
            // capture it for this entry.
            final String text = info.getText();

            titleView.setShareListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, text);
                    i.setType("text/plain");
                    // The chooser lets the user pick any app that accepts plain text. Its title
                    // comes from the share_intent_title string.
                    mContext.startActivity(Intent.createChooser(i, mContext.getString(R.string.share_intent_title)));
                }
            });

            titleView.setVerse(info.getTitle());

            TextView verseBody = new TextView(mContext);
            // The body uses 5 pixels of extra line spacing on top of a 1.2 multiplier. The size of
            // 16 is in scaled pixels, the TextView default unit.
            verseBody.setLineSpacing(5.0f, 1.2f);

            verseBody.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
            verseBody.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            verseBody.setTextSize(SCRIPTURE_FONT_SIZE);
            verseBody.setText(info.getText());
            // Padding is in raw pixels: 30 on each side and 48 below, which separates one verse
            // from the next title.
            verseBody.setPadding(30, 0, 30, 48);

            // The title is added before its body, so each entry reads as a title followed by its
            // verse text.
            container.addView(titleView);
            container.addView(verseBody);

        }

    }
}
