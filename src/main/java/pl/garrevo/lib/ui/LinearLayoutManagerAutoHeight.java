/*
 * A LinearLayoutManager that adds no behaviour of its own: it only forwards the context to the
 * parent's vertical constructor.
 */
package pl.garrevo.lib.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a RecyclerView whose height follows its rows, the RecyclerView
 * counterpart of ListViewAutoHeight. LinearLayoutManager measures its children itself
 * (auto-measure), so a wrap_content RecyclerView takes the height of its tallest row.
 */
public class LinearLayoutManagerAutoHeight extends LinearLayoutManager {

	public LinearLayoutManagerAutoHeight(Context context) {
		super(context);
	}
}
