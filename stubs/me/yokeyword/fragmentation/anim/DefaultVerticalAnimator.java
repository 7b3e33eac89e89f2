// Stand-in for Fragmentation's anim.DefaultVerticalAnimator (no animation resources here, so
// fragments change without a transition).
package me.yokeyword.fragmentation.anim;

public class DefaultVerticalAnimator extends FragmentAnimator {
}
