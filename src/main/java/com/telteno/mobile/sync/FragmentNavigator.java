/*
 * Swaps the single fragment hosted in the activity's fragmentLayoutMain container and remembers
 * the class name of the fragment last shown. On a fresh start the constructor instantiates
 * GroupedGridFragment reflectively and places it in the container. After recreation it only reads
 * the name back from the bundle that saveState wrote. showFragment builds any fragment by class
 * name, optionally with arguments, and either stacks it with animations or replaces the whole back
 * stack. Reflection and transaction errors are rethrown as SyncFailureException carrying only the
 * message.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telteno.mobile.sync.groupedgrid.GroupedGridFragment;

public final class FragmentNavigator {

    /**
     * Class name of the fragment currently shown; it round-trips through the saved-state bundle
     * under the key "FragmentConfig.FRAGMENT".
     */
    private String fragmentClassName;

    public FragmentNavigator(Bundle savedState, FragmentActivity activity) throws SyncFailureException {
        if (savedState == null) {
            fragmentClassName = GroupedGridFragment.class.getName();
            try {
                // Class.newInstance needs an accessible no-argument constructor; otherwise
                // IllegalAccessException or InstantiationException is raised and converted below.
                Fragment fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragmentLayoutMain, fragment);
                fragmentTransaction.commit();
            } catch (ClassNotFoundException e) {
                throw new SyncFailureException(e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
                throw new SyncFailureException(e.getLocalizedMessage());
            } catch (InstantiationException e) {
                throw new SyncFailureException(e.getLocalizedMessage());
            } catch (IllegalStateException e) {
                throw new SyncFailureException(e.getLocalizedMessage());
            }
        } else {
            // No transaction runs on this path; only the name stored by saveState is read back.
            fragmentClassName = savedState.getString("FragmentConfig.FRAGMENT");
        }
    }

    public final void saveState(Bundle outState) {
        outState.putString("FragmentConfig.FRAGMENT", fragmentClassName);
    }

    public final void showFragment(String name, FragmentActivity activity) throws SyncFailureException {
        // Shows the fragment with no arguments, animated and added to the back stack.
        showFragment(name, null, false, activity);
    }

    /**
     * When clearBackstack is set, the transaction gets no custom animations and is not added to
     * the back stack. The manager's whole back stack is popped before the commit instead.
     */
    public final void showFragment(String fragmentClassName, Bundle arguments, boolean clearBackstack,
                                   FragmentActivity activity) throws SyncFailureException {
        try {
            Fragment fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (!clearBackstack) {
                fragmentTransaction.setCustomAnimations(R.anim.fragment_in_anim, R.anim.fragment_out_anim,
                                      R.anim.fragment_pop_in_anim, R.anim.fragment_pop_out_anim);
            } else {
                // This runs before replace(...), so it sets up the transaction ahead of the new
                // fragment being added.
                fragmentTransaction.disallowAddToBackStack();
            }
            fragmentTransaction.replace(R.id.fragmentLayoutMain, fragment);
            if (!clearBackstack) {
                fragmentTransaction.addToBackStack(null);
            } else {
                // Popping inclusively with a null name empties the whole back stack, and the
                // immediate form finishes the pops before this transaction commits.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            fragmentTransaction.commit();
            // Runs the commit synchronously, so the new fragment is attached when this method
            // returns.
            fragmentManager.executePendingTransactions();
        } catch (ClassNotFoundException e) {
            throw new SyncFailureException(e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            throw new SyncFailureException(e.getLocalizedMessage());
        } catch (InstantiationException e) {
            throw new SyncFailureException(e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            throw new SyncFailureException(e.getLocalizedMessage());
        }
        // Updated only after a successful commit; after an exception the previous name is kept.
        this.fragmentClassName = fragmentClassName;
    }
}
