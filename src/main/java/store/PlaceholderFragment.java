package store;

import androidx.fragment.app.Fragment;

/**
 * Empty page shown while no other page fits the current status.
 */
public final class PlaceholderFragment extends Fragment {
}
