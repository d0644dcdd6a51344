/*
 * Inflates the assignment details layout and, once the host activity is created, asks the host
 * Screen2Assignment to fill it. The cast means this fragment works only inside that activity.
 */
package pl.garrevo.sajer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sejer.biblioexos.R;

/**
 * Assignment details fragment.
 */
public class AssignmentDetailsFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((Screen2Assignment) getActivity()).initScreen();
        // initScreen runs before the superclass call, while the views inflated in onCreateView
        // already exist.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen2_assignment, container, false);
    }

}
