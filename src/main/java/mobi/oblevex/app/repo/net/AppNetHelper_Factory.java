/*
 * Supplies AppNetHelper from a Gson provider. Each get builds a new helper, and that helper makes
 * its own Retrofit client from the Gson it receives. Reuse of one instance comes from the graph's
 * scoping, not from this factory. newAppNetHelper takes the Gson directly.
 */
package mobi.oblevex.app.repo.net;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds an AppNetHelper through its injected constructor.
 */
public final class AppNetHelper_Factory implements Factory<AppNetHelper> {
  private final Provider<Gson> gsonProvider;

  public AppNetHelper_Factory(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AppNetHelper get() {
    return new AppNetHelper(gsonProvider.get());
  }

  public static AppNetHelper_Factory create(Provider<Gson> gsonProvider) {
    return new AppNetHelper_Factory(gsonProvider);
  }

  public static AppNetHelper newAppNetHelper(Gson gson) {
    return new AppNetHelper(gson);
  }
}
