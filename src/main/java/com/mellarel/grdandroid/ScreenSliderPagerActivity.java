package com.mellarel.grdandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.grdandroid.fragments.ScreenSlidePageFragment;

import me.relex.circleindicator.CircleIndicator;

/**
 * Tutorial screen that uses a {@link ViewPager} with a {@link FragmentStatePagerAdapter}
 * to swipe between {@link ScreenSlidePageFragment} pages.
 */
public class ScreenSliderPagerActivity extends FragmentActivity implements ScreenSlidePageFragment.OnFragmentInteractionListener {
    /**
     * The number of pages (slides) to show.
     */
    private static final int NUM_PAGES = 7;
    /**
     * The toolbar is used only during onCreate to find its title, icon and skip button.
     */
    private Toolbar toolbar;


    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next slides.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slider_pager);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(mPager);

        toolbar = findViewById(R.id.toolbar);

        TextView title = toolbar.findViewById(R.id.title);
        title.setText(R.string.tutorial);

        ImageView icon = toolbar.findViewById(R.id.img);
        icon.setVisibility(View.INVISIBLE);
        icon.setEnabled(false);

        Button skip = toolbar.findViewById(R.id.skip_button);
        skip.setVisibility(View.VISIBLE);
        skip.setEnabled(true);

        // Skip returns to the main screen (the one already open, if any) and finishes this one,
        // unlike Back, which only leaves from the first page.
        skip.setOnClickListener(view -> {
            startActivity(new Intent(ScreenSliderPagerActivity.this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            ScreenSliderPagerActivity.this.finish();

        });

    }


    @Override
    public void onBackPressed() {
        // Back steps to the previous slide, and leaves the tutorial only from slide 0.
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * A simple pager adapter that provides one {@link ScreenSlidePageFragment} per page, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * With FragmentStatePagerAdapter, pages that are off screen are destroyed and only their
         * saved state is kept, so each one is built again by getItem.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page gets its 0-based index under "Position", from 0 to NUM_PAGES - 1 (0 to 6).
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragmentInstance = new ScreenSlidePageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Position", position);
            fragmentInstance.setArguments(bundle);
            return fragmentInstance;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
