package de.hr.appcommonslibrary.paging;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment twin of ExtendedPagerAdapter: tracks the instantiated page fragments by position.
 */
public abstract class ExtendedFragmentPagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private final Map<Integer, T> instantiatedFragments = new HashMap<>();
    /**
     * @param viewPager the pager this adapter is set on
     */
    public ExtendedFragmentPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
        // Pages that are not the start page load when they become visible (Fragment.setUserVisibleHint).
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    // Creates the fragment for the given position
    public abstract T createFragment(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        T fragment = (T) super.instantiateItem(container, position);
        instantiatedFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        instantiatedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public T getFragment(int position) {
        return instantiatedFragments.get(position);
    }

    public List<T> getInstantiatedFragments() {
        return new ArrayList<>(instantiatedFragments.values());
    }
}
