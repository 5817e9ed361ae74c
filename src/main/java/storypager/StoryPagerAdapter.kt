/*
 * Feeds a ViewPager2 with one StoryFragment per story, each given the pager, its story and one
 * shared StoryListener. That listener turns page events into the host's Callbacks: onNext and a
 * timeout both advance, and onTapLeft goes back. FragmentStateAdapter creates the fragments on
 * demand, reading the stories list by reference.
 */
package storypager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.model.Story
import app.stories.StoryFragment

/**
 * One StoryFragment per story. The pages report taps and timeouts through StoryListener, which
 * this adapter turns into the host's Callbacks.
 */
class StoryPagerAdapter(
    private val pager: ViewPager2,
    private val stories: ArrayList<Story>,
    private val callbacks: Callbacks,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Holds the host's lambdas; they are reached only through the listener below.
     */
    class Callbacks(
        val onClose: () -> Unit,
        val onPrevious: () -> Unit,
        val onNext: () -> Unit,
        val onClosePager: () -> Unit,
        val onMerchantProfile: () -> Unit
    )

    interface StoryListener {
        fun onClose()
        fun onNext()
        fun onPrevious()
        fun onTapLeft()
        fun onTimeout()
    }

    /**
     * A single instance serves every page, so callbacks do not say which story raised them.
     */
    private val listener = object : StoryListener {
        // Shop name or avatar tapped: open the merchant's profile.
        override fun onClose() = callbacks.onMerchantProfile()
        override fun onNext() = callbacks.onNext()
        // The story's button: hand the story back so its link is followed.
        override fun onPrevious() = callbacks.onClose()
        override fun onTapLeft() = callbacks.onPrevious()
        // A timeout advances exactly as onNext does.
        override fun onTimeout() = callbacks.onNext()
    }

    override fun getItemCount(): Int = stories.size

    override fun createFragment(position: Int): Fragment = StoryFragment(pager, stories[position], listener)
}
