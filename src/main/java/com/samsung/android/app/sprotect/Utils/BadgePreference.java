/*
 * Renders a preference row with a title and a badge that is shown only while the integer stored
 * under this preference's key equals 1. When bound, the row's minimum height is the one-line or
 * the two-line dimension, depending on whether a summary is set.
 */
package com.samsung.android.app.sprotect.Utils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.app.sprotect.R;

public class BadgePreference extends Preference {
	public BadgePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		int badgeVal;
		Context mContext = getContext();
		CharSequence mSummary = getSummary();
		badgeVal = isChecked() ? 1 : 0;
		view.setMinimumHeight(mSummary == null ?
				mContext.getResources().getDimensionPixelSize(R.dimen.winset_list_item_min_height) :
				mContext.getResources().getDimensionPixelSize(R.dimen.winset_list_item_two_lines_min_height));
		TextView titleView = view.findViewById(R.id.title);
		titleView.setText(getTitle());
		TextView badgeView = view.findViewById(R.id.badge);
		badgeView.setText(String.valueOf(1));
		badgeView.setVisibility(badgeVal > 0 ? View.VISIBLE : View.GONE);

		super.onBindView(view);
	}

	private boolean isChecked() {
		// The default of 0 means a key that was never written leaves the badge hidden. Any value
		// other than 1, such as 2, also hides it.
		if (Utils.getSharedPreferenceValue(getContext(), this.getKey(), 0) == 1) {
			return true;
		}
		return false;
	}
}
