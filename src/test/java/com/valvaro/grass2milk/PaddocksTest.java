/*
 * Exercises the paddock list, which pages its cells in a ViewPager with one dot per page, along
 * with the paddock editor and the map screen that measures an outline. Data is seeded through the
 * shared provider helpers from ListsAndEditorsTest, and every reload is waited out with Loaders
 * plus timed idling for the list's fade. Map input is fed as raw MotionEvents on the map
 * fragment's view: gesture for one finger, pinch for two, and tapMap waits out the double-tap
 * timeout. Map results are handed back to the editor by hand with measure and returnTo, and stored
 * reads the saved map back from the provider.
 */
package com.valvaro.grass2milk;

import static com.valvaro.grass2milk.ListsAndEditorsTest.count;
import static com.valvaro.grass2milk.ListsAndEditorsTest.field;
import static com.valvaro.grass2milk.ListsAndEditorsTest.herd;
import static com.valvaro.grass2milk.ListsAndEditorsTest.insert;
import static com.valvaro.grass2milk.ListsAndEditorsTest.message;
import static com.valvaro.grass2milk.ListsAndEditorsTest.next;
import static com.valvaro.grass2milk.ListsAndEditorsTest.tap;
import static com.valvaro.grass2milk.ListsAndEditorsTest.type;
import static com.valvaro.grass2milk.ListsAndEditorsTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.tools.SerializationTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The paddock list, its editor and the map that measures a paddock, on the default 320x470 mdpi
 * screen: the pager is 470 - 48 (action bar) - 38 (dots) = 384 px; less 30 px that leaves 354 px
 * for rows of 88 + 8 px, so 3 rows and 6 paddocks to a page.
 */
@RunWith(RobolectricTestRunner.class)
public class PaddocksTest {

