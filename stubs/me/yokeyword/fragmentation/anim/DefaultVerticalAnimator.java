// Stand-in for Fragmentation's anim.DefaultVerticalAnimator.
package me.yokeyword.fragmentation.anim;

public class DefaultVerticalAnimator extends FragmentAnimator {
}
