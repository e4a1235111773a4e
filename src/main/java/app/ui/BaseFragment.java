package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the pager pages: getHostActivity() is the activity the page is attached to.
 */
public abstract class BaseFragment extends Fragment {

    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
