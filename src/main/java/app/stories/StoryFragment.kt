/*
 * Shows one story as a page inside a ViewPager2: a header with the shop name and avatar, an image
 * whose blurred copy fills the background, a title, an HTML description, a button, a view count
 * and a 7-second progress bar. The progress animator drives auto-advance: when it ends while the
 * fragment is visible, it calls the listener's onTimeout. Touches pause the animator, a short tap
 * resumes it and moves left or right by screen half, and a vertical swipe calls onNext. Pager
 * scroll state, onPause and onResume also pause, resume or restart the same animator. Navigation
 * itself is left to the StoryListener.
 */
package app.stories

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Spanned
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import storypager.StoryPagerAdapter.StoryListener
import app.ids.ViewIds
import app.model.Story

import com.velrelin.carlo.R
import com.velrelin.carlo.masters.CarloApplication
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.velrelin.carlo.views.Utils.CarloPreferences
import com.velrelin.carlo.views.Utils.setInvisible
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The pager, story and listener come in through the constructor; the pager is used only to
 * register and unregister the scroll-state callback.
 */
class StoryFragment(
        private var mPager: ViewPager2,
        private var story: Story,
        private val onStoryClickListener: StoryListener
) : Fragment(), View.OnTouchListener, View.OnClickListener {

    /**
     * Stays null until onCreateView builds it, so the safe-calls that pause or resume it do
     * nothing before then.
     */
    var progressAnimator: ObjectAnimator? = null
    /**
     * Set on ACTION_DOWN and subtracted on ACTION_UP to tell a quick tap from a hold.
     */
    private var touchDownTime: Long = 0
    /**
     * Set true by the gesture detector on a vertical swipe; while it is true, the up/cancel branch
     * of onTouch skips tap handling.
     */
    var isScrolling = false
    /**
     * Cleared for 600 ms after each tap, and during that time onTouch consumes every event without
     * acting on it.
     */
    private var touchEnabled: Boolean = true
    /**
     * Kept so onDestroyView can unregister the exact callback instance that onCreateView
     * registered.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Attached to the shop name and avatar in onCreateView, so tapping the header closes the
     * stories.
     */
    private val clickListener = View.OnClickListener {
        onStoryClickListener.onClose()
    }

    /**
     * Built when the fragment is constructed and fed only ACTION_MOVE events from onTouch.
     */
    private val gestureDetector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            // The distances are the pixels moved since the previous event. For example, distanceY
            // 40 with distanceX 2 counts as a vertical swipe and calls onNext, while distanceY 40
            // with distanceX 10 only pauses the progress.
            if (Math.abs(distanceY) > 30 && Math.abs(distanceX) < 5) {
                onStoryClickListener.onNext()
                isScrolling = true
                return true
            }
            progressAnimator?.pause()
            return false
        }
    })

    /**
     * Each tap area detaches itself for 600 ms after firing, which debounces it. Two taps within
     * 600 ms on the right area call onTimeout once, and the coroutine then re-attaches this
     * fragment as the listener.
     */
    override fun onClick(view: View?) {
        if (view == requireView().findViewById<View>(ViewIds.right_tap_area)) {
            onStoryClickListener.onTimeout()
            requireView().findViewById<View>(ViewIds.right_tap_area).setOnClickListener(null)
            lifecycleScope.launch {
                delay(600)
                requireView().findViewById<View>(ViewIds.right_tap_area).setOnClickListener(this@StoryFragment)
            }
        } else if (view == requireView().findViewById<View>(ViewIds.left_tap_area)) {
            onStoryClickListener.onTapLeft()
            requireView().findViewById<View>(ViewIds.left_tap_area).setOnClickListener(null)
            lifecycleScope.launch {
                delay(600)
                requireView().findViewById<View>(ViewIds.left_tap_area).setOnClickListener(this@StoryFragment)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("StoryFragment", story.title)
        // Inflate the layout with stories
        val view = inflater.inflate(R.layout.fragment_story, container, false)

        // The isResumed check keeps a page that is not resumed from having its progress restarted
        // when the pager settles.
        val callback = object : ViewPager2.OnPageChangeCallback(){
            override fun onPageScrollStateChanged(position: Int) {
                // The progress runs only while the pager is idle (state 0) and pauses while it is
                // dragged or settling.
                if(position==0){
                    if (isResumed) progressAnimator?.resume()
                }
                else{
                    progressAnimator?.pause()
                }
            }
        }
        pageChangeCallback = callback
        mPager.registerOnPageChangeCallback(callback)

        // Populate story overlay top
        val shopAvatarImageView = view.findViewById<CircleImageView>(ViewIds.shop_avatar)
        shopAvatarImageView.setImageResource(R.drawable.img_carlo)
        view.findViewById<TextView>(ViewIds.shop_name).text = "Demo App"
        // The name and avatar set here are defaults; if the story has a shop, they are overwritten
        // further down.
        view.findViewById<TextView>(ViewIds.published_since).text = story.getPublishedSince()


        // Story image
        Picasso.get()
                .load(story.imageUrl)
                .noFade()
                .into(view.findViewById<ImageView>(ViewIds.story_image), object : Callback {
                    // Reads the screen size, converts the loaded image to a bitmap and passes it
                    // to BitmapBlur.blur with height before width. The result becomes the
                    // story_background.
                    override fun onSuccess() {
                        val displayMetrics = DisplayMetrics()
                        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                        val height: Int = displayMetrics.heightPixels
                        val width: Int = displayMetrics.widthPixels

                        val drawable = view.findViewById<ImageView>(ViewIds.story_image).drawable
                        val bitmap = drawable.toBitmap()
                        val blurredBitmap = BitmapBlur.blur(bitmap, height, width)
                        val background: ConstraintLayout = view.findViewById<ConstraintLayout>(ViewIds.story_background)
                        background.background = BitmapDrawable(view.resources, blurredBitmap)
                    }

                    // On a load error, the background is left as the layout defines it.
                    override fun onError(e: Exception?) {
                    }
                })



        // Populate story content
        val category = story.shop


        // When a shop is present, its name replaces the default. Its avatar is loaded from
        // it.category, with an initials drawable as the error image.
        category?.let {
            val shopNameView = view.findViewById<TextView>(ViewIds.shop_name)
            shopNameView.text = it.businessName
            val shopAvatarView = view.findViewById<CircleImageView>(ViewIds.shop_avatar)
            val placeholderBuilder = CarloApplication.getInstance().getTextDrawableBuilder()
                    .width(shopAvatarView.layoutParams.width)
                    .height(shopAvatarView.layoutParams.height)
            val placeholder = placeholderBuilder.endConfig()
            val initials = CarloPreferences.getInitials(it.businessName)
            // The color is keyed on the business name, so the same shop always gets the same
            // placeholder color.
            val avatarPlaceholder = placeholder.build(initials, ColorGenerator.MATERIAL.getColor(it.businessName))
            try {
                Picasso.get()
                        .load(it.category)
                        .error(avatarPlaceholder)
                        .into(shopAvatarView)

            } catch (e: Exception) {
                shopAvatarView.setImageDrawable(avatarPlaceholder)
            }
        }

        view.findViewById<TextView>(ViewIds.story_title).text = story.title
        view.findViewById<TextView>(ViewIds.story_description).text = htmlToSpanned(story.description)
        view.findViewById<Button>(ViewIds.story_button).text = story.buttonName
        val viewsCountView = view.findViewById<TextView>(ViewIds.views_count)
        viewsCountView.setInvisible(story.isViewsCountVisible)
        viewsCountView.text = story.viewsCount.toString() + " " + getString(R.string.views)

        // An empty listener makes this view clickable, so taps on it are consumed and do not reach
        // the views beneath it.
        view.findViewById<View>(ViewIds.click_consumer).setOnClickListener { }



        // Animates progress from 0 to 7000 over 7000 ms with a linear interpolator, so it advances
        // by one unit per millisecond; after 3500 ms the value is 3500.
        progressAnimator = ObjectAnimator.ofInt(view.findViewById<ProgressBar>(ViewIds.story_progress), "progress", 0, 7000).apply {
            duration = 7000
            interpolator = LinearInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // The isVisible check keeps a fragment that is not shown from advancing the
                    // pager when its animator finishes.
                    if (isVisible) onStoryClickListener.onTimeout()
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

            })
        }
        view.findViewById<View>(ViewIds.touch_area).setOnTouchListener(this)
        // The tap areas get their click listener only after 1000 ms, so taps in the first second
        // after the view is created do not navigate.
        lifecycleScope.launch {
            delay(1000)
            view.findViewById<View>(ViewIds.right_tap_area).setOnClickListener(this@StoryFragment)
            view.findViewById<View>(ViewIds.left_tap_area).setOnClickListener(this@StoryFragment)
        }
        view.findViewById<Button>(ViewIds.story_button).setOnClickListener {
            onStoryClickListener.onPrevious()
        }
        view.findViewById<ConstraintLayout>(ViewIds.next_story_layout).setOnClickListener {
            onStoryClickListener.onNext()
        }
        // The header closes the stories when there is no shop, when the shop id is null or when
        // the id is nonzero; only a shop with id 0 leaves the header without a click listener.
        if (category?.id == null || category.id != 0) {
            arrayOf(
                    view.findViewById<TextView>(ViewIds.shop_name),
                    view.findViewById<CircleImageView>(ViewIds.shop_avatar)
            ).forEach {
                it.setOnClickListener(clickListener)
            }
        }

        // A long press pauses the progress and consumes the event, so no click follows it.
        view.setOnLongClickListener {
            progressAnimator?.pause()
            true // return true to eat up this touch event
        }
        return view
    }

    override fun onDestroyView() {
        // The callback captures this fragment, so it is removed here to stop the pager calling
        // into the animator of a destroyed view.
        pageChangeCallback?.let { mPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Rewinding to zero before pausing means a page the user returns to starts its timer from
        // the beginning.
        progressAnimator?.currentPlayTime = 0L
        progressAnimator?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Starts the animator again from zero each time the page becomes resumed.
        progressAnimator?.currentPlayTime = 0L
        progressAnimator?.start()
    }

    override fun onTouch(touchedView: View, event: MotionEvent): Boolean {
        // Returns true on every path, so the touch area consumes all events, including those
        // ignored during the 600 ms lockout.
        if (!touchEnabled) return true
        when (touchedView) {
            requireView().findViewById<View>(ViewIds.touch_area) -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownTime = System.currentTimeMillis()
                        progressAnimator?.pause()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        gestureDetector.onTouchEvent(event)
                        return true
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                        if (!isScrolling) {
                            val time = System.currentTimeMillis() - touchDownTime
                            Log.d("setOnTouchListener", time.toString())
                            // A press shorter than 300 ms is a tap. For example, a press lasting
                            // 200 ms at x = 100 on a 1080-pixel-wide screen falls in the left half
                            // and calls onTapLeft, and the same tap at x = 700 calls onTimeout. A
                            // press of 300 ms or longer only resumes the progress.
                            if (time < 300) {
                                progressAnimator?.resume()
                                if (event.x < touchedView.resources.displayMetrics.widthPixels / 2) {
                                    onStoryClickListener.onTapLeft()
                                } else {
                                    onStoryClickListener.onTimeout()
                                }
                            } else if (time >= 300) {
                                progressAnimator?.resume()
                            }

                            // Ignore touches for a short moment after a tap
                            touchEnabled = false
                            lifecycleScope.launch {
                                delay(600)
                                touchEnabled = true
                            }

                            return true
                        }
                    }
                }
            }
        }
        return true

    }

    /**
     * Removes empty paragraphs made of a single non-breaking space before parsing in compact mode,
     * so they add no blank lines to the description.
     */
    fun htmlToSpanned(htmlText: String): Spanned {
        val htmlTextReplaced = htmlText.replace(Regex("<p>&nbsp;</p>"), "")
        return HtmlCompat.fromHtml(htmlTextReplaced, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

}
