/*
 * An icon view that acts as one tab of a MaterialTabHost. A tap on the current tab reports a
 * reselection to its own listener. A tap on another tab reports the old tab as unselected to the
 * old tab's listener, moves the host's selection, then reports the new tab as selected.
 */
package com.galvizo.wakevoice.lite.deskclock.libraries.materialtabs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * One icon tab of a MaterialTabHost. A tap selects it, or reselects it when it is current.
 */
public class MaterialTab extends ImageView implements View.OnClickListener {

    private final MaterialTabHost mHost;
    private MaterialTabListener mListener;
    /**
     * Set by MaterialTabHost.addTab to the tab's index in that host.
     */
    int mPosition;

    MaterialTab(MaterialTabHost host, Drawable icon) {
        super(host.getContext());
        mHost = host;
        setImageDrawable(icon);
        setScaleType(ScaleType.CENTER);
        setOnClickListener(this);
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        mListener = listener;
        return this;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Each tab involved needs a listener before it is tapped, because these calls have no null
     * check.
     */
    @Override
    public void onClick(View v) {
        MaterialTab current = mHost.mCurrentTab;
        if (current == this) {
            mListener.onTabReselected(this);
            return;
        }
        current.mListener.onTabUnselected(current);
        mHost.setSelectedNavigationItem(mPosition);
        mListener.onTabSelected(this);
    }
}
