/*
 * Lists lessons as web resource rows, each showing the lesson's name and icon. onCreateViewHolder
 * inflates the row layout, and the holder looks up its three views once. onBindViewHolder then
 * fills them for the lesson at each position and loads the icon through the shared ImageLoader.
 */
package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sejer.biblioexos.R;

import java.util.List;

import app.request.DownloadRequest;
import app.util.ImageLoader;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Lesson;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {
    /**
     * Read by position on every bind and count call, so changes to the list show only after the
     * adapter is notified.
     */
    private List<Lesson> lessons;

    private Context context;

    public ResourceAdapter(Context context, List<Lesson> lessons) {
        this.lessons = lessons;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    @Override
    public void onBindViewHolder(final ResourceViewHolder holder, int position) {
        final Lesson lesson = lessons.get(position);

        holder.title.setText(lesson.getName());
        // A null or empty icon URL skips loading and clears the icon.
        String imageUrl = lesson.getIconUrl();
        if (imageUrl != null && imageUrl.length() > 0) {
            // The request pairs the icon URL with the local file that AppConfig gives for it, and
            // ImageLoader fills the holder's icon from that request.
            DownloadRequest request = new DownloadRequest(imageUrl, AppConfig.getImageFile(imageUrl));
            ImageLoader.getInstance(context).load(request, holder.icon);
        } else {
            ImageLoader.getInstance(context).displayResource(0, holder.icon);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.screen5_web_resource_row, null);
        return new ResourceViewHolder(itemView);
    }

    /**
     * Being static, the holder keeps no reference to the adapter. Its views are found once here
     * and reused on each bind.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        protected View layout;
        protected ImageView icon;
        protected TextView title;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.resourceLayout);
            icon = (ImageView) itemView.findViewById(R.id.resourceIcon);
            title = (TextView) itemView.findViewById(R.id.resourceTitle);
        }
    }
}
