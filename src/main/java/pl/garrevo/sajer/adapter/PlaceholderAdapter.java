package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import pl.garrevo.sajer.model.Lockable;

/**
 * The protected constructor allows creation only from subclasses or this package, with the
 * context the base adapter builds its inflater from.
 */
public class PlaceholderAdapter extends ArrayAdapter<Lockable> {
    protected PlaceholderAdapter(Context context) {
        super(context, 0);
    }
}
