/*
 * Builds the rows of a mixed RecyclerView list of lessons, chapters, courses, books and links.
 * getItemViewType maps each item's class to a type number, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it. Lesson rows carry the download
 * workflow: the row button goes through handleLessonButton to cancel, download, or sync and open a
 * lesson. A BroadcastReceiver registered for each lesson row updates that row's button and
 * progress bars from download and install broadcasts for its lesson. Chapter and course row taps
 * are passed to the OnItemClickListener, when one is set.
 */
package pl.garrevo.sajer.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.util.ImageLoader;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.activity.Screen2Table;
import pl.garrevo.sajer.activity.Screen4File;
import pl.garrevo.sajer.activity.Screen4Lesson;
import pl.garrevo.sajer.activity.ToolbarHelper;
import pl.garrevo.sajer.model.BookNode;
import pl.garrevo.sajer.model.Book;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.CourseEntry;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.LessonNode;
import pl.garrevo.sajer.model.Lockable;
import pl.garrevo.sajer.model.ModuleNode;
import pl.garrevo.sajer.model.Node;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.sync.LessonController;
import pl.garrevo.sajer.sync.SynchroTask;

public class LessonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Positions index into this list. setItems swaps it without calling any notify method, so a
     * refresh is left to the caller.
     */
    private List<Lockable> items;
    private OnItemClickListener listener;
    private IntentFilter filter;
    private Screen2Table activity;
    /**
     * Holds the SynchroTask of the most recent sync tap, and each such tap replaces it.
     */
    private SynchroTask fetcher = null;

    public void setItems(ArrayList<Lockable> items) {
        this.items = items;
    }

    /**
     * Picks one of three actions from the lesson's state. A selected lesson, which the bind shows
     * as downloading, has its download cancelled and the download icon restored. An extracted
     * lesson gets a SynchroTask run through LessonDownloadTask, which syncs when online and then
     * starts the lesson page. Any other lesson has its download started, with the cancel icon
     * shown and the row's score bar hidden. Any exception is wrapped in LoggedException instead of
     * reaching the click handler.
     */
    private void handleLessonButton(Lesson lesson, View view) {
        SyncItem item = new SyncItem(lesson.getContentType(), lesson.getId());
        LessonController installer = new LessonController(AppConfig.getContext(), lesson, item);

        // view is the tapped lesson button, and findViewById on a view checks the view's own id
        // first, so this returns that same button.
        ImageButton lessonButton = (ImageButton) view.findViewById(R.id.lessonButton);
        try {
            if (lesson.selected) {
                installer.cancelDownload();
                lessonButton.setVisibility(View.VISIBLE);
                lessonButton.setBackgroundResource(R.drawable.ic_file_download_black_24dp);
            } else if (lesson.isExtracted()) {
                fetcher = new SynchroTask(AppConfig.getContext(), item);
                // Disabled so a repeated tap cannot start a second sync while this task runs, and
                // enabled again once it has run.
                lessonButton.setEnabled(false);
                LessonDownloadTask lessonDownloadTask = new LessonDownloadTask(fetcher, installer) {
                    @Override
                    protected void onPostExecute(Object object) {
                        super.onPostExecute(object);
                        lessonButton.setEnabled(true);
                    }
                };
                lessonDownloadTask.execute();
            } else {
                lessonButton.setBackgroundResource(R.drawable.baseline_cancel_white_24dp);
                // The score bar sits beside the button in the row, so it is looked up from the
                // button's parent, not from the button.
                View lessonProgressbar = ((View) view.getParent()).findViewById(R.id.lessonProgressbar);
                lessonProgressbar.setVisibility(View.GONE);
                installer.downloadLesson();
            }
        } catch (Exception ex) {
            new LoggedException(ex);
        }
    }

    /**
     * Built once in the constructor and shared by every lesson row's receiver. The receiver
     * compares actions against these same literal strings, so a renamed action must be changed in
     * both places.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("synchro_end");
        intentFilter.addAction("mlibro.action.download.progress");
        intentFilter.addAction("mlibro.action.lesson.install.start");
        intentFilter.addAction("mlibro.action.lesson.install.finished");
        intentFilter.addAction("mlibro.action.synchro.all.data.finished");
        return intentFilter;

    }

    /**
     * Returns a receiver bound to one lesson and one row's views. It ignores any broadcast whose
     * item id extra is missing or differs from the lesson id read when the receiver was made.
     * Download progress sets the row's small bar, and install start shows the progress area with
     * the clear icon. Install finished hides that area and shows the score bar with the play icon
     * if the lesson is extracted, or the download icon otherwise. It then clears selected and
     * cancels the lesson's downloadTask if there is one.
     */
    private BroadcastReceiver createProgressReceiver(final Lesson lesson, final ImageButton button, final LinearLayout layout) {
        return new BroadcastReceiver() {
            // Both bars are looked up once, when the receiver is created. rootProgressBar is
            // searched from the root of the whole view hierarchy, not only from this row.
            private ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.lessonProgress);
            private ProgressBar rootProgressBar = (ProgressBar) layout.getRootView().findViewById(R.id.lessonProgressbar);
            private String lessonId = lesson.getId();

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    String itemId = intent.getStringExtra("mlibro.key.notify.item.id");
                    if (itemId != null && itemId.equals(lessonId)) {
                        if (action.equals("mlibro.action.download.progress")) {
                            // A missing progress extra reads as 0.
                            progressBar.setProgress(intent.getIntExtra("progress", 0));
                        } else if (action.equals("mlibro.action.lesson.install.start")) {
                            button.setBackgroundResource(R.drawable.baseline_clear_black_24dp);
                            layout.setVisibility(View.VISIBLE);
                            progressBar.setProgress(intent.getIntExtra("progress", 0));

                        } else if (action.equals("mlibro.action.lesson.install.finished")) {
                            layout.setVisibility(View.GONE);
                            if (lesson.isExtracted()) {
                                rootProgressBar.setVisibility(View.VISIBLE);
                                rootProgressBar.setProgress(lesson.getScore());
                                button.setVisibility(View.VISIBLE);
                                button.setBackgroundResource(R.drawable.ic_player); //icon uruchamiania lekcji
                            } else {
                                rootProgressBar.setVisibility(View.GONE);
                                button.setBackgroundResource(R.drawable.ic_file_download_black_24dp);//icon do pobierania

                            }
                            // Clearing selected makes later binds and taps treat the lesson as no
                            // longer downloading.
                            lesson.selected = false;

                            if (lesson.downloadTask != null) {
                                lesson.downloadTask.cancel(true);
                            }
                        }

                    }
                } catch (Exception ex) {
                    new LoggedException(ex);
                }
            }
        };
    }

    /**
     * The activity is the inflater's context and is also the host that link rows open their
     * targets with.
     */
    public LessonListAdapter(Screen2Table activity, List<Lockable> items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.activity = activity;
        this.filter = createIntentFilter();
    }

    /**
     * Types 0, 3 and 4 share the lesson row layout. Book and link holders hide its progress area
     * and button when they are bound.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.screen2_chapters_lesson_item, parent, false);
            return new LessonViewHolder(view);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.screen2_chapters_chapter_item, parent, false);
            return new ChapterViewHolder(view);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.screen2_chapters_course_item, parent, false);
            return new CourseViewHolder(view);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.screen2_chapters_lesson_item, parent, false);
            return new BookViewHolder(view);
        } else if (viewType == 4) {
            view = inflater.inflate(R.layout.screen2_chapters_lesson_item, parent, false);
            return new LinkViewHolder(view);
        }
        return null;
    }

    /**
     * Casts the holder and the item to the classes that getItemViewType matched for this position,
     * so the two methods must keep the same mapping.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == 0) {
            LessonNode node = (LessonNode) items.get(position);
            final LessonViewHolder holder = (LessonViewHolder) viewHolder;
            holder.title.setText(node.getLesson().getName());
            final Lesson lesson = node.getLesson();
            View rowView = viewHolder.itemView;
            TextView title = (TextView) rowView.findViewById(R.id.chapterName);
            title.setText(lesson.getName());

            final LinearLayout lessonProgressLayout = (LinearLayout) rowView.findViewById(R.id.lessonProgressLayout);
            ProgressBar lessonProgressbar = (ProgressBar) rowView.findViewById(R.id.lessonProgressbar);
            final ImageButton lessonButton = (ImageButton) rowView.findViewById(R.id.lessonButton);
            // a recycled row may hold the button a tap disabled for the lesson it showed before
            lessonButton.setEnabled(true);

            // The row shows one of three states. Selected shows the clear icon and the small
            // progress area. Extracted shows the play icon and the score bar at the lesson's
            // score. Otherwise it shows the download icon with both bars hidden.
            if (lesson.selected) {
                lessonButton.setBackgroundResource(R.drawable.baseline_clear_black_24dp);
                lessonProgressbar.setVisibility(View.GONE);
                lessonProgressLayout.setVisibility(View.VISIBLE);
            } else {
                if (lesson.isExtracted()) {
                    lessonButton.setBackgroundResource(R.drawable.ic_player);
                    lessonProgressbar.setVisibility(View.VISIBLE);
                    lessonProgressbar.setProgress(lesson.getScore());
                } else {
                    lessonButton.setBackgroundResource(R.drawable.ic_file_download_black_24dp);
                    lessonProgressbar.setVisibility(View.GONE);
                }
                lessonProgressLayout.setVisibility(View.GONE);
            }

            ConstraintLayout lessonLayoutMain = (ConstraintLayout) rowView.findViewById(R.id.lessonLayoutMain);
            // Both listeners are set again on every bind, so they capture this position's lesson
            // and not the one a recycled row showed before.
            lessonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLessonButton(lesson, v);
                }
            });

            // Tapping outside the button opens the lesson screen with the Lesson as an extra, so
            // Lesson must be storable in an Intent.
            lessonLayoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, Screen4Lesson.class);
                    intent.putExtra("mlibro.key.lesson.item", lesson);
                    context.startActivity(intent);
                }
            });

            // a recycled row drops the receiver of the lesson it showed before
            if (holder.receiver != null) {
                AndroidUtils.unregisterReceiver(AppConfig.getContext(), holder.receiver);
            }
            // Each row keeps at most one registered receiver. It is replaced on every bind and
            // holds references to this row's views until it is unregistered.
            holder.receiver = createProgressReceiver(lesson, lessonButton, lessonProgressLayout);
            AndroidUtils.registerReceiver(AppConfig.getContext(), holder.receiver, filter);
        }

        // This is not an else of the lesson branch, but the type numbers are distinct, so at most
        // one branch runs.
        if (viewHolder.getItemViewType() == 1) {
            Node node = (Node) items.get(position);
            final ChapterViewHolder holder = (ChapterViewHolder) viewHolder;
            holder.title.setText(node.getName());
            holder.bind(node);
        } else if (viewHolder.getItemViewType() == 2) {
            CourseEntry course = (CourseEntry) items.get(position);
            final CourseViewHolder holder = (CourseViewHolder) viewHolder;
            holder.bind(course);
        } else if (viewHolder.getItemViewType() == 3) {
            BookNode node = (BookNode) items.get(position);
            final BookViewHolder holder = (BookViewHolder) viewHolder;
            holder.bind(node);
        } else if (viewHolder.getItemViewType() == 4) {
            ModuleNode node = (ModuleNode) items.get(position);
            final LinkViewHolder holder = (LinkViewHolder) viewHolder;
            holder.bind(node);
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The first matching test wins. LessonNode is tested before Node, so a LessonNode that is also
     * a Node still gets type 0. An item matching none of the tests gets -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof LessonNode) {
            return 0;
        } else if (items.get(position) instanceof Node) {
            return 1;
        } else if (items.get(position) instanceof CourseEntry) {
            return 2;
        } else if (items.get(position) instanceof BookNode) {
            return 3;
        } else if (items.get(position) instanceof ModuleNode) {
            return 4;
        } else {
            return -1;
        }
    }

    /**
     * Holds the row title and the receiver currently registered for this row. onBindViewHolder
     * unregisters that receiver and replaces it on each bind.
     */
    public class LessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        BroadcastReceiver receiver;

        LessonViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.chapterName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * The whole chapter row is clickable. A tap flips the node's expanded flag before telling the
     * listener, so the listener already sees the new state.
     */
    public class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        View rootView;

        ChapterViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.chapterName);
            itemView.setOnClickListener(this);
            rootView = itemView;
        }

        /**
         * The arrow drawable follows isLocked: expand when the node is unlocked, collapse when it
         * is locked.
         */
        public void bind(Node node) {
            ConstraintLayout chapterLayout = (ConstraintLayout) rootView;
            Button arrowButton = (Button) chapterLayout.findViewById(R.id.arrow);
            if (!node.isLocked()) {
                arrowButton.setBackgroundResource(R.drawable.expand);
            } else {
                arrowButton.setBackgroundResource(R.drawable.collapse);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current position, so the node read matches
            // this row even after earlier items have moved.
            Node node = (Node) items.get(getAdapterPosition());
            node.toggleExpanded();
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    /**
     * The whole course row is clickable, and a tap passes the row's position to the listener.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View rowView;

        CourseViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            itemView.setOnClickListener(this);
        }

        /**
         * Fills the name, group and validity text from the entry's Course, then loads its cover
         * into the icon.
         */
        public void bind(CourseEntry course) {
            ImageView icon = (ImageView) rowView.findViewById(R.id.courseIcon);
            Course lessonCourse = course.getCourse();
            TextView name = (TextView) rowView.findViewById(R.id.rowCourseName);
            name.setText(lessonCourse.getTitle());

            TextView publisher = (TextView) rowView.findViewById(R.id.rowCoursePublisher);
            publisher.setText(lessonCourse.getGroup());

            TextView validity = (TextView) rowView.findViewById(R.id.rowCourseValidity);
            validity.setText(lessonCourse.getValidityText());

            // A null or empty cover URL clears the icon.
            String imageUrl = lessonCourse.getCoverUrl();
            if (imageUrl != null && imageUrl.length() > 0) {
                // The request pairs the cover URL with the local file that AppConfig gives for it,
                // and ImageLoader fills the icon from that request.
                DownloadRequest request = new DownloadRequest(imageUrl, AppConfig.getImageFile(imageUrl));
                ImageLoader.getInstance(AppConfig.getContext()).load(request, icon);
            } else {
                ImageLoader.getInstance(AppConfig.getContext()).displayResource(0, icon);
            }

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View rowView;

        BookViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
        }

        /**
         * Books reuse the lesson row layout, so that layout's progress area and action button are
         * hidden. Tapping the main area opens the file's details.
         */
        public void bind(BookNode node) {
            ImageView icon = (ImageView) rowView.findViewById(R.id.courseIcon);
            Book book = node.getBook();

            TextView name = (TextView) rowView.findViewById(R.id.chapterName);

            // The title and file name share the one title view, on two lines.
            name.setText(book.getTitle() + "\n" + book.getFileName());


            rowView.findViewById(R.id.lessonProgressLayout).setVisibility(View.GONE);
            ImageButton lessonButton = (ImageButton) rowView.findViewById(R.id.lessonButton);
            lessonButton.setVisibility(View.GONE);
            rowView.findViewById(R.id.lessonLayoutMain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), Screen4File.class);
                    intent.putExtra("mlibro.key.file.item", book);
                    v.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Link row for a ModuleNode, built on the lesson layout. It shows the module's title and
     * target on two lines and opens the target through ToolbarHelper when the main area is tapped.
     */
    public class LinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View rowView;

        LinkViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
        }

        public void bind(ModuleNode moduleNode) {
            TextView name = (TextView) rowView.findViewById(R.id.chapterName);

            name.setText(moduleNode.getModule().getTitle() + "\n" + moduleNode.getModule().getTarget());


            rowView.findViewById(R.id.lessonProgressLayout).setVisibility(View.GONE);
            ImageButton lessonButton = (ImageButton) rowView.findViewById(R.id.lessonButton);
            lessonButton.setVisibility(View.GONE);
            ConstraintLayout lessonLayoutMain = (ConstraintLayout) rowView.findViewById(R.id.lessonLayoutMain);
            lessonLayoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's activity is passed as the host that opens the URL.
                    ToolbarHelper.openUrl(moduleNode.getModule().getTarget(), activity);
                }
            });

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * The listener is read at click time, so it can be set or replaced after rows are bound. With
     * no listener set, chapter taps only toggle the node.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped view and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
