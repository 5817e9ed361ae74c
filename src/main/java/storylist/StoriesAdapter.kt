/*
 * Binds a fixed list of stories to thumbnail rows. Each row shows the shop's business name when
 * the story has a shop, else the story title, plus an image loaded with Picasso. The list is held
 * by reference, so changes to it need the caller to notify the adapter.
 */
package storylist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Story
import com.squareup.picasso.Picasso
import com.velrelin.carlo.R

/**
 * The row of story thumbnails on the wallet tab; a tap passes the story's position on.
 */
class StoriesAdapter(
    private val stories: List<Story>,
    private val onStoryClicked: (Int) -> Unit
) : RecyclerView.Adapter<StoriesAdapter.StoryViewHolder>() {

    class StoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_story)
        val title: TextView = itemView.findViewById(R.id.tv_story_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder =
        StoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_story, parent, false))

    override fun getItemCount(): Int = stories.size

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        val story = stories[position]
        holder.title.text = story.shop?.businessName ?: story.title
        // A null or empty URL skips the load.
        if (!story.imageUrl.isNullOrEmpty()) {
            Picasso.get().load(story.imageUrl).into(holder.image)
        }
        // The position is read when the row is tapped, not when it is bound, so a row that has
        // moved since binding reports where it is now.
        holder.itemView.setOnClickListener { onStoryClicked(holder.bindingAdapterPosition) }
    }
}
