// Stand-in for Fragmentation's ISupportActivity: what an activity using SupportActivityDelegate provides.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportActivity {
    SupportActivityDelegate getSupportDelegate();

    ExtraTransaction extraTransaction();

    FragmentAnimator getFragmentAnimator();

    void setFragmentAnimator(FragmentAnimator fragmentAnimator);

    FragmentAnimator onCreateFragmentAnimator();

    /** Back press after the delegate's routing; the activity decides (pop, walk up, finish). */
    void onBackPressedSupport();
}
