package pl.garrevo.sajer.adapter;

import android.widget.ArrayAdapter;

import pl.garrevo.sajer.model.Lockable;

/**
 * The protected constructor allows creation only from subclasses or this package, with a null
 * context.
 */
public class PlaceholderAdapter extends ArrayAdapter<Lockable> {
    protected PlaceholderAdapter() {
        super(null, 0);
    }
}
