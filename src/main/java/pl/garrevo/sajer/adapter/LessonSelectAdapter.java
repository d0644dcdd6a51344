/*
 * Shows lessons as checkable rows whose check mark mirrors each Lesson's opened flag. Tapping a
 * row flips both the mark and the flag. getSelectedLessons returns the lessons currently opened,
 * in list order.
 */
package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.sejer.biblioexos.R;

import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import pl.garrevo.sajer.model.Lesson;

public class LessonSelectAdapter extends ArrayAdapter<Lesson> {
	
	private Context context;
	
	private int layoutResId;
	private LayoutInflater inflater;
	private List<Lesson> lessons;
	
	private boolean itemsEnabled;
	
	public LessonSelectAdapter(Context context, int layoutResId, List<Lesson> source) {
		super(context, layoutResId, source);
		this.context = context;
		this.layoutResId = layoutResId;

        // This is the same list object given to the superclass, so the selection scan sees the
        // lessons the adapter shows.
        lessons = source;
		
		itemsEnabled = true;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ArrayList<Lesson> getSelectedLessons() {
		ArrayList<Lesson> lessonsArray = new ArrayList<Lesson>();
		
		for (Lesson lesson : lessons) {
			if (lesson.isOpened()) {
				lessonsArray.add(lesson);
			}
		}
		
		return lessonsArray;
	}
	
	public void setItemsEnabled(boolean enabled) {
		itemsEnabled = enabled;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(layoutResId, parent, false);
		}
		// setItemsEnabled takes effect only as rows are bound again here.
		view.setEnabled(itemsEnabled);
		
		final Lesson lesson = getItem(position);
		
		CheckedTextView nameView = (CheckedTextView) view.findViewById(R.id.rowMultiLesson);
        // Extracted lessons use the label colour in normal type; the others use the secondary
        // colour in italic.
        int titleColorId = lesson.isExtracted() ? R.attr.labelTextColor : android.R.attr.textColorSecondary;
		nameView.setTextColor(context.getResources().getColor(AndroidUtils.getThemeAttrData(context, titleColorId)));
		nameView.setTypeface(null, lesson.isExtracted() ? Typeface.NORMAL : Typeface.ITALIC);
		nameView.setText(lesson.getName());
		nameView.setChecked(lesson.isOpened());
		nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckedTextView clickedRow = (CheckedTextView) view;
				// The mark and the lesson flag flip together. When the row is rebound, setChecked
				// restores the mark from the flag.
				clickedRow.toggle();

				lesson.setOpened(!lesson.isOpened());
			}
		});
		
		return view;
	}
}
