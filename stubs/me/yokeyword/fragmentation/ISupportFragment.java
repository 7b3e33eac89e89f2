// Stand-in for Fragmentation's ISupportFragment: a fragment of a stack, with its launch mode and
// the hooks the SupportFragmentDelegate calls.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    int SINGLETASK = 2;

    SupportFragmentDelegate getSupportDelegate();

    /** Once, when the fragment first becomes visible. */
    void onLazyInitView(Bundle savedInstanceState);

    /** After the fragment's view is in place (there are no transition animations here). */
    void onEnterAnimationEnd(Bundle savedInstanceState);

    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    /** A SINGLETASK start found this fragment already in the stack. */
    void onNewBundle(Bundle args);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    /** True when the back press was handled. */
    boolean onBackPressedSupport();

    FragmentAnimator onCreateFragmentAnimator();
}
