// Stand-in for Fragmentation's anim.FragmentAnimator: the animations of a fragment stack (there are
// no animation resources here, so fragments change without a transition).
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
