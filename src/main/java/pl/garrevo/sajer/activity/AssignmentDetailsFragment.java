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
    public void V(Bundle savedInstanceState) {
        ((Screen2Assignment) h()).initScreen();
        super.V(savedInstanceState);
    }

    @Override
    public View f0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen2_assignment, container, false);
    }

}
