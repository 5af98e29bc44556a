// Stand-in for Fragmentation's FragmentAnimator: the app only hands it around, and show/hide has no animation.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
