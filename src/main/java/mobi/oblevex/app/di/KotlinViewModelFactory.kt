/*
 * Creates ViewModels from a Dagger-built map of classes to providers, so ViewModelProvider gets
 * injected instances. The lookup tries the exact class first, then a registered subclass.
 */
package mobi.oblevex.app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class KotlinViewModelFactory
/**
 * JvmSuppressWildcards keeps the Kotlin Map type matching the wildcard-free Java map signature
 * that Dagger generates.
 */
@Inject constructor(private val creators: @JvmSuppressWildcards Map<Class<out ViewModel>, Provider<ViewModel>>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<out ViewModel>? = creators.get(modelClass)
        if (creator == null) {
            // No exact match: take the first registered subclass of the requested type
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }

        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }

        try {
            @Suppress("UNCHECKED_CAST")
            return creator.get() as T
        } catch (e: Exception) {
            // Any exception thrown by the provider is rethrown wrapped in a RuntimeException.
            throw RuntimeException(e)
        }

    }
}
