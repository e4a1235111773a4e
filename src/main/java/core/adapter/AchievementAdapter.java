/*
 * A RecyclerView adapter over a list its caller keeps: getItemCount and onBindViewHolder read that
 * list directly, so after the owner changes it a notify call is needed before the rows update.
 * Each bind copies one Achievement into the holder's three TextViews and passes clicks to the
 * optional listener.
 */
package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.valneria.R;

import core.model.Achievement;

import java.util.List;

/**
 * Rows of the achievement list: title, description and points; completed ones are dimmed.
 * Keeps the list it is given, which its owner refills in place.
 */
public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Context context;
    public List<Achievement> achievements;
    public OnItemClickListener listener;

    public AchievementAdapter(Context context, List<Achievement> achievements) {
        this.context = context;
        this.achievements = achievements;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_achievement, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Achievement item = achievements.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // Completed rows show the completed text in place of points; the others format getPoints,
        // a String, into achievement_point.
        holder.point.setText(item.isCompleted() ? context.getString(R.string.achievement_completed)
                : context.getString(R.string.achievement_point, item.getPoints()));
        // Alpha is set on every bind, not only for completed rows, because holders are recycled
        // and a dimmed row would otherwise stay dimmed.
        holder.itemView.setAlpha(item.isCompleted() ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> {
            // The listener and the position are read at click time, so a listener set later still
            // hears clicks and a moved row reports its current index, or NO_POSITION (-1) while it
            // is being removed.
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return achievements.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public TextView point;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_achievement_title);
            description = view.findViewById(R.id.text_achievement_desc);
            point = view.findViewById(R.id.text_achievement_point);
        }
    }
}
