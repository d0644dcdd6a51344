/*
 * A ListView that measures itself at full content height when its layout height is match_parent or
 * wrap_content; fixed heights keep the given spec.
 */
package pl.garrevo.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewAutoHeight extends ListView {

	public ListViewAutoHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {	
        // Integer.MAX_VALUE >> 2 fits within a MeasureSpec's size bits, leaving room for the
        // AT_MOST mode bits.
        super.onMeasure(widthMeasureSpec,
        		
            getLayoutParams().height == LayoutParams.MATCH_PARENT 
            || getLayoutParams().height == LayoutParams.WRAP_CONTENT
            ?
            MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST)
            :
            heightMeasureSpec);
    }
}
