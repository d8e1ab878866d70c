package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;

/**
 * Static empty-state page with no data, callbacks or state of its own.
 */
public final class NoDataFragment extends Fragment {
    /**
     * Displays the fragment view to the user
     *
     * @param inflater           procedure that provides the view based on layout id
     * @param container          the parent view container
     * @param savedInstanceState bundle data when transitioning back from obscured state
     * @return root view of the fragment's layout
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(
            R.layout.asus_theme_search_no_data,
            container, false
        );
    }
}
