/*
 * Tests the history screen against a real database: it writes usage rows with DatabaseFunctions,
 * adds HistoryFragment to a plain AppCompatActivity, and checks the bar values in MB, the pie
 * split in percent, the chart switching and the axis and value formatters. Rows are dated relative
 * to today, so the results do not depend on the month the tests run in.
 */
package com.drabelia.datamanager;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.drabelia.datamanager.chart.PieCharValueFormatter;
import com.drabelia.datamanager.database.DatabaseFunctions;
import com.drabelia.datamanager.fragment.HistoryFragment;
import com.drabelia.datamanager.objects.DataUsage;
import com.drabelia.datamanager.objects.Globle;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * 1024 × 1024, so each amount written below shows as a whole number of MB on the bars.
     */
    private static final long MB = 1024 * 1024;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // The theme is set before setup, because the AppCompat host activity needs an AppCompat
        // theme when it is created.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        // The static db of an earlier test points at a deleted file.
        DatabaseFunctions.db = null;
        // Opens a fresh database for each test, so rows from other tests do not leak in.
        DatabaseFunctions.openDB(activity);
    }

    private View showHistory() {
        // commitNow creates the fragment's view at once, so the charts can be read right after
        // this returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HistoryFragment()).commitNow();
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Returns a DATE_FORMAT string for a day monthsBack months before c; a negative dayOfMonth
     * means the last day of that month.
     */
    private static String day(Calendar c, int monthsBack, int dayOfMonth) {
        Calendar d = (Calendar) c.clone();
        // Moving to the 1st before stepping back keeps a month-end date from rolling into the next
        // month; 31 March minus one month would otherwise land in early March.
        d.set(Calendar.DAY_OF_MONTH, 1);
        d.add(Calendar.MONTH, -monthsBack);
        d.set(Calendar.DAY_OF_MONTH, dayOfMonth < 0 ? d.getActualMaximum(Calendar.DAY_OF_MONTH) : dayOfMonth);
        return new SimpleDateFormat(Globle.DATE_FORMAT).format(d.getTime());
    }

    @Test
    public void historyShowsMegabytesPerMonthAndSplit() {
        Calendar now = Calendar.getInstance();
        // This month on its first and last days, two months back, and one month outside the six.
        DatabaseFunctions.saveDataUsage(day(now, 0, 1), 5 * MB, 2 * MB);
        DatabaseFunctions.saveDataUsage(day(now, 0, -1), 3 * MB, 0);
        DatabaseFunctions.saveDataUsage(day(now, 2, -1), 1 * MB, 10 * MB);
        // Six months back falls just outside the range, which starts five months back, so these
        // 100 MB rows must not count.
        DatabaseFunctions.saveDataUsage(day(now, 6, -1), 100 * MB, 100 * MB);

        View root = showHistory();
        BarData bars = ((BarChart) root.findViewById(R.id.bar_chart)).getData();
        List<String> months = bars.getXVals();
        assertEquals(6, months.size());
        assertEquals(new SimpleDateFormat("MMM").format(now.getTime()), months.get(5));
        // Index 5 is this month: 5 + 3 = 8 MB cellular and 2 + 0 = 2 MB Wi-Fi; index 3 is two
        // months back with 1 and 10.
        float[] cellular = {0, 0, 0, 1, 0, 8};
        float[] wifi = {0, 0, 0, 10, 0, 2};
        for (int i = 0; i < 6; i++) {
            assertEquals(cellular[i], bars.getDataSetByIndex(0).getYVals().get(i).getVal(), 0.001f);
            assertEquals(wifi[i], bars.getDataSetByIndex(1).getYVals().get(i).getVal(), 0.001f);
        }

        List<Entry> split = ((PieChart) root.findViewById(R.id.pie_chart)).getData().getDataSetByIndex(0).getYVals();
        // Over the six months, cellular is 9 MB and Wi-Fi 12 MB, so the slices are 9/21 × 100 and
        // 12/21 × 100.
        assertEquals(900f / 21, split.get(0).getVal(), 0.01f);
        assertEquals(1200f / 21, split.get(1).getVal(), 0.01f);
    }

    @Test
    public void usageRowsAreReadForAMonthAndTheLastSixMonths() {
        Calendar now = Calendar.getInstance();
        DatabaseFunctions.saveDataUsage(day(now, 0, 1), 5 * MB, 2 * MB);
        DatabaseFunctions.saveDataUsage(day(now, 2, -1), 1 * MB, 10 * MB);
        DatabaseFunctions.saveDataUsage(day(now, 7, 1), 100 * MB, 100 * MB);
        String month = day(now, 2, 1);
        // The year and month are cut from the date string, taking the first four characters as the
        // year and characters 5 and 6 as the month.
        List<DataUsage> rows = DatabaseFunctions.getDataUsageTotalForParticularMonth(month.substring(5, 7), month.substring(0, 4));
        assertEquals(1, rows.size());
        assertEquals(10 * MB, rows.get(0).getUsageWifi());
        // Only two of the rows fall inside the last six months; the one seven months back does
        // not.
        assertEquals(2, DatabaseFunctions.getDataUsageTotalForSixMonth().size());
    }

    @Test
    public void buttonsSwitchBetweenHistogramAndPie() {
        View root = showHistory();
        View bar = root.findViewById(R.id.bar_chart);
        View pie = root.findViewById(R.id.pie_chart);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, pie.getVisibility());

        root.findViewById(R.id.button_piechart).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, pie.getVisibility());

        root.findViewById(R.id.button_histogram).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, pie.getVisibility());
    }

    /**
     * Sets the chart library's protected mScaleX field directly, standing in for a chart zoomed by
     * that factor.
     */
    static class Zoom extends ViewPortHandler {
        Zoom(float scaleX) {
            mScaleX = scaleX;
        }
    }

    @Test
    public void formattersFollowTheirRules() {
        View root = showHistory();
        BarChart bar = root.findViewById(R.id.bar_chart);
        XAxisValueFormatter x = bar.getXAxis().getValueFormatter();
        // At scale 1 the label shows as given; at larger zoom levels the formatter returns other
        // strings, which the next lines pin down.
        assertEquals("Jan", x.getXValue("Jan", 0, new Zoom(1f)));
        assertEquals("2", x.getXValue("Jan", 0, new Zoom(3f)));
        assertEquals("3", x.getXValue("Jan", 0, new Zoom(5f)));
        assertEquals("4", x.getXValue("Jan", 0, new Zoom(6f)));

        YAxisValueFormatter y = bar.getAxisLeft().getValueFormatter();
        // The axis formatter groups thousands with commas, keeps one decimal and appends "MB".
        assertEquals("1,234.6MB", y.getFormattedValue(1234.56f, null));
        assertEquals("0.0MB", y.getFormattedValue(0f, null));

        ValueFormatter pie = ((PieChart) root.findViewById(R.id.pie_chart)).getData().getValueFormatter();
        // Values below 1 print as empty, and anything from 100 up prints as "100 %" with no
        // decimal.
        assertEquals("", pie.getFormattedValue(0.99f, null, 0, null));
        assertEquals("1.0 %", pie.getFormattedValue(1f, null, 0, null));
        assertEquals("45.7 %", pie.getFormattedValue(45.67f, null, 0, null));
        assertEquals("100 %", pie.getFormattedValue(100f, null, 0, null));
        assertEquals("100 %", pie.getFormattedValue(150f, null, 0, null));
        // Its Y axis form keeps the same rule.
        PieCharValueFormatter axis = new PieCharValueFormatter();
        assertEquals("", axis.getFormattedValue(0.5f, null));
        assertEquals("100 %", axis.getFormattedValue(100f, null));
    }
}