    /**
     * Seeds 13 paddocks and walks through paging, add, edit, delete, the dots and Back.
     */
    @Test
    public void paddockListPagesAddsEditsAndDeletes() throws Exception {
        // Inserted out of order, with area equal to the number and even numbers in rotation. The
        // pages come back in numeric order, P1 to P6, P7 to P12, then P13 alone, rather than in
        // text order.
        for (int i : new int[]{13, 2, 10, 1, 7, 4, 12, 3, 9, 6, 11, 5, 8}) paddock("P" + i, i, i % 2 == 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings, "Edit paddocks");
        PaddockListActivityEdit list = (PaddockListActivityEdit) next(settings);
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        ViewGroup dots = (ViewGroup) list.findViewById(R.id.indicator);
        Loaders.await(() -> pager.getAdapter().getCount() > 0);
        // With 6 cells to a page, 13 paddocks need 3 pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals("[P1 1.00 ha, P2 2.00 ha *, P3 3.00 ha, P4 4.00 ha *, P5 5.00 ha, P6 6.00 ha *]", page(pager, 0));

        shadowOf(list).clickMenuItem(R.id.menu_add);
        Activity editor = next(list);
        assertEquals("Add Paddock", editor.getTitle());
        ToggleButton inRotation = (ToggleButton) editor.findViewById(R.id.toggleButton1);
        // A new paddock starts in rotation, and the click below turns that off, so P0 shows no
        // star.
        assertTrue(inRotation.isChecked());
        type(editor, "P0", "0.5");
        inRotation.performClick();
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertTrue(editor.isFinishing());
        refreshed();
        // P0 sorts first and pushes P6 onto the second page.
        assertEquals("[P0 0.50 ha, P1 1.00 ha, P2 2.00 ha *, P3 3.00 ha, P4 4.00 ha *, P5 5.00 ha]", page(pager, 0));

        cell(pager, "P0").performLongClick();
        tap(list, "Edit");
        editor = next(list);
        assertEquals("Edit Paddock", editor.getTitle());
        assertEquals("P0", field(editor, 1));
        // The editor shows the area as typed, "0.5", while the list cell shows two decimals.
        assertEquals("0.5", field(editor, 2));
        inRotation = (ToggleButton) editor.findViewById(R.id.toggleButton1);
        assertFalse(inRotation.isChecked());
        type(editor, "P0", "1.25");
        inRotation.performClick();
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        refreshed();
        // Characters 1 to 13 skip the "[" and hold exactly the first cell, "P0 1.25 ha *", which
        // is 12 characters long.
        assertEquals("P0 1.25 ha *", page(pager, 0).substring(1, 13));

        cell(pager, "P0").performLongClick();
        tap(list, "Delete");
        yes();
        refreshed();
        assertEquals("[P1 1.00 ha, P2 2.00 ha *, P3 3.00 ha, P4 4.00 ha *, P5 5.00 ha, P6 6.00 ha *]", page(pager, 0));
        // Only P0 was removed, so the 13 seeded rows remain.
        assertEquals(13, count(70));

        // A dot selects its page, and its dot lights; Back steps back a page at a time.
        dots.getChildAt(2).performClick();
        // Waits for the page scroll to finish before reading the current item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        assertEquals("[P13 13.00 ha]", page(pager, 2));
        // Back from page 2 goes to page 1, then to page 0 without finishing; a third Back
        // finishes.
        list.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[P7 7.00 ha, P8 8.00 ha *, P9 9.00 ha, P10 10.00 ha *, P11 11.00 ha, P12 12.00 ha *]", page(pager, 1));
        list.onBackPressed();
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    /**
     * Starts with no rows, so the empty hint shows and the pager has no pages.
     */
    @Test
    public void paddockRulesEmptyListBadValuesMapOfANewPaddockInUseAndSelect() throws Exception {
        PaddockListActivityEdit list = Robolectric.buildActivity(PaddockListActivityEdit.class).setup().get();
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        View hint = list.findViewById(R.id.textView1);
        Loaders.await(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(0, pager.getAdapter().getCount());

        shadowOf(list).clickMenuItem(R.id.menu_add);
        Activity editor = next(list);
        String[][] cases = {{"", "2", "Please enter the paddock name."}, {"P1", "", "Please enter the area."},
                {"P1", "0", "Please enter an area greater than zero."}};
        // Each case types a name and an area. The first refusal comes from the empty or zero
        // field.
        for (String[] c : cases) {
            type(editor, c[0], c[1]);
            shadowOf(editor).clickMenuItem(R.id.menu_save);
            assertEquals(c[2], message());
            assertFalse(editor.isFinishing());
        }
        // The new paddock keeps what the map saved until it is stored; a crossing outline has no area.
        MeasureAreaActivity map = measure((PaddockActivity) editor);
        // The diagonal corners are tapped first, so the outline crosses itself, and the map
        // reports 0.000 ha for it.
        for (int[] xy : new int[][]{{160, 211}, {260, 311}, {260, 211}, {160, 311}}) tapMap(map, xy[0], xy[1]);
        assertEquals("0.000 ha", area(map));
        shadowOf(map).clickMenuItem(R.id.menu_save);
        returnTo(editor, map);
        // Saving the map does not store the new paddock; it waits in the editor until the editor's
        // own save.
        assertEquals(0, count(70));
        type(editor, "P1", "2");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // The saved outline comes through with all 4 markers.
        assertEquals(4, stored("P1").markers.size());
        refreshed();
        // Once a row exists, the empty hint is hidden again.
        assertEquals(View.GONE, hint.getVisibility());

        herd();
        // A row that links herd 1 to paddockId 1, which makes P1 in use.
        insert(130, "herdId", 1, "paddockId", 1, "fraction", 0.5, "pregrazingCover", 2800, "postgrazingCover", 1600,
                "pastureQuality", 11.5);
        cell(pager, "P1").performLongClick();
        tap(list, "Delete");
        yes();
        assertEquals("This paddock is currently in use.", message());
        // The refused delete leaves P1 stored.
        assertEquals(1, count(70));

        PaddockListActivitySelect select = Robolectric.buildActivity(PaddockListActivitySelect.class).setup().get();
        ViewPager selectPager = (ViewPager) select.findViewById(R.id.pager);
        Loaders.await(() -> selectPager.getAdapter().getCount() == 1);
        // In the select variant a plain click on a cell returns that paddock.
        cell(selectPager, "P1").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("P1", ((Paddock) shadowOf(select).getResultIntent().getSerializableExtra("paddock")).name);
    }

    /**
     * The stored map looks at (0, 0) from zoom 15; a pinch to twice the span and a double tap zoom
     * in to 17, a world of 256 * 2^17 px, so 84 px is 84 / 33554432 * 360 = 0.00090122 degrees,
     * times 111,133 m a degree = 100.16 m. Taps 84 px apart mark a square of 1.003 ha, or a
     * triangle of half that; dragging a corner 42 px out each way makes the outline half again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void measureAreaFromThePaddockEditor() throws Exception {
        // A map view at (0, 0), zoom 15, serialized into the paddock row's map column so that the
        // map screen opens on it.
        MapData view = new MapData();
        view.center = new SerializableLatLng(new LatLng(0, 0));
        view.zoom = 15;
        insert(70, "name", "North", "area", 1, "inRotation", "True", "map", SerializationTool.toBytes(view));
        PaddockListActivityEdit list = Robolectric.buildActivity(PaddockListActivityEdit.class).setup().get();
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        Loaders.await(() -> pager.getAdapter().getCount() == 1);
        cell(pager, "North").performLongClick();
        tap(list, "Edit");
        PaddockActivity editor = (PaddockActivity) next(list);

        // The map screen takes the paddock's name as its title.
        MeasureAreaActivity map = measure(editor);
        assertEquals("North", map.getTitle().toString());
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Spreading the fingers to twice their span adds one zoom level: 15 becomes 16.
        pinch(map, 2);
        assertEquals(16, googleMap.getCameraPosition().zoom, 1e-6);
        // Two taps 100 ms apart, within the double-tap timeout, zoom in once more to 17.
        gesture(map, 0, 160, 211);
        idle(100);
        gesture(map, 0, 160, 211);
        assertEquals(17, googleMap.getCameraPosition().zoom, 1e-6);
        // Two corners 84 px apart form a line, which has no area.
        tapMap(map, 118, 169);
        tapMap(map, 202, 169);
        assertEquals("0.000 ha", area(map));
        tapMap(map, 202, 253);
        // A third corner makes a right triangle with 84 px sides, half of the 1.003 ha square.
        assertEquals("0.502 ha", area(map));
        tapMap(map, 118, 253);
        assertEquals("1.003 ha", area(map));
        // Delete removes the last marker, leaving the triangle.
        shadowOf(map).clickMenuItem(R.id.menu_delete);
        assertEquals("0.502 ha", area(map));
        tapMap(map, 118, 253);
        // A one-second hold picks up the corner at (202, 253) and drags it 42 px right and down.
        // That adds two triangles of 84 × 42 / 2 px each, so 7056 px² becomes 10584, and 1.003 ha
        // becomes 1.505.
        gesture(map, 1000, 202, 253, 244, 295);
        assertEquals("1.505 ha", area(map));
        View surface = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        Bitmap shot = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(shot));
        // Samples the dragged marker, a point inside the outline and a point outside it. All three
        // colours must differ.
        int dot = shot.getPixel(244, 295), fill = shot.getPixel(160, 211), ground = shot.getPixel(10, 400);
        assertTrue(dot != fill && fill != ground && dot != ground);
        // An untouched corner draws in the same colour as the dragged one.
        assertEquals(dot, shot.getPixel(118, 169));
        shadowOf(map).clickMenuItem(R.id.menu_save);
        assertTrue(map.isFinishing());
        returnTo(editor, map);
        // The editor shows the area to four decimals, where the map label shows three.
        assertEquals("1.5047", field(editor, 2));
        assertEquals(4, stored("North").markers.size());

        // Reopened, the map shows the same outline and view; after a pan, Up hands back only the camera.
        map = measure(editor);
        assertEquals("1.505 ha", area(map));
        googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(17, googleMap.getCameraPosition().zoom, 1e-6);
        // Drags 100 px upward. At zoom 17 that is 100 / 33554432 * 360 = 0.0010729 degrees, so the
        // centre moves to latitude -0.0010729, which is checked below.
        gesture(map, 0, 160, 311, 160, 211);
        shadowOf(map).clickMenuItem(android.R.id.home);
        // Up cancels: the outline and area in the editor stay as they were.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
        returnTo(editor, map);
        assertEquals("1.5047", field(editor, 2));
        assertEquals(4, stored("North").markers.size());
        assertEquals(17, stored("North").zoom, 1e-6);
        assertEquals(-0.0010729, stored("North").center.getLatLng().latitude, 1e-7);
    }

    /**
     * Inserts one paddock row and maps the boolean to the "True"/"False" text that the rows use.
     */
    static void paddock(String name, double area, boolean inRotation) {
        insert(70, "name", name, "area", area, "inRotation", inRotation ? "True" : "False");
    }

    /** Lets the list fade out and back in with the new rows. */
    private static void refreshed() throws Exception {
        Loaders.settle();
        // The one-second idle covers the fade, and the settles around it wait for the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Loaders.settle();
    }

    /** The cells of a page: name, area and "*" where the in-rotation marker shows. */
    private static String page(ViewPager pager, int position) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            // The pager's children are not kept in page order, so a page is found by its left
            // edge. Page 2 starts at 2 × the pager width.
            if (page.getLeft() != position * pager.getWidth()) continue;
            for (int r = 0; r < page.getChildCount(); r++) {
                // Each row holds two cells. A hidden cell, such as the empty half beside P13, is
                // skipped.
                for (int id : new int[]{R.id.layout1, R.id.layout2}) {
                    View cell = page.getChildAt(r).findViewById(id);
                    if (cell.getVisibility() != View.VISIBLE) continue;
                    cells.add(text(cell, R.id.textView1) + " " + text(cell, R.id.textView2)
                            + (cell.findViewById(R.id.textView3).getVisibility() == View.VISIBLE ? " *" : ""));
                }
            }
        }
        return cells.toString();
    }

