/*
 * Runs a swipeable carousel that also advances on its own every two seconds. A single-thread
 * scheduler fires ticks, which are posted to the UI thread. The page callback pauses this timer
 * while the user drags and restarts it once scrolling settles. Pages 0 and 4 are wrap copies, so
 * both the callback and the tick jump from them to real page 3 or 1. The timer runs between
 * onResume and onPause, and the scheduler lives from onCreate to onDestroy.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters.CarouselAdapter;

import analytics.AnalyticsEvents;

import com.velrelin.carlo.R;

import com.velrelin.carlo.databinding.GuidBinding;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CarloGuidActivity extends AppCompatActivity {

    private GuidBinding binding;
    private ScheduledExecutorService scheduler;
    /**
     * Holds the current repeating auto-scroll task. It is null until the first start and is
     * replaced on every restart.
     */
    private ScheduledFuture<?> scheduledTask;
    /**
     * True while the pager is dragging or settling; a tick that arrives then does nothing.
     */
    private boolean userScrolling = false;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = GuidBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Initialize the scheduler in onCreate
        scheduler = Executors.newSingleThreadScheduledExecutor();

        setupBackButton();
        setupViewPager();

        (new AnalyticsEvents(this)).logScreenView("CarloGuidActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Shutdown the scheduler when the activity is destroyed
        scheduler.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners and the page callback are set up once in onCreate; only auto-scroll restarts
        // on every resume.
        startAutoScroll();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopAutoScroll();
    }

    private void setupViewPager() {
        CarouselAdapter adapter = new CarouselAdapter();

        binding.viewPager.setAdapter(adapter);
        // Starts on page 1, the first real page, so a swipe back reaches copy page 0 and can wrap.
        binding.viewPager.setCurrentItem(1);
        binding.indicator.setViewPager(binding.viewPager);

        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                // Any non-idle state stops the timer, so a tick never moves the page under the
                // user's finger. Once idle, the timer restarts with a fresh two-second delay.
                // Smooth page changes made by ticks also pass through settling, so the delay
                // counts from each page change.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // pages 0 and 4 are copies used to wrap around the carousel
                    if (binding.viewPager.getCurrentItem() == 0) {
                        // Jumping without animation hides the wrap. For example, swiping right
                        // from page 3 reaches copy 4, which is then silently swapped for real page
                        // 1.
                        binding.viewPager.setCurrentItem(3, false);
                    } else if (binding.viewPager.getCurrentItem() == 4) {
                        binding.viewPager.setCurrentItem(1, false);
                    }
                    userScrolling = false;
                    startAutoScroll();
                } else {
                    userScrolling = true;
                    stopAutoScroll();
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The close text is black on page 1 and white on every other page.
                if (position == 1) {
                    binding.closeText.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                } else {
                    binding.closeText.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                }
            }
        });
    }

    private void setupBackButton() {
        binding.closeText.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void startAutoScroll() {
        // Cancelling first keeps only one repeating task alive; otherwise each resume or idle
        // would add another timer. The first tick comes two seconds after this call.
        stopAutoScroll();
        scheduledTask = scheduler.scheduleAtFixedRate(this::onScrollTick, 2, 2, TimeUnit.SECONDS);
    }

    private void onScrollTick() {
        // Ticks run on the scheduler thread, so the page change is posted to the UI thread, where
        // views may be touched.
        runOnUiThread(this::advancePage);
    }

    private void advancePage() {
        if (!userScrolling) {
            // Trace: from page 2 a tick moves to 3, and from 3 to copy 4. The idle callback then
            // swaps 4 for 1. The 4 and 0 cases cover a tick that arrives before that swap.
            switch (binding.viewPager.getCurrentItem()) {
                case 4:
                    binding.viewPager.setCurrentItem(1, true);
                    break;
                case 0:
                    binding.viewPager.setCurrentItem(3, true);
                    break;
                default:
                    binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() + 1, true);
                    break;
            }
        }
    }

    private void stopAutoScroll() {
        if (scheduledTask != null) {
            // cancel(false) lets a tick that is already running finish, but stops any further
            // runs.
            scheduledTask.cancel(false);
        }
    }
}
