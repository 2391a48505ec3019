/*
 * Shows a full-screen "what's new" screen with a close button and times how long the user spends
 * on it. Image pages are built from pageResIds on every onStart and torn down on onStop, then
 * shown in a ViewPager with a zoom-out transition. Each image is decoded downsampled against a
 * 300x600 target. Closing stops the timer, reports on-screen and active time, and finishes the
 * activity.
 */
package com.belroria.blue.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppHelper;
import unnamed.Analytics;
import unnamed.SessionTimer;
import unnamed.Localizer;

public class WhatsNewNonHTMLActivity extends AppCompatActivity {

    public ViewPager pager;

    /**
     * One drawable resource per page. The array starts empty, so with no entries the pager has no
     * pages.
     */
    public int[] pageResIds = new int[0];

    /**
     * Rebuilt by populatePages; index i holds the image for pageResIds[i].
     */
    public List<ImageView> pageViews = new ArrayList<>(pageResIds.length);

    /**
     * Started in onCreate, paused and resumed with the activity, and stopped by reportClose.
     */
    public SessionTimer timer = new SessionTimer();

    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitle(Localizer.getInstance().getString("whats_new_label", R.string.whats_new_label));
        // The theme is set before super.onCreate so the window is created without an action bar.
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        super.onCreate(savedInstanceState);

        AppHelper.initActivity(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.activity_whats_new_non_html, null);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        ImageView bgImageView = (ImageView) rootView.findViewById(R.id.bg_image);
        // A multiply colour filter tints the background image with R.color.bg_color_filter.
        bgImageView.setColorFilter(this.getResources().getColor(R.color.bg_color_filter), PorterDuff.Mode.MULTIPLY);

        GifImageView loadingView = (GifImageView) rootView.findViewById(R.id.upgrading_progress);
        loadingView.setImageResource(R.drawable.loading_gray);

        Button skipButton = (Button) rootView.findViewById(R.id.skip_button);
        skipButton.setText(Localizer.getInstance().getString("close_action", R.string.close_action));
        skipButton.setVisibility(View.VISIBLE);
        // Hiding the loading animation and showing the close button opens the screen straight onto
        // its content.
        loadingView.setVisibility(View.GONE);
        setContentView(rootView);
        timer.start();

        Analytics.trackScreen("whatsnew_nonhtml");
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        timer.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pages are rebuilt on every start and cleared on every stop, so bitmaps are decoded again
        // each time the screen becomes visible.
        populatePages();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearPages();
    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // Position is the page's offset from the centre in page widths: 0 is centred, -1 is
            // one page to the left.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // At position 0.1 the scale is max(0.85, 0.9) = 0.9 and alpha is 0.5 + (0.05 /
                // 0.15) * 0.5 ≈ 0.67. At 0.5 the scale is clamped to 0.85 and alpha is 0.5.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                if (position < 0) {
                    // Shifts the shrunken page back toward the centre; the sign depends on which
                    // side it sits.
                    view.setTranslationX(horzMargin - vertMargin / 2);

                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false declines the search request.
        return false;
    }

    public final void populatePages() {
        pageViews = new ArrayList<>(pageResIds.length);

        for (int i = 0; i < pageResIds.length; ++i) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams( new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each image is decoded downsampled against a 300 by 600 target instead of at full
            // size.
            imageView.setImageBitmap(decodeSampledBitmap(getResources(), pageResIds[i], 300, 600));
            pageViews.add(imageView);
        }

        // Instantiate a PagerAdapter over the page views.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Must match the length of pageViews, since instantiateItem indexes that list by
                // the same position.
                return getPageResIds(WhatsNewNonHTMLActivity.this).length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is keyed by its own view, which is what instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(getPageViews(WhatsNewNonHTMLActivity.this).get(position), position);
                // The view itself is the page key, which isViewFromObject relies on.
                return getPageViews(WhatsNewNonHTMLActivity.this).get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };

        pager.setAdapter(pagerAdapter);
    }

    public final void clearPages() {
        // Removes the page views from the pager, then drops each view's drawing cache.
        pager.removeAllViews();

        for (int i = 0; i < pageResIds.length; ++i)
            pageViews.get(i).destroyDrawingCache();
    }

    /**
     * Returns the largest power of two that keeps both half-dimensions above the request. A
     * 1200x2400 image with a 300x600 request gives halves 600 and 1200: 1 passes, 2 fails, so the
     * result is 2 and the decode is 600x1200. An image no larger than the request in both
     * dimensions gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the outWidth and outHeight fields and allocates no pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes the real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static int[] getPageResIds(WhatsNewNonHTMLActivity activity) {
        return activity.pageResIds;
    }

    public static List<ImageView> getPageViews(WhatsNewNonHTMLActivity activity) {
        return activity.pageViews;
    }

    public void onCloseClicked(View view) {
        reportClose();
    }

    public final void reportClose()
    {
        timer.stop();
        // The timer is stopped before its values are read, so both durations stop at the moment of
        // closing; each is divided by 1000 before rounding.
        Analytics.trackEvent("non_html", "button", Math.round(timer.getOnScreenTime() / 1000L), Math.round(timer.getActiveTime() / 1000L));
        finish();
    }
}
