/*
 * Shows one push notification's details: onCreate inflates the layout and reads the title, image
 * URL, description and date extras, then init binds the views, sets up the ad banner, fills the
 * views and gives the footer a back button labelled with the alerts label.
 */
package com.landaria.ui.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.ads.HAds;
import com.landaria.ui.customviews.AppFooter;
import com.landaria.ui.fragments.FTabAlerts;
import com.landaria.utils.UString;
import com.squareup.picasso.Picasso;

public class APushDetailsBase extends ABase {
    public static final String BUNDLE_TITLE_STR = "push_details_title";
    public static final String BUNDLE_IMAGE_URL_STR = "push_details_image_url";
    public static final String BUNDLE_DESCRIPTION_STR = "push_details_description";
    public static final String BUNDLE_DATE = "push_details_DATE";
    protected ImageView large_image;
    protected TextView description;
    protected TextView title;
    protected TextView date;
    protected String mTitle;
    protected String mImageUrl;
    protected String mDescription;
    protected String mDate;
    protected AppFooter footer;

    @Override
    protected boolean supportsLoginModal() {
        return false;
    }

    @Override
    protected boolean supportsWelcomeScreenModal() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_push_details);
        // The extras are read before init because populateViews relies on them.
        getIntentExtras();
        init();
    }

    private void init() {
        title = (TextView) findViewById(R.id.a_push_details_title);
        large_image = (ImageView) findViewById(R.id.a_push_details_image);
        description = (TextView) findViewById(R.id.a_push_details_description);
        date = (TextView) findViewById(R.id.a_push_details_date);
        footer = (AppFooter) findViewById(R.id.app_footer);
        HAds.instance().setupBanner(this);
        populateViews();
        // The back button only forwards to onBackPressed, so it behaves the same as the system
        // back key.
        footer.hasBackBtn(mFooterBackBtnCallback, FTabAlerts.TAB_ALERTS_ALERTS_LABEL);
    }

    private View.OnClickListener mFooterBackBtnCallback = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            APushDetailsBase.this.onBackPressed();
        }
    };

    private void getIntentExtras() {
        Intent i = getIntent();
            mTitle = i.getStringExtra(BUNDLE_TITLE_STR);
            mImageUrl = i.getStringExtra(BUNDLE_IMAGE_URL_STR);
            mDescription = i.getStringExtra(BUNDLE_DESCRIPTION_STR);
            mDate = i.getStringExtra(BUNDLE_DATE);
    }

    private void populateViews(){
        // Each view is filled only when its extra holds a value, so a missing extra leaves the
        // layout's default content. Picasso loads the image asynchronously into the image view.
        if (UString.stringExists(mTitle)){
            title.setText(mTitle);
        }

        if (UString.stringExists(mImageUrl)){
            Picasso.with(this).load(mImageUrl).into(large_image);
        }

        if (UString.stringExists(mDescription)){
            description.setText(mDescription);
        }

        if (UString.stringExists(mDate)){
            date.setText(mDate);
        }



    }

}
