/*
 * A preference row that shows an update card, with the app name formatted into both its title and
 * its description. The update button opens this app's page in the store app through
 * Utils.jumpToSamsungApps. The close button first records the current server version code as the
 * card's version code and then notifies the listener set through setClickListener.
 */
package com.samsung.android.app.sprotect.Utils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.samsung.android.app.sprotect.R;

public class UpdateCardPreference extends Preference {

    private final Context mContext;
    /**
     * Set by setClickListener. While it is null the close button does nothing at all, not even
     * storing the version code.
     */
    private OnClickListener mClickListener;

    public interface OnClickListener {
        void onClick();
    }

    public UpdateCardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onBindView(View view) {
        TextView tvCardTitle = view.findViewById(R.id.update_card_title);
        tvCardTitle.setText(mContext.getString(R.string.update_card_title, mContext.getString(R.string.app_name)));
        TextView tvCardDescription = view.findViewById(R.id.update_card_description);
        tvCardDescription.setText(mContext.getString(R.string.update_card_description, mContext.getString(R.string.app_name)));

        ImageButton btnUpdateCardClose = view.findViewById(R.id.update_card_close);
        btnUpdateCardClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mClickListener) {
                    // Stored before the listener runs, so the listener already sees the card
                    // version code equal to the server version code.
                    final int versionCode = Utils.getServerVersionCode(mContext);
                    Utils.setCardVersionCode(mContext, versionCode);
                    mClickListener.onClick();
                }
            }
        });

        Button btnUpdate = view.findViewById(R.id.update_card_button);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.jumpToSamsungApps(mContext);
            }
        });

        super.onBindView(view);
    }

    public void setClickListener(final OnClickListener listener) {
        mClickListener = listener;
    }

}
