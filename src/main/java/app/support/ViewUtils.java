/*
 * Helpers for sizing and laying out views: display and window sizes, item widths for grids, system
 * bar heights, margins and sizes in layout params, drawable cross-fades and tinting, plus a
 * fragment-bound lazy lookup. Most methods are static and take a nullable context, view or
 * activity. When it is null they return a neutral value such as false, 0, a 0x0 Size or nothing.
 * The methods share no state. The only stored state lives inside each object returned by
 * viewLookup.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.detailpage.gallery.ThemeImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public final class ViewUtils {
  /**
   * Shared instance through which the instance methods are reached, for example by the recursion
   * in tintRecursively.
   */
  public static final ViewUtils instance = new ViewUtils();
  
  private ViewUtils() {}
  
  /**
   * Width of each of count items when each item has the margin on both sides. For example 1080
   * wide, margin 8 and 3 items give (1080 - 48) / 3 = 344. Integer division drops the remainder,
   * and a count of 0 throws ArithmeticException.
   */
  public static final int computeItemSize(int totalWidth, int margin, int count) {
    return (totalWidth - margin * 2 * count) / count;
  }
  
  public static final void crossFadeDrawable(ImageView imageView, BitmapDrawable bitmapDrawable, boolean paramBoolean) {
    // Layer 0 is the drawable currently shown and layer 1 is the new bitmap. startTransition fades
    // from the first to the second.
    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { imageView.getDrawable(), (Drawable)bitmapDrawable });
    imageView.setImageDrawable((Drawable)transitionDrawable);
    transitionDrawable.setCrossFadeEnabled(true);
    int i;
    // The duration is 600 ms when the flag is set. Otherwise it is 1000 ms for ThemeImageView and
    // 400 ms for any other ImageView.
    if (paramBoolean) {
      i = 600;
    } else {
      if (imageView instanceof ThemeImageView) {
        i = 1000;
      } else {
        i = 400;
      } 
    } 
    transitionDrawable.startTransition(i);
  }
  
  /**
   * Uses getMetrics, which reports the area available to the app and leaves out system
   * decorations. getWindowSize uses getRealMetrics for the full display instead. A missing
   * activity, window manager or display gives 0x0.
   */
  public static final Size getDisplayMetricsSize(Activity activity) {
    Size size;
    if (activity != null) {
      WindowManager windowManager = activity.getWindowManager();
      if (windowManager != null) {
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
          DisplayMetrics displayMetrics = new DisplayMetrics();
          display.getMetrics(displayMetrics);
          size = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
          size = null;
        } 
      } else {
        size = null;
      } 
    } else {
      size = null;
    } 
    if (size != null)
      return size; 
    return new Size(0, 0);
  }
  
  /**
   * Display 0 is the default display, and getRealMetrics gives its full size in pixels. A null
   * context, or a service that is not a DisplayManager, gives 0x0.
   */
  public static final Size getDisplaySize(Context context) {
    Size size;
    if (context != null) {
      Object object = context.getSystemService(Context.DISPLAY_SERVICE);
      if (object != null) {
        object = ((object instanceof DisplayManager) ? (DisplayManager)object : null);
        if (object != null) {
          DisplayManager displayManager = (DisplayManager)object;
          DisplayMetrics displayMetrics = new DisplayMetrics();
          displayManager.getDisplay(0).getRealMetrics(displayMetrics);
          size = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
          size = null;
        } 
      } else {
        size = null;
      } 
    } else {
      size = null;
    } 
    if (size != null)
      return size; 
    return new Size(0, 0);
  }
  
  /**
   * Returns null, not 0x0, when there is no view or no layout params. Width and height are raw
   * layout values, so they can be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
   */
  public static final Size getLayoutSize(View view) {
    Size size;
    if (view != null) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      if (layoutParams != null) {
        size = new Size(((ViewGroup.LayoutParams)layoutParams).width, ((ViewGroup.LayoutParams)layoutParams).height);
      } else {
        size = null;
      } 
    } else {
      size = null;
    } 
    return size;
  }
  
  public static final Size getWindowSize(Activity activity) {
    Size size;
    if (activity != null) {
      WindowManager windowManager = activity.getWindowManager();
      if (windowManager != null) {
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
          DisplayMetrics displayMetrics = new DisplayMetrics();
          display.getRealMetrics(displayMetrics);
          size = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
          size = null;
        } 
      } else {
        size = null;
      } 
    } else {
      size = null;
    } 
    if (size != null)
      return size; 
    return new Size(0, 0);
  }
  
  /**
   * True when the default display's toString text contains either substring below. The match is
   * case-sensitive, and a null context gives false.
   */
  public static final boolean isDockDisplay(Context context) {
    boolean bool = false;
    if (context != null) {
      Object object = context.getSystemService(Context.WINDOW_SERVICE);
      if (object != null) {
        object = ((WindowManager)object).getDefaultDisplay();
      } else {
        object = null;
      } 
      if (object != null) {
        String str = object.toString();
        if (str != null)
          if (kotlin.text.StringsKt.contains(str, "station", false) || kotlin.text.StringsKt.contains(str, "dt-dock", false))
            bool = true;  
      } 
    } 
    return bool;
  }
  
  /**
   * Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Landscape, an undefined orientation or a
   * null context give false.
   */
  public static final boolean isPortrait(Context context) {
    boolean bool = false;
    if (context != null) {
      Resources resources = context.getResources();
      if (resources != null) {
        Configuration configuration = resources.getConfiguration();
        if (configuration != null && 1 == configuration.orientation)
          bool = true; 
      } 
    } 
    return bool;
  }
  
  /**
   * Whether an activity's content lies under a see-through status bar: its window asks for a
   * translucent status bar or lays its content out behind the bars (edge to edge).
   */
  @SuppressWarnings("deprecation")
  public static final boolean isTranslucentStatusBar(Context context) {
    if (!(context instanceof Activity) || ((Activity) context).getWindow() == null)
      return false;
    android.view.Window window = ((Activity) context).getWindow();
    return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
        || (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
  }

  public static final boolean isRtl(View view) {
    boolean bool;
    // A null view counts as left-to-right.
    if (view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  /**
   * Scales value by target/base and rounds it. For example 100 with base 360 and target 1080 gives
   * 300. A base of 0 makes the float division infinite or NaN, and roundToInt throws on NaN.
   */
  public static final int scaleToInt(float value, float base, float target) {
    return kotlin.math.MathKt.roundToInt(value * target / base);
  }
  
  /**
   * Each null argument leaves that margin as it is. Start and end follow the layout direction. The
   * params must be MarginLayoutParams or the cast throws. Calling setLayoutParams again makes the
   * view take the change on its next layout.
   */
  public static final void setMargins(View view, Integer start, Integer end, Integer top, Integer bottom) {
    if (view != null) {
      ViewGroup.MarginLayoutParams marginLayoutParams;
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      if (layoutParams != null) {
        marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
        if (start != null)
          marginLayoutParams.setMarginStart(start.intValue()); 
        if (end != null)
          marginLayoutParams.setMarginEnd(end.intValue()); 
        if (top != null)
          marginLayoutParams.topMargin = top.intValue(); 
        if (bottom != null)
          marginLayoutParams.bottomMargin = bottom.intValue(); 
        view.setLayoutParams((ViewGroup.LayoutParams)marginLayoutParams);
      } 
    } 
  }
  
  /**
   * Null width or height leaves that dimension untouched. Values are raw layout values, so
   * MATCH_PARENT and WRAP_CONTENT can be passed as well as pixels.
   */
  public static final void setSize(View view, Integer width, Integer height) {
    if (view != null) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      if (layoutParams != null) {
        if (width != null)
          layoutParams.width = width.intValue(); 
        if (height != null)
          layoutParams.height = height.intValue(); 
        view.setLayoutParams(layoutParams);
      } 
    } 
  }
  
  public static final void clearTransitionDrawable(ImageView imageView) {
    // Acts only when a cross-fade from crossFadeDrawable, or any other TransitionDrawable, is
    // showing. Any other drawable is left in place.
    if (imageView != null && imageView.getDrawable() instanceof TransitionDrawable) {
      imageView.clearAnimation();
      imageView.setImageDrawable(null);
    } 
  }
  
  /**
   * Width of each of count items with a gap only between neighbours, count - 1 gaps in all. For
   * example 1080 wide, gap 16 and 3 items give 1048 / 3 = 349.
   */
  public final int computeGapAdjustedSize(int totalWidth, int gap, int count) {
    return (totalWidth - gap * (count - 1)) / count;
  }
  
  public final int getActionBarHeight(Context context) {
    int i = 0;
    if (context != null) {
      Resources.Theme theme = context.getTheme();
      if (theme != null) {
        TypedValue typedValue = new TypedValue();
        // Resolving references means a theme value that points at a dimension resource comes back
        // with that resource id set. Otherwise the value sits inline in data.
        theme.resolveAttribute(R.attr.actionBarSize, typedValue, true);
        Resources resources = context.getResources();
        Integer integer = Integer.valueOf(typedValue.resourceId);
        Number number = integer;
        if (!(integer.intValue() != 0))
          number = null; 
        int j = typedValue.data;
        if (number != null)
          j = number.intValue(); 
        // A non-zero resourceId is read as a dimension resource. Otherwise data holds a packed
        // complex dimension, which is converted with the display metrics.
        i = (number != null) ? resources.getDimensionPixelSize(j) : TypedValue.complexToDimensionPixelSize(j, resources.getDisplayMetrics());
      } 
    } 
    return i;
  }
  
  /**
   * Banner height for the current window width at the configured aspect ratio. For example a
   * 1080-pixel width with ratio values 9 (height) and 16 (width) gives 607.5. A context that is
   * not an Activity gives 0.
   */
  public final float getBannerAspectHeight(Context context) {
    if (context != null) {
      context = ((context instanceof Activity) ? context : null);
      if (context != null) {
        float width = getWindowSize((Activity)context).getWidth();
        float heightRatio = context.getResources().getInteger(R.integer.banner_aspect_ratio_height);
        float widthRatio = context.getResources().getInteger(R.integer.banner_aspect_ratio_width);
        return width * heightRatio / widthRatio;
      } 
    } 
    return 0.0F;
  }
  
  public final SizeF getSizeF(Context context) {
    Size size = getDisplaySize(context);
    return new SizeF(size.getWidth(), size.getHeight());
  }
  
  public final int getStatusBarHeight(Context context) {
    int height = 0;
    if (context != null) {
      Resources resources = context.getResources();
      if (resources != null) {
        // Looks the platform dimension up by name. An id of 0 means it does not exist, and the
        // height then stays 0.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        Integer integer = Integer.valueOf(resId);
        resId = integer.intValue();
        Number number = null;
        if (resId <= 0)
          integer = null; 
        if (integer != null)
          number = Integer.valueOf(resources.getDimensionPixelSize(integer.intValue())); 
        if (number != null)
          height = number.intValue(); 
      } 
    } 
    return height;
  }
  
  /** The platform's navigation bar height (0 without a bar), as getStatusBarHeight reads the status bar. */
  public final int getNavigationBarHeight(Context context) {
    // A configuration with no navigation bar gives 0 even when the dimension resource exists.
    if (context == null || !hasNavigationBar())
      return 0;
    Resources resources = context.getResources();
    int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
  }

  /** Whether the platform shows an on-screen navigation bar. */
  public static final boolean hasNavigationBar() {
    // System resources hold only framework values, so the answer does not depend on the calling
    // app's resources.
    Resources resources = Resources.getSystem();
    int resId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
    return resId > 0 && resources.getBoolean(resId);
  }

  public final boolean isInMultiWindowMode(Activity activity) {
    boolean bool;
    if (activity != null && activity.isInMultiWindowMode()) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  public final boolean isSmallScreen(Context context) {
    boolean bool = true;
    if (context != null) {
      Resources resources = context.getResources();
      if (resources != null) {
        Configuration configuration = resources.getConfiguration();
        // The low four bits are the screen size class. Only LARGE (3) and XLARGE (4) count as not
        // small. SMALL, NORMAL, an undefined size or a null context give true.
        if (configuration != null && (configuration.screenLayout & 0xF) > 2)
          bool = false; 
      } 
    } 
    return bool;
  }
  
  /**
   * Calls setVisibility only when the value really changes, and does nothing for a null view.
   */
  public final void setVisibilityIfChanged(View paramView, int visibility) {
    if (paramView != null) {
      View view = paramView;
      if (view.getVisibility() == visibility)
        paramView = null; 
      if (paramView == null)
        return; 
      paramView.setVisibility(visibility);
    } 
  }
  
  // Applies the color filter to image drawables and backgrounds of all descendant views.
  public final void tintRecursively(final View parentView, final int color) {
    if (parentView == null)
      return; 
    if (!(parentView instanceof ViewGroup))
      return; 
    ViewGroup viewGroup = (ViewGroup)parentView;
    // The children are copied into a list first, and the list is walked after that.
    Iterable<?> iterable = kotlin.ranges.RangesKt.until(0, viewGroup.getChildCount());
    List<View> list = new ArrayList<View>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
    Iterator<?> iterator = iterable.iterator();
    while (iterator.hasNext())
      list.add(viewGroup.getChildAt(((kotlin.collections.IntIterator)iterator).nextInt())); 
    for (View view : list) {
      // For an ImageView only its image drawable is tinted. Any other child is passed back in, and
      // a child that is not a ViewGroup returns at once. The parent's own background is never
      // tinted.
      if (view instanceof ImageView) {
        Drawable drawable = ((ImageView)view).getDrawable();
        if (drawable != null) {
          drawable.clearColorFilter();
          drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } 
      } else {
        instance.tintRecursively(view, color);
      } 
      // Every child's background is tinted too, ImageViews included. SRC_ATOP keeps the drawable's
      // alpha and replaces its colour, and the earlier filter is cleared first.
      if (view != null) {
        Drawable drawable1 = view.getBackground();
        if (drawable1 != null) {
          drawable1.clearColorFilter();
          drawable1.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
          view.invalidate();
        } 
      } 
    } 
  }

  /**
   * A lookup that runs again whenever the fragment has a new view, and keeps the last value found
   * while the fragment has none.
   */
  public static final <T> Lazy<T> viewLookup(final Fragment fragment, final Function0<? extends T> initializer) {
    return new Lazy<T>() {
      private View root;
      private T value;

      @Override
      public T getValue() {
        final View view = fragment.getView();
        // A reference comparison. A recreated fragment view is a new object, so the initializer
        // runs again for it. Before the first view appears, getValue returns null without running
        // the initializer.
        if (view != null && view != root) {
          root = view;
          value = initializer.invoke();
        }
        return value;
      }

      @Override
      public boolean isInitialized() {
        // True once any view has been seen, even if the fragment has none right now and the kept
        // value belongs to an old view.
        return root != null;
      }
    };
  }
}
