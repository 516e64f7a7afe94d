/*
 * Drives SettingsActivity under Robolectric. It checks that the paddock totals follow the data,
 * that each button starts its named activity, and that every reset asks first, then deletes rows
 * and reports it. Both tests seed rows through helpers from ListsAndEditorsTest and PaddocksTest.
 * They then open a screen that reads those rows and wait until it has loaded, then pause and stop
 * it. After the reset in settings they restart that screen and wait for it to show the cleared
 * state. Each check on a view waits through Loaders.await with a condition rather than asserting
 * at once.
 */
package com.valvaro.grass2milk;

import static com.valvaro.grass2milk.ListsAndEditorsTest.count;
import static com.valvaro.grass2milk.ListsAndEditorsTest.herd;
import static com.valvaro.grass2milk.ListsAndEditorsTest.insert;
import static com.valvaro.grass2milk.ListsAndEditorsTest.message;
import static com.valvaro.grass2milk.ListsAndEditorsTest.tap;
import static com.valvaro.grass2milk.ListsAndEditorsTest.yes;
import static com.valvaro.grass2milk.PaddocksTest.paddock;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowTotalsOpenEditorsAndResetSupplements() throws Exception {
        // The boolean decides which paddocks count in the second total: P1 and P3 pass true,
        // giving 2 paddocks and 2.5 + 3 = 5.50 ha, while all three give 6.75 ha.
        paddock("P1", 2.5, true);
        paddock("P2", 1.25, false);
        paddock("P3", 3, true);
        herd();
        insert(170, "herdId", 1, "supplementId", 1, "tonnesFed", 2.5);
        insert(110, "name", "Zz", "dryMatter", 50, "wastage", 10, "me", 10);
        // The estimate screen is opened for id 1 so that it loads before the reset; it is
        // restarted at the end to see the plan rows gone.
        ActivityController<FeedEstimateActivity> estimate = Robolectric.buildActivity(FeedEstimateActivity.class,
                new Intent().putExtra("id", 1)).setup();
        ViewFlipper feed = (ViewFlipper) estimate.get().findViewById(R.id.viewFlipper2);
        // Child 2 of this flipper is what the screen shows while the row inserted under 170
        // exists; after the reset it must change to child 1.
        Loaders.await(() -> feed.getDisplayedChild() == 2);
        // Stopped rather than finished, so the same controller can be restarted after the reset.
        estimate.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Waiting on the count alone is enough before reading the other three views, which are
        // asserted as one joined string.
        Loaders.await(() -> text(settings, R.id.textView1).equals("3"));
        assertEquals("(6.75 ha) 2 (5.50 ha)", text(settings, R.id.textView2) + " " + text(settings, R.id.textView3)
                + " " + text(settings, R.id.textView4));
        // P4 is added while settings is open: the count goes to 4 and the total to 6.75 + 0.5 =
        // 7.25 ha, but the 2 (5.50 ha) part stays because P4 passes false.
        paddock("P4", 0.5, false);
        Loaders.await(() -> text(settings, R.id.textView1).equals("4"));
        assertEquals("(7.25 ha) 2 (5.50 ha)", text(settings, R.id.textView2) + " " + text(settings, R.id.textView3)
                + " " + text(settings, R.id.textView4));

        // Each pair is a button label and the activity class name its tap must start;
        // getNextStartedActivity is read once per tap, so each assertion sees that tap's intent.
        String[][] buttons = {{"Edit paddocks", "PaddockListActivityEdit"}, {"Edit supplements", "SupplementListActivityEdit"},
                {"Edit crops", "CropListActivityEdit"}, {"Edit breeds", "BreedListActivityEdit"}, {"About", "AboutActivity"}};
        for (String[] button : buttons) {
            tap(settings, button[0]);
            assertEquals("com.valvaro.grass2milk." + button[1],
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        tap(settings, "Reset supplements");
        assertEquals("Are you sure you want to reset the list of supplements to the default values? This action will "
                + "clear all supplement feeding plans.", message());
        // Answering no must leave the rows under 110 at 6, so the count is checked before
        // answering yes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(6, count(110));
        tap(settings, "Reset supplements");
        yes();
        assertEquals("The list of supplements has been reset.", message());
        // After yes, the rows under 110 drop to 5 and every row under 170 is gone.
        assertEquals(5, count(110));
        assertEquals(0, count(170));
        estimate.restart().start().resume();
        Loaders.await(() -> feed.getDisplayedChild() == 1);
    }

    @Test
    public void eachResetClearsWhatItsMessageSays() throws Exception {
        paddock("P1", 2, true);
        herd();
        insert(130, "herdId", 1, "paddockId", 1, "fraction", 0.5, "pregrazingCover", 2800, "postgrazingCover", 1600,
                "pastureQuality", 11.5);
        // One row each under 130, 150, 170, 90 and 50 is seeded so that each reset can be shown to
        // clear some tables and leave others.
        insert(150, "herdId", 1, "paddockId", 1, "cropId", 1, "fraction", 0.1);
        insert(170, "herdId", 1, "supplementId", 1, "tonnesFed", 2.5);
        insert(90, "name", "Zz", "yield", 9000, "me", 11, "wastage", 20);
        insert(50, "name", "Zz", "standardWeight", 500, "milkFatPercentage", 4, "milkProteinPercentage", 3);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView herds = ListsAndEditorsTest.listView(main.get());
        Loaders.await(() -> herds.getCount() == 1);
        // The herd list is loaded with one herd and then stopped, so its reload after the breed
        // reset can be seen at the end.
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(settings, "Reset crops");
        assertEquals("Are you sure you want to reset the list of crops to the default values? This action will clear "
                + "all crop feeding plans.", message());
        yes();
        assertEquals("The list of crops has been reset.", message());
        // The crop reset leaves 5 rows under 90 and clears 150, while 170, 130 and 10 each keep
        // their one row.
        assertEquals("5 0 1 1 1", count(90) + " " + count(150) + " " + count(170) + " " + count(130) + " " + count(10));

        tap(settings, "Reset breeds");
        assertEquals("Are you sure you want to reset the list of breeds to the default values? This action will clear "
                + "all herd and feeding plan data.", message());
        yes();
        assertEquals("The list of breeds has been reset.", message());
        // The breed reset leaves 4 rows under 50, empties 10, 130, 150 and 170, and leaves 70 with
        // its one row.
        assertEquals("4 0 0 0 0 1", count(50) + " " + count(10) + " " + count(130) + " " + count(150) + " "
                + count(170) + " " + count(70));
        main.restart().start().resume();
        Loaders.await(() -> herds.getCount() == 0);
    }

    /**
     * Reads a view's current text as a String, so totals can be compared with equals and joined
     * into one assertion.
     */
    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
