/*
 * Drives the breed, crop and supplement screens end to end over the real content provider.
 * Activities are built with Robolectric, and each screen a tap opens is started by hand from the
 * intent it recorded. Every asynchronous load is waited for through Loaders before a row is read.
 * The static helpers at the bottom read list rows, press rows and buttons, fill numbered edit
 * fields, read alert dialogs and write or count provider rows; PaddocksTest imports them too. The
 * tests assume each list screen's first content child is its ListView and each editor has
 * editText1 to editText4 with a save menu item.
 */
package com.valvaro.grass2milk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.Supplement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Breed, crop and supplement lists and editors, run from Settings over the real provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsAndEditorsTest {

    /**
     * Runs add, edit and delete on each of the three kinds in turn from one Settings screen. The
     * asset rows come back at the end, so each kind starts from the seeded list.
     */
    @Test
    public void editListsShowAddEditAndDeleteRows() throws Exception {
        // button, noun, names from the asset sorted by name, first row's line, new values, new row's line
        Object[][] kinds = {
                {"Edit breeds", "Breed", "Ayrshire,Friesian,Friesian x Jersey,Jersey",
                        "The default live-weight is 470 kg. The milk is 4.3% fat and 3.5% protein.",
                        new String[]{"Angus", "520", "4.06", "3.72"},
                        "The default live-weight is 520 kg. The milk is 4.1% fat and 3.7% protein."},
                {"Edit crops", "Crop", "Fodder beet,Kale,Maize silage,Swedes,Turnips",
                        "This crop yields 20000 kg DM / ha and provides 12.5 MJME / kg DM.",
                        new String[]{"Chicory", "9000.4", "11.26", "20"},
                        "This crop yields 9000 kg DM / ha and provides 11.3 MJME / kg DM."},
                {"Edit supplements", "Supplement", "Barley,Hay,Maize silage,Palm kernel,Pasture silage",
                        "This supplement is 87% dry matter and provides 12.0 MJME / kg DM.",
                        new String[]{"Apple pulp", "25", "9.5", "10"},
                        "This supplement is 25% dry matter and provides 9.5 MJME / kg DM."}};
        // Only this Settings instance is kept; each kind's list is started from it by tap and
        // next.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (Object[] kind : kinds) {
            tap(settings, (String) kind[0]);
            Activity list = next(settings);
            // The list fills from a loader off the main thread, so its rows are read only once
            // they exist.
            Loaders.await(() -> names(list).size() > 0);
            assertEquals(kind[2], String.join(",", names(list)));
            assertEquals(kind[3], line(list, 0));

            shadowOf(list).clickMenuItem(R.id.menu_add);
            Activity editor = next(list);
            assertEquals("Add " + kind[1], editor.getTitle());
            // An add screen opens with an empty name field.
            assertEquals("", field(editor, 1));
            type(editor, (String[]) kind[4]);
            shadowOf(editor).clickMenuItem(R.id.menu_save);
            assertTrue(editor.isFinishing());
            // Each new name sorts before every asset name (Angus before Ayrshire, Chicory before
            // Fodder beet, Apple pulp before Barley), so it appears at position 0 once the reload
            // lands.
            Loaders.await(() -> names(list).get(0).equals(((String[]) kind[4])[0]));
            // The summary line rounds what was typed: 4.06 and 3.72 show as 4.1 and 3.7, and
            // 9000.4 and 11.26 show as 9000 and 11.3.
            assertEquals(kind[5], line(list, 0));

            longPress(list, 0);
            tap(list, "Edit");
            editor = next(list);
            assertEquals("Edit " + kind[1], editor.getTitle());
            assertEquals(((String[]) kind[4])[0], field(editor, 1));
            // The edit screen shows the yield without decimals, so "9000.4" is expected back as
            // "9000". "520" and "25" pass through the replace unchanged.
            assertEquals(((String[]) kind[4])[1].replace(".4", ""), field(editor, 2));
            ((EditText) editor.findViewById(R.id.editText1)).setText("Aa");
            shadowOf(editor).clickMenuItem(R.id.menu_save);
            // "Aa" still sorts first, and only the name changed, so the summary line at 0 stays
            // the one checked before.
            Loaders.await(() -> names(list).get(0).equals("Aa"));
            assertEquals(kind[5], line(list, 0));

            longPress(list, 0);
            tap(list, "Delete");
            yes();
            Loaders.await(() -> !names(list).contains("Aa"));
            // After the delete, the list again matches the asset list exactly.
            assertEquals(kind[2], String.join(",", names(list)));
        }
    }

    /**
     * Every case starts from a fully valid form, so the one field set blank, "." or zero is the
     * only thing the editor can object to.
     */
    @Test
    public void editorsRefuseEachBadFieldWithItsOwnMessage() throws Exception {
        // Each row holds the editor class, the intent extra key, an empty model, a provider table
        // number, valid values, and triples of field number, bad text and expected message.
        Object[][] editors = {
                {BreedActivity.class, "breed", new Breed(), 50, new String[]{"Angus", "520", "4.1", "3.7"}, new Object[]{
                        1, "", "Please enter the breed name.",
                        2, "", "Please enter a weight.",
                        2, "0", "Please enter a weight greater than zero.",
                        3, ".", "Please enter the milk fat %.",
                        4, "", "Please enter the milk protein %."}},
                {CropActivity.class, "crop", new Crop(), 90, new String[]{"Chicory", "9000", "11.3", "20"}, new Object[]{
                        1, "", "Please enter the crop name.",
                        2, ".", "Please enter the crop yield.",
                        2, "0", "Please enter a yield greater than zero.",
                        3, "", "Please enter the crop energy.",
                        3, "0.0", "Please enter an energy value greater than zero.",
                        4, "", "Please enter the crop wastage."}},
                {SupplementActivity.class, "supplement", new Supplement(), 110, new String[]{"Apple pulp", "25", "9.5", "10"}, new Object[]{
                        1, "", "Please enter the supplement name.",
                        2, "", "Please enter the dry matter percentage.",
                        2, "0", "Please enter a dry matter percentage greater than zero.",
                        3, ".", "Please enter the supplement energy.",
                        3, "0", "Please enter an energy value greater than zero.",
                        4, "", "Please enter the supplement wastage."}}};
        for (Object[] e : editors) {
            // The extra carries a new empty model, so each editor opens in add mode.
            Activity editor = Robolectric.buildActivity((Class<? extends Activity>) e[0],
                    new Intent().putExtra((String) e[1], (Serializable) e[2])).setup().get();
            Object[] cases = (Object[]) e[5];
            for (int i = 0; i < cases.length; i += 3) {
                // All four fields are refilled with good values before each case, so an earlier
                // bad value does not carry over.
                type(editor, (String[]) e[4]);
                ((EditText) editor.findViewById(field((int) cases[i]))).setText((String) cases[i + 1]);
                shadowOf(editor).clickMenuItem(R.id.menu_save);
                assertEquals(cases[i + 2], message());
                // A refused save leaves the editor open.
                assertFalse(editor.isFinishing());
            }
            // None of the refused saves may store a row. The count therefore stays at the seeded
            // size: 4 breeds, or 5 crops or supplements.
            assertEquals((String) e[1], e[1].equals("breed") ? 4 : 5, count((int) e[3]));
        }

        // Dry matter and wastage take only whole numbers up to 100, typed key by key.
        SupplementActivity editor = Robolectric.buildActivity(SupplementActivity.class,
                new Intent().putExtra("supplement", new Supplement())).setup().get();
        // append goes through the field's input filtering as a keypress would, unlike setText on
        // the whole string.
        for (int id : new int[]{R.id.editText2, R.id.editText4}) {
            EditText text = (EditText) editor.findViewById(id);
            // Trace: "1", then "10"; "." is refused; "101" is over 100 and refused; "100" is kept;
            // "1005" and "-" are refused, leaving "100".
            for (String key : new String[]{"1", "0", ".", "1", "0", "5", "-"}) text.append(key);
            assertEquals("100", text.getText().toString());
            text.setText("");
            // "999" exceeds 100, so the third 9 is refused and "99" stays.
            for (String key : new String[]{"9", "9", "9"}) text.append(key);
            assertEquals("99", text.getText().toString());
        }
    }

    /**
     * Under a German locale, which writes decimals with a comma, each editor must show a
     * dot-decimal value and still accept it on save.
     */
    @Test
    public void editorsSaveTheDecimalsTheyShowUnderACommaLocale() throws Exception {
        // A paddock row is stored first, so the paddock given with rowId 1 matches a stored row.
        insert(70, "name", "P1", "area", 2.25, "inRotation", "True");
        Breed breed = new Breed();
        breed.rowId = 1;
        breed.name = "Friesian";
        breed.standardWeight = 500.5;
        breed.milkFatPercentage = 4.2;
        breed.milkProteinPercentage = 3.4;
        Paddock paddock = new Paddock();
        paddock.rowId = 1;
        paddock.name = "P1";
        paddock.area = 2.25;
        paddock.inRotation = "True";
        Locale locale = Locale.getDefault();
        // Locale.setDefault is JVM-wide, so the finally block restores it for the tests that
        // follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (Object[] e : new Object[][]{{BreedActivity.class, "breed", breed, "500.5"}, {PaddockActivity.class, "paddock", paddock, "2.25"}}) {
                Activity editor = Robolectric.buildActivity((Class<? extends Activity>) e[0],
                        new Intent().putExtra((String) e[1], (Serializable) e[2])).setup().get();
                assertEquals(e[3], field(editor, 2));
                shadowOf(editor).clickMenuItem(R.id.menu_save);
                // Finishing means the shown text passed validation and was saved.
                assertTrue(editor.isFinishing());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Builds a herd and plan rows that point at rowid 1 of the paddock, crop, supplement and breed
     * tables, then tries to delete each of those rows.
     */
    @Test
    public void deleteIsRefusedWhileAHerdOrPlanUsesTheRow() throws Exception {
        // The plan row below refers to paddockId 1, so a paddock with that id is stored first.
        insert(70, "name", "P1", "area", 2, "inRotation", "True");
        herd();
        insert(150, "herdId", 1, "paddockId", 1, "cropId", 1, "fraction", 0.1);
        insert(170, "herdId", 1, "supplementId", 1, "tonnesFed", 2.5);
        // list, row of rowid 1 (first in each asset), its name, message
        Object[][] lists = {
                {BreedListActivityEdit.class, 1, "Friesian", "The selected breed is currently in use."},
                {CropListActivityEdit.class, 2, "Maize silage", "This crop is currently in use."},
                {SupplementListActivityEdit.class, 1, "Hay", "This supplement is currently in use."}};
        // Each list is built directly rather than from Settings.
        for (Object[] l : lists) {
            Activity list = Robolectric.buildActivity((Class<? extends Activity>) l[0]).setup().get();
            Loaders.await(() -> names(list).size() > 0);
            int rows = names(list).size();
            longPress(list, (int) l[1]);
            tap(list, "Delete");
            yes();
            assertEquals(l[3], message());
            // A refused delete starts no reload, so there is nothing to await; settle just drains
            // anything pending.
            Loaders.settle();
            assertEquals(rows, names(list).size());
            // The row keeps its place and its name, so nothing was removed.
            assertEquals(l[2], names(list).get((int) l[1]));
        }
    }

    /**
     * A tap on a row in the select variants finishes the screen with RESULT_OK. The tapped row's
     * model comes back under the kind's extra key, and its public name field is read by
     * reflection.
     */
    @Test
    public void selectListsReturnTheTappedRow() throws Exception {
        Object[][] lists = {
                {BreedListActivitySelect.class, "breed", "Select Breed", 1, "Friesian"},
                {CropListActivitySelect.class, "crop", "Select Crop", 1, "Kale"},
                {SupplementListActivitySelect.class, "supplement", "Select Supplement", 3, "Palm kernel"}};
        for (Object[] l : lists) {
            Activity list = Robolectric.buildActivity((Class<? extends Activity>) l[0]).setup().get();
            Loaders.await(() -> names(list).size() > 0);
            assertEquals(l[2], list.getTitle());
            ListView listView = listView(list);
            int position = (int) l[3];
            // getChildAt uses the on-screen index, which equals the position here because every
            // position used is on the first screen of rows.
            listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
            assertTrue(list.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
            Object row = shadowOf(list).getResultIntent().getSerializableExtra((String) l[1]);
            assertEquals(l[4], row.getClass().getField("name").get(row));
        }
    }

    // Helpers shared by the tests of lists, paddocks and settings.

    static ListView listView(Activity activity) {
        // The list must be the first child of the content frame, since no id is used to find it.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        // Rows are built through the adapter, so names off screen are read too and the result
        // holds one entry per adapter row.
        for (int i = 0; i < listView(activity).getCount(); i++) names.add(rowText(activity, i, R.id.textView1));
        return names;
    }

    static String line(Activity activity, int position) {
        return rowText(activity, position, R.id.textView2);
    }

    private static String rowText(Activity activity, int position, int id) {
        ListView listView = listView(activity);
        // A null convertView makes the adapter inflate a fresh row, independent of what is laid
        // out on screen.
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void longPress(Activity activity, int position) throws Exception {
        ListView listView = listView(activity);
        // Scrolls the row into view, and the idle lets layout run so the row has a child view to
        // pass to the listener.
        listView.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The long-click listener is called directly rather than through a touch gesture. The
        // child index is the position less the first visible one.
        listView.getOnItemLongClickListener().onItemLongClick(listView,
                listView.getChildAt(position - listView.getFirstVisiblePosition()), position,
                listView.getItemIdAtPosition(position));
        // Gives the context menu time to show before the caller taps an item.
        Loaders.settle();
    }

    /** Clicks the shown view whose text is exactly this. */
    static void tap(Activity activity, String text) throws Exception {
        // Lets any menu or dialog opened just before lay out, so it is in the tree being searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = find(activity.getWindow().getDecorView(), text);
        // Fails the test by name rather than with a null pointer.
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        Loaders.settle();
    }

    /** The first shown view reading text; flippers show only their displayed child. */
    static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so text in hidden children never
        // matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches only the whole text, not part of it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the screen the given one asked for last. */
    static Activity next(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call consumes one recorded
        // start. The intent must name its component, because the class is loaded from that name.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity started = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        Loaders.settle();
        return started;
    }

    /**
     * Field numbers 1 to 4 map to editText1 to editText4, and any other number throws an index
     * error.
     */
    private static int field(int number) {
        return new int[]{R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4}[number - 1];
    }

    static String field(Activity activity, int number) {
        return ((EditText) activity.findViewById(field(number))).getText().toString();
    }

    static void type(Activity activity, String... values) {
        // Values fill fields in order from field 1. Fields past the given values are left as they
        // were.
        for (int i = 0; i < values.length; i++) ((EditText) activity.findViewById(field(i + 1))).setText(values[i]);
    }

    /**
     * Reads the newest alert dialog. If an action shows no dialog, an earlier dialog's message is
     * what gets compared.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void yes() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loaders.settle();
    }

    /**
     * The pairs alternate column name and value.
     */
    static void insert(int table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Byte arrays go in as blobs. Every other value is stored as its String.valueOf text,
            // so 2.25 becomes "2.25".
            if (pairs[i + 1] instanceof byte[]) values.put((String) pairs[i], (byte[]) pairs[i + 1]);
            else values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(FarmContentProvider.Uris.to(table), values);
    }

    static void herd() {
        // A herd with _id 1 and breed_id 1, which later rows link to through herdId 1.
        insert(10, "_id", 1, "breed_id", 1, "size", 100, "optimalWeight", 0, "averageAge", 5, "terrain", "Flat",
                "distanceWalked", 1, "conditionCurrent", 5, "conditionPlanned", 5, "production", 1.5, "calving", "2014-08-01");
    }

    static int count(int table) {
        // The cursor is closed by try-with-resources once the count is taken.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(FarmContentProvider.Uris.to(table), null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