    private static View cell(ViewPager pager, String name) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches a part of the text and ignores case, so "P1" also finds P10 to
        // P13. The exact comparison below picks the right one, and its parent is the cell.
        pager.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (((TextView) view).getText().toString().equals(name)) return (View) view.getParent();
        throw new AssertionError("no cell " + name);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static MeasureAreaActivity measure(PaddockActivity editor) throws Exception {
        tap(editor, "Measure on map");
        // peek leaves the request queued, so returnTo can take it later.
        Intent intent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        MeasureAreaActivity map = Robolectric.buildActivity(MeasureAreaActivity.class, intent).setup().get();
        Loaders.settle();
        return map;
    }

    private static void returnTo(Activity editor, MeasureAreaActivity map) {
        // Takes the request the editor made and delivers the map's result code and intent back to
        // the editor.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** A tap, left alone for the double-tap timeout so that the map takes it as a click. */
    private static void tapMap(MeasureAreaActivity map, float x, float y) {
        gesture(map, 0, x, y);
        // Without this wait, a following tap could join it as a double tap and zoom instead of
        // adding a marker.
        idle(ViewConfiguration.getDoubleTapTimeout());
    }

    /** One finger down at the first point, held for hold ms, moved through the others and lifted. */
    private static void gesture(MeasureAreaActivity map, long hold, float... xy) {
        View surface = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Every event in the gesture shares this down time, as one touch stream requires.
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        idle(hold);
        // Coordinates after the first pair become moves. The up event is sent at the last pair,
        // which is the first pair if no others were given.
        for (int i = 2; i < xy.length; i += 2) {
            surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    xy[i], xy[i + 1], 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** Two fingers either side of the map's centre, 200 px apart, spread to 240 px (the pinch begins) and then by factor. */
    private static void pinch(MeasureAreaActivity map, float factor) {
        View surface = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long down = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action bits, so the pointer-down and pointer-up steps
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Each step is an action, a pointer count and a span. With factor 2 the span goes 200,
        // 240, 480, so the scaled part of the spread is 480 / 240 = 2.
        float[][] steps = {{MotionEvent.ACTION_DOWN, 1, 200}, {MotionEvent.ACTION_POINTER_DOWN | second, 2, 200},
                {MotionEvent.ACTION_MOVE, 2, 240}, {MotionEvent.ACTION_MOVE, 2, 240 * factor},
                {MotionEvent.ACTION_POINTER_UP | second, 2, 240 * factor}, {MotionEvent.ACTION_UP, 1, 240 * factor}};
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (float[] step : steps) {
            for (int i = 0; i < 2; i++) {
                fingers[i] = new MotionEvent.PointerProperties();
                fingers[i].id = i;
                fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                at[i] = new MotionEvent.PointerCoords();
                // The fingers sit symmetrically about the centre, half the span to either side, on
                // the centre row.
                at[i].x = surface.getWidth() / 2f + (i == 0 ? -step[2] : step[2]) / 2;
                at[i].y = surface.getHeight() / 2f;
            }
            surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) step[0],
                    (int) step[1], fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            // A short idle after each event lets the map process it before the next one.
            idle(20);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String area(MeasureAreaActivity map) {
        TextView area = (TextView) map.findViewById(R.id.textView2);
        // The area label must be visible before its text is read.
        assertEquals(View.VISIBLE, area.getVisibility());
        return area.getText().toString();
    }

    private static MapData stored(String name) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                FarmContentProvider.Uris.to(FarmContentProvider.Queries.PADDOCK), null, "paddock.name = '" + name + "'", null, null)) {
            cursor.moveToFirst();
            // The paddockmap column holds the serialized MapData. It is read from the first
            // matching row.
            return (MapData) SerializationTool.fromBytes(cursor.getBlob(cursor.getColumnIndex("paddockmap")));
        }
    }
}
