// Stand-in for Fragmentation's SupportHelper: finds a fragment the delegate added (tagged by class name).
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentManager;

public class SupportHelper {
    /** The fragment of this class in fragmentManager, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends ISupportFragment> T findFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        return (T) fragmentManager.findFragmentByTag(fragmentClass.getName());
    }
}
