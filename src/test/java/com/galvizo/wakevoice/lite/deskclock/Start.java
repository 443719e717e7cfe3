/*
 * Launches the app headless, the way Android does: it reads the launcher activity from the launch
 * intent, builds it and idles the main looper. It then prints the title, an outline of the content
 * view and any activity started over it. print walks the view tree depth first, adding two spaces
 * of indent per level. It writes text views as quoted strings, image views as tabs with the
 * selected one marked current, list views as their item count and items, and other groups by class
 * name.
 */
package com.galvizo.wakevoice.lite.deskclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, where Robolectric is the Android host: opens the manifest's launcher
 * activity through its launcher intent, as Android does, and prints what its first screen shows.
 * Its name keeps it out of the test run; `mvn -q test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launcher entry rather than a fixed name. asSubclass
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(activity.getTitle());
        print(activity.findViewById(android.R.id.content), "  ");
        // On a first launch, this is the activity the app opens over its own.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened != null) {
            System.out.println("Opened over it: " + opened.getComponent().getShortClassName());
        }
    }

    private static void print(View view, String indent) {
        // TextView, ImageView and ListView are checked before the general ViewGroup case. A
        // ListView is a ViewGroup, and its rows are printed from the adapter instead of being
        // walked.
        if (view instanceof TextView) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView) {
            System.out.println(indent + "tab" + (view.isSelected() ? " (current)" : ""));
        } else if (view instanceof ListView) {
            Adapter adapter = ((ListView) view).getAdapter();
            // Every ListView is reported as alarms. Each item is printed through its toString.
            System.out.println(indent + "list of " + adapter.getCount() + " alarms");
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println(indent + "  " + adapter.getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            System.out.println(indent + group.getClass().getSimpleName()
                    + (view instanceof ViewPager ? " page " + ((ViewPager) view).getCurrentItem() : ""));
            for (int i = 0; i < group.getChildCount(); i++) {
                // Pages sit side by side. In a 1080-pixel-wide pager, page 1 has left 1080 and is
                // the one shown when scrollX is 1080.
                View child = group.getChildAt(i);
                // A pager shows only its current page, the one scrolled into view.
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                    print(child, indent + "  ");
                }
            }
        }
    }
}
