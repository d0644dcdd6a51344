/*
 * Builds one card per assignment in a list. Each row is freshly inflated; a status above 2 turns
 * the card green, and icons show whether there is a lesson, file upload or text editor. It then
 * fills the text fields, the status icon and label, the progress chart and the lesson's icon. The
 * icon is fetched through ImageLoader into a file chosen by AppConfig, with a bundled default when
 * the lesson has no icon URL. The play button is always hidden.
 */
package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sejer.biblioexos.R;

import java.util.List;

import app.request.DownloadRequest;
import app.util.ImageLoader;
import pl.garrevo.lib.ui.PercentageView;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Assignment;
import pl.garrevo.sajer.model.Lesson;

public class AssignmentAdapter extends ArrayAdapter<Assignment> {
	
	/**
	 * Used for colours, strings and the ImageLoader instance.
	 */
	private Context context;
	
	private int layoutResId;
	private LayoutInflater inflater;
	
	public AssignmentAdapter(Context context, int layoutResId, List<Assignment> source) {
		super(context, layoutResId, source);
		this.context = context;
		this.layoutResId = layoutResId;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the passed view is not reused, so each row
		// starts from the layout's defaults. The one-way changes below, showing the description
		// and hiding the status icon, rely on that.
		View rowView = inflater.inflate(layoutResId, parent, false);
		
		LinearLayout cardView = (LinearLayout) rowView.findViewById(R.id.assignmentCardView);
		
		Assignment assignment = getItem(position);
		Lesson lesson = assignment.getLesson();
		
		// Wyglądanie elementu
		if (Integer.parseInt(assignment.getStatus()) > 2) {
			// The status is a numeric string, and a value above 2, such as "3", turns the card
			// green. A status that is not an integer makes parseInt throw.
			cardView.setBackgroundColor(context.getResources().getColor(R.color.green_light_2));
		}
		
		boolean jumpToLesson = assignment.hasLesson();
		rowView.findViewById(R.id.elementLessonIcon).setVisibility(
			jumpToLesson ?
		       View.VISIBLE : View.GONE);

		boolean hasUpload = assignment.isFileUploadAllowed();
		rowView.findViewById(R.id.elementUploadIcon).setVisibility(
			hasUpload ?
		       View.VISIBLE : View.GONE);
		
		boolean hasEssay = assignment.isTextEditorEnabled();
		rowView.findViewById(R.id.elementEssayIcon).setVisibility(
			hasEssay ?
		       View.VISIBLE : View.GONE);
			   
		// Tytuł zadania
		TextView titleView = (TextView) rowView.findViewById(R.id.assignmentTitle);
		titleView.setText(assignment.getTitle());
		
		// Opis zadania oraz widoczność
		String description = assignment.getDescription();
		// An empty description leaves the view as the layout defines it; a null description would
		// throw here.
		if (!description.isEmpty()) {
			TextView descriptionView = (TextView) rowView.findViewById(R.id.assignmentDescription);
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		}
		
		TextView clazzView = (TextView) rowView.findViewById(R.id.assignmentClazz);
		clazzView.setText(assignment.getSchoolClassName());
		
		TextView subjectView = (TextView) rowView.findViewById(R.id.assignmentSubject);
		subjectView.setText(assignment.getSubjectName());
		
		TextView teacherView = (TextView) rowView.findViewById(R.id.assignmentTeacher);
		teacherView.setText(assignment.getTeacherName());
		
		TextView duedateView = (TextView) rowView.findViewById(R.id.assignmentDuedate);
		duedateView.setText(assignment.getDueDate());
		
		// Status zadania
		bindState(rowView, assignment);
		
		// Wykres procentowy zadania
		bindProgress(rowView, assignment);
		
		ImageView iconView = (ImageView) rowView.findViewById(R.id.assignmentIcon);
		// The lesson must be non-null. Its icon URL is cached at AppConfig.getImageFile. A null or
		// empty value falls back to the default icon.
		String image = lesson.getIconUrl();
		if (image != null && image.length() > 0) {
			DownloadRequest request = new DownloadRequest(image, AppConfig.getImageFile(image));
			ImageLoader.getInstance(context).load(request, iconView);
		} else {
			ImageLoader.getInstance(context).displayResource(R.drawable.default_assignment_icon, iconView);
		}
		
		// Ukrycie przycisku uruchamiania
		hidePlayButton(rowView, assignment, lesson);
		
		return rowView;
	}
	
	private void bindState(View rowView, Assignment item) {
		ImageView icon = (ImageView) rowView.findViewById(R.id.assignmentStateIcon);
		// -1 means the status has no icon, so the view is hidden; any other value is a drawable
		// id.
		int resId = item.getStatusIcon();
		if (resId == -1) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageResource(resId);
		}
		
		TextView state = (TextView) rowView.findViewById(R.id.assignmentState);
		// The label is a string resource id, resolved through context.
		state.setText(context.getString(item.getStatusLabel()));
	}
	
	private void bindProgress(View rowView, Assignment item) {
		TextView scoreView = (TextView) rowView.findViewById(R.id.assignmentScoreGeneral);
		scoreView.setText(item.getProgressText());
		
		// Wykres procentowy zadania
		((PercentageView) rowView.findViewById(R.id.assignmentGeneralPercentageView)).hideText();
		((PercentageView) rowView.findViewById(R.id.assignmentGeneralPercentageView)).setProgress(item.getProgress());
	}
	
	private void hidePlayButton(View rowView, final Assignment assignment, Lesson lesson) {
		View playButton = rowView.findViewById(R.id.assignmentPlayButton);
		// The play button is hidden for every assignment, whatever the arguments are.
		playButton.setVisibility(View.GONE);
	}
}
