// Stand-in for dagger-android-support 2.21 (dagger.android.support.HasSupportFragmentInjector),
// typed for androidx fragments: the published artifact is built against the old support library.
package dagger.android.support;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;

/**
 * Implemented by an activity, application or parent fragment that injects androidx fragments.
 */
public interface HasSupportFragmentInjector {

    AndroidInjector<Fragment> supportFragmentInjector();
}
