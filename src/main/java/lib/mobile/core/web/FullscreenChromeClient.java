/*
 * Hosts a WebView page's fullscreen content. onShowCustomView adds the page's view over the whole
 * decor view, and onHideCustomView removes it. The stored callback tells the page when its
 * fullscreen view is gone.
 */
package lib.mobile.core.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows a page's fullscreen view (e.g. a video) over the activity's content, until the page or
 * the back key hides it.
 */
public class FullscreenChromeClient extends WebChromeClient {
	private final Activity activity;
	private View customView;
	private CustomViewCallback callback;

	public FullscreenChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one custom view is shown at a time; a second request is declined at once through
		// its own callback.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		this.callback = callback;
		((ViewGroup) activity.getWindow().getDecorView()).addView(view,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}
		((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
		// Cleared before the page is notified, so isCustomViewShowing already returns false during
		// the callback.
		customView = null;
		callback.onCustomViewHidden();
	}

	public boolean isCustomViewShowing() {
		return customView != null;
	}
}
