/*
 * Keeps the most recent story received for an id in LiveData; each setStoryId call makes a fresh
 * request.
 */
package stories

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.customer.CustomerApi
import app.cache.ErrorConfig
import app.model.Story

/**
 * Holds the story on screen: setting its id fetches it from the server (which also counts the
 * view) and publishes the fresh copy in selectedStory.
 */
class StoryViewModel(application: Application) : AndroidViewModel(application) {

    private val story = MutableLiveData<Story>()
    val selectedStory: LiveData<Story> get() = story

    fun setStoryId(id: Int) {
        // Errors go to an empty handler, and a null result leaves the previous story published, so
        // observers see no change on failure.
        CustomerApi.create(ErrorConfig(getApplication()) { _, _ -> })
            .getStory(id) { result, _ -> if (result != null) story.value = result }
    }
}
