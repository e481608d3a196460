/*
 * Every screen extends these helpers, so each can show or hide a view, toast, or open another
 * screen in one call.
 */
package com.galvibex.warehouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * What every screen shares: showing and hiding views, toasts, starting a screen, and the time of
 * the last back press for the press-twice-to-exit screens.
 */
public class BaseActivity extends Activity {
	protected long firstTime = 0;

	public void visibleView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public void hiddenView(View view) {
		// GONE also frees the view's layout space, unlike INVISIBLE.
		view.setVisibility(View.GONE);
	}

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void toActivity(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}
}
