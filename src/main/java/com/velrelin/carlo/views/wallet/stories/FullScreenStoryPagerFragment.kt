/*
 * Shows the stories passed in the launching intent as a full-screen swipeable pager, starting at a
 * given index, and can return a story to the caller. The adapter gets callbacks for close,
 * previous, next, back and merchant profile. Close and merchant profile put a story in the result
 * and finish. The view model is given the current story id at start and on each page change, and
 * each story it publishes replaces the entry at the current page in the shared list.
 */
package com.velrelin.carlo.views.wallet.stories

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.model.Story
import stories.ListItem
import stories.StoryViewModel
import storypager.StoryPagerAdapter
import stories.smoothScrollTo
import com.velrelin.carlo.R
import com.velrelin.carlo.views.Utils.CarloPreferences
import java.io.Serializable

class FullScreenStoryPagerFragment : AppCompatActivity() {

    lateinit var storyViewModel: StoryViewModel
    private lateinit var pager: ViewPager2
    /**
     * Shared by the callbacks and the observer, which all index it by pager.currentItem, so its
     * size must stay equal to the page count.
     */
    private lateinit var stories: ArrayList<Story>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved pages are not restored: a StoryFragment is built only by the adapter, with its
        // pager, story and listener, so after a rotation the pager starts again from the intent.
        super.onCreate(null)
        AppCompatDelegate.setDefaultNightMode(CarloPreferences.getInstance(applicationContext).theme)
        setContentView(R.layout.fragment_full_screen_story_pager)

        // The caller must put an ArrayList of Story under "stories", or this cast fails.
        stories = intent.extras?.get("stories") as ArrayList<Story>

        storyViewModel = ViewModelProvider(this)[StoryViewModel::class.java]

        val pager = findViewById<ViewPager2>(R.id.story_pager)
        pager.isSaveEnabled = false
        pager.setPageTransformer(ListItem())
        this.pager = pager

        val pagerAdapter = StoryPagerAdapter(
            pager,
            stories,
            StoryPagerAdapter.Callbacks(
                onClose = {
                    val resultIntent = Intent()
                    resultIntent.putExtra("story", stories[pager.currentItem] as Serializable)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                },
                onPrevious = {
                    if (pager.currentItem > 0) {
                        pager.smoothScrollTo(pager.currentItem - 1,300L)
                    }
                },
                onNext = {
                    if ((pager.currentItem + 1) < stories.size) {
                        // On the last page, next finishes without calling setResult, so the caller
                        // gets the default cancelled result and no story.
                        pager.smoothScrollTo(pager.currentItem +1,300L)
                    } else {
                        this.finish()
                    }
                },
                onClosePager = {
                    this.onBackPressed()

                },
                onMerchantProfile = {
                    val resultIntent = Intent()
                    val story = stories[pager.currentItem]
                    val shop = stories[pager.currentItem].shop
                    resultIntent.putExtra("story", Story.copyWithDefaults(story, 0, "merchant_profile", 0, shop?.id, null, null, null, null, null, null, 0, 0x7F5, null))
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            ),
            this.supportFragmentManager,
            this.lifecycle
        )

        pager.adapter = pagerAdapter
        // Bundle.getInt gives 0 when "currentItem" is missing. Jumping without animation before
        // the first setStoryId makes that id match the page that is shown.
        pager.setCurrentItem(intent.extras!!.getInt("currentItem"),false)
        storyViewModel.setStoryId(stories[pager.currentItem].id)
        storyViewModel.selectedStory.observe(this) {
            // Replacing in place keeps the list size and order. For example, with currentItem 2
            // the observed story becomes stories[2].
            stories.removeAt(pager.currentItem)
            stories.add(pager.currentItem,it)
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Sends the id of the newly selected page, so selectedStory then updates that
                // page's entry.
                storyViewModel.setStoryId(stories[pager.currentItem].id)
            }
        })
    }
}
