package pl.garrevo.sajer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sejer.biblioexos.R;

/**
 * Fragment listing assignment items.
 */
public class AssignmentPagesFragment extends Fragment {

    @Override
    public void V(Bundle savedInstanceState) {
        ((Screen2Assignment) h()).initPageList();
        super.V(savedInstanceState);
    }

    @Override
    public View f0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_pages, container, false);
    }

}
