/*
 * Drives a multi-step screen that builds a theme from a wallpaper. The user crops a home wallpaper
 * (and optionally a lock-screen one), palette colors are extracted from it, and the result is
 * previewed in a horizontal cover flow above a pager of adjustment pages. The integers mode and
 * lastMode form a state machine: handleEvent moves between modes and updateModeViews sets the
 * matching visibility. Heavy work goes to WallpaperProcessor on a one-thread executor; startTask
 * records its command bits in pendingFlags, and onProcessingDone clears them and refreshes the
 * previews once none remain. initViews must run first, because it creates the executor, config,
 * loader and every view the other methods touch.
 */
package com.teltario.themeapp.diy;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.launcher3.CropView;
import analytics.tracking.EventTracker;
import app.support.FileUtils;
import app.support.ThemePreferences;
import app.support.ToastUtils;
import app.support.ViewUtils;
import app.support.WindowInsetsHelper;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppManager;
import com.teltario.themeapp.ThemeConfig;
import com.teltario.themeapp.ThemeFeatures;
import com.teltario.themeapp.contentprovider.ThemeContentHelper;
import com.teltario.themeapp.feature.FeaturePolicy;
import com.teltario.themeapp.ui.SwipeControllableViewPager;
import com.teltario.themeapp.ui.detailpage.gallery.IndicatorAdapter;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Implements WallpaperProcessor.Callback so that the loader reports finished commands through
 * onProcessingDone, which drives the transitions from processing back to editing.
 */
public class ThemeDiyActivity extends com.android.launcher3.a implements WallpaperProcessor.Callback {

    /**
     * Reusable loader for the image shown in the crop view. It holds either a Uri or a Drawable,
     * turns it into an image source in bind, and reports the outcome to the activity through
     * onLoadResult once the superclass has finished loading.
     */
    public static class ImageLoadStep extends LoadStep {
        private Drawable drawable;
        /**
         * Replaced on every bind. The completion runnable reads this field when it runs, so it
         * sees the source assigned by the most recent bind.
         */
        private com.android.b.a_2.a imageSource;
        private Uri uri = null;

        ImageLoadStep() {
        }

        /**
         * Clears the Uri so that bind takes the drawable branch; returns this so a call chains
         * straight into bind, as updateModeViews does.
         */
        public ImageLoadStep setDrawable(Drawable drawable) {
            this.uri = null;
            this.drawable = drawable;
            return this;
        }

        /**
         * Clears the drawable so that bind takes the Uri branch. Passing null here leaves both
         * empty, and bind then builds a drawable-based source from null.
         */
        public ImageLoadStep setUri(Uri uri) {
            this.uri = uri;
            this.drawable = null;
            return this;
        }

        @Override
        public void bind(final ThemeDiyActivity activity) {
            // Has a visible effect only in modes 0, 1 and 6: it swaps the toolbar and buttons for
            // the circular progress until onLoadResult restores them.
            activity.showLoading();
            Runnable afterBitmap = new Runnable() {

                @Override
                public void run() {
                    // Only the LOADED and ERROR_LOADING states act. Any other state leaves the
                    // loading indicator as it is.
                    if (ImageLoadStep.this.imageSource != null && ImageLoadStep.this.imageSource.b() == com.android.b.a_2.a.a_3.LOADED) {
                        activity.onLoadResult(true);
                    } else if (ImageLoadStep.this.imageSource != null && ImageLoadStep.this.imageSource.b() == com.android.b.a_2.a.a_3.ERROR_LOADING) {
                        // Detaches the placeholder from its parent only when it is attached, so a
                        // missing or already removed placeholder is skipped.
                        if (!(ImageLoadStep.this.placeholderView == null || ImageLoadStep.this.placeholderView.getParent() == null)) {
                            ((ViewGroup) ImageLoadStep.this.placeholderView.getParent()).removeView(ImageLoadStep.this.placeholderView);
                        }
                        // Stops before onLoadResult and the toast, because both touch the
                        // activity's views and context after it has been torn down.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        // A false result clears the wallpaper Uri of the current crop mode and
                        // sends a back event, so the user leaves the failed crop step.
                        activity.onLoadResult(false);
                        ToastUtils.show(activity, R.string.asus_theme_diy_image_load_fail);
                    }
                }
            };
            // The Uri wins whenever one is set. Because setDrawable nulls it, the drawable path is
            // taken only after setDrawable was the last setter called.
            if (this.uri != null) {
                this.imageSource = new com.android.b.a_2.c(activity, this.uri, 1024);
            } else {
                this.imageSource = new com.android.b.a_2.b(this.drawable, 1024);
            }
            // Goes through this activity's override of a, which runs afterBitmap first and then
            // reveals the crop view if the load did not fail.
            activity.a(this.imageSource, true, false, afterBitmap);
        }
    }

    /**
     * Base for load steps. bind does nothing by default, and placeholderView is the optional view
     * that ImageLoadStep removes on a failed load.
     */
    public abstract static class LoadStep {
        View placeholderView;

        public void bind(ThemeDiyActivity activity) {
        }
    }

    /**
     * Runs when the activity is destroyed after the user got past the entry mode. It queries the
     * theme content for the package name in the background and logs an "exit without saving" event
     * when no matching row exists. Holding the context weakly keeps the task from pinning it.
     */
    private static class ExitCheckTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<Context> contextRef;
        private String packageName;
        private long startTime;

        ExitCheckTask(Context context, String packageName, long startTime) {
            this.contextRef = new WeakReference<>(context);
            this.packageName = packageName;
            this.startTime = startTime;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A missing context or an empty package name counts as not saved. With an empty name
            // and a live context, onPostExecute therefore still logs the exit event.
            if (this.contextRef == null || this.contextRef.get() == null || TextUtils.isEmpty(this.packageName)) {
                return Boolean.valueOf(false);
            }
            Cursor cursor = null;
            try {
                cursor = new ThemeContentHelper(this.contextRef.get()).queryTheme(this.packageName);
                // Any row at all for the package counts as saved. A null cursor throws here, and
                // the catch maps that to false.
                if (cursor.getCount() > 0) {
                    return Boolean.valueOf(true);
                }
            } catch (Exception e) {
                return Boolean.valueOf(false);
            } finally {
                // The finally block also runs for the returns inside try, so the cursor is closed
                // on every path.
                FileUtils.closeQuietly(cursor);
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // The event is skipped if the context has been collected in the meantime, even when
            // the theme was not saved.
            if (this.contextRef != null && this.contextRef.get() != null && !saved.booleanValue()) {
                EventTracker.trackEvent(this.contextRef.get(), "Exit DIY without saving", this.startTime);
            }
        }
    }

    /**
     * Fades adjacent pages by their distance from the centre. A position of 0.25 gives alpha 0.75,
     * and positions at or beyond ±1 are fully transparent.
     */
    public class AlphaPageTransformer implements ViewPager.PageTransformer {
        public AlphaPageTransformer() {
        }

        @Override
        public void transformPage(View view, float position) {
            if (position <= -1.0f || position >= 1.0f) {
                view.setAlpha(0.0f);
            } else if (position == 0.0f) {
                view.setAlpha(1.0f);
            } else {
                view.setAlpha(1.0f - Math.abs(position));
            }
        }
    }

    /**
     * Pager for the bottom adjustment pages. The list of page ids is fixed at construction from
     * the feature flags, and instantiateItem connects each page's listeners to applyAdjustment.
     */
    public class DiyPagerAdapter extends FragmentStatePagerAdapter {
        private List<Integer> pageFragmentIds = new ArrayList<>();
        private ThemeFeatures themeSettings = ThemeFeatures.getInstance((Context) null);

        DiyPagerAdapter(FragmentManager fm) {
            super(fm);
            buildPageList();
        }

        private Fragment createFragment(int position) {
            int pageId;
            try {
                // A position outside the list throws, and the catch turns that into a null
                // fragment instead of propagating.
                pageId = this.pageFragmentIds.get(position).intValue();
            } catch (Exception e) {
                return null;
            }
            // Page ids follow buildPageList's flags: 0 for 32, 1 for 64, 2 for 128, 3 for 256.
            // These are the same flag values that applyAdjustment passes to processForTarget for
            // the settings each page edits.
            switch (pageId) {
                case 0:
                    return HomescreenContainerFragment.newInstance(ThemeDiyActivity.this.themeConfig.getOptionValue());
                case 1:
                    return StyleFragment.newInstance(ThemeDiyActivity.this.themeConfig.styleId);
                case 2:
                    // The color arrays are read when the fragment is created. Later analysis
                    // results reach existing pages only through notifyPages.
                    return ColorPickerFragment.newInstance(2, R.string.asus_theme_diy_bottom_title_keyboard_color, ThemeDiyActivity.this.dotColors, true, false);
                case 3:
                    return QuicksettingsContainerFragment.newInstance(ThemeDiyActivity.this.dotColors, ThemeDiyActivity.this.dotColorsAlt);
                default:
                    return null;
            }
        }

