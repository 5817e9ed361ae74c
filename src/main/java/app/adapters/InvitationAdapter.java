/*
 * Lists Promotion entries as invitation rows, each with a name, a formatted referral date and an
 * avatar. Callers append entries with addInvitations or empty the list with clearInvitations, and
 * each call triggers a full refresh. Binding first builds an initials avatar, then uses it as the
 * placeholder and fallback for the remote image.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelin.carlo.R;
import com.velrelin.carlo.masters.CarloApplication;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.drawable.AvatarPlaceholder;
import app.model.Promotion;
import app.color.ImageTransform;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder> {

    /**
     * Owned by the adapter: addInvitations copies the given items into this list rather than
     * keeping the caller's list.
     */
    private final List<Promotion> invitations = new ArrayList<>();

    public void addInvitations(List<Promotion> invitations) {
        this.invitations.addAll(invitations);
        notifyDataSetChanged();
    }

    public void clearInvitations() {
        invitations.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so RecyclerView keeps a separate holder pool
        // for every position and never reuses a holder from one position at another.
        return position;
    }

    @Override
    public InvitationAdapter.InvitationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InvitationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invitation, parent, false));
    }

    @Override
    public void onBindViewHolder(InvitationViewHolder holder, int position) {
        Promotion invitation = invitations.get(position);
        // The avatar uses the builder's default size, with initials and a colour taken from the
        // name.
        AvatarPlaceholder avatar = CarloApplication.getInstance().getAvatarBuilder().done().build(CarloPreferences.getInitials(invitation.getName()), ImageTransform.DEFAULT.getColor(invitation.getName()));
        holder.nameText.setText(invitation.getName());
        // The date is passed into the referred_on string resource as its format argument.
        holder.dateText.setText(holder.itemView.getContext().getString(R.string.referred_on, invitation.getDate()));
        // getTitle is loaded as the image source, with the initials avatar shown while loading and
        // on failure. Any exception or out-of-memory error thrown while starting the load falls
        // back to setting the initials avatar directly.
        try {
            Picasso.get().load(invitation.getTitle()).placeholder(avatar).error(avatar).into(holder.avatar);
        } catch (Exception | OutOfMemoryError ex) {
            holder.avatar.setImageDrawable(avatar);
        }
    }

    @Override
    public int getItemCount() {
        return invitations.size();
    }

    class InvitationViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;
        ImageView avatar;

        InvitationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            dateText = itemView.findViewById(R.id.tv_date);
            avatar = itemView.findViewById(R.id.imageView);
        }
    }
}
