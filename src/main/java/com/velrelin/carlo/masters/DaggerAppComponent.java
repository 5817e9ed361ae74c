/*
 * Dependency graph for the app's crypto services, written in the shape of a Dagger/Hilt component.
 * The root builds each binding lazily through a SwitchingProvider keyed by an integer and caches
 * it with DoubleCheck, so each binding is one instance per root component. The AesCryptography
 * from id 0 is what the activity and fragment components inject into the pin code screen, the
 * payment screen and the biometric fragment. Nested builders create the activity-retained,
 * activity, view-model and fragment components, and each keeps a reference back to the root.
 */
package com.velrelin.carlo.masters;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.fragments.InjectionHelper;

import com.velrelin.carlo.views.CarloUser.PinActivity;
import com.velrelin.carlo.views.Fragments.BiometricFragment;
import com.velrelin.carlo.views.Utils.PinCodeActivity;
import com.velrelin.carlo.views.Utils.PinCodeActivityUtils;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.velrelin.carlo.views.payment.PaymentProcessHelper;

import crypto2.AesCryptographyProvider;
import crypto2.AesKeyGeneratorProvider;
import crypto2.CryptoFactory;
import crypto2.KeyStoreProvider;
import crypto2.RsaKeyGeneratorProvider;
import crypto2.RsaKeyPairGeneratorProvider;
import crypto2.SharedPreferencesProvider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import com.velrelin.carlo.masters.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.inject.Provider;

import cryptography.AesCipher;
import cryptography.AesCryptography;
import cipher.DataSource;

import aeskey.AesKeyGenerator;
import aeskey.AesKeyProvider;

import rsakey.RsaKeyGenerator;
import rsakey.RsaKeyParams;

public final class DaggerAppComponent extends ApplicationComponentBase {

    /**
     * Module whose methods create the platform crypto primitives; the Builder always supplies a
     * new one.
     */
    private final CryptoFactory appModule;

    /**
     * Alias of this, handed to the providers and nested builders.
     */
    private final DaggerAppComponent self = this;
    private final ApplicationContextModule applicationContextModule;

    /**
     * Both modules are stored before initialize, but the providers only read them when first
     * resolved.
     */
    private DaggerAppComponent(ApplicationContextModule applicationContextModuleParam, CryptoFactory appModuleParam) {
        appModule = appModuleParam;
        applicationContextModule = applicationContextModuleParam;
        initialize(applicationContextModuleParam, appModuleParam);

    }

    /**
     * Key provider built from the module and a new AesKeyGenerator; its only caller is
     * SwitchingProvider id 1, whose DoubleCheck wrapper keeps it to one instance.
     */
    private AesKeyProvider provideCipherManager() {
        return AesKeyGeneratorProvider.provideAesKeyGenerator(appModule, createCryptoManager());
    }

    /**
     * Wraps the cached RsaKeyGenerator from id 4, which makes the AES key path depend on the RSA
     * path.
     */
    private DataSource createDataSource() {
        return new DataSource(cryptoProvider.get());
    }