        // Maps each enabled feature flag to the page shown for it
        private void buildPageList() {
            // Flags other than 32, 64, 128 and 256 add no page, so getCount can be smaller than
            // getPageCount. A flag that appears twice adds its page twice.
            int size = this.themeSettings.getPageCount();
            for (int i = 0; i < size; i++) {
                switch (this.themeSettings.getPageFlag(i)) {
                    case 32:
                        this.pageFragmentIds.add(Integer.valueOf(0));
                        break;
                    case 64:
                        this.pageFragmentIds.add(Integer.valueOf(1));
                        break;
                    case 128:
                        this.pageFragmentIds.add(Integer.valueOf(2));
                        break;
                    case 256:
                        this.pageFragmentIds.add(Integer.valueOf(3));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        /**
         * A page restored after recreation skips getItem, so its listeners are set here, where both
         * new and restored pages pass.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Quick-settings main and secondary colors map to adjustment types 4 and 5, and a
            // homescreen click maps to type 0 using the clicked view's tag. That tag must be an
            // Integer: any other type throws ClassCastException, and a null tag throws when
            // unboxed.
            if (item instanceof QuicksettingsContainerFragment) {
                ((QuicksettingsContainerFragment) item).setMainListener(color -> applyAdjustment(4, color));
                ((QuicksettingsContainerFragment) item).setSecondaryListener(color -> applyAdjustment(5, color));
            } else if (item instanceof HomescreenContainerFragment) {
                ((HomescreenContainerFragment) item).setClickListener(v -> applyAdjustment(0, (Integer) v.getTag()));
            }
            return item;
        }

        @Override
        public int getCount() {
            return this.pageFragmentIds.size();
        }

        /**
         * Only a ContainerFragment can consume back. Other pages always return false.
         */
        public boolean isCurrentPageHandlingBack() {
            // instantiateItem returns the fragment already held for this position instead of
            // building a new one through getItem, so the live page decides.
            Object currentFragment = instantiateItem(ThemeDiyActivity.this.bottomViewPager, ThemeDiyActivity.this.bottomViewPager.getCurrentItem());
            if (currentFragment instanceof ContainerFragment) {
                return ((ContainerFragment) currentFragment).onBackPressed();
            }
            return false;
        }

        /**
         * Pushes the latest dotColors and dotColorsAlt into every page, creating any page not yet
         * instantiated, then asks the pager to refresh. It is called on the main thread after
         * color analysis has stored the new arrays.
         */
        public void notifyPages() {
            for (int i = 0; i < getCount(); i++) {
                Fragment fragment = (Fragment) instantiateItem(ThemeDiyActivity.this.bottomViewPager, i);
                // Only ContainerFragment and SingleColorFragment pages receive colors; other page
                // types are left as they are.
                if (fragment instanceof ContainerFragment) {
                    ((ContainerFragment) fragment).onColorsChanged(ThemeDiyActivity.this.dotColors, ThemeDiyActivity.this.dotColorsAlt);
                } else if (fragment instanceof SingleColorFragment) {
                    ((SingleColorFragment) fragment).setColors(ThemeDiyActivity.this.dotColors);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The request code it carries is 0 for the home wallpaper and 1 for the lock wallpaper,
     * matching the two branches in onActivityResult.
     */
    private class PickWallpaperClickListener implements View.OnClickListener {
        private int requestCode;

        PickWallpaperClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            EventTracker.logScreenView(ThemeDiyActivity.this, "DIY Adjust Wallpaper");
            ThemeDiyActivity.this.pickImageFromGallery(this.requestCode);
        }
    }

    private ViewGroup buttonContainer;
    private SwipeControllableViewPager bottomViewPager;
    private DiyPagerAdapter bottomPagerAdapter;
    /**
     * Four palette colors in swatch order (vibrant, muted, dark vibrant, light vibrant). A zero
     * means that slot is empty or was a duplicate. Written on the executor thread and read on the
     * main thread.
     */
    private int[] dotColors;
    /**
     * Paired color for each slot of dotColors, at the same index, and zero wherever dotColors is
     * zero.
     */
    private int[] dotColorsAlt;
    private AsusColorDotProgressBar colorDotProgressBar;
    private View circleProgress;
    /**
     * Center item of the cover flow. It is captured in onPause, saved across recreation, and used
     * to restore the scroll position in onConfigurationChanged.
     */
    private int coverFlowPosition;
    private CoverFlowAdapter coverFlowAdapter;
    private CoverFlowScrollListener coverFlowScrollListener;
    private RecyclerView coverFlowView;
    private CropView.b cropTouchCallback;
    private ImageView cropAnimImage;
    private ExecutorService executor;
    /**
     * Eight ScaleAnimation arguments computed once from the on-screen geometry, then reused and
     * kept across recreation through saved state.
     */
    private float[] zoomAnimParams;
    private GridView indicatorGrid;
    private IndicatorAdapter indicatorAdapter;
    private WallpaperProcessor wallpaperLoader;
    private ImageView blurredBackground;
    private ImageView blurredBackgroundMask;
    private ViewGroup progressContainer;
    private TextView progressText;
    private View statusBarView;
    private boolean initialized;
    /**
     * Set when a fade-out starts while the buttons are fully visible, and consumed by the next
     * fade-in callback.
     */
    private boolean skipCropFadeIn;
    private MenuItem nextMenuItem;
    /**
     * Bitmask of loader commands started by startTask and not yet reported done. Previews refresh
     * only when it drops back to zero.
     */
    private int pendingFlags;
    private ThemeConfig themeConfig;
    /**
     * 1 when a navigation bar exists and 0 otherwise; passed to the cover-flow scroll listener's
     * setUp.
     */
    private final int statusBarFlag;
    private Button createThemeButton;
    private CropView cropView;
    private View photoCollageButton;
    protected View pickWallpaperButton;
    private TipView tipView;
    private ViewGroup toolbarContainer;
    private Toolbar toolbar;
    /**
     * Current state of the flow. Judging by updateModeViews, 0 is entry with the built-in
     * wallpaper, 1 is home crop, 2 is analyzing, 3 is the reveal of the preview, 4 is editing, 5
     * is processing and 6 is lock crop.
     */
    private int mode;
    /**
     * The mode that was left on the most recent transition that records it. Mode 1 uses it to tell
     * a first pass from re-editing out of mode 4.
     */
    private int lastMode;
    /**
     * A single instance reused for every crop-mode image load. Each bind overwrites its image
     * source.
     */
    private ImageLoadStep loadCallback;
    /**
     * Finishes the activity once a theme apply has succeeded or failed. It is created here but
     * registered only at the end of initViews.
     */
    private BroadcastReceiver themeAppliedReceiver;

    public ThemeDiyActivity() {
        // Evaluated once per instance, before onCreate runs.
        this.statusBarFlag = ViewUtils.hasNavigationBar() ? 1 : 0;
        this.initialized = false;
        this.mode = 0;
        this.loadCallback = new ImageLoadStep();
        this.pendingFlags = 0;
        this.coverFlowPosition = 0;
        this.themeAppliedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "com.teltario.themeapp.THEME_APPLIED") || TextUtils.equals(action, "com.teltario.themeapp.THEME_APPLY_FAILED")) {
                    ThemeDiyActivity.this.finish();
                }
            }
        };
    }

    /**
     * The command bits are added to pendingFlags before process runs, so a completion reported
     * during or after the call still finds its bits to clear. ignoreBlank is handed back unchanged
     * to onProcessingDone.
     */
    private void startTask(int command, boolean ignoreBlank) {
        showProgress(true);
        this.pendingFlags |= command;
        this.wallpaperLoader.process(command, ignoreBlank, this);
    }

    /**
     * Each button is null-checked because the collage button is assigned only when the collage app
     * is available.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (this.pickWallpaperButton != null) {
            this.pickWallpaperButton.setEnabled(enabled);
        }
        if (this.photoCollageButton != null) {
            this.photoCollageButton.setEnabled(enabled);
        }
        if (this.createThemeButton != null) {
            this.createThemeButton.setEnabled(enabled);
        }
    }

    /**
     * Extracts palette colors from loader slot 1 on the shared executor, stores them in the color
     * fields and themeConfig, then continues on the main thread. The parameter becomes startTask's
     * ignoreBlank, so the false passed from handleEvent selects the zoom-reveal branch in
     * onProcessingDone.
     */
    private void analyzeWallpaperColors(final boolean notifyPages) {
        new AsyncTask<Void, Void, Void>() {

            protected Void analyzeColors(Void... params) {
                Palette.Swatch primary = null;
                Palette.Swatch secondary = null;
                Palette.Swatch container = null;
                Palette.Swatch frame = null;
                Bitmap bitmap = wallpaperLoader.getBitmap(1);
                // A missing or recycled bitmap skips extraction. All four swatches stay null,
                // every slot becomes 0, and the defaults fall back to black.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Raise the color count until every swatch is found
                    for (int maxColors = 16; maxColors < 16393; maxColors *= 2) {
                        Palette palette = Palette.from(bitmap).maximumColorCount(maxColors).generate();
                        Palette.Swatch p = palette.getVibrantSwatch();
                        Palette.Swatch s = palette.getMutedSwatch();
                        Palette.Swatch c = palette.getDarkVibrantSwatch();
                        Palette.Swatch f = palette.getLightVibrantSwatch();
                        primary = p;
                        secondary = s;
                        container = c;
                        frame = f;
                        if (p != null && s != null && c != null && f != null) {
                            break;
                        }
                    }
                }
                // A missing swatch becomes 0, which later code reads as an empty slot.
                dotColors = new int[] { primary == null ? 0 : DiyColor.normalize(primary.getRgb()), secondary == null ? 0 : DiyColor.normalize(secondary.getRgb()), container == null ? 0 : DiyColor.normalize(container.getRgb()), frame == null ? 0 : DiyColor.normalize(frame.getRgb()) };
                // Drop duplicate colors
                for (int i = 0; i < dotColors.length - 1; i++) {
                    if (dotColors[i] != 0) {
                        for (int j = i + 1; j < dotColors.length; j++) {
                            if (dotColors[i] == dotColors[j]) {
                                dotColors[j] = 0;
                            }
                        }
                    }
                }
                dotColorsAlt = new int[4];
                for (int i = dotColors.length - 1; i >= 0; i--) {
                    // Derived only for non-zero slots. The reverse iteration order has no effect
                    // on the result.
                    dotColorsAlt[i] = dotColors[i] != 0 ? new DiyColor(dotColors[i], true).getPairedColor() : 0;
                }
                // The default is the first nonzero slot. If all four are zero, it falls back to
                // opaque black.
                int defaultColorIndex = -1;
                // For example, [0, B, 0, C] gives index 1, so B and its pair become the defaults.
                for (int i = 0; i < dotColors.length; i++) {
                    if (dotColors[i] != 0) {
                        defaultColorIndex = i;
                        break;
                    }
                }
                int defaultColor;
                int defaultColorAlt;
                if (defaultColorIndex < 0) {
                    DiyColor black = new DiyColor(Color.BLACK, true);
                    defaultColor = black.getColor();
                    defaultColorAlt = black.getPairedColor();
                } else {
                    defaultColor = dotColors[defaultColorIndex];
                    defaultColorAlt = dotColorsAlt[defaultColorIndex];
                }
                // Resets any previous colors, then seeds keyboard and theme color with the same
                // default and the secondary color with its pair.
                themeConfig.resetColors();
                themeConfig.setKeyboardColor(defaultColor);
                themeConfig.setThemeColor(defaultColor);
                themeConfig.setThemeSecondaryColor(defaultColorAlt);
                return null;
            }

            // Runs on the main thread after the fields are written. Pages get the new colors
            // first, then the invalidated slots are reprocessed.
            protected void onColorsReady(Void result) {
                bottomPagerAdapter.notifyPages();
                int flag = wallpaperLoader.invalidateAll(3);
                startTask(flag, notifyPages);
                // In mode 2 this moves to mode 3, so the preview reveal starts while processing is
                // still running.
                handleEvent(3);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return analyzeColors(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                onColorsReady(result);
            }
        }.executeOnExecutor(this.executor, new Void[0]);
    }

    /**
     * Fades the progress panel in over 150 ms and starts the dot animation only if it is not
     * already running.
     */
    private void showProgress(final boolean startColorAnimation) {
        this.progressContainer.animate().alpha(1.0f).setDuration(150).setInterpolator(new AccelerateInterpolator(0.75f)).start();
        this.progressContainer.setVisibility(View.VISIBLE);
        this.colorDotProgressBar.setVisibility(View.VISIBLE);
        if (!this.colorDotProgressBar.isAnimating()) {
            this.colorDotProgressBar.startAnimation();
        }
        if (startColorAnimation) {
            // After 300 ms the dots take on the extracted colors over 1000 ms. This is skipped
            // when analysis has not yet produced dotColors.
            this.colorDotProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ThemeDiyActivity.this.dotColors != null) {
                        ThemeDiyActivity.this.colorDotProgressBar.animateColors(ThemeDiyActivity.this.dotColors, 1000);
                    }
                }
            }, 300);
        }
    }

    // Event -2 is a back request and -1 a request for the next step; other values select a mode
    private void handleEvent(int event) {
        // Mode 0: back dismisses a visible tip or else finishes. Event 1 enters crop mode through
        // the updateModeViews(1) at the end of the method.
        if (this.mode == 0) {
            if (event == -2) {
                if (!dismissTips()) {
                    finish();
                }
                return;
            } else if (event == 1) {
                this.lastMode = this.mode;
                this.mode = 1;
            } else {
                // Any other event, such as -1 from the create button, enters mode 1 and
                // immediately re-dispatches -1. The flow then goes straight to color analysis
                // without showing the crop screen.
                this.lastMode = this.mode;
                this.mode = 1;
                handleEvent(-1);
                return;
            }
        } else if (this.mode == 1) {
            if (event == -2) {
                // Back from a crop reached from entry finishes. Back from re-editing (lastMode 4)
                // is sent on as -1, which commits the current crop and reprocesses just as
                // confirming would.
                if (this.lastMode == 0) {
                    finish();
                } else {
                    handleEvent(-1);
                }
            } else if (event == 1) {
                // Event 1 while already cropping only reloads the crop view, for example after a
                // new pick or a collage result.
                updateModeViews(1);
            } else {
                // A pending collage image replaces the wallpaper Uri and is then cleared. The crop
                // state is captured before loader slot 1 is invalidated so that processing uses
                // it.
                if (this.themeConfig.wallpaperCollageUri != null) {
                    this.themeConfig.wallpaperUri = this.themeConfig.wallpaperCollageUri;
                }
                this.themeConfig.cropState = this.cropView.getState();
                this.themeConfig.wallpaperCollageUri = null;
                int flag = this.wallpaperLoader.invalidate(1);
                // From editing, only reprocessing is needed (mode 5). On a first pass, colors are
                // extracted (mode 2), which later leads through modes 3 and 4.
                if (this.lastMode == 4) {
                    this.mode = 5;
                    updateModeViews(5);
                    startTask(flag, true);
                } else {
                    this.mode = 2;
                    updateModeViews(2);
                    analyzeWallpaperColors(false);
                }
            }
            // Whatever the event, the toolbar and buttons are restored to full opacity and
            // enabled, cancelling any fade left over from the crop view.
            this.cropTouchCallback.d();
            return;
        } else if (this.mode == 2) {
            // Back is ignored while analyzing. Any other event, such as the 3 sent when analysis
            // completes, moves to mode 3.
            if (event == -2) {
                return;
            }
            updateModeViews(3);
            this.mode = 3;
            return;
        } else if (this.mode == 3) {
            // Back is ignored during the reveal. The next event, the 4 from onProcessingDone,
            // moves to editing.
            if (event == -2) {
                return;
            }
            this.mode = 4;
            updateModeViews(4);
            return;
        } else if (this.mode == 4) {
            if (event == -2) {
                // Back in editing is consumed, in this order, by a visible progress panel, a
                // visible tip, or the current page. Only when none of these takes it does the exit
                // dialog appear.
                if (this.progressContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (dismissTips()) {
                    return;
                }
                if (this.bottomPagerAdapter.isCurrentPageHandlingBack()) {
                    return;
                }
                showExitDialog();
                return;
            } else if (event == 5) {
                this.lastMode = this.mode;
                this.mode = event;
                updateModeViews(event);
                return;
            } else if (event == 6) {
                this.lastMode = this.mode;
                this.mode = event;
                updateModeViews(6);
                return;
            } else if (event == 1) {
                // Event 1 re-enters home cropping via the updateModeViews(1) at the end. With
                // lastMode 4, the button reads as using this wallpaper.
                this.lastMode = this.mode;
                this.mode = event;
            } else {
                // Any other event, such as -1 from the next menu item, opens the save dialog.
                showSaveDialog();
                return;
            }
        } else if (this.mode == 5) {
            // Processing ignores back and repeated 5. Any other event, normally the 4 from
            // onProcessingDone, returns to editing and leaves lastMode as it was.
            if (!(event == -2 || event == 5)) {
                this.mode = 4;
                updateModeViews(4);
            }
            return;
        } else if (this.mode == 6) {
            // Back from lock cropping is sent on as -1, so the current lock crop is committed and
            // processed rather than discarded.
            if (event == -2) {
                handleEvent(-1);
            } else if (event == 6) {
                updateModeViews(6);
            } else {
                // Same as the home-crop commit, but for the lock slot: collage Uri first, then
                // crop state, then invalidate slot 2 and process.
                if (this.themeConfig.lockCollageUri != null) {
                    this.themeConfig.lockWallpaperUri = this.themeConfig.lockCollageUri;
                }
                this.themeConfig.cropState = this.cropView.getState();
                this.themeConfig.lockCollageUri = null;
                int flag = this.wallpaperLoader.invalidate(2);
                this.lastMode = this.mode;
                this.mode = 5;
                updateModeViews(5);
                startTask(flag, true);
            }
            // Restores the toolbar and buttons to full opacity, as in mode 1.
            this.cropTouchCallback.d();
            return;
        } else {
            return;
        }
        // Reached only from mode 0 with event 1 and from mode 4 with event 1.
        updateModeViews(1);
    }

    /**
     * Changes only views, never mode. The exception is case 0, which can call handleEvent(1).
     * Cases 1, 3 and 6 end at the shared hiding of the next item; the other cases return on their
     * own.
     */
    private void updateModeViews(int mode) {
        switch (mode) {
            case 0:
                // Shows the system's built-in wallpaper from WallpaperManager while no image has
                // been chosen.
                this.loadCallback.setDrawable(WallpaperManager.getInstance(this).getBuiltInDrawable()).bind(this);
                this.blurredBackground.setVisibility(View.GONE);
                this.blurredBackgroundMask.setVisibility(View.GONE);
                this.cropView.setTouchCallback(this.cropTouchCallback);
                this.coverFlowView.setVisibility(View.GONE);
                if (this.indicatorGrid != null) {
                    this.indicatorGrid.setVisibility(View.GONE);
                }
                this.buttonContainer.setVisibility(View.VISIBLE);
                this.bottomViewPager.setVisibility(View.GONE);
                this.pickWallpaperButton.setVisibility(View.VISIBLE);
                this.createThemeButton.setText(R.string.asus_theme_diy_button_create_theme);
                this.toolbarContainer.setVisibility(View.VISIBLE);
                this.toolbar.setTitle(R.string.asus_theme_diy_title);
                this.toolbar.setBackgroundResource(R.color.asus_theme_diy_background_transparent_black);
                this.statusBarView.setBackgroundResource(R.color.asus_theme_diy_background_transparent_black);
                this.nextMenuItem.setVisible(false);
                showTips(0);
                // A wallpaper Uri already present, such as a shared image stored by
                // loadSharedImage, skips entry and opens cropping. The first onResume after
                // onCreate reaches this with mode 0 and lastMode 0.
                if (this.themeConfig.wallpaperUri != null && this.lastMode != 1) {
                    handleEvent(1);
                }
                return;
            case 1:
                this.loadCallback.setUri(this.themeConfig.getWallpaperUri()).bind(this);
                this.blurredBackground.setVisibility(View.GONE);
                this.blurredBackgroundMask.setVisibility(View.GONE);
                this.cropView.setTouchCallback(this.cropTouchCallback);
                this.coverFlowView.setVisibility(View.GONE);
                if (this.indicatorGrid != null) {
                    this.indicatorGrid.setVisibility(View.GONE);
                }
                this.bottomViewPager.setVisibility(View.GONE);
                this.pickWallpaperButton.setVisibility(View.VISIBLE);
                // Set again with request code 0 because mode 6 switches this button to request
                // code 1.
                this.pickWallpaperButton.setOnClickListener(new PickWallpaperClickListener(0));
                this.createThemeButton.setVisibility(View.VISIBLE);
                if (this.lastMode == 4) {
                    this.createThemeButton.setText(R.string.asus_theme_diy_button_use_this_wallpaper);
                } else {
                    this.createThemeButton.setText(R.string.asus_theme_diy_button_create_theme);
                }
                this.toolbar.setTitle(R.string.asus_theme_diy_toolbar_title_adjust_wallpaper);
                this.toolbar.setBackgroundResource(R.color.asus_theme_diy_background_transparent_black);
                this.statusBarView.setBackgroundResource(R.color.asus_theme_diy_background_transparent_black);
                break;
            case 2:
                // Dots are reset and shown without the color replay, because dotColors is about to
                // be recomputed.
                this.colorDotProgressBar.resetColors();
                this.progressText.setText(R.string.asus_theme_diy_color_dot_progress_analyzing);
                this.buttonContainer.setVisibility(View.GONE);
                this.toolbar.setBackgroundColor(0);
                this.statusBarView.setBackgroundColor(0);
                this.nextMenuItem.setVisible(false);
                showProgress(false);
                return;
            case 3:
                this.blurredBackground.setVisibility(View.VISIBLE);
                this.blurredBackgroundMask.setVisibility(View.VISIBLE);
                // Puts the processed wallpaper into the overlay image that createZoomAnimation
                // later shrinks onto the preview.
                this.wallpaperLoader.loadInto(1, this.cropAnimImage);
                this.cropAnimImage.setVisibility(View.VISIBLE);
                this.coverFlowView.setVisibility(View.VISIBLE);
                if (this.indicatorGrid != null) {
                    this.indicatorGrid.setVisibility(View.VISIBLE);
                }
                this.bottomViewPager.setVisibility(View.VISIBLE);
                this.toolbar.setTitle(R.string.asus_theme_diy_title);
                this.cropView.setTouchCallback(null);
                break;
            case 4:
                this.blurredBackground.setVisibility(View.VISIBLE);
                this.blurredBackgroundMask.setVisibility(View.VISIBLE);
                this.coverFlowView.setVisibility(View.VISIBLE);
                if (this.indicatorGrid != null) {
                    this.indicatorGrid.setVisibility(View.VISIBLE);
                }
                this.buttonContainer.setVisibility(View.GONE);
                this.bottomViewPager.setVisibility(View.VISIBLE);
                this.circleProgress.setVisibility(View.GONE);
                this.toolbarContainer.setVisibility(View.VISIBLE);
                this.toolbar.setBackgroundColor(0);
                this.statusBarView.setBackgroundColor(0);
                this.toolbar.setTitle(R.string.asus_theme_diy_title);
                this.cropView.setTouchCallback(null);
                this.nextMenuItem.setVisible(true);
                showTips(1);
                // Posted so that it runs after layout. The center item is then dispatched, which
                // syncs the pager and indicator with the cover flow.
                this.coverFlowView.post(new Runnable() {
                    @Override
                    public void run() {
                        ThemeDiyActivity.this.coverFlowScrollListener.updateItemViews(ThemeDiyActivity.this.coverFlowView);
                        ThemeDiyActivity.this.coverFlowScrollListener.dispatchCenterItem(ThemeDiyActivity.this.coverFlowView);
                    }
                });
                return;
            case 5:
                this.progressText.setText(R.string.asus_theme_diy_color_dot_progress_processing);
                this.buttonContainer.setVisibility(View.GONE);
                this.toolbar.setBackgroundColor(0);
                this.statusBarView.setBackgroundColor(0);
                this.cropView.setTouchCallback(null);
                this.nextMenuItem.setVisible(false);
                // Processing replays the current dot colors on the progress bar.
                showProgress(true);
                return;
            case 6:
                this.loadCallback.setUri(this.themeConfig.getLockWallpaperUri()).bind(this);
                this.blurredBackground.setVisibility(View.GONE);
                this.blurredBackgroundMask.setVisibility(View.GONE);
                this.coverFlowView.setVisibility(View.GONE);
                if (this.indicatorGrid != null) {
                    this.indicatorGrid.setVisibility(View.GONE);
                }
                this.bottomViewPager.setVisibility(View.GONE);
                this.pickWallpaperButton.setVisibility(View.VISIBLE);
                this.pickWallpaperButton.setOnClickListener(new PickWallpaperClickListener(1));
                this.createThemeButton.setText(R.string.asus_theme_diy_button_use_this_wallpaper);
                this.toolbar.setTitle(R.string.asus_theme_diy_toolbar_title_select_lock_screen);
                this.toolbar.setBackgroundResource(R.color.asus_theme_diy_background_transparent_black);
                this.statusBarView.setBackgroundResource(R.color.asus_theme_diy_background_transparent_black);
                this.cropView.setTouchCallback(this.cropTouchCallback);
                break;
            default:
                return;
        }
        // Reached from cases 1, 3 and 6 only. Each of them hides the next item.
        this.nextMenuItem.setVisible(false);
    }

    /**
     * Type 0 checks the crop tip preference and type 1 the preview tip preference; other types
     * return. A new tip is added only if it has not been recorded as shown and no tip is currently
     * visible.
     */
    private void showTips(int type) {
        boolean didShowTip;
        switch (type) {
            case 0:
                didShowTip = ThemePreferences.isCropTipShown(this);
                break;
            case 1:
                didShowTip = ThemePreferences.isPreviewTipShown(this);
                break;
            default:
                return;
        }
        if (!didShowTip && (this.tipView == null || this.tipView.getVisibility() != View.VISIBLE)) {
            this.tipView = new TipView(this);
            this.tipView.setTexts(type);
            addContentView(this.tipView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Invalidates one loader target, switches to the processing view, and starts the work. Event 5
     * acts only in mode 4, so in other modes the view stays as it is while processing still
     * starts.
     */
    private void processForTarget(int target) {
        int flag = this.wallpaperLoader.invalidate(target);
        handleEvent(5);
        startTask(flag, true);
    }

    /**
     * Runs during initViews, before any mode view is built, so updateModeViews(0) later sees the
     * shared Uri. A share that carries no stream is reported and the activity closes.
     */
    private void loadSharedImage() {
        if (hasSharedImageIntent()) {
            Uri imageUri = (Uri) getIntent().getParcelableExtra("android.intent.extra.STREAM");
            if (imageUri != null) {
                this.themeConfig.wallpaperUri = imageUri;
            } else {
                ToastUtils.show(this, R.string.asus_theme_diy_image_load_fail);
                finish();
            }
        }
    }

    /**
     * Builds the callbacks given to the crop view. a() fades the toolbar and buttons out over 150
     * ms and then hides and disables them. b() fades them back in unless a skip is pending. c()
     * clears the skip. d() cancels any fade and snaps both back to fully visible and enabled.
     */
    private void initCropCallback() {
        this.cropTouchCallback = new CropView.b() {
            ViewPropertyAnimator wrapperAnimator;
            ViewPropertyAnimator buttonAnimator;
            final long duration;

            {
                this.duration = 150;
            }

            @Override
            public void a() {
                if (this.wrapperAnimator != null) {
                    this.wrapperAnimator.cancel();
                }
                if (this.buttonAnimator != null) {
                    this.buttonAnimator.cancel();
                }
                // Toggle example: with the buttons fully visible, a() sets the flag and the
                // following b() leaves them hidden. The next a() starts from alpha 0, sets no
                // flag, and so the next b() fades them back in.
                if (ThemeDiyActivity.this.buttonContainer.getAlpha() == 1.0f) {
                    ThemeDiyActivity.this.skipCropFadeIn = true;
                }
                this.wrapperAnimator = ThemeDiyActivity.this.toolbarContainer.animate();
                this.wrapperAnimator.alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ThemeDiyActivity.this.toolbarContainer.setVisibility(View.INVISIBLE);
                        ThemeDiyActivity.this.toolbarContainer.setEnabled(false);
                    }
                });
                this.wrapperAnimator.setInterpolator(new AccelerateInterpolator(0.75f));
                this.buttonAnimator = ThemeDiyActivity.this.buttonContainer.animate();
                this.buttonAnimator.alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ThemeDiyActivity.this.buttonContainer.setVisibility(View.GONE);
                        ThemeDiyActivity.this.buttonContainer.setEnabled(false);
                    }
                });
                this.buttonAnimator.setInterpolator(new AccelerateInterpolator(0.75f));
                this.wrapperAnimator.start();
                this.buttonAnimator.start();
            }

            @Override
            public void b() {
                // Reading and clearing the flag together means a skip affects one fade-in only.
                boolean skipFadeIn = ThemeDiyActivity.this.skipCropFadeIn;
                ThemeDiyActivity.this.skipCropFadeIn = false;
                if (!skipFadeIn) {
                    if (this.wrapperAnimator != null) {
                        this.wrapperAnimator.cancel();
                    }
                    if (this.buttonAnimator != null) {
                        this.buttonAnimator.cancel();
                    }
                    // Everything is made visible before the alpha animation starts; otherwise the
                    // fade would run on views that are gone.
                    ThemeDiyActivity.this.createThemeButton.setVisibility(View.VISIBLE);
                    ThemeDiyActivity.this.toolbarContainer.setVisibility(View.VISIBLE);
                    this.wrapperAnimator = ThemeDiyActivity.this.toolbarContainer.animate();
                    this.wrapperAnimator.alpha(1.0f).setDuration(150).setInterpolator(new DecelerateInterpolator(0.75f)).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ThemeDiyActivity.this.toolbarContainer.setEnabled(true);
                        }
                    });
                    ThemeDiyActivity.this.buttonContainer.setVisibility(View.VISIBLE);
                    this.buttonAnimator = ThemeDiyActivity.this.buttonContainer.animate();
                    this.buttonAnimator.alpha(1.0f).setDuration(150).setInterpolator(new DecelerateInterpolator(0.75f)).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ThemeDiyActivity.this.buttonContainer.setEnabled(true);
                        }
                    });
                    this.wrapperAnimator.start();
                    this.buttonAnimator.start();
                }
            }

            @Override
            public void c() {
                ThemeDiyActivity.this.skipCropFadeIn = false;
            }

            @Override
            public void d() {
                if (this.wrapperAnimator != null) {
                    this.wrapperAnimator.cancel();
                }
                if (this.buttonAnimator != null) {
                    this.buttonAnimator.cancel();
                }
                ThemeDiyActivity.this.toolbarContainer.setAlpha(1.0f);
                ThemeDiyActivity.this.toolbarContainer.setEnabled(true);
                ThemeDiyActivity.this.buttonContainer.setAlpha(1.0f);
                ThemeDiyActivity.this.buttonContainer.setEnabled(true);
            }
        };
    }

    /**
     * The button is shown only when the collage helper reports availability and its package
     * resolves. An unresolved package throws NameNotFoundException, which the outer catch
     * swallows, leaving the button as set in the layout.
     */
    private void setupPhotoCollageButton() {
        if (PhotoCollageHelper.isAvailable(this)) {
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(PhotoCollageHelper.Template.getPackageName(), 0);
                if (appInfo != null) {
                    this.photoCollageButton = findViewById(R.id.asus_theme_diy_photo_collage_button);
                    ((TextView) this.photoCollageButton.findViewById(R.id.asus_theme_diy_photo_collage_button_title)).setText(appInfo.loadLabel(pm));
                    this.photoCollageButton.setVisibility(View.VISIBLE);
                    this.photoCollageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Buttons are disabled so that repeated taps cannot launch twice.
                            // onActivityResult, onResume or the catch below re-enable them.
                            ThemeDiyActivity.this.setButtonsEnabled(false);
                            try {
                                Uri exportUri;
                                int requestCode = 2;
                                // Home crop modes export slot 1 with request code 2, and lock crop
                                // exports slot 2 with request code 3. onActivityResult routes
                                // these to wallpaperCollageUri and lockCollageUri. Other modes
                                // return without launching.
                                switch (ThemeDiyActivity.this.mode) {
                                    case 0:
                                    case 1:
                                        exportUri = ThemeDiyActivity.this.wallpaperLoader.exportImage(1, PhotoCollageHelper.Template.getPackageName());
                                        break;
                                    case 6:
                                        exportUri = ThemeDiyActivity.this.wallpaperLoader.exportImage(2, PhotoCollageHelper.Template.getPackageName());
                                        requestCode = 3;
                                        break;
                                    default:
                                        return;
                                }
                                ThemeDiyActivity.this.startActivityForResult(PhotoCollageHelper.createIntent(ThemeDiyActivity.this, exportUri, PhotoCollageHelper.Template.MAGAZINE), requestCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ThemeDiyActivity.this.setButtonsEnabled(true);
                                ToastUtils.show(ThemeDiyActivity.this, R.string.asus_theme_diy_image_load_fail);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a visible tip was dismissed, which callers treat as a consumed back
     * press.
     */
    private boolean dismissTips() {
        if (this.tipView == null || this.tipView.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.tipView.dismiss();
        this.tipView = null;
        return true;
    }

    private void showExitDialog() {
        EventTracker.logScreenView(this, "DIY Exit Dialog");
        ExitPromptDialogFragment.newInstance().show(getSupportFragmentManager(), "ExitPromptDialogFragment");
    }

    /**
     * The tag lookup stops a second dialog from stacking when next is pressed again. The dialog
     * receives the config and loader it will save from.
     */
    private void showSaveDialog() {
        EventTracker.logScreenView(this, "DIY Save Dialog");
        FragmentManager fm = getSupportFragmentManager();
        String tag = SaveDialogFragment.class.getSimpleName();
        if (fm.findFragmentByTag(tag) == null) {
            SaveDialogFragment saveDialog = SaveDialogFragment.newInstance();
            saveDialog.setData(this.themeConfig, this.wallpaperLoader);
            saveDialog.show(fm, tag);
        }
    }

    /**
     * Removes a save dialog restored after recreation. setData is called only in showSaveDialog,
     * so a restored dialog never received its config and loader.
     */
    private void dismissSaveDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(SaveDialogFragment.class.getSimpleName());
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    // Scales the crop image down onto the centered preview item
    private Animation createZoomAnimation() {
        // Example: an overlay 1000 px wide at x 0 and a preview 200 px wide at x 400 give a scale
        // of 0.2 and a pivot of 400 / 800 = 0.5. The fixed point is then 500 px, and the left edge
        // lands at 500 − 500 × 0.2 = 400.
        if (this.cropView == null || this.cropAnimImage == null) {
            return null;
        }
        if (this.zoomAnimParams == null) {
            // Measures the second child currently attached to the cover flow. It returns null
            // until that child and its preview image exist, and the caller then simply hides the
            // overlay.
            View itemView = this.coverFlowView.getChildAt(1);
            if (itemView == null) {
                return null;
            }
            ImageView drawingPreview = (ImageView) itemView.findViewById(R.id.asus_theme_diy_preview_image);
            if (drawingPreview == null) {
                return null;
            }
            float drawingPreviewWidth = (float) drawingPreview.getWidth();
            float drawingPreviewHeight = (float) drawingPreview.getHeight();
            float animationImageWidth = (float) this.cropAnimImage.getWidth();
            float animationImageHeight = (float) this.cropAnimImage.getHeight();
            int[] xy = new int[2];
            drawingPreview.getLocationOnScreen(xy);
            int drawingPreviewX = xy[0];
            int drawingPreviewY = xy[1];
            this.cropAnimImage.getLocationInWindow(xy);
            int animationImageX = xy[0];
            int animationImageY = xy[1];
            this.zoomAnimParams = new float[]{1.0f, drawingPreviewWidth / animationImageWidth, 1.0f, drawingPreviewHeight / animationImageHeight, 1.0f, ((float) (drawingPreviewX - animationImageX)) / (animationImageWidth - drawingPreviewWidth), 1.0f, ((float) (drawingPreviewY - animationImageY)) / (animationImageHeight - drawingPreviewHeight)};
        }
        // The stored pivot types 1.0 are cast to int 1, which is Animation.RELATIVE_TO_SELF, so
        // the pivot values are fractions of the overlay's size.
        Animation animation = new ScaleAnimation(this.zoomAnimParams[0], this.zoomAnimParams[1], this.zoomAnimParams[2], this.zoomAnimParams[3], (int) this.zoomAnimParams[4], this.zoomAnimParams[5], (int) this.zoomAnimParams[6], this.zoomAnimParams[7]);
        animation.setDuration(1000);
        return animation;
    }

    private void hideProgress() {
        // Fades only to half opacity before hiding the panel. showProgress resets alpha to 1, so
        // the next show starts fully visible.
        this.progressContainer.animate().alpha(0.5f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                ThemeDiyActivity.this.colorDotProgressBar.stopAnimation();
                ThemeDiyActivity.this.progressContainer.setVisibility(View.GONE);
                ThemeDiyActivity.this.colorDotProgressBar.setVisibility(View.GONE);
            }
        }).setInterpolator(new AccelerateInterpolator(0.75f)).start();
    }

    /**
     * Releases the loader on AsyncTask's default executor, not on the activity's executor, which
     * onDestroy shuts down right after this call.
     */
    private void shutdownLoader() {
        new AsyncTask<Void, Void, Void>() {
            protected Void shutdownInBackground(Void... params) {
                if (ThemeDiyActivity.this.wallpaperLoader != null) {
                    ThemeDiyActivity.this.wallpaperLoader.release();
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return shutdownInBackground(params);
            }
        }.execute(new Void[0]);
    }

    /**
     * Sizes a one-row grid to fit the pages exactly. For example, 4 pages with 24 px cells and 8
     * px spacing give a width of 4 × 24 + 3 × 8 = 120 px.
     */
    private void setupIndicator() {
        int countExp = ThemeFeatures.getInstance(this).getPageCount();
        this.indicatorGrid = (GridView) findViewById(R.id.asus_theme_diy_preview_indicator);
        this.indicatorAdapter = new IndicatorAdapter(countExp);
        Size cellSize = IndicatorAdapter.getIndicatorSize(this);
        int cellWidth = cellSize.getWidth();
        int cellHeight = cellSize.getHeight();
        int spacing = (int) getResources().getDimension(R.dimen.themeapp_bottom_indicator_adapter_space);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.indicatorGrid.getLayoutParams();
        params.width = (cellWidth * countExp) + (spacing * (countExp - 1));
        params.height = cellHeight;
        this.indicatorGrid.setNumColumns(countExp);
        this.indicatorGrid.setLayoutParams(params);
        this.indicatorGrid.setColumnWidth(cellWidth);
        this.indicatorGrid.setAdapter(this.indicatorAdapter);
    }

    /**
     * When the second cover-flow child reaches below the indicator's top, extra top padding is
     * applied and the indicator is dropped. Nulling the field makes every later indicator check
     * skip it.
     */
    private void adjustCoverFlowPadding() {
        View itemView = this.coverFlowView.getChildAt(1);
        if (itemView != null && this.indicatorGrid != null && itemView.getBottom() > this.indicatorGrid.getTop()) {
            this.coverFlowView.setPadding(0, (int) getResources().getDimension(R.dimen.asus_theme_diy_cover_flow_padding_top_with_nav_bar), 0, 0);
            this.indicatorGrid.setVisibility(View.GONE);
            this.indicatorGrid = null;
        }
    }

    /**
     * Maps an adjustment type to its config setter and to the loader target that must be
     * reprocessed. For example, (1, 7) sets style 7 and reprocesses target 64. Types 4 and 5 keep
     * the default 256, and any other type is ignored.
     */
    public void applyAdjustment(int type, int value) {
        int flag = 256;
        switch (type) {
            case 0:
                this.themeConfig.setOptionValue(value);
                flag = 32;
                break;
            case 1:
                this.themeConfig.setStyleValue(value);
                flag = 64;
                break;
            case 2:
                this.themeConfig.setKeyboardColor(value);
                flag = 128;
                break;
            case 4:
                this.themeConfig.setThemeColor(value);
                break;
            case 5:
                this.themeConfig.setThemeSecondaryColor(value);
                break;
            default:
                return;
        }
        processForTarget(flag);
    }

    @Override
    public void onProcessingDone(int processedFlags, boolean ignoreBlank) {
        this.pendingFlags = (~processedFlags) & this.pendingFlags;
        if (this.pendingFlags == 0) {
            // Reloads the blurred backdrop from loader slot 4 and refreshes every preview item.
            this.wallpaperLoader.loadInto(4, this.blurredBackground);
            this.coverFlowAdapter.refresh();
            // Reprocessing (true) just hides the crop overlay. The first pass (false) adjusts the
            // layout and plays the zoom from the crop image onto the preview.
            if (ignoreBlank) {
                this.cropAnimImage.setVisibility(View.GONE);
            } else {
                adjustCoverFlowPadding();
                this.coverFlowView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The smallest pager height is the sum of three dimensions. When the pager
                        // is taller than that plus the indicator, its margin and the navigation
                        // bar, the indicator moves below the cover flow (rule 3 is
                        // RelativeLayout.BELOW, 8 is ALIGN_BOTTOM) and the pager shrinks to that
                        // height.
                        int minHeight = ThemeDiyActivity.this.getResources().getDimensionPixelSize(R.dimen.asus_theme_diy_bottom_section_layout_height) + ThemeDiyActivity.this.getResources().getDimensionPixelSize(R.dimen.asus_theme_diy_bottom_section_text_view_size) + ThemeDiyActivity.this.getResources().getDimensionPixelSize(R.dimen.asus_theme_diy_bottom_section_container_margin);
                        int indicatorHeight = ThemeDiyActivity.this.indicatorGrid == null ? 0 : ThemeDiyActivity.this.indicatorGrid.getHeight();
                        if (ThemeDiyActivity.this.bottomViewPager.getHeight() > indicatorHeight + minHeight + ThemeDiyActivity.this.getResources().getDimensionPixelSize(R.dimen.asus_theme_diy_indicator_margin) + ViewUtils.instance.getNavigationBarHeight(ThemeDiyActivity.this)) {
                            if (ThemeDiyActivity.this.indicatorGrid != null) {
                                RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) ThemeDiyActivity.this.indicatorGrid.getLayoutParams();
                                indicatorLayoutParams.removeRule(8);
                                indicatorLayoutParams.addRule(3, R.id.asus_theme_diy_preview_cover_flow);
                                indicatorLayoutParams.setMargins(0, ThemeDiyActivity.this.getResources().getDimensionPixelSize(R.dimen.asus_theme_diy_indicator_margin), 0, 0);
                            }
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ThemeDiyActivity.this.bottomViewPager.getLayoutParams();
                            params.removeRule(3);
                            params.height = minHeight;
                            ThemeDiyActivity.this.bottomViewPager.setLayoutParams(params);
                        }
                        ThemeDiyActivity.this.coverFlowScrollListener.setUp(ThemeDiyActivity.this.coverFlowView, ThemeDiyActivity.this.statusBarFlag, false);
                        final Animation anim = ThemeDiyActivity.this.createZoomAnimation();
                        if (anim != null) {
                            // Freezes cover-flow layout while the overlay shrinks, so items cannot
                            // shift under it. The animation's end listener unfreezes it after the
                            // 500 ms delay plus the 1000 ms animation.
                            ThemeDiyActivity.this.coverFlowView.setLayoutFrozen(true);
                            ThemeDiyActivity.this.cropAnimImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    anim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            ThemeDiyActivity.this.cropAnimImage.setVisibility(View.GONE);
                                            ThemeDiyActivity.this.coverFlowView.setLayoutFrozen(false);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    ThemeDiyActivity.this.cropAnimImage.startAnimation(anim);
                                }
                            }, 500);
                        } else {
                            ThemeDiyActivity.this.cropAnimImage.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // Moves mode 3 or mode 5 to editing, then fades the progress panel out.
            handleEvent(4);
            hideProgress();
        }
    }

    @Override
    public void a(final com.android.b.a_2.a source, boolean thumbnail, boolean preloading, final Runnable runnable) {
        super.a(source, thumbnail, preloading, new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
                if ((ThemeDiyActivity.this.mode == 0 || ThemeDiyActivity.this.mode == 1 || ThemeDiyActivity.this.mode == 6) && source.b() != com.android.b.a_2.a.a_3.ERROR_LOADING) {
                    ThemeDiyActivity.this.cropView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * In crop modes this restores the toolbar and buttons hidden by showLoading. On failure it
     * clears the Uri for the current crop mode and takes the back path: from entry that finishes,
     * and from editing it reprocesses.
     */
    public void onLoadResult(boolean isValid) {
        if (this.mode == 0 || this.mode == 1 || this.mode == 6) {
            this.circleProgress.setVisibility(View.GONE);
            this.toolbarContainer.setVisibility(View.VISIBLE);
            this.buttonContainer.setVisibility(View.VISIBLE);
            if (!isValid) {
                if (this.mode == 0 || this.mode == 1) {
                    this.themeConfig.wallpaperUri = null;
                } else if (this.mode == 6) {
                    this.themeConfig.lockWallpaperUri = null;
                }
                handleEvent(-2);
            }
        }
    }

    /**
     * Choosing the style that is already selected does nothing, so no needless reprocessing is
     * triggered.
     */
    public void setSelectedTheme(int theme) {
        if (this.themeConfig.styleId != theme) {
            this.themeConfig.styleId = theme;
            processForTarget(64);
        }
    }

    /**
     * Requests an openable image, first from a fixed gallery component. If that is absent, it
     * retries with the component cleared so that any matching app can answer. If none exists, the
     * activity finishes. Buttons stay disabled until a result or onResume re-enables them.
     */
    public void pickImageFromGallery(int requestCode) {
        setButtonsEnabled(false);
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setComponent(ComponentName.unflattenFromString("com.teltario.gallery/.app.EPhotoActivity"));
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            intent.setComponent(null);
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected CropView e() {
        return this.cropView;
    }

    protected void initViews() {
        // finish() does not return early, so setup continues and the activity closes afterwards.
        if (!FeaturePolicy.getInstance().isDiyEnabled()) {
            finish();
        }
        WindowInsetsHelper.setSystemBarsAppearance(this);
        WindowInsetsHelper.INSTANCE.setSystemBarsAppearance(this, false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.asus_theme_diy);
        // One worker thread, shared with the loader and color analysis, so their tasks run
        // strictly one after another. DiscardPolicy silently drops tasks submitted after shutdown.
        this.executor = Executors.newFixedThreadPool(1);
        ((ThreadPoolExecutor) this.executor).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        this.themeConfig = new ThemeConfig(ThemeFeatures.getDefaultConfig());
        // The loader receives the same config object that this activity mutates, so the setters in
        // applyAdjustment affect what is processed.
        this.wallpaperLoader = new WallpaperProcessor(getApplicationContext(), this.themeConfig, this.executor);
        this.toolbarContainer = (ViewGroup) findViewById(R.id.asus_theme_diy_toolbar_container);
        this.toolbar = (Toolbar) findViewById(R.id.asus_theme_diy_toolbar);
        this.toolbar.setTitle(R.string.asus_theme_diy_toolbar_title_adjust_wallpaper);
        this.toolbar.setTitleTextColor(Color.WHITE);
        this.toolbar.setNavigationIcon(R.drawable.asus_theme_store_ic_arrow_white);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeDiyActivity.this.handleEvent(-2);
            }
        });
        this.toolbar.inflateMenu(R.menu.theme_diy);
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ThemeDiyActivity.this.handleEvent(-1);
                return true;
            }
        });
        this.statusBarView = findViewById(R.id.asus_theme_diy_status_bar);
        ViewUtils.setSize(this.statusBarView, null, Integer.valueOf(ViewUtils.instance.getStatusBarHeight((Context) this)));
        // Must be found before any updateModeViews call, since every mode shows or hides it.
        this.nextMenuItem = this.toolbar.getMenu().findItem(R.id.asus_theme_diy_menu_next);
        this.buttonContainer = (ViewGroup) findViewById(R.id.asus_theme_diy_button_container);
        this.pickWallpaperButton = findViewById(R.id.asus_theme_diy_pick_wallpaper_button);
        this.pickWallpaperButton.setOnClickListener(new PickWallpaperClickListener(0));
        this.createThemeButton = (Button) findViewById(R.id.asus_theme_diy_create_theme_button);
        this.createThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logScreenView(ThemeDiyActivity.this, "DIY Create Theme");
                ThemeDiyActivity.this.handleEvent(-1);
            }
        });
        this.cropView = (CropView) findViewById(R.id.asus_theme_diy_cropView);
        this.cropView.setVisibility(View.INVISIBLE);
        this.cropView.setTouchCallback(this.cropTouchCallback);
        this.coverFlowView = (RecyclerView) findViewById(R.id.asus_theme_diy_preview_cover_flow);
        this.bottomViewPager = (SwipeControllableViewPager) findViewById(R.id.asus_theme_diy_bottom_viewpager);
        this.bottomPagerAdapter = new DiyPagerAdapter(getSupportFragmentManager());
        this.bottomViewPager.setPageTransformer(true, new AlphaPageTransformer());
        this.bottomViewPager.setAdapter(this.bottomPagerAdapter);
        this.bottomViewPager.setOffscreenPageLimit(4);
        this.coverFlowAdapter = new CoverFlowAdapter(this.wallpaperLoader);
        this.coverFlowScrollListener = new CoverFlowScrollListener();
        // Scrolling the cover flow drives the pager and indicator. indicatorAdapter is created by
        // setupIndicator later in initViews.
        this.coverFlowScrollListener.setOnCenterChangedListener(new CoverFlowScrollListener.OnCenterChangedListener() {
            @Override
            public void onCenterChanged(int position) {
                ThemeDiyActivity.this.bottomViewPager.setCurrentItem(position, true);
                ThemeDiyActivity.this.indicatorAdapter.setSelectedPosition(position);
                ThemeDiyActivity.this.indicatorAdapter.notifyDataSetChanged();
            }
        });
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed.
        this.coverFlowView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.coverFlowView.setAdapter(this.coverFlowAdapter);
        this.coverFlowView.addOnScrollListener(this.coverFlowScrollListener);
        this.progressContainer = (ViewGroup) findViewById(R.id.asus_theme_diy_colordot_progress_container);
        this.colorDotProgressBar = (AsusColorDotProgressBar) findViewById(R.id.asus_theme_diy_colordot_progress);
        this.progressText = (TextView) findViewById(R.id.asus_theme_diy_colordot_progress_text);
        this.circleProgress = findViewById(R.id.asus_theme_diy_circle_progress);
        this.colorDotProgressBar.setNumberOfDot(4);
        this.colorDotProgressBar.setDotRadiusDp(10.0f);
        this.colorDotProgressBar.setDotScale(2.0f);
        this.colorDotProgressBar.setAnimationDuration(500);
        this.colorDotProgressBar.initDots();
        this.cropAnimImage = (ImageView) findViewById(R.id.asus_theme_diy_crop_for_animation);
        this.blurredBackground = (ImageView) findViewById(R.id.asus_theme_diy_blurred_background);
        this.blurredBackgroundMask = (ImageView) findViewById(R.id.asus_theme_diy_blurred_background_mask);
        // The crop callbacks, collage button, shared image and indicator depend on the views found
        // above, so they are set up last.
        initCropCallback();
        setupPhotoCollageButton();
        loadSharedImage();
        setupIndicator();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltario.themeapp.THEME_APPLIED");
        filter.addAction("com.teltario.themeapp.THEME_APPLY_FAILED");
        // Registered only here. onDestroy unregisters only when initialized is true, which is set
        // at the end of this method.
        BroadcastHelper.getInstance(this).registerReceiver(this.themeAppliedReceiver, filter);
        ThemeAppManager.getInstance((Application) null).refresh();
        EventTracker.trackEvent(this, "Start DIY", 0L);
        // The start time recorded here feeds the exit analytics logged in onDestroy.
        this.themeConfig.markStartTime();
        this.initialized = true;
    }

    public boolean hasSharedImageIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Requires ACTION_SEND with a non-empty MIME type starting with "image/". Any other action
        // or type returns false.
        if (!TextUtils.equals(action, "android.intent.action.SEND") || TextUtils.isEmpty(type) || !type.startsWith("image/")) {
            return false;
        }
        return true;
    }

    public void showLoading() {
        if (this.mode == 0 || this.mode == 1 || this.mode == 6) {
            this.circleProgress.setVisibility(View.VISIBLE);
            this.toolbarContainer.setVisibility(View.GONE);
            this.buttonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the wallpaper processor, not the ThemeConfig its name suggests.
     */
    public WallpaperProcessor getThemeConfig() {
        return this.wallpaperLoader;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Buttons disabled before launching a pick or collage are re-enabled for every result,
        // including cancellation.
        setButtonsEnabled(true);
        if (this.cropView != null && !this.cropView.e() && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri;
                String imagePath;
                File imageFile;
                InputStream inputStream = null;
                boolean success = false;
                try {
                    // The picked content counts as an image only if decoding its bounds gives
                    // positive dimensions. A non-image leaves outWidth at -1, so it is not
                    // accepted.
                    if (data.getData() == null) {
                        inputStream = null;
                    } else {
                        inputStream = getContentResolver().openInputStream(data.getData());
                    }
                    if (inputStream != null) {
                        // Only decode the bounds to check that the picked file is an image
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    // an unreadable image is treated as not picked
                } finally {
                    FileUtils.closeQuietly(inputStream);
                }
                if (success) {
                    // Request code 0 sets the home wallpaper and 1 the lock wallpaper. Each clears
                    // its collage Uri, resets its loader slot and opens the matching crop mode.
                    if (requestCode == 0) {
                        this.themeConfig.wallpaperUri = data.getData();
                        this.themeConfig.wallpaperCollageUri = null;
                        this.wallpaperLoader.reset(1);
                        handleEvent(1);
                    } else if (requestCode == 1) {
                        this.themeConfig.lockWallpaperUri = data.getData();
                        this.themeConfig.lockCollageUri = null;
                        this.wallpaperLoader.reset(2);
                        handleEvent(6);
                    }
                }
                // Checked independently of the pick path. An ImagePath extra naming an existing
                // file becomes a file Uri, and only request codes 2 to 5 use it.
                uri = null;
                if (data.getExtras() != null) {
                    imagePath = data.getExtras().getString("ImagePath");
                    if (!TextUtils.isEmpty(imagePath)) {
                        imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            uri = Uri.fromFile(imageFile);
                        }
                    }
                }
                if (uri != null) {
                    int flag;
                    // Codes 2 and 3 return from a collage started in a crop mode and reopen that
                    // crop. Codes 4 and 5 set the collage Uri, invalidate targets 8 and 16, and go
                    // straight to processing.
                    switch (requestCode) {
                        case 2:
                            this.themeConfig.wallpaperCollageUri = uri;
                            handleEvent(1);
                            return;
                        case 3:
                            this.themeConfig.lockCollageUri = uri;
                            handleEvent(6);
                            return;
                        case 4:
                            this.themeConfig.wallpaperCollageUri = uri;
                            flag = this.wallpaperLoader.invalidate(8);
                            handleEvent(5);
                            startTask(flag, true);
                            return;
                        case 5:
                            this.themeConfig.lockCollageUri = uri;
                            flag = this.wallpaperLoader.invalidate(16);
                            handleEvent(5);
                            startTask(flag, true);
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Until initViews completes, back behaves as the platform default.
        if (this.initialized) {
            handleEvent(-2);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.coverFlowView != null) {
            LinearLayoutManager lm = (LinearLayoutManager) this.coverFlowView.getLayoutManager();
            if (lm != null) {
                // Recenters the saved item. The offset is (shorter display side − preview width) /
                // 2; for example, 1080 and 600 give 240.
                lm.scrollToPositionWithOffset(this.coverFlowPosition, (Math.min(ViewUtils.getDisplaySize(this).getWidth(), ViewUtils.getDisplaySize(this).getHeight()) - this.coverFlowView.getContext().getResources().getDimensionPixelSize(R.dimen.asus_theme_diy_preview_width)) / 2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initViews so that a dialog restored from a previous instance is removed
        // before the new setup begins.
        dismissSaveDialog();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is released asynchronously first. The executor is shut down last, which lets
        // queued tasks finish but refuses new ones.
        shutdownLoader();
        if (this.themeConfig != null) {
            // Leaving at entry is logged directly. From any later mode, a background query decides
            // whether the exit is logged as unsaved.
            if (this.mode == 0) {
                EventTracker.trackEvent(this, "Exit DIY before choosing wallpaper", this.themeConfig.getStartTime());
            } else {
                new ExitCheckTask(getApplicationContext(), this.themeConfig.getThemePackageName(), this.themeConfig.getStartTime()).execute(new Void[0]);
            }
        }
        if (this.initialized) {
            BroadcastHelper.getInstance(this).unregisterReceiver(this.themeAppliedReceiver);
        }
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }

    @Override
    protected void onPause() {
        if (this.coverFlowScrollListener != null) {
            // Captured here so that both onSaveInstanceState and onConfigurationChanged see the
            // latest center item.
            this.coverFlowPosition = this.coverFlowScrollListener.getCenterPosition(this.coverFlowView);
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.coverFlowPosition = savedInstanceState.getInt("cover_flow_position", 0);
            this.coverFlowScrollListener.scrollToCenter(this.coverFlowView, this.coverFlowPosition);
            this.zoomAnimParams = savedInstanceState.getFloatArray("zoom_out_anim_params");
            // After recreation the flow restarts at entry. onResume, which follows, rebuilds mode
            // 0's views, and a stored wallpaper Uri then reopens cropping.
            this.mode = 0;
            this.lastMode = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setButtonsEnabled(true);
        // Crop modes keep their current views and only drop a stray save dialog. Other modes
        // rebuild their views, which in mode 0 can lead straight into cropping.
        if (!this.initialized || this.mode == 1 || this.mode == 6) {
            dismissSaveDialog();
        } else {
            updateModeViews(this.mode);
        }
        if (this.mode == 0) {
            EventTracker.logScreenView(this, "DIY Entry");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!(this.coverFlowScrollListener == null || this.coverFlowView == null)) {
            // The key is written only when the listener and view exist, and onRestoreInstanceState
            // defaults it to 0 when absent.
            outState.putInt("cover_flow_position", this.coverFlowPosition);
        }
        if (this.zoomAnimParams != null) {
            outState.putFloatArray("zoom_out_anim_params", this.zoomAnimParams);
        }
        super.onSaveInstanceState(outState);
    }
}
