/*
 * Runs the onboarding carousel, with buttons to start, sign in or pick a city. onCreate creates
 * the view binding, subscribes to language changes, sets up the pager and indicator, starts
 * auto-sliding and prepares a blur overlay. It also opens CityActivity when the stored city id is
 * "-1". Auto-slide is a repeating task on a single-thread scheduler that posts each step to the UI
 * thread and skips it while paused is true. Dragging the pager and onPause set paused and cancel
 * the task, while an idle pager and onResume clear it and reschedule. currentPage is shared by the
 * page callback and the slide step, so sliding continues from wherever the user swiped.
 */
package com.velrelin.carlo.views.CarloUser;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager2.widget.ViewPager2;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.Utils.circleindicator.CircleIndicator;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import eightbitlab.com.blurview.BlurView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.model.PaymentProvider;

import com.velrelin.carlo.databinding.OnboardingBinding;

import app.adapters.CarouselAdapter;

import kotlin.jvm.internal.Intrinsics;

import app.locale.LocaleManager;

import analytics.AnalyticsEvents;

import stories.PagerScroller;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate; every method that reads it calls throwUninitializedPropertyAccessException
     * if it is still null, so none of them may run before onCreate assigns it.
     */
    private OnboardingBinding binding;
    /**
     * Single worker thread for the auto-slide task; created in onCreate and shut down in
     * onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * The pending auto-slide task, or null; startAutoSlide cancels it before scheduling a new one.
     */
    private ScheduledFuture<?> autoSlideTask;
    /**
     * Read inside the UI-thread part of each slide step, so a step already queued when the pager
     * is dragged or the activity pauses does nothing.
     */
    private boolean paused = false;
    /**
     * Page the next slide step moves on from; onPageSelected overwrites it with the page the user
     * lands on.
     */
    private int currentPage = 0;

    private Disposable languageSubscription;
    /**
     * Language seen at the last check, compared by refreshLocaleIfChanged.
     */
    private String language;

    public Map<Integer, View> _$_findViewCache = new LinkedHashMap();

    protected final void applyLocale(Resources resources) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context makes resources resolve in the saved language from the start.
        super.attachBaseContext(
                LocaleManager.getInstance(this).localize(base)
        );
    }

    /**
     * Intrinsics.areEqual is null-safe equality, so two null languages count as unchanged. When
     * the saved language differs, a localized context is built and its resources are passed to
     * applyLocale. The new value is stored in either case.
     */
    private final void refreshLocaleIfChanged() {
        String newLang = LocaleManager.getInstance(this).getSavedLanguage();
        if(!Intrinsics.areEqual(newLang, this.language)) {
            Context localizedContext = LocaleManager.getInstance(this).localize(this);
            this.applyLocale(localizedContext.getResources());
        }

        this.language = newLang;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding is created and stored before setContentView, since every later step reaches
        // views through it.
        OnboardingBinding binding = OnboardingBinding.inflate(this.getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
        this.binding = binding;

        OnboardingBinding localBinding = this.binding;
        if(localBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding = null;
        }

        this.setContentView(localBinding.getRoot());
        this.subscribeLocaleChanges();
        LocaleManager.getInstance(this)
                .localize(this);


        // Created before startAutoSlide, which throws if scheduler is still null.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        Intrinsics.checkNotNullExpressionValue(scheduler, "newSingleThreadScheduledExecutor()");
        this.scheduler = scheduler;

        this.setupPager();
        // onResume runs after onCreate and starts the slide again; because startAutoSlide cancels
        // the previous task first, only one stays scheduled.
        this.startAutoSlide();
        this.setupClickListeners();

        Drawable windowBackground = this.getWindow().getDecorView().getBackground();
        Intrinsics.checkNotNullExpressionValue(windowBackground, "window.decorView.background");
        OnboardingBinding localBinding2 = this.binding;
        if(localBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding2 = null;
        }

        BlurView blurView = localBinding2.blurView;

        View viewRoot = this.findViewById(android.R.id.content);
        Intrinsics.checkNotNull(viewRoot);
        // The blur view draws a blurred copy of the content root at radius 10, filling transparent
        // areas with the window background; onResume hides it and onPause shows it.
        blurView.setupWith((ViewGroup) viewRoot)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(10.0f);

        // A stored city id equal to "-1" opens the city picker on top of this screen.
        if(Intrinsics.areEqual(CarloPreferences.getInstance(this).getSelectedCity().getId(), "-1")) {
            startActivity(new Intent(this, CityActivity.class));
        }

        new AnalyticsEvents(this).logScreenView("OnBoardingActivity");
    }

    private final void subscribeLocaleChanges() {
        // The current language is recorded first, so an emission from the resources holder only
        // causes work if the language has changed since. The holder is subscribed on the io
        // scheduler and its results arrive on the main thread, where resources may be touched.
        this.language = LocaleManager.getInstance(this).getSavedLanguage();

        // The subscription is kept in a field and disposed in onDestroy.
        this.languageSubscription = LocaleManager.getInstance(this)
                .getResourcesHolder()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resources -> this.refreshLocaleIfChanged());
    }

    private final void setupPager() {
        CarouselAdapter adapter = new CarouselAdapter();

        OnboardingBinding localBinding = this.binding;
        if(localBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding = null;
        }

        localBinding.onboardingPager.setAdapter(adapter);
        OnboardingBinding localBinding2 = this.binding;
        if(localBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding2 = null;
        }

        CircleIndicator localBinding3 = localBinding2.circleIndicator;
        OnboardingBinding localBinding4 = this.binding;
        if(localBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding4 = null;
        }

        localBinding3.setViewPager(localBinding4.onboardingPager);

        OnboardingBinding localBinding5 = this.binding;
        if(localBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding5 = null;
        }

        localBinding5.onboardingPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Any state other than idle, such as dragging or settling, pauses and cancels the
                // slide; returning to idle reschedules it with a full 6-second delay.
                if(state == ViewPager2.SCROLL_STATE_IDLE) {
                    OnBoardingActivity.this.paused = false;
                    OnBoardingActivity.this.startAutoSlide();
                    return;
                }

                OnBoardingActivity.this.paused = true;
                OnBoardingActivity.this.stopAutoSlide();
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int whiteTextPageNumber = 1;
                // Positions with position % 3 == 1, such as 1, 4 and 7, get a black title, city
                // text and arrow and the black outlined button; positions such as 0, 2, 3 and 5
                // get white ones.
                boolean last_page = position % 3 == whiteTextPageNumber;
                // Stored so the next slide step continues from the page the user chose.
                OnBoardingActivity.this.currentPage = position;

                if(last_page) {
                    OnboardingBinding localBinding = OnBoardingActivity.this.binding;
                    if(localBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        localBinding = null;
                    }

                    localBinding.titleText.setTextColor(getApplicationContext().getResources()
                            .getColor(R.color.black));
                    OnboardingBinding localBinding2 = OnBoardingActivity.this.binding;
                    if(localBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        localBinding2 = null;
                    }

                    localBinding2.cityName.setTextColor(getApplicationContext().getResources()
                            .getColor(R.color.black));
                    OnboardingBinding localBinding3 = OnBoardingActivity.this.binding;
                    if(localBinding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        localBinding3 = null;
                    }

                    localBinding3.arrowIcon.setColorFilter(getApplicationContext().getResources()
                            .getColor(R.color.black));
                    OnboardingBinding localBinding4 = OnBoardingActivity.this.binding;
                    if(localBinding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        localBinding4 = null;
                    }

                    localBinding4.cityButton.setBackground(getApplicationContext().getResources()
                            .getDrawable(R.drawable.bg_rounded_outlined_black));
                } else {
                    OnboardingBinding localBinding5 = OnBoardingActivity.this.binding;
                    if(localBinding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        localBinding5 = null;
                    }

                    localBinding5.titleText.setTextColor(getApplicationContext().getResources()
                            .getColor(R.color.white));
                    OnboardingBinding localBinding6 = OnBoardingActivity.this.binding;
                    if(localBinding6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        localBinding6 = null;
                    }

                    localBinding6.cityName.setTextColor(getApplicationContext().getResources()
                            .getColor(R.color.white));
                    OnboardingBinding localBinding7 = OnBoardingActivity.this.binding;
                    if(localBinding7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        localBinding7 = null;
                    }

                    localBinding7.arrowIcon.setColorFilter(getApplicationContext().getResources()
                            .getColor(R.color.white));
                    OnboardingBinding localBinding8 = OnBoardingActivity.this.binding;
                    if(localBinding8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        localBinding8 = null;
                    }

                    localBinding8.cityButton.setBackground(getApplicationContext().getResources()
                            .getDrawable(R.drawable.bg_rounded_outlined));
                }
            }
        });
    }

    private final void setupClickListeners() {
        OnboardingBinding localBinding = this.binding;
        if(localBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding = null;
        }

        // This activity is the listener for all three buttons, and onClick tells them apart.
        localBinding.startButton.setOnClickListener(this);
        OnboardingBinding localBinding2 = this.binding;
        if(localBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding2 = null;
        }

        localBinding2.signInButton.setOnClickListener(this);
        OnboardingBinding localBinding3 = this.binding;
        if(localBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding3 = null;
        }

        localBinding3.cityButton.setOnClickListener(this);
    }

    /**
     * Shows the selected city's name and icon; because onResume calls this, a city chosen in
     * CityActivity appears on return.
     */
    private final void bindCity() {
        CarloPreferences carloPreferences = CarloPreferences.getInstance(this.getApplicationContext());
        PaymentProvider city = carloPreferences.getSelectedCity();
        String title = city.getName();
        // A null name leaves the previous text in place.
        if(title != null) {
            OnboardingBinding localBinding = this.binding;
            if(localBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                localBinding = null;
            }

            localBinding.cityName.setText(title);
        }

        String icon = city.getIcon();
        if(icon != null) {
            OnboardingBinding localBinding2 = this.binding;
            if(localBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                localBinding2 = null;
            }

            Context context = localBinding2.cityIcon.getContext();
            // While the icon loads, a spinning ring in the primary color with a 5 px stroke and 20
            // px radius is shown.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5.0f);
            circularProgressDrawable.setCenterRadius(20.0f);
            OnboardingBinding localBinding3 = this.binding;
            if(localBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                localBinding3 = null;
            }

            circularProgressDrawable.setColorSchemeColors(
                    new int[]{ContextCompat.getColor(localBinding3.cityIcon.getContext(), R.color.colorPrimary)});
            circularProgressDrawable.start();
            // An empty icon string skips loading and leaves the view as it was; a failed load
            // shows the ic_original_logo drawable.
            if(!Intrinsics.areEqual(city.getIcon(), "")) {
                RequestCreator request = Picasso.get()
                        .load(icon)
                        .error(R.drawable.ic_original_logo);

                OnboardingBinding localBinding4 = this.binding;
                if(localBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    localBinding4 = null;
                }

                request.placeholder(circularProgressDrawable)
                        .into(localBinding4.cityIcon);
            }
        }
    }

    private final void startAutoSlide() {
        // Cancelling first keeps at most one repeating task, since this runs from onCreate, from
        // onResume and whenever the pager returns to idle.
        if(this.autoSlideTask != null) {
            ScheduledFuture<?> scheduledFuture = this.autoSlideTask;
            if(scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
        }

        this.autoSlideTask = null;
        ScheduledExecutorService scheduledExecutorService = this.scheduler;
        if(scheduledExecutorService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scheduler");
            scheduledExecutorService = null;
        }

        // Every 6 seconds moves the pager to the next page on the UI thread, unless paused
        this.autoSlideTask = scheduledExecutorService.scheduleWithFixedDelay((Runnable) () -> {
            // The step is posted to the UI thread because it touches views and reads paused and
            // currentPage, which the UI thread also writes.
            runOnUiThread(() -> {
                if(!this.paused) {
                    // currentPage is advanced before the scroll, so from page 2 the pager moves to
                    // page 3 over 600 ms, across one pager width, with an accelerate-decelerate
                    // curve.
                    this.currentPage++;
                    OnboardingBinding localBinding = this.binding;
                    if(localBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        localBinding = null;
                    }

                    ViewPager2 pager = localBinding.onboardingPager;
                    Intrinsics.checkNotNullExpressionValue(pager, "binding.onboardingPager");
                    PagerScroller.smoothScrollTo(pager, this.currentPage, 600L, new AccelerateDecelerateInterpolator(), pager.getWidth());
                }
            });
        }, 6000L, 6000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancels the pending task but leaves the field set; cancel(true) may interrupt the worker
     * thread if a step is running, and a later cancel of the same future in startAutoSlide has no
     * further effect.
     */
    private final void stopAutoSlide() {
        if(this.autoSlideTask != null) {
            ScheduledFuture<?> scheduledFuture = this.autoSlideTask;
            Intrinsics.checkNotNull(scheduledFuture);
            scheduledFuture.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        OnboardingBinding localBinding = this.binding;
        if(localBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding = null;
        }

        Intent intent;

        // The clicked view is compared with the three buttons; any other view returns without
        // starting anything.
        if(Intrinsics.areEqual(v, localBinding.cityButton)) {
            intent = new Intent(this, CityActivity.class);
        } else {
            OnboardingBinding localBinding2 = this.binding;
            if(localBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                localBinding2 = null;
            }

            if(Intrinsics.areEqual(v, localBinding2.startButton)) {
                intent = new Intent(this, StartActivity.class);
            } else {
                OnboardingBinding localBinding3 = this.binding;
                if(localBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    localBinding3 = null;
                }

                if(!Intrinsics.areEqual(v, localBinding3.signInButton)) {
                    return;
                }

                intent = new Intent(this, SignInActivity.class);
            }
        }

        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps locale callbacks from reaching a destroyed activity.
        if(this.languageSubscription != null) {
            this.languageSubscription.dispose();
        }
        ScheduledExecutorService scheduledExecutorService = this.scheduler;
        if(scheduledExecutorService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scheduler");
            scheduledExecutorService = null;
        }

        // shutdown accepts no new tasks, and under the executor's default policy the repeating
        // slide task does not run again.
        scheduledExecutorService.shutdown();
    }

    @Override
    protected void onPause() {
        // The slide stops and the blur overlay is shown before the activity leaves the foreground.
        this.paused = true;
        this.stopAutoSlide();
        OnboardingBinding localBinding = this.binding;
        if(localBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding = null;
        }

        localBinding.blurView.setVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OnboardingBinding localBinding = this.binding;
        if(localBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            localBinding = null;
        }

        // Each return to the foreground hides the overlay, rebinds the city and restarts sliding.
        localBinding.blurView.setVisibility(View.GONE);
        this.bindCity();
        this.paused = false;
        this.startAutoSlide();
    }
}
