// Stand-in for Fragmentation's anim.DefaultHorizontalAnimator (no animation resources here, so
// fragments change without a transition).
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
