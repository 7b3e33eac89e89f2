// Stand-in for Fragmentation's anim.DefaultHorizontalAnimator.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
