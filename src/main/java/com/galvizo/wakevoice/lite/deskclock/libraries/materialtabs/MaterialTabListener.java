/*
 * Receives a tab's selection changes, called from MaterialTab on a tap.
 */
package com.galvizo.wakevoice.lite.deskclock.libraries.materialtabs;

public interface MaterialTabListener {

    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
