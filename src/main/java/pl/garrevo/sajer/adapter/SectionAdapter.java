/*
 * Shows one row per ItemHolder, each with a nested list of that holder's courses drawn by
 * CourseAdapter. Tapping a course opens Screen2Table with the course passed as an extra.
 */
package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sejer.biblioexos.R;

import java.util.ArrayList;
import java.util.List;

import pl.garrevo.sajer.activity.Screen2Table;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.ItemHolder;

// Wiele kursów, jedna sekcja
public class SectionAdapter extends ArrayAdapter<ItemHolder> {
	
	private Context context;
	
	private int layoutResId;
	private LayoutInflater inflater;
	
	public SectionAdapter(Context context, int layoutResId, List<ItemHolder> source) {
		super(context, layoutResId, source);
		this.context = context;
		this.layoutResId = layoutResId;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(layoutResId, parent, false);
		}
		
		ItemHolder holder = getItem(position);
		ArrayList<Course> courses = holder.getItems();
		
		// A new CourseAdapter is made on each bind. It shows the section name only on its first
		// course, so each nested list carries one heading.
		CourseAdapter adapter = new CourseAdapter(context, R.layout.screen1_courses_item, courses);

		ListView gridView = (ListView) view.findViewById(R.id.gridView);
		// Setting the adapter on a recycled row replaces the previous holder's courses.
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
				// The course is read from the nested list's own adapter at the tapped index.
				Course course = (Course) parent.getAdapter().getItem(idx);
				
				Intent openItem = new Intent(context, Screen2Table.class);
				openItem.putExtra(Course.EXTRA_COURSE, course);
				context.startActivity(openItem);
			}
		});
		
		return view;
	}

}