    private SharedPreferences provideSharedPreferences() {
        return SharedPreferencesProvider.provideSharedPreferences(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Reached only through id 4; passes RsaKeyGeneratorProvider a new RsaKeyParams built over the
     * shared KeyStore (id 2), the key-pair generator (id 5) and the application context.
     */
    private RsaKeyGenerator provideBiometricStore() {
        return RsaKeyGeneratorProvider.provideRsaKeyGenerator(appModule, createBiometricDataSource());
    }

    /**
     * Combines the shared KeyStore (id 2), the AES KeyGenerator (id 3), a new DataSource and the
     * shared SharedPreferences (id 6). Each call makes a new instance, but its only caller is
     * provideCipherManager.
     */
    private AesKeyGenerator createCryptoManager() {
        return new AesKeyGenerator(keyStoreProvider.get(), keyGeneratorProvider.get(), this.createDataSource(), sharedPreferencesProvider.get());
    }

    /**
     * Uses the cached key provider (id 1) and the same SharedPreferences instance the key
     * generator received.
     */
    private AesCipher createCredentialStore() {
        return new AesCipher(pinManagerProvider.get(), sharedPreferencesProvider.get());
    }

    private RsaKeyParams createBiometricDataSource() {
        return new RsaKeyParams(keyStoreProvider.get(), keyPairGeneratorProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Top of the chain behind id 0. Java evaluates arguments left to right, so a first resolve
     * starts id 1, then fills 2 and 3, then 4, which needs 5, then 6. Each is created at most
     * once.
     */
    private AesCryptography provideAccountActions() {
        return AesCryptographyProvider.provideAesCryptography(appModule, createCredentialStore());
    }

    /**
     * Each field gets a DoubleCheck over a SwitchingProvider. Nothing is built here, since a
     * SwitchingProvider only creates its object on get, so the assignment order need not follow
     * the dependency order. DoubleCheck returns that first object on every later get.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam, final CryptoFactory appModuleParam) {
        this.keyStoreProvider = DoubleCheck.provider((Provider) (new SwitchingProvider(self, 2)));
        this.keyGeneratorProvider = DoubleCheck.provider((Provider) (new SwitchingProvider(self, 3)));
        this.keyPairGeneratorProvider = DoubleCheck.provider((Provider) (new SwitchingProvider(self, 5)));
        this.cryptoProvider = DoubleCheck.provider((Provider) (new SwitchingProvider(self, 4)));
        this.sharedPreferencesProvider = DoubleCheck.provider((Provider) (new SwitchingProvider(self, 6)));
        this.pinManagerProvider = DoubleCheck.provider((Provider) (new SwitchingProvider(self, 1)));
        this.accountActionsProvider = DoubleCheck.provider((Provider) (new SwitchingProvider(self, 0)));
    }

    @Override
    public void inject(CarloApplication application) {

    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Each call returns a new builder, and each build from it makes a new retained component.
        return new ActivityRetainedCBuilder(self);
    }

    /**
     * Entry point used by BaseApplication's component supplier.
     */
    public static Builder builder() {
        return new Builder();
    }

    private Provider<KeyStore> keyStoreProvider;
    private Provider<KeyGenerator> keyGeneratorProvider;
    private Provider<KeyPairGenerator> keyPairGeneratorProvider;
    private Provider<RsaKeyGenerator> cryptoProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<AesKeyProvider> pinManagerProvider;
    private Provider<AesCryptography> accountActionsProvider;

    /**
     * Only the context module can be set; appModule starts null, so build always creates a new
     * CryptoFactory.
     */
    public static final class Builder {

        private ApplicationContextModule applicationContextModule;

        private CryptoFactory appModule;

        private Builder() {
        }

        public Builder applicationContextModule(@NonNull ApplicationContextModule applicationContextModule) {
            // checkNotNull rejects null right here with a NullPointerException rather than at
            // build.
            this.applicationContextModule = (ApplicationContextModule) Preconditions.checkNotNull(applicationContextModule);
            return this;
        }

        public ApplicationComponentBase build() {
            // Fails when applicationContextModule was never set.
            Preconditions.checkBuilderRequirement(this.applicationContextModule, ApplicationContextModule.class);
            if (this.appModule == null) {
                this.appModule = new CryptoFactory();
            }

            return new DaggerAppComponent(this.applicationContextModule, this.appModule);
        }
    }

    /**
     * One class serves every root binding: the id picks the factory call on get, so creation waits
     * until first use, and the caching lives in the DoubleCheck wrapper, not here.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            switch (id) {
                case 0:
                    return (T) appComponent.provideAccountActions();

                case 1:
                    return (T) appComponent.provideCipherManager();

                case 2:
                    // Ids 2, 3 and 5 come straight from the module as the KeyStore, the AES
                    // KeyGenerator and the RSA KeyPairGenerator; both the AES and the RSA key
                    // paths share the one KeyStore.
                    return (T) KeyStoreProvider.provideKeyStore((appComponent.appModule));

                case 3:
                    return (T) appComponent.appModule.createAesKeyGenerator();

                case 4:
                    return (T) appComponent.provideBiometricStore();

                case 5:
                    return (T) RsaKeyPairGeneratorProvider.provideRsaKeyPairGenerator((appComponent.appModule));

                case 6:
                    return (T) appComponent.provideSharedPreferences();

                default:

                    // An id outside 0 to 6 fails here, on the first get rather than at
                    // construction.
                    throw new AssertionError(id);
            }
        }

        private final DaggerAppComponent appComponent;

        private final int id;

        SwitchingProvider(DaggerAppComponent appComponent, int id) {
            this.appComponent = appComponent;
            this.id = id;
        }
    }

    /**
     * Holds only the root reference; build takes no further input.
     */
    private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {

        private final DaggerAppComponent appComponent;

        private ActivityRetainedCBuilder(DaggerAppComponent appComponentParam) {

            appComponent = appComponentParam;
        }

        @Override
        public ViewModelComponentBase build() {
            return new ActivityRetainedComponentImpl(appComponent);
        }


    }

    /**
     * Retained component that owns a cached ActivityRetainedLifecycle and passes the root on to
     * activity builders.
     */
    private static final class ActivityRetainedComponentImpl extends ViewModelComponentBase {

        private final DaggerAppComponent appComponent;

        private final ActivityRetainedComponentImpl self = this;
        /**
         * Set by initialize from the constructor; DoubleCheck gives one lifecycle object per
         * retained component.
         */
        private Provider activityRetainedLifecycleProvider;

        private void initialize() {
            activityRetainedLifecycleProvider = DoubleCheck.provider((Provider) (new LifecycleSwitchingProvider(appComponent, self, 0)));
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityCBuilder(appComponent, self);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return (ActivityRetainedLifecycle) activityRetainedLifecycleProvider.get();
        }

        /**
         * The activity must be set before build, which otherwise fails its requirement check.
         */
        private static final class ActivityCBuilder implements ActivityComponentBuilder {

            private final DaggerAppComponent appComponent;

            private Activity activity;
            private final ActivityRetainedComponentImpl activityRetainedComponent;

            @NonNull
            @Override
            public ActivityCBuilder activity(@NonNull Activity activity) {
                this.activity = (Activity) Preconditions.checkNotNull(activity);
                return this;
            }

            @Override
            public ActivityInjectorBase build() {
                Preconditions.checkBuilderRequirement(this.activity, Activity.class);
                return new ActivityCImpl(appComponent, activityRetainedComponent, this.activity);
            }

            private ActivityCBuilder(DaggerAppComponent appComponentParam, ActivityRetainedComponentImpl activityRetainedComponentParam) {

                appComponent = appComponentParam;
                activityRetainedComponent = activityRetainedComponentParam;
            }
        }

        private static final class LifecycleSwitchingProvider<T> implements Provider<T> {

            private final DaggerAppComponent appComponent;

            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

            private final int id;

            LifecycleSwitchingProvider(DaggerAppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
                this.appComponent = appComponent;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.id = id;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T get() {
                if (id == 0) {
                    // Only id 0 is handled; any other id throws AssertionError.
                    return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
                }

                throw new AssertionError(id);
            }
        }

        private ActivityRetainedComponentImpl(DaggerAppComponent appComponentParam) {

            appComponent = appComponentParam;
            initialize();
        }
    }

    /**
     * getHiltViewModelMap returns an empty map, so no view model is provided through this
     * component.
     */
    private static final class ViewModelCImpl extends ViewModelComponentBaseImpl {
        private final ViewModelCImpl self = this;
        private final DaggerAppComponent appComponent;
        private final ActivityRetainedComponentImpl activityRetainedComponent;

        @Override
        public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
            return Collections.emptyMap();
        }

        private ViewModelCImpl(final DaggerAppComponent appComponentParam, final ActivityRetainedComponentImpl activityRetainedComponentParam, final SavedStateHandle savedStateHandleParam) {

            appComponent = appComponentParam;
            activityRetainedComponent = activityRetainedComponentParam;
        }

    }

    /**
     * Activity component that injects the root's cached AesCryptography into the pin code and
     * payment activities and creates the fragment and view-model builders.
     */
    private static final class ActivityCImpl extends ActivityInjectorBase {
        private final ActivityCImpl self = this;
        private final DaggerAppComponent appComponent;
        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private ActivityCImpl(DaggerAppComponent appComponentParam, ActivityRetainedComponentImpl activityRetainedComponentParam, Activity activityParam) {

            appComponent = appComponentParam;
            activityRetainedComponent = activityRetainedComponentParam;
        }

        private PinCodeActivity injectPinCodeActivity(PinCodeActivity pinCodeActivity) {
            // The same instance every time, because accountActionsProvider is DoubleCheck-cached
            // in the root; the pin code activity, the payment activity and the biometric fragment
            // all share it.
            PinCodeActivityUtils.setPinCodeHelper(pinCodeActivity, (AesCryptography) appComponent.accountActionsProvider.get());
            return pinCodeActivity;
        }

        @Override
        public void injectPinActivity(PinActivity pinActivity) {

        }

        @Override
        public void inject(PinCodeActivity pinCodeActivity) {
            injectPinCodeActivity(pinCodeActivity);
        }

        @Override
        public void inject(PaymentProcessActivity paymentProcessActivity) {
            injectPaymentProcessActivity(paymentProcessActivity);
        }

        private PaymentProcessActivity injectPaymentProcessActivity(PaymentProcessActivity paymentProcessActivity) {
            PaymentProcessHelper.setProcessListener(paymentProcessActivity, (AesCryptography) appComponent.accountActionsProvider.get());
            return paymentProcessActivity;
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            return new FragmentCBuilder(appComponent, activityRetainedComponent, self);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Each call makes a new factory with a new ViewModelCBuilder; the empty set registers
            // no view-model keys.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationContextModule), Collections.emptySet(), new ViewModelCBuilder(appComponent, activityRetainedComponent));
        }

        private static final class ViewModelCBuilder implements ViewModelComponentBuilder {

            private SavedStateHandle savedStateHandle;

            private final DaggerAppComponent appComponent;

            private final ActivityRetainedComponentImpl activityRetainedComponent;

            @Override
            public ViewModelCBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
                this.savedStateHandle = (SavedStateHandle) Preconditions.checkNotNull(savedStateHandle);
                return this;
            }

            @Override
            public ViewModelComponentBaseImpl build() {
                // The setter rejects a null handle and build rejects one that was never set.
                Preconditions.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle.class);
                return new ViewModelCImpl(appComponent, activityRetainedComponent, this.savedStateHandle);
            }

            private ViewModelCBuilder(DaggerAppComponent appComponentParam, ActivityRetainedComponentImpl activityRetainedComponentParam) {

                appComponent = appComponentParam;
                activityRetainedComponent = activityRetainedComponentParam;
            }
        }

        /**
         * Captures the enclosing components; the fragment is required at build, as the check below
         * enforces.
         */
        private static final class FragmentCBuilder implements FragmentComponentBuilder {

            private final DaggerAppComponent appComponent;
            private final ActivityRetainedComponentImpl activityRetainedComponent;
            private final ActivityCImpl activityComponent;
            private Fragment fragment;

            @Override
            public FragmentCBuilder fragment(Fragment fragment) {
                this.fragment = (Fragment) Preconditions.checkNotNull(fragment);
                return this;
            }

            @Override
            public FragmentInjectorBase build() {
                Preconditions.checkBuilderRequirement(fragment, Fragment.class);
                return new FragmentCImpl(appComponent, activityRetainedComponent, activityComponent, fragment);
            }

            private FragmentCBuilder(final DaggerAppComponent appComponentParam, final ActivityRetainedComponentImpl activityRetainedComponentParam, final ActivityCImpl activityComponentParam) {

                appComponent = appComponentParam;
                activityRetainedComponent = activityRetainedComponentParam;
                activityComponent = activityComponentParam;
            }
        }

    }

    /**
     * Fragment component that reuses its activity's view-model factory and injects the shared
     * AesCryptography into BiometricFragment.
     */
    private static final class FragmentCImpl extends FragmentInjectorBase {
        private final FragmentCImpl self = this;
        private final DaggerAppComponent appComponent;
        private final ActivityRetainedComponentImpl activityRetainedComponent;
        private final ActivityCImpl activityComponent;

        @Override
        public void inject(BiometricFragment biometricFragment) {
            injectBiometricFragment(biometricFragment);
        }


        private BiometricFragment injectBiometricFragment(BiometricFragment biometricFragment) {
            InjectionHelper.injectDependency(biometricFragment, (AesCryptography) appComponent.accountActionsProvider.get());
            return biometricFragment;
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the activity component, so each call builds a new factory of the same
            // kind the activity uses.
            return activityComponent.getHiltInternalFactoryFactory();
        }

        private FragmentCImpl(final DaggerAppComponent appComponentParam, final ActivityRetainedComponentImpl activityRetainedComponentParam, final ActivityCImpl activityComponentParam, final Fragment fragmentParam) {

            appComponent = appComponentParam;
            activityRetainedComponent = activityRetainedComponentParam;
            activityComponent = activityComponentParam;
        }

    }
}
