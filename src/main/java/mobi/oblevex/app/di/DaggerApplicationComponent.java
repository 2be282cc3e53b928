/*
 * Builds the app's object graph from the Application given to the builder. That Application yields
 * a Context, and together with a Gson provider it feeds a network helper, a database with its
 * helper, and one shared data repository on which every view model is built. A class-to-provider
 * map of those view models backs a single KotlinViewModelFactory, which activities and the media
 * fragment receive when injected. MyApp gets an activity injector mapping each activity class to a
 * subcomponent-builder provider; injecting an activity seeds a fresh builder, builds it and
 * injects through it. Builder.build, with an application set, must run before anything here is
 * usable.
 */
package mobi.oblevex.app.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.MyApp_MembersInjector;
import mobi.oblevex.app.models.wm.EmailAuthViewModel;
import mobi.oblevex.app.models.wm.EmailAuthViewModel_Factory;
import mobi.oblevex.app.models.wm.HomeViewModel;
import mobi.oblevex.app.models.wm.HomeViewModel_Factory;
import mobi.oblevex.app.models.wm.MediaViewModel;
import mobi.oblevex.app.models.wm.MediaViewModel_Factory;
import mobi.oblevex.app.models.wm.ReviewImagesViewModel;
import mobi.oblevex.app.models.wm.ReviewImagesViewModel_Factory;
import mobi.oblevex.app.models.wm.SetupViewModel;
import mobi.oblevex.app.models.wm.SetupViewModel_Factory;
import mobi.oblevex.app.models.wm.SignUpViewModel;
import mobi.oblevex.app.models.wm.SignUpViewModel_Factory;
import mobi.oblevex.app.models.wm.SplashViewModel;
import mobi.oblevex.app.models.wm.SplashViewModel_Factory;
import mobi.oblevex.app.repo.AppDataRepo;
import mobi.oblevex.app.repo.AppDataRepo_Factory;
import mobi.oblevex.app.repo.DataRepo;
import mobi.oblevex.app.repo.db.AppDatabaseHelper;
import mobi.oblevex.app.repo.db.AppDatabaseHelper_Factory;
import mobi.oblevex.app.repo.db.AppDb;
import mobi.oblevex.app.repo.db.DatabaseHelper;
import mobi.oblevex.app.repo.net.AppNetHelper;
import mobi.oblevex.app.repo.net.AppNetHelper_Factory;
import mobi.oblevex.app.repo.net.NetHelper;
import mobi.oblevex.app.ui.activities.EmailAuthActivity;
import mobi.oblevex.app.ui.activities.EmailAuthActivity_MembersInjector;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.ui.activities.GalleryActivity_MembersInjector;
import mobi.oblevex.app.ui.activities.HomeActivity;
import mobi.oblevex.app.ui.activities.HomeActivity_MembersInjector;
import mobi.oblevex.app.ui.activities.MediaActivity;
import mobi.oblevex.app.ui.activities.MediaActivity_MembersInjector;
import mobi.oblevex.app.ui.activities.ReviewImagesActivity;
import mobi.oblevex.app.ui.activities.ReviewImagesActivity_MembersInjector;
import mobi.oblevex.app.ui.activities.SetupActivity;
import mobi.oblevex.app.ui.activities.SetupActivity_MembersInjector;
import mobi.oblevex.app.ui.activities.SignUpActivity;
import mobi.oblevex.app.ui.activities.SignUpActivity_MembersInjector;
import mobi.oblevex.app.ui.activities.SplashActivity;
import mobi.oblevex.app.ui.activities.SplashActivity_MembersInjector;
import mobi.oblevex.app.ui.fragments.BaseFragment_MembersInjector;
import mobi.oblevex.app.ui.fragments.MediaFragment;

/**
 * Root component whose fields are filled once in initialize and then read by inject calls and by
 * the nested subcomponents through the enclosing instance. Providers wrapped by DoubleCheck
 * memoize one object per component; unwrapped ones create a new object on every get.
 */
