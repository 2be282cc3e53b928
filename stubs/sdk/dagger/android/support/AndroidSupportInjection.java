// Stand-in for dagger-android-support 2.21 (dagger.android.support.AndroidSupportInjection),
// typed for androidx fragments: the published artifact is built against the old support library.
package dagger.android.support;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;

public final class AndroidSupportInjection {

    private AndroidSupportInjection() {
    }

    /**
     * Injects the fragment with the injector of the nearest holder: the parent fragments first,
     * then the activity, then the application.
     */
    public static void inject(Fragment fragment) {
        if (fragment == null) throw new NullPointerException("fragment");
        HasSupportFragmentInjector holder = findHolder(fragment);
        AndroidInjector<Fragment> injector = holder.supportFragmentInjector();
        if (injector == null) {
            throw new NullPointerException(holder.getClass() + ".supportFragmentInjector() returned null");
        }
        injector.inject(fragment);
    }

    private static HasSupportFragmentInjector findHolder(Fragment fragment) {
        Fragment parent = fragment;
        while ((parent = parent.getParentFragment()) != null) {
            if (parent instanceof HasSupportFragmentInjector) return (HasSupportFragmentInjector) parent;
        }
        Activity activity = fragment.getActivity();
        if (activity instanceof HasSupportFragmentInjector) return (HasSupportFragmentInjector) activity;
        if (activity != null && activity.getApplication() instanceof HasSupportFragmentInjector) {
            return (HasSupportFragmentInjector) activity.getApplication();
        }
        throw new IllegalArgumentException("No injector was found for " + fragment.getClass().getName());
    }
}
