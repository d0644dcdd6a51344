/*
 * Fills navigation drawer rows from LoadOptions entries: top spacing, section label and
 * separators, highlight background, icon, label with a grey-out colour, and a bottom divider. Rows
 * are recycled, so each branch sets both the shown and the hidden state of every view it touches.
 * isOnline is checked for each row, so greyed online-only entries follow connectivity at the
 * moment of binding.
 */
package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sejer.biblioexos.R;

import app.util.AndroidUtils;

import java.util.List;

import pl.garrevo.sajer.model.LoadOptions;

public class DrawerAdapter extends ArrayAdapter<LoadOptions> {
	private int layoutResId;
	private LayoutInflater inflater;
	
	public DrawerAdapter(Context context, int layoutResId, List<LoadOptions> source) {
		super(context, layoutResId, source);
		this.layoutResId = layoutResId;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * True when the active network is connected or still connecting. No active network counts as
	 * offline.
	 */
	public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(layoutResId, parent, false);
		}
		
		LoadOptions opts = getItem(position);
		
		// Nagłówek sekcji
		if (opts.isStarted()) {
			// Started entries get an empty space above them.
			View emptySpaceView = view.findViewById(R.id.drawerSpace);
			emptySpaceView.setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.drawerSpace).setVisibility(View.GONE);
		}

        // The first entry, when it carries a section label, loses the label's top margin.
        if (opts.isFirst() && opts.hasSectionLabel()) {
            TextView labelView = (TextView) view.findViewById(R.id.drawerSectionLabel);
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) labelView.getLayoutParams();
            margins.topMargin = 0;
        } else {
            // a recycled row gets back the layout's margin
            ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.drawerSectionLabel).getLayoutParams()).topMargin =
                    getContext().getResources().getDimensionPixelSize(R.dimen.padding_small);
        }

		if (opts.hasSectionLabel()) {
			TextView labelView = (TextView) view.findViewById(R.id.drawerSectionLabel);
			labelView.setText(opts.getSectionLabelResId());
			labelView.setVisibility(View.VISIBLE);
			
			View upSeparatorView = view.findViewById(R.id.drawerSeparatorUp);
			upSeparatorView.setVisibility(View.VISIBLE);
		} else {
			// Without a label, the upper separator is hidden too, since both belong to the section
			// header.
			view.findViewById(R.id.drawerSectionLabel).setVisibility(View.GONE);
			view.findViewById(R.id.drawerSeparatorUp).setVisibility(View.GONE);
		}
		
		if (opts.isHighlighted()) {
			// The theme attribute is resolved to a resource id and used as the row background. In
			// the other branch, 0 removes a background left by a recycled highlighted row.
			int colorId = AndroidUtils.getThemeAttrData(getContext(), R.attr.drawerBackgroundSelected);
			view.setBackgroundResource(colorId);
		} else {
			view.setBackgroundResource(0);
		}
		
		ImageView imageView = (ImageView) view.findViewById(R.id.drawerIcon);
		// The icon and the label both come from the entry as resource ids.
		imageView.setImageResource(opts.getIconResId());
		
		TextView textView = (TextView) view.findViewById(R.id.drawerLabel);
		textView.setText(opts.getLabelResId());
		
		// && binds tighter than ||. The entry is greyed when it is online-only while offline, or
		// whenever it is dimmed.
		if (opts.isOnlineOnly() && !isOnline() || opts.isDimmed()) {
			// Text and icon get the same offline colour so the whole entry looks disabled; the
			// else branch restores both.
			textView.setTextColor(getContext().getResources().getColor(R.color.offlineColor));
			imageView.setColorFilter(getContext().getResources().getColor(R.color.offlineColor));
		} else {
			textView.setTextColor(getContext().getResources().getColor(R.color.text_primary));
			imageView.clearColorFilter();
		}
		
		// A divider is shown below entries that ask for one.
		if (opts.hasDivider()) {
			View separatorView = view.findViewById(R.id.drawerSeparator);
			separatorView.setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.drawerSeparator).setVisibility(View.GONE);
		}
		
		return view;
	}
}
