package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sejer.biblioexos.R;

import java.util.List;

import app.request.DownloadRequest;
import app.util.ImageLoader;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Course;

public class CourseAdapter extends ArrayAdapter<Course> {

	private Context context;
	
	private int layoutResId;
	private LayoutInflater inflater;
	
	public CourseAdapter(Context context, int layoutResId, List<Course> source) {
		super(context, layoutResId, source);
		this.context = context;
		this.layoutResId = layoutResId;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Row views are recycled, so every field below is set again for each course bound to the
		// same view.
		if (view == null) {
			view = inflater.inflate(layoutResId, parent, false);
		}
		
		Course course = getItem(position);
		
		// Obrazek kursu
		ImageView imageView = (ImageView) view.findViewById(R.id.courseIcon);
		String image = course.getCoverUrl();
		// An image is requested only when the field is non-empty.
		if (image != null && image.length() > 0) {
			DownloadRequest request = new DownloadRequest(image, AppConfig.getImageFile(image));
			ImageLoader.getInstance(context).load(request, imageView);
		} else {
			// No image: the row drops the one a previous course left (and any load still pending for it).
			ImageLoader.getInstance(context).displayResource(0, imageView);
		}
		
		// Nazwa kursu
		TextView nameView = (TextView) view.findViewById(R.id.rowCourseName);
		String courseName = course.getTitle();
		// Titles longer than 80 characters are cut to the first 80 plus "...", giving 83
		// characters at most.
		if (courseName.length() > 80) {
			courseName = courseName.substring(0, 80) + "...";
		}
		nameView.setText(courseName);
		
		// Wydawca kursu
		TextView pubView = (TextView) view.findViewById(R.id.rowCoursePublisher);
		pubView.setText(course.getGroup());
		
		// Ważność kursu
		TextView validityView = (TextView) view.findViewById(R.id.rowCourseValidity);
		validityView.setText(course.getValidityText());
		
		// Sekcja
		TextView sectionNameView = (TextView) view.findViewById(R.id.rowSectionName);
		sectionNameView.setText(course.getSection());
		
		// Each list holds the courses of one section, so only the first row shows the section
		// name. Both branches are needed because views are recycled.
		if (position > 0) sectionNameView.setVisibility(View.GONE);
		else sectionNameView.setVisibility(View.VISIBLE);
		
		return view;
	}
}
