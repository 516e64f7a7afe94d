/*
 * Lists all breeds sorted by name, loaded by a CursorLoader from the farm content provider and
 * shown through BreedCursorAdapter. As each row is bound, the adapter builds a Breed and caches it
 * by rowId. A long press looks up that breed and starts an action mode that carries it as its tag;
 * the mode's Edit item opens BreedActivity for it, and Delete asks for confirmation first. The Add
 * menu item opens BreedActivity with a new Breed, and subclasses reuse the screen, changing only
 * the title and tap handling.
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
import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;

public class BreedListActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // ACTION MODE
    private ActionMode mActionMode;
    // the breed list view
    protected ListView listView;
    private EntityManager entityManager = new EntityManager(this);
    /**
     * One callback object serves every action mode; the breed it acts on travels as the mode's
     * tag, set in the long-click listener.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.fragment_actionmode_selectable_list, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed; the menu inflated in
            // onCreateActionMode is the same for every breed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            boolean returnValue = false;

            // Set by onItemLongClick before any item can be picked; final so the dialog's click
            // listener can still use it after this method returns.
            final Breed breed = (Breed) mode.getTag();

            switch (item.getItemId()) {

                case R.id.menu_delete:
                    // show() does not block: the action mode finishes below right away, and the
                    // delete only happens later if Yes is pressed.
                    new AlertDialog.Builder(BreedListActivity.this)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        entityManager.delete(breed);
                                    } catch (SQLiteConstraintException ex) {
                                        // A constraint failure from the delete is shown as the
                                        // in-use message instead of propagating.
                                        new AlertDialog.Builder(BreedListActivity.this)
                                                .setPositiveButton("OK", null)
                                                .setMessage("The selected breed is currently in use.")
                                                .show();
                                    }
                                    mode.finish();
                                }
                            })
                            .setNegativeButton("No", null)
                            .setMessage("Are you sure you want to delete the selected breed?")
                            .show();

                    returnValue = true;
                    mode.finish();
                    break;

                case R.id.menu_edit:
                    returnValue = true;
                    // BreedActivity reads this back with getSerializableExtra under the same
                    // "breed" key.
                    startActivity(new Intent(BreedListActivity.this, BreedActivity.class).putExtra("breed", breed));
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
            // Runs however the mode ends, by an item or by dismissal, so the row highlight is
            // cleared each time.
            clearSelection();
        }
    };
    private AdapterView.OnItemLongClickListener listViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
            // id is the adapter's row id cast to int; the cache finds the breed only when that id
            // equals the rowId key bindView stored, and only for rows already bound.
            Breed breed = mAdapter.getBreedAt((int) id);

            mActionMode = startActionMode(mActionModeCallback);

            mActionMode.setTitle(breed.name);
            mActionMode.setTag(breed);

            // highlight the selected breed list item
            v.setSelected(true);
            // Remembered so clearSelection can remove the highlight when the action mode ends; a
            // new long press overwrites it.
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
    protected BreedCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* Breed List View */
        listView = new ListView(this);
        // The transparent selector hides the list's own press highlight; selection is shown
        // instead by setSelected on the long-pressed row.
        listView.setSelector(android.R.color.transparent);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        /* list display adapter */
        mAdapter = new BreedCursorAdapter(this, null);
        // The adapter is created with a null cursor, so the list stays empty until onLoadFinished
        // swaps one in.
        listView.setAdapter(mAdapter);

        /* event listeners*/
        listView.setOnItemLongClickListener(listViewItemLongClickListener);

        // The list is the whole content view, with no layout file, and subclasses reach it through
        // the protected field; loader 0 is then started, and on recreation initLoader reconnects
        // to the existing loader instead of creating a new one.
        setContentView(listView);

        // load the list
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_select_breed, menu);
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
                // A new Breed is passed so BreedActivity always has an object to fill; it shows
                // the Add title when the rowId is 0.
                startActivity(new Intent(this, BreedActivity.class).putExtra("breed", new Breed()));
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * Null projection, selection and arguments fetch every column of every breed, and "name ASC"
     * sorts them alphabetically.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        return new CursorLoader(this, FarmContentProvider.Uris.to(FarmContentProvider.Queries.BREED), null, null, null, "name ASC");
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
     * Besides binding rows, keeps a SparseArray of breeds keyed by rowId, filled only as rows are
     * bound; entries stay after their rows scroll away and are replaced by put whenever a row is
     * bound again.
     */
    public class BreedCursorAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;

        /* a handy container for quick access to breed data */
        private SparseArray<Breed> breeds = new SparseArray<>();

        /**
         * A no-argument FindTool; bindView points it at each row view with setContext before every
         * lookup.
         */
        private FindTool finder = new FindTool();

        public BreedCursorAdapter(Context context, Cursor c) {
            super(context, c, 0);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * SparseArray.get returns null for any rowId that no bound row has put.
         */
        public Breed getBreedAt(int i) {
            return breeds.get(i);
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            // extract builds a Breed from the cursor's current row, which CursorAdapter has
            // already moved to this view's position.
            Breed breed = entityManager.extract(Breed.class, cursor);

            // save the breed data to the container
            breeds.put(breed.rowId, breed);

            finder.setContext(v).textView(R.id.textView1).setText(breed.name);
            // "#" drops decimals and "0.0" keeps a leading zero, so 550.0 kg prints as "550" and a
            // fat of 0.5 as "0.5".
            finder.setContext(v).textView(R.id.textView2).setText(
                    "The default live-weight is "
                            + new DecimalFormat("#").format(breed.standardWeight)
                            + " kg. The milk is "
                            + new DecimalFormat("0.0").format(breed.milkFatPercentage)
                            + "% fat and "
                            + new DecimalFormat("0.0").format(breed.milkProteinPercentage)
                            + "% protein.");

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the ListView adds the row itself; parent is still
            // passed so the row's layout params apply.
            return mInflater.inflate(R.layout.fragment_breed_list_item, parent, false);
        }
    }
}
