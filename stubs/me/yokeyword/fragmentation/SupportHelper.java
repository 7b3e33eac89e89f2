// Stand-in for Fragmentation's SupportHelper (getTopFragment, findFragment) and the transactions
// the delegates share. A stack lives in one container: the root is added without a back-stack
// entry, each start adds the new fragment, hides the caller and records a back-stack entry named
// after the new fragment's class, so pop() reverses it.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class SupportHelper {

    /** The last added fragment of the manager that is shown (else the last added one). */
    public static ISupportFragment getTopFragment(FragmentManager fm) {
        if (fm == null) return null;
        ISupportFragment last = null;
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (!(f instanceof ISupportFragment)) continue;
            if (!f.isHidden()) return (ISupportFragment) f;
            if (last == null) last = (ISupportFragment) f;
        }
        return last;
    }

    public static <T extends ISupportFragment> T findFragment(FragmentManager fm, Class<T> fragmentClass) {
        if (fm == null) return null;
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getClass() == fragmentClass) return fragmentClass.cast(fragments.get(i));
        }
        return null;
    }

    static String tagOf(Object fragment) {
        return fragment.getClass().getName();
    }

    static void commit(FragmentManager fm, FragmentTransaction ft) {
        if (fm.isStateSaved()) {
            Fragmentation.getDefault().report(new IllegalStateException("Can not perform this action after onSaveInstanceState!"));
        }
        ft.commitAllowingStateLoss();
        executePending(fm);
    }

    static void executePending(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Called while this manager is running transactions: the commit runs right after.
        }
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to, boolean addToBackStack) {
        Fragment f = (Fragment) to;
        FragmentTransaction ft = fm.beginTransaction();
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(containerId, f, tagOf(f));
        }
        if (addToBackStack) ft.addToBackStack(tagOf(f));
        commit(fm, ft);
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... tos) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tos.length; i++) {
            Fragment f = (Fragment) tos[i];
            ft.add(containerId, f, tagOf(f));
            if (i != showPosition) ft.hide(f);
        }
        commit(fm, ft);
    }

    /** Shows one fragment and hides the other (all other shown ones when hide is null). */
    static void showHide(ISupportFragment show, ISupportFragment hide) {
        Fragment s = (Fragment) show;
        FragmentManager fm = s.getFragmentManager();
        if (fm == null || show == hide) return;
        FragmentTransaction ft = fm.beginTransaction();
        if (hide != null) {
            ft.hide((Fragment) hide);
        } else {
            for (Fragment f : fm.getFragments()) {
                if (f != s && f instanceof ISupportFragment && !f.isHidden()) ft.hide(f);
            }
        }
        commit(fm, ft.show(s));
    }

    /** Adds to above from (hidden) in from's container, as a new back-stack entry. */
    static void push(FragmentManager fm, Fragment from, Fragment to) {
        FragmentTransaction ft = fm.beginTransaction().add(from.getId(), to, tagOf(to));
        ft.hide(from).addToBackStack(tagOf(to));
        commit(fm, ft);
    }

    /** Pops the top back-stack entry. */
    static void pop(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        if (count > 0) popTo(fm, fm.getBackStackEntryAt(count - 1).getId(), true);
    }

    /** Pops every entry above the target's (the target's own too when inclusive). */
    static void popTo(FragmentManager fm, Class<?> target, boolean inclusive) {
        String name = target.getName();
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                popTo(fm, fm.getBackStackEntryAt(i).getId(), inclusive);
                return;
            }
        }
        // Not on the back stack: the target is the root, everything above it goes.
        if (fm.getBackStackEntryCount() > 0 && fm.findFragmentByTag(name) != null) {
            popTo(fm, fm.getBackStackEntryAt(0).getId(), true);
        }
    }

    private static void popTo(FragmentManager fm, int entryId, boolean inclusive) {
        if (fm.isStateSaved()) {
            Fragmentation.getDefault().report(new IllegalStateException("Can not pop after onSaveInstanceState!"));
            return;
        }
        int flags = inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0;
        try {
            fm.popBackStackImmediate(entryId, flags);
        } catch (IllegalStateException e) {
            // Called while this manager is running transactions: pop right after.
            fm.popBackStack(entryId, flags);
        }
    }
}
