/*
 * Shows one ReportPage per list row. getView reuses the recycled row when given one, or inflates
 * the layout passed to the constructor. It then writes the page's name, score percentage, error,
 * check and mistake counts, and formatted time into that row's views.
 */
package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sejer.biblioexos.R;

import java.util.List;

import app.util.DateUtils;
import pl.garrevo.lib.ui.PercentageView;
import pl.garrevo.sajer.model.ReportPage;

public class PageStatsAdapter extends ArrayAdapter<ReportPage> {

    private int resourceId;
    private LayoutInflater inflater;

    public PageStatsAdapter(@NonNull Context context, int resource, @NonNull List<ReportPage> objects) {
        super(context, resource, objects);
        resourceId = resource;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A null convertView means there is no row to recycle. A reused row still holds the
        // previous page's values, so every field is overwritten on each call.
        if(convertView == null){
            convertView = inflater.inflate(resourceId,parent,false);
        }

        ReportPage reportPage = getItem(position);
        TextView name = convertView.findViewById(R.id.pageName);
        PercentageView scores = convertView.findViewById(R.id.pageScores);
        TextView errors = convertView.findViewById(R.id.pageErrors);
        TextView checks = convertView.findViewById(R.id.pageChecks);
        TextView mistakes = convertView.findViewById(R.id.pageMistakes);
        TextView time = convertView.findViewById(R.id.time);
        name.setText(reportPage.getName());
        // The score percent is set as the progress value of the PercentageView.
        scores.setProgress(reportPage.getScorePercent());
        errors.setText(reportPage.getErrorsCount());
        checks.setText(reportPage.getChecksCount());
        mistakes.setText(reportPage.getMistakeCount());
        // The page time is passed through DateUtils.formatTime before display.
        time.setText(DateUtils.formatTime(reportPage.getTime()));

        return convertView;
    }
}
