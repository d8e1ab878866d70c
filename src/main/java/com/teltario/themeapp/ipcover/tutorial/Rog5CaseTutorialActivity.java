/*
 * Shows a portrait-locked tutorial as ViewPager2 pages above a row of indicator dots. Every page
 * change goes through pageChangeListener to showPage. showPage tells the page's fragment it is
 * shown, moves the indicator, and swaps the back icon or skip text and the forward icon or
 * next/done text. Forward moves one page ahead. On the last page it marks the tutorial completed
 * and then either finishes or opens IpCoverActivity for the package name taken from the launching
 * intent. Back moves one page back, or leaves from the first page. Destroying the activity before
 * completion, with a package set, logs a leave event.
 */
package com.teltario.themeapp.ipcover.tutorial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.themeapp.ThemedActivity;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ipcover.IpCoverActivity;

import com.teltario.themeapp.ui.detailpage.gallery.IndicatorAdapter;

import analytics.tracking.EventTracker;
import app.support.AppLog;
import app.support.AppStateHelper;
import app.support.ViewUtils;

public class Rog5CaseTutorialActivity extends ThemedActivity implements View.OnClickListener {

    @Override
    public boolean isTutorialActivity() {
        return true;
    }

    private ViewPager2 viewPager;
    private IndicatorAdapter indicatorAdapter;
    private View backButton, forwardButton;
    private TextView backText, forwardText;
    private String packageName;
    /**
     * This is set only when forward is tapped on the last page, and onDestroy reads it to decide
     * whether to log leaving.
     */
    private boolean completed = false;
    /**
     * The count is cached from the adapter and used for the indicator columns and the last-page
     * checks.
     */
    private int pageCount = 0;

    private String readPackageName() {
        Intent intent = getIntent();
        // This returns null when there is no intent or no extra; a null or empty package makes
        // done just finish and suppresses the leave event.
        return intent == null ? null : intent.getStringExtra("package_name");
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.rog5_case_tutorial_layout);

        packageName = readPackageName();

        AppLog.debug(AppLog.LogTag.IpCover, "Start ROG 5 case tutorial. " + packageName);

        viewPager = findViewById(R.id.tutorial_view_pager);
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(this);
        pageCount = adapter.getItemCount();
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(pageChangeListener);

        GridView indicator = findViewById(R.id.indicator);
        indicator.setNumColumns(pageCount);

        Size size = IndicatorAdapter.getIndicatorSize(this);

        indicator.setColumnWidth(size.getWidth());
        // For example, 3 pages with 20 px dots and an 8 px gap give 20*3 + 8*3 - 1 = 83 px.
        int width = size.getWidth() * pageCount + getResources().getDimensionPixelSize(R.dimen.case_tutorial_indicator_gap) * pageCount - 1;
        ViewUtils.setSize(indicator, width, size.getHeight());

        indicatorAdapter = new IndicatorAdapter(pageCount);
        indicator.setAdapter(indicatorAdapter);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        backText = findViewById(R.id.back_text);
        backText.setOnClickListener(this);

        forwardButton = findViewById(R.id.forward_button);
        forwardButton.setOnClickListener(this);
        forwardText = findViewById(R.id.forward_text);
        forwardText.setOnClickListener(this);

        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton || v == backText) {
            onBackInvoked();
        } else if (v == forwardButton || v == forwardText) {
            // Done on the last page does not finish this activity when a package is set; it only
            // launches IpCoverActivity through the application context.
            if (viewPager.getCurrentItem() == pageCount - 1) {
                completed = true;
                if (TextUtils.isEmpty(packageName)) {
                    finish();
                } else {
                    IpCoverActivity.launch(getApplicationContext(), packageName);
                }
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    }

    @Override
    public void onBackInvoked() {
        int current = viewPager.getCurrentItem();
        // On the first page, the back behaviour of the superclass runs; on any other page it
        // animates back one page.
        if (current == 0) {
            super.onBackInvoked();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The event is logged only for a tutorial opened for a package that the user left before
        // tapping done.
        if (!completed && !TextUtils.isEmpty(packageName)) {
            EventTracker.logButton("case_tutorial_left");
        }
        AppStateHelper.onActivityDestroyed(getApplicationContext());
    }

    private void showPage(int pos) {
        TutorialPagerAdapter adapter = (TutorialPagerAdapter) viewPager.getAdapter();
        Fragment fragment = adapter.getFragment(pos);
        // Only fragments of this type are told the page is shown; any other fragment, or none, is
        // skipped.
        if (fragment instanceof TutorialPageFragment) {
            ((TutorialPageFragment) fragment).onPageShown();
        }

        indicatorAdapter.setSelectedPosition(pos);
        indicatorAdapter.notifyDataSetChanged();
        // On the first page the back icon is replaced by skip text, and tapping it calls
        // onBackInvoked, which leaves because the position is 0.
        if (pos == 0) {
            backButton.setVisibility(View.GONE);
            backText.setVisibility(View.VISIBLE);
            backText.setText(R.string.tutorial_button_skip);
        } else if (pageCount - 1 == pos) {
            backButton.setVisibility(View.VISIBLE);
            backText.setVisibility(View.GONE);

            forwardButton.setVisibility(View.GONE);
            forwardText.setVisibility(View.VISIBLE);
            forwardText.setText(R.string.tutorial_button_done);
            return;
        } else {
            backButton.setVisibility(View.VISIBLE);
            backText.setVisibility(View.GONE);
        }
        forwardButton.setVisibility(View.VISIBLE);
        forwardText.setVisibility(View.VISIBLE);
        forwardText.setText(R.string.tutorial_button_next);
    }

    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            Rog5CaseTutorialActivity.this.showPage(position);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        int pos = viewPager.getCurrentItem();
        // Applying showPage here sets the controls for the current page when the activity comes to
        // the front, even if no page-change callback has fired.
        showPage(pos);
    }
}
