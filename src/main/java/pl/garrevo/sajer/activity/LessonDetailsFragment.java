/*
 * Inflates the lesson details layout and, once the host activity is created, asks the host
 * Screen4Lesson to fill it. The cast throws inside any other activity.
 */
package pl.garrevo.sajer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sejer.biblioexos.R;

/**
 * Lesson details fragment.
 */
public class LessonDetailsFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((Screen4Lesson) getActivity()).initScreen();
        // initScreen runs before the superclass call, after onCreateView has inflated the views it
        // fills.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen4_lesson_details, container, false);
    }

}