@SuppressWarnings("unchecked")
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Each of the eight activity builder providers returns a new builder on every get, so every
   * activity injection works on its own builder and seed rather than a shared one.
   */
  private Provider<ActivitiesBuilder_BindEmailAuthActivity.EmailAuthActivitySubcomponent.Builder>
      emailAuthActivitySubcomponentBuilderProvider;

  private Provider<ActivitiesBuilder_BindReviewImagesActivity.ReviewImagesActivitySubcomponent.Builder>
      reviewImagesActivitySubcomponentBuilderProvider;

  private Provider<ActivitiesBuilder_BindSplashActivity.SplashActivitySubcomponent.Builder>
      splashActivitySubcomponentBuilderProvider;

  private Provider<ActivitiesBuilder_BindSetupActivity.SetupActivitySubcomponent.Builder>
      setupActivitySubcomponentBuilderProvider;

  private Provider<ActivitiesBuilder_BindHomeActivity.HomeActivitySubcomponent.Builder> homeActivitySubcomponentBuilderProvider;

  private Provider<ActivitiesBuilder_BindSignUpActivity.SignUpActivitySubcomponent.Builder> signUpActivitySubcomponentBuilderProvider;

  private Provider<ActivitiesBuilder_BindGalleryActivity.GalleryActivitySubcomponent.Builder> galleryActivitySubcomponentBuilderProvider;

  private Provider<ActivitiesBuilder_BindMediaActivity.MediaActivitySubcomponent.Builder> mediaActivitySubcomponentBuilderProvider;

  /**
   * Always yields the exact Application passed to Builder.application; it is the root the Context
   * binding is derived from.
   */
  private Provider<Application> applicationProvider;

  /**
   * Memoized, so the Context handed to the database and the repository is the same object
   * throughout the component's life.
   */
  private Provider<Context> provideContext$app_releaseProvider;

  private Provider<Gson> provideGson$app_releaseProvider;

  private Provider<AppNetHelper> appNetHelperProvider;

  private Provider<NetHelper> provideNetHelper$app_releaseProvider;

  private Provider<AppDatabaseHelper> appDatabaseHelperProvider;

  private Provider<DatabaseHelper> provideDbHelper$app_releaseProvider;

  /**
   * Not memoized on its own, but its only reader here is the memoized database provider, so the
   * name is fetched only when the database is first created.
   */
  private Provider<String> provideDatabaseName$app_releaseProvider;

  private Provider<AppDb> provideAppDatabase$app_releaseProvider;

  private Provider<AppDataRepo> appDataRepoProvider;

  /**
   * Memoized DataRepo shared by all seven view models and by GalleryActivity; replacing the
   * DoubleCheck wrapper would give each consumer its own repository.
   */
  private Provider<DataRepo> provideDataRepository$app_releaseProvider;

  /**
   * The seven view-model providers are unscoped: each get builds a new view model, all bound to
   * the one shared repository.
   */
  private Provider<EmailAuthViewModel> emailAuthViewModelProvider;

  private Provider<HomeViewModel> homeViewModelProvider;

  private Provider<MediaViewModel> mediaViewModelProvider;

  private Provider<ReviewImagesViewModel> reviewImagesViewModelProvider;

  private Provider<SetupViewModel> setupViewModelProvider;

  private Provider<SignUpViewModel> signUpViewModelProvider;

  private Provider<SplashViewModel> splashViewModelProvider;

  /**
   * Map values are providers, not view models, so listing a class here creates nothing; a view
   * model is built only when the factory calls get on the matching entry. A class absent from the
   * map has no provider.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * Memoized, so every activity and the media fragment receive the same factory instance.
   */
  private Provider<KotlinViewModelFactory> kotlinViewModelFactoryProvider;

  /**
   * Only Builder.build calls this, and initialize fills every field before the component is
   * returned, so no provider is observed unset.
   */
  private DaggerApplicationComponent(AndroidModule androidModuleParam, Application applicationParam) {

    initialize(androidModuleParam, applicationParam);

  }

  /**
   * Entry point: callers must set an application on the returned builder before calling build.
   */
  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Keys are exact activity classes and the expected size of 8 matches the eight entries. The
   * dispatching injector looks up by an activity's runtime class, so an activity class not listed
   * here gets no injector.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // The raw Provider casts are needed because each builder is an AndroidInjector.Factory subtype
    // while Provider's type parameter is invariant.
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(8)
        .put(EmailAuthActivity.class, (Provider) emailAuthActivitySubcomponentBuilderProvider)
        .put(ReviewImagesActivity.class, (Provider) reviewImagesActivitySubcomponentBuilderProvider)
        .put(SplashActivity.class, (Provider) splashActivitySubcomponentBuilderProvider)
        .put(SetupActivity.class, (Provider) setupActivitySubcomponentBuilderProvider)
        .put(HomeActivity.class, (Provider) homeActivitySubcomponentBuilderProvider)
        .put(SignUpActivity.class, (Provider) signUpActivitySubcomponentBuilderProvider)
        .put(GalleryActivity.class, (Provider) galleryActivitySubcomponentBuilderProvider)
        .put(MediaActivity.class, (Provider) mediaActivitySubcomponentBuilderProvider)
        .build();
  }

  /**
   * A new injector and map are built on each call; the string-keyed map passed second is empty, so
   * the class-keyed map is the only source of factories.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  /**
   * Order matters: each factory captures the current value of the provider fields it is given, so
   * a field must be assigned before any line that passes it. Moving a line above its dependency
   * would capture null and fail on the first get.
   */
  private void initialize(final AndroidModule androidModuleParam,
      final Application applicationParam) {
    // Anonymous providers return a new builder each time; they reference no other field, so they
    // can be assigned first.
    this.emailAuthActivitySubcomponentBuilderProvider = new Provider<ActivitiesBuilder_BindEmailAuthActivity.EmailAuthActivitySubcomponent.Builder>() {
      @Override
      public ActivitiesBuilder_BindEmailAuthActivity.EmailAuthActivitySubcomponent.Builder get() {
        return new EmailAuthActivitySubcomponentBuilder();
      }
    };
    this.reviewImagesActivitySubcomponentBuilderProvider = new Provider<ActivitiesBuilder_BindReviewImagesActivity.ReviewImagesActivitySubcomponent.Builder>() {
      @Override
      public ActivitiesBuilder_BindReviewImagesActivity.ReviewImagesActivitySubcomponent.Builder get() {
        return new ReviewImagesActivitySubcomponentBuilder();
      }
    };
    this.splashActivitySubcomponentBuilderProvider = new Provider<ActivitiesBuilder_BindSplashActivity.SplashActivitySubcomponent.Builder>() {
      @Override
      public ActivitiesBuilder_BindSplashActivity.SplashActivitySubcomponent.Builder get() {
        return new SplashActivitySubcomponentBuilder();
      }
    };
    this.setupActivitySubcomponentBuilderProvider = new Provider<ActivitiesBuilder_BindSetupActivity.SetupActivitySubcomponent.Builder>() {
      @Override
      public ActivitiesBuilder_BindSetupActivity.SetupActivitySubcomponent.Builder get() {
        return new SetupActivitySubcomponentBuilder();
      }
    };
    this.homeActivitySubcomponentBuilderProvider = new Provider<ActivitiesBuilder_BindHomeActivity.HomeActivitySubcomponent.Builder>() {
      @Override
      public ActivitiesBuilder_BindHomeActivity.HomeActivitySubcomponent.Builder get() {
        return new HomeActivitySubcomponentBuilder();
      }
    };
    this.signUpActivitySubcomponentBuilderProvider = new Provider<ActivitiesBuilder_BindSignUpActivity.SignUpActivitySubcomponent.Builder>() {
      @Override
      public ActivitiesBuilder_BindSignUpActivity.SignUpActivitySubcomponent.Builder get() {
        return new SignUpActivitySubcomponentBuilder();
      }
    };
    this.galleryActivitySubcomponentBuilderProvider = new Provider<ActivitiesBuilder_BindGalleryActivity.GalleryActivitySubcomponent.Builder>() {
      @Override
      public ActivitiesBuilder_BindGalleryActivity.GalleryActivitySubcomponent.Builder get() {
        return new GalleryActivitySubcomponentBuilder();
      }
    };
    this.mediaActivitySubcomponentBuilderProvider = new Provider<ActivitiesBuilder_BindMediaActivity.MediaActivitySubcomponent.Builder>() {
      @Override
      public ActivitiesBuilder_BindMediaActivity.MediaActivitySubcomponent.Builder get() {
        return new MediaActivitySubcomponentBuilder();
      }
    };
    // Wraps the given Application in a provider so the module factory can depend on it like any
    // other binding.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // Context comes from the module using the application provider; the DoubleCheck wrapper keeps
    // it to one instance.
    this.provideContext$app_releaseProvider = DoubleCheck.provider(AndroidModule_ProvideContext$app_releaseFactory.create(androidModuleParam, applicationProvider));
    this.provideGson$app_releaseProvider = DoubleCheck.provider(AndroidModule_ProvideGson$app_releaseFactory.create(androidModuleParam));
    // Depends on the Gson provider assigned on the line above, so the net helper and the
    // repository share one memoized Gson.
    this.appNetHelperProvider = DoubleCheck.provider(AppNetHelper_Factory.create(provideGson$app_releaseProvider));
    // The NetHelper binding is supplied by the module from the concrete AppNetHelper, so both
    // resolve to the same memoized helper object.
    this.provideNetHelper$app_releaseProvider = DoubleCheck.provider(AndroidModule_ProvideNetHelper$app_releaseFactory.create(androidModuleParam, appNetHelperProvider));
    this.provideDatabaseName$app_releaseProvider = AndroidModule_ProvideDatabaseName$app_releaseFactory.create(androidModuleParam);
    this.provideAppDatabase$app_releaseProvider = DoubleCheck.provider(AndroidModule_ProvideAppDatabase$app_releaseFactory.create(androidModuleParam, provideDatabaseName$app_releaseProvider, provideContext$app_releaseProvider));
    this.appDatabaseHelperProvider = DoubleCheck.provider(AppDatabaseHelper_Factory.create(provideAppDatabase$app_releaseProvider));
    // Like the net helper, the DatabaseHelper binding wraps the single AppDatabaseHelper built
    // over the memoized database.
    this.provideDbHelper$app_releaseProvider = DoubleCheck.provider(AndroidModule_ProvideDbHelper$app_releaseFactory.create(androidModuleParam, appDatabaseHelperProvider));
    // The repository takes Context, Gson, NetHelper and DatabaseHelper, so it can only be created
    // once all four providers above exist.
    this.appDataRepoProvider = DoubleCheck.provider(AppDataRepo_Factory.create(provideContext$app_releaseProvider, provideGson$app_releaseProvider, provideNetHelper$app_releaseProvider, provideDbHelper$app_releaseProvider));
    // All view models and GalleryActivity depend on this binding rather than on AppDataRepo
    // directly.
    this.provideDataRepository$app_releaseProvider = DoubleCheck.provider(AndroidModule_ProvideDataRepository$app_releaseFactory.create(androidModuleParam, appDataRepoProvider));
    // Each view-model factory receives the DataRepo provider, so a new view model still reuses the
    // memoized repository.
    this.emailAuthViewModelProvider = EmailAuthViewModel_Factory.create(provideDataRepository$app_releaseProvider);
    this.homeViewModelProvider = HomeViewModel_Factory.create(provideDataRepository$app_releaseProvider);
    this.mediaViewModelProvider = MediaViewModel_Factory.create(provideDataRepository$app_releaseProvider);
    this.reviewImagesViewModelProvider = ReviewImagesViewModel_Factory.create(provideDataRepository$app_releaseProvider);
    this.setupViewModelProvider = SetupViewModel_Factory.create(provideDataRepository$app_releaseProvider);
    this.signUpViewModelProvider = SignUpViewModel_Factory.create(provideDataRepository$app_releaseProvider);
    this.splashViewModelProvider = SplashViewModel_Factory.create(provideDataRepository$app_releaseProvider);
    // Seven entries under an expected size of 7; each view-model class maps to its provider and is
    // cast raw for the same invariance reason as the activity map.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(7)
        .put(EmailAuthViewModel.class, (Provider) emailAuthViewModelProvider)
        .put(HomeViewModel.class, (Provider) homeViewModelProvider)
        .put(MediaViewModel.class, (Provider) mediaViewModelProvider)
        .put(ReviewImagesViewModel.class, (Provider) reviewImagesViewModelProvider)
        .put(SetupViewModel.class, (Provider) setupViewModelProvider)
        .put(SignUpViewModel.class, (Provider) signUpViewModelProvider)
        .put(SplashViewModel.class, (Provider) splashViewModelProvider)
        .build();
    // Built last because it needs the finished view-model map.
    this.kotlinViewModelFactoryProvider = DoubleCheck.provider(KotlinViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  /**
   * Called by the application with itself; this is what gives MyApp the injector it uses for
   * activities.
   */
  @Override
  public void inject(MyApp app) {
    injectMyApp(app);
  }

  /**
   * Hands MyApp a freshly built dispatching injector; calling inject again replaces it with a new
   * injector over the same providers.
   */
  private MyApp injectMyApp(MyApp instance) {
    MyApp_MembersInjector.injectActivityDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfActivity());
    return instance;
  }

  /**
   * Builder contract: seedInstance rejects null at once through Preconditions.checkNotNull, and
   * build throws IllegalStateException naming the activity class if no seed was ever set.
   */
  private final class EmailAuthActivitySubcomponentBuilder extends ActivitiesBuilder_BindEmailAuthActivity.EmailAuthActivitySubcomponent.Builder {
    private EmailAuthActivity seedInstance;

    @Override
    public void seedInstance(EmailAuthActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivitiesBuilder_BindEmailAuthActivity.EmailAuthActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(EmailAuthActivity.class.getCanonicalName() + " must be set");
      }
      return new EmailAuthActivitySubcomponentImpl(this);
    }
  }

  /**
   * Holds no state of its own; everything it injects comes from the root component's providers.
   */
  private final class EmailAuthActivitySubcomponentImpl implements ActivitiesBuilder_BindEmailAuthActivity.EmailAuthActivitySubcomponent {
    private EmailAuthActivitySubcomponentImpl(EmailAuthActivitySubcomponentBuilder builder) {

    }

    /**
     * Sets the activity's view-model factory to the shared memoized factory.
     */
    private EmailAuthActivity injectEmailAuthActivity(EmailAuthActivity instance) {
      EmailAuthActivity_MembersInjector.injectViewModelFactory(instance, kotlinViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(EmailAuthActivity arg0) {
      injectEmailAuthActivity(arg0);
    }
  }

  /**
   * Same seed-then-build contract as the email-auth builder, applied to ReviewImagesActivity.
   */
  private final class ReviewImagesActivitySubcomponentBuilder extends ActivitiesBuilder_BindReviewImagesActivity.ReviewImagesActivitySubcomponent.Builder {
    private ReviewImagesActivity seedInstance;

    @Override
    public void seedInstance(ReviewImagesActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivitiesBuilder_BindReviewImagesActivity.ReviewImagesActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(ReviewImagesActivity.class.getCanonicalName() + " must be set");
      }
      return new ReviewImagesActivitySubcomponentImpl(this);
    }
  }

  /**
   * Stateless; injection draws only on the root component's factory provider.
   */
  private final class ReviewImagesActivitySubcomponentImpl implements ActivitiesBuilder_BindReviewImagesActivity.ReviewImagesActivitySubcomponent {
    private ReviewImagesActivitySubcomponentImpl(ReviewImagesActivitySubcomponentBuilder builder) {

    }

    /**
     * The review-images screen receives the same factory instance as every other screen.
     */
    private ReviewImagesActivity injectReviewImagesActivity(ReviewImagesActivity instance) {
      ReviewImagesActivity_MembersInjector.injectViewModelFactory(instance, kotlinViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(ReviewImagesActivity arg0) {
      injectReviewImagesActivity(arg0);
    }
  }

  /**
   * Same seed-then-build contract, for SplashActivity.
   */
  private final class SplashActivitySubcomponentBuilder extends ActivitiesBuilder_BindSplashActivity.SplashActivitySubcomponent.Builder {
    private SplashActivity seedInstance;

    @Override
    public void seedInstance(SplashActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivitiesBuilder_BindSplashActivity.SplashActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(SplashActivity.class.getCanonicalName() + " must be set");
      }
      return new SplashActivitySubcomponentImpl(this);
    }
  }

  /**
   * Stateless subcomponent that uses the root providers.
   */
  private final class SplashActivitySubcomponentImpl implements ActivitiesBuilder_BindSplashActivity.SplashActivitySubcomponent {
    private SplashActivitySubcomponentImpl(SplashActivitySubcomponentBuilder builder) {

    }

    /**
     * Gives the splash screen the shared view-model factory.
     */
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      SplashActivity_MembersInjector.injectViewModelFactory(instance, kotlinViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SplashActivity arg0) {
      injectSplashActivity(arg0);
    }
  }

  /**
   * Same seed-then-build contract, for SetupActivity.
   */
  private final class SetupActivitySubcomponentBuilder extends ActivitiesBuilder_BindSetupActivity.SetupActivitySubcomponent.Builder {
    private SetupActivity seedInstance;

    @Override
    public void seedInstance(SetupActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivitiesBuilder_BindSetupActivity.SetupActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(SetupActivity.class.getCanonicalName() + " must be set");
      }
      return new SetupActivitySubcomponentImpl(this);
    }
  }

  /**
   * Stateless subcomponent that uses the root providers.
   */
  private final class SetupActivitySubcomponentImpl implements ActivitiesBuilder_BindSetupActivity.SetupActivitySubcomponent {
    private SetupActivitySubcomponentImpl(SetupActivitySubcomponentBuilder builder) {

    }

    /**
     * Gives the setup screen the shared view-model factory.
     */
    private SetupActivity injectSetupActivity(SetupActivity instance) {
      SetupActivity_MembersInjector.injectViewModelFactory(instance, kotlinViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SetupActivity arg0) {
      injectSetupActivity(arg0);
    }
  }

  /**
   * Same seed-then-build contract, for HomeActivity.
   */
  private final class HomeActivitySubcomponentBuilder extends ActivitiesBuilder_BindHomeActivity.HomeActivitySubcomponent.Builder {
    private HomeActivity seedInstance;

    @Override
    public void seedInstance(HomeActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivitiesBuilder_BindHomeActivity.HomeActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(HomeActivity.class.getCanonicalName() + " must be set");
      }
      return new HomeActivitySubcomponentImpl(this);
    }
  }

  /**
   * Stateless subcomponent that uses the root providers.
   */
  private final class HomeActivitySubcomponentImpl implements ActivitiesBuilder_BindHomeActivity.HomeActivitySubcomponent {
    private HomeActivitySubcomponentImpl(HomeActivitySubcomponentBuilder builder) {

    }

    /**
     * Gives the home screen the shared view-model factory.
     */
    private HomeActivity injectHomeActivity(HomeActivity instance) {
      HomeActivity_MembersInjector.injectViewModelFactory(instance, kotlinViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(HomeActivity arg0) {
      injectHomeActivity(arg0);
    }
  }

  /**
   * Same seed-then-build contract, for SignUpActivity.
   */
  private final class SignUpActivitySubcomponentBuilder extends ActivitiesBuilder_BindSignUpActivity.SignUpActivitySubcomponent.Builder {
    private SignUpActivity seedInstance;

    @Override
    public void seedInstance(SignUpActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivitiesBuilder_BindSignUpActivity.SignUpActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(SignUpActivity.class.getCanonicalName() + " must be set");
      }
      return new SignUpActivitySubcomponentImpl(this);
    }
  }

  /**
   * Stateless subcomponent that uses the root providers.
   */
  private final class SignUpActivitySubcomponentImpl implements ActivitiesBuilder_BindSignUpActivity.SignUpActivitySubcomponent {
    private SignUpActivitySubcomponentImpl(SignUpActivitySubcomponentBuilder builder) {

    }

    /**
     * Gives the sign-up screen the shared view-model factory.
     */
    private SignUpActivity injectSignUpActivity(SignUpActivity instance) {
      SignUpActivity_MembersInjector.injectViewModelFactory(instance, kotlinViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SignUpActivity arg0) {
      injectSignUpActivity(arg0);
    }
  }

  /**
   * Same seed-then-build contract, for GalleryActivity.
   */
  private final class GalleryActivitySubcomponentBuilder extends ActivitiesBuilder_BindGalleryActivity.GalleryActivitySubcomponent.Builder {
    private GalleryActivity seedInstance;

    @Override
    public void seedInstance(GalleryActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivitiesBuilder_BindGalleryActivity.GalleryActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(GalleryActivity.class.getCanonicalName() + " must be set");
      }
      return new GalleryActivitySubcomponentImpl(this);
    }
  }

  /**
   * Unlike the other screens, this one is injected with the repository rather than a view-model
   * factory.
   */
  private final class GalleryActivitySubcomponentImpl implements ActivitiesBuilder_BindGalleryActivity.GalleryActivitySubcomponent {
    private GalleryActivitySubcomponentImpl(GalleryActivitySubcomponentBuilder builder) {

    }

    /**
     * Sets the activity's repository field to the memoized DataRepo, the same object every view
     * model holds.
     */
    private GalleryActivity injectGalleryActivity(GalleryActivity instance) {
      GalleryActivity_MembersInjector.injectRepo(instance, provideDataRepository$app_releaseProvider.get());
      return instance;
    }

    @Override
    public void inject(GalleryActivity arg0) {
      injectGalleryActivity(arg0);
    }
  }

  /**
   * Same seed-then-build contract, for MediaActivity, whose subcomponent adds a nested fragment
   * binding.
   */
  private final class MediaActivitySubcomponentBuilder extends ActivitiesBuilder_BindMediaActivity.MediaActivitySubcomponent.Builder {
    private MediaActivity seedInstance;

    @Override
    public void seedInstance(MediaActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivitiesBuilder_BindMediaActivity.MediaActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(MediaActivity.class.getCanonicalName() + " must be set");
      }
      return new MediaActivitySubcomponentImpl(this);
    }
  }

  /**
   * A new instance per MediaActivity injection, each with its own fragment-builder provider, while
   * still reading the root component's shared providers.
   */
  private final class MediaActivitySubcomponentImpl implements ActivitiesBuilder_BindMediaActivity.MediaActivitySubcomponent {
    /**
     * Supplies a new MediaFragment builder per fragment injection; it is set in initialize before
     * any fragment injector reads it.
     */
    private Provider<MediaActivityModule_BindMediaFragment.MediaFragmentSubcomponent.Builder> mediaFragmentSubcomponentBuilderProvider;

    /**
     * Calls initialize in the constructor so the fragment provider exists before inject can build
     * the fragment injector.
     */
    private MediaActivitySubcomponentImpl(MediaActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Nine entries: the eight root activity providers reached through the enclosing instance, plus
     * MediaFragment. The fragment injector looks fragments up by runtime class, so MediaFragment
     * is the only fragment with an injector here.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfFactoryOf(
        ) {
      return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(9)
          .put(EmailAuthActivity.class, (Provider) DaggerApplicationComponent.this.emailAuthActivitySubcomponentBuilderProvider)
          .put(ReviewImagesActivity.class, (Provider) DaggerApplicationComponent.this.reviewImagesActivitySubcomponentBuilderProvider)
          .put(SplashActivity.class, (Provider) DaggerApplicationComponent.this.splashActivitySubcomponentBuilderProvider)
          .put(SetupActivity.class, (Provider) DaggerApplicationComponent.this.setupActivitySubcomponentBuilderProvider)
          .put(HomeActivity.class, (Provider) DaggerApplicationComponent.this.homeActivitySubcomponentBuilderProvider)
          .put(SignUpActivity.class, (Provider) DaggerApplicationComponent.this.signUpActivitySubcomponentBuilderProvider)
          .put(GalleryActivity.class, (Provider) DaggerApplicationComponent.this.galleryActivitySubcomponentBuilderProvider)
          .put(MediaActivity.class, (Provider) DaggerApplicationComponent.this.mediaActivitySubcomponentBuilderProvider)
          .put(MediaFragment.class, (Provider) mediaFragmentSubcomponentBuilderProvider)
          .build();
    }

    /**
     * Builds a new fragment injector on each call, with an empty string-keyed map as for the
     * activity injector.
     */
    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
    }

    /**
     * Only sets up the fragment builder provider; every other binding comes from the root
     * component.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final MediaActivitySubcomponentBuilder builder) {
      this.mediaFragmentSubcomponentBuilderProvider = new Provider<MediaActivityModule_BindMediaFragment.MediaFragmentSubcomponent.Builder>() {
        @Override
        public MediaActivityModule_BindMediaFragment.MediaFragmentSubcomponent.Builder get() {
          return new MediaFragmentSubcomponentBuilder();
        }
      };
    }

    /**
     * Sets the fragment injector first, then the shared view-model factory; both rely on
     * initialize having already run.
     */
    private MediaActivity injectMediaActivity(MediaActivity instance) {
      MediaActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfFragment());
      MediaActivity_MembersInjector.injectViewModelFactory(instance, kotlinViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(MediaActivity arg0) {
      injectMediaActivity(arg0);
    }

    /**
     * Same contract as the activity builders: null seeds throw at once, and build throws
     * IllegalStateException if no seed was set.
     */
    private final class MediaFragmentSubcomponentBuilder extends MediaActivityModule_BindMediaFragment.MediaFragmentSubcomponent.Builder {
      private MediaFragment seedInstance;

      @Override
      public void seedInstance(MediaFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }

      @Override
      public MediaActivityModule_BindMediaFragment.MediaFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(MediaFragment.class.getCanonicalName() + " must be set");
        }
        return new MediaFragmentSubcomponentImpl(this);
      }
    }

    /**
     * Stateless; it reaches the root factory provider through the outer instances.
     */
    private final class MediaFragmentSubcomponentImpl implements MediaActivityModule_BindMediaFragment.MediaFragmentSubcomponent {
      private MediaFragmentSubcomponentImpl(MediaFragmentSubcomponentBuilder builder) {

      }

      /**
       * Goes through BaseFragment's members injector, so the factory lands in the field
       * MediaFragment inherits, set to the same shared factory as the activities.
       */
      private MediaFragment injectMediaFragment(MediaFragment instance) {
        BaseFragment_MembersInjector.injectViewModelFactory(instance, kotlinViewModelFactoryProvider.get());
        return instance;
      }

      @Override
      public void inject(MediaFragment arg0) {
        injectMediaFragment(arg0);
      }
    }
  }

  /**
   * Collects the build inputs; no method here sets androidModule, so build always supplies a
   * default AndroidModule.
   */
  private static final class Builder implements ApplicationComponent.Builder {
    private AndroidModule androidModule;

    private Application application;

    @Override
    public Builder application(Application application) {
      // A null application is rejected right away rather than at build time, and returning this
      // allows chained calls.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public ApplicationComponent build() {
      // Falls back to a new AndroidModule when none is present; the module factories above all
      // take this instance.
      if (androidModule == null) {
        this.androidModule = new AndroidModule();
      }
      // Throws IllegalStateException if application was never called, so the component is never
      // created without its root binding.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // Passes both inputs to the private constructor, which runs initialize before the component
      // is returned.
      return new DaggerApplicationComponent(androidModule, application);
    }
  }
}
