/*
 * Lists all crops sorted by name through a CursorLoader on the farm content provider, showing each
 * with its yield and energy. CropCursorAdapter builds a Crop for each bound row and caches it by
 * rowId. A long press fetches that crop and starts an action mode that carries it as its tag; from
 * there Edit opens CropActivity and Delete asks for confirmation. The Add item opens CropActivity
 * with a new Crop, and subclasses change only the title and tap handling.
 */
package com.valvaro.grass2milk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;

public class CropListActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // ACTION MODE
    protected ActionMode mActionMode;
    // the crop list view
    protected ListView listView;
    private EntityManager entityManager = new EntityManager(this);
    /**
     * One callback serves every action mode; the crop it acts on is the mode's tag, set in the
     * long-click listener.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.fragment_actionmode_selectable_list, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, since the inflated
            // menu is the same for every crop.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            boolean returnValue = false;

            // Set by onItemLongClick; final so the dialog's click listener can still use it after
            // this method returns.
            final Crop crop = (Crop) mode.getTag();

            switch (item.getItemId()) {

                case R.id.menu_delete:
                    // show() does not block: the action mode finishes right after, and the delete
                    // runs later only if Yes is pressed.
                    new AlertDialog.Builder(CropListActivity.this)
                            .setMessage("Are you sure you want to delete the crop?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        entityManager.delete(crop);
                                    } catch (SQLiteConstraintException ex) {
                                        // A constraint failure on delete is reported as the crop
                                        // being in use instead of being thrown.
                                        new AlertDialog.Builder(CropListActivity.this)
                                                .setMessage("This crop is currently in use.")
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();

                    returnValue = true;
                    mode.finish();
                    break;

                case R.id.menu_edit:
                    returnValue = true;
                    // CropActivity reads this back with getSerializableExtra under the same "crop"
                    // key.
                    startActivity(new Intent(CropListActivity.this, CropActivity.class).putExtra("crop", crop));
                    mode.finish();
                    break;

                default:
                    returnValue = false;
                    break;

            }

            return returnValue;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, so the row highlight is cleared each time.
            clearSelection();
        }
    };
    private AdapterView.OnItemLongClickListener listViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
            // id is the adapter row id cast to int; the cache finds the crop only when that id
            // equals the rowId bindView stored, and only for rows already bound.
            Crop crop = mAdapter.get((int) id);

            mActionMode = startActionMode(mActionModeCallback);

            mActionMode.setTitle(crop.name);
            mActionMode.setTag(crop);

            // highlight the selected crop list item
            v.setSelected(true);
            // Remembered so clearSelection can remove the highlight when the mode ends; each new
            // long press overwrites it.
            selectedView = v;

            return true;
        }
    };
    protected View selectedView = null;
    private void clearSelection() {
        // clear the selected view
        if (selectedView != null) selectedView.setSelected(false);
    }
    //  list display adapter
    protected CropCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* Crop List View */
        listView = new ListView(this);
        // The transparent selector hides the list's press highlight; the long-pressed row is
        // marked with setSelected instead.
        listView.setSelector(android.R.color.transparent);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        /* list display adapter */
        mAdapter = new CropCursorAdapter(this, null);
        // The adapter starts with a null cursor, so rows appear only after onLoadFinished swaps
        // one in.
        listView.setAdapter(mAdapter);

        /* event listeners*/
        listView.setOnItemLongClickListener(listViewItemLongClickListener);

        // The list is the whole content view and is reached by subclasses through the protected
        // field; loader 0 then starts, and on recreation initLoader reuses the existing loader.
        setContentView(listView);

        // load the list
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_select_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the parent activity declared for this screen, not to whichever
                // activity started it.
                NavUtils.navigateUpFromSameTask(this);
                returnValue = true;
                break;

            case R.id.menu_add:
                // CropActivity shows the Add title when this new crop's rowId is 0.
                startActivity(new Intent(this, CropActivity.class).putExtra("crop", new Crop()));
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * The loader asks for every column of every crop, sorted by "name ASC".
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        return new CursorLoader(this, FarmContentProvider.Uris.to(FarmContentProvider.Queries.CROP), null, null, null, "name ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        mAdapter.swapCursor(null);
    }

    /**
     * Besides binding rows, caches each bound crop in a SparseArray keyed by rowId; entries stay
     * after rows scroll away and are replaced when a row is bound again.
     */
    public class CropCursorAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;

        /* a handy container for quick access to crop data */
        private SparseArray<Crop> crops = new SparseArray<Crop>();

        /**
         * A no-argument FindTool; bindView points it at each row view with setContext before every
         * lookup.
         */
        private FindTool finder = new FindTool();

        public CropCursorAdapter(Context context, Cursor c) {
            super(context, c, 0);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Returns null for a rowId that no bound row has put.
         */
        public Crop get(int i) {
            return crops.get(i);
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {

            // extract builds the Crop from the cursor row CursorAdapter has already positioned for
            // this view.
            Crop crop = entityManager.extract(Crop.class, cursor);

            // save the crop data to the container
            crops.put(crop.rowId, crop);

            finder.setContext(v).textView(R.id.textView1).setText(crop.name);
            // "#" prints the yield without decimals and "0.0" keeps one decimal with a leading
            // zero: 12500.6 and 11.456 print as "12501" and "11.5".
            finder.setContext(v).textView(R.id.textView2).setText(
                    "This crop yields "
                            + new DecimalFormat("#").format(crop.yield)
                            + " kg DM / ha and provides "
                            + new DecimalFormat("0.0").format(crop.me)
                            + " MJME / kg DM.");

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the ListView adds the row itself; parent still
            // supplies the layout params.
            return mInflater.inflate(R.layout.fragment_simple_list_item, parent, false);
        }
    }
}
