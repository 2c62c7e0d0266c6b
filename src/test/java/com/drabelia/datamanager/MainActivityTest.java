/*
 * Tests MainActivity's drawer in Robolectric by clicking rows of the menu ListView. It checks
 * which fragment ends up in the container, the action bar title and which row is painted as
 * selected. It also checks which section opens on the first and later launches, and that the open
 * section survives recreating the activity. The static selection and the database are reset before
 * each test, because static fields outlive a single test.
 */
package com.drabelia.datamanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.fragment.AboutFragment;
import com.drabelia.datamanager.fragment.HistoryFragment;
import com.drabelia.datamanager.fragment.MyAppFragment;
import com.drabelia.datamanager.fragment.MyPlanFragment;
import com.drabelia.datamanager.fragment.SettingsFragment;
import com.drabelia.datamanager.fragment.SpeedTestFragment;
import com.drabelia.datamanager.fragment.UsageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen's drawer: each row opens its section, the start section, and the open section
 * kept across recreation.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // The static db of an earlier test points at a deleted file.
        DatabaseFunctions.db = null;
        // selectedMenuPosition is static, so a value left by an earlier test would change which
        // row looks selected and which section opens.
        MainActivity.selectedMenuPosition = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openDrawerRow(MainActivity main, int row) {
        ((ListView) main.findViewById(R.id.lst_menu_items)).performItemClick(null, row, row);
        idle();
    }

    private static void assertSection(MainActivity main, Class<? extends Fragment> section, int title) {
        // The open section is whatever fragment now sits in R.id.container.
        assertEquals(section, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(main.getString(title), MainActivity.mActionBarTitleText.getText().toString());
    }

    @Test
    public void eachDrawerRowOpensItsSection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.lst_menu_items);
        // Index i here must match drawer row i, so this order mirrors the menu list.
        Class<?>[] sections = {UsageFragment.class, HistoryFragment.class, MyPlanFragment.class,
                MyAppFragment.class, SpeedTestFragment.class, SettingsFragment.class, AboutFragment.class};
        int[] titles = {R.string.menu_usage, R.string.menu_history, R.string.menu_plans, R.string.menu_my_app,
                R.string.menu_speed_test, R.string.menu_settings, R.string.menu_about};
        int primary = main.getResources().getColor(R.color.primary);
        for (int row = 0; row < sections.length; row++) {
            openDrawerRow(main, row);
            assertSection(main, (Class<? extends Fragment>) sections[row], titles[row]);
            for (int other = 0; other < sections.length; other++) {
                // A fresh row from getView with no convertView shows the adapter's current choice
                // without any recycled styling; only the clicked row may have the primary
                // background.
                ColorDrawable background = (ColorDrawable) list.getAdapter().getView(other, null, list).getBackground();
                assertEquals("row " + other + " after clicking " + row, other == row, background.getColor() == primary);
            }
        }
    }

    @Test
    public void firstLaunchOpensPlansAndLaterLaunchesUsage() {
        assertSection(Robolectric.buildActivity(MainActivity.class).setup().get(), MyPlanFragment.class, R.string.menu_plans);
        // The second build in the same test sees what the first one left behind, so it opens Usage
        // instead of Plans.
        assertSection(Robolectric.buildActivity(MainActivity.class).setup().get(), UsageFragment.class, R.string.menu_usage);
    }

    @Test
    public void openSectionSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Row 5 is Settings in the order checked above.
        openDrawerRow(controller.get(), 5);
        controller.recreate();
        // Runs the work posted during recreation before the section is checked.
        idle();
        assertSection(controller.get(), SettingsFragment.class, R.string.menu_settings);
    }
}
