/*
 * Lays out icon tabs side by side at equal widths and marks one tab as current: that tab is set
 * selected at full opacity, the others at half opacity. Adding a tab numbers it in order and keeps
 * the current selection, which is the first tab until another is chosen.
 */
package com.galvizo.wakevoice.lite.deskclock.libraries.materialtabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of equal icon tabs. The current tab shows its icon whole, the others faded.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> mTabs = new ArrayList<>();
    MaterialTab mCurrentTab;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTab createInteractiveTabWithIcon(Drawable icon) {
        return new MaterialTab(this, icon);
    }

    public void addTab(MaterialTab tab) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        setSelectedNavigationItem(mCurrentTab == null ? 0 : mCurrentTab.mPosition);
    }

    public void setSelectedNavigationItem(int position) {
        for (MaterialTab tab : mTabs) {
            tab.setSelected(tab.mPosition == position);
            tab.setAlpha(tab.mPosition == position ? 1f : 0.5f);
        }
        // A position outside 0 to size-1 makes the list throw IndexOutOfBoundsException, after the
        // loop has already unselected every tab.
        mCurrentTab = mTabs.get(position);
    }
}
