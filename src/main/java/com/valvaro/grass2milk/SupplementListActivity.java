/*
 * Lists all supplements from the content provider, sorted by name, through a CursorLoader and a
 * cursor adapter. As rows are bound, the adapter caches each Supplement by rowId. A long press
 * looks up the cached supplement, starts a contextual action mode that holds it as a tag, and
 * highlights the row. The action menu then edits the supplement in SupplementActivity or deletes
 * it after a confirmation. Subclasses reuse the list and the adapter lookup, adding only their own
 * title and tap handling.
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
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;

public class SupplementListActivity extends SherlockFragmentActivity 
	implements LoaderManager.LoaderCallbacks<Cursor> {

	protected ListView listView;
	protected SupplementCursorAdapter mAdapter;
	protected ActionMode mActionMode;
	protected EntityManager entityManager = new EntityManager(this);

	protected ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.fragment_actionmode_selectable_list, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode that the menu did not change.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean result = true;
			// The supplement was attached as the tag by the long-click listener when this action
			// mode started.
			final Supplement supplement = (Supplement) mode.getTag();
			switch (item.getItemId()) {
			case R.id.menu_edit:
				startActivity(new Intent(SupplementListActivity.this, SupplementActivity.class)
					.putExtra("supplement", supplement));
				mode.finish();
				break;
			case R.id.menu_delete:
				new AlertDialog.Builder(SupplementListActivity.this)
				.setMessage("Are you sure you want to delete the supplement?") 
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A constraint failure from the delete is taken to mean the supplement
							// is still referenced elsewhere, and is reported as in use.
							entityManager.delete(supplement);
						} catch (SQLiteConstraintException ex) {
							new AlertDialog.Builder(SupplementListActivity.this)
								.setMessage("This supplement is currently in use.")
								.setPositiveButton("OK", null).show();
						}
					}
				})
				.setNegativeButton("No", null).show();
				// The action mode closes as soon as the dialog is shown, without waiting for the
				// answer.
				mode.finish();
				break;
			default:
				result = false;
				break;
			}
			return result;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends (an action, back, or the done button), so the highlight
			// is always removed.
			clearSelection();
		}
	};

	private AdapterView.OnItemLongClickListener listViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The id is the adapter's row id, used as the key under which bindView stored the
			// supplement, so this relies on it equalling supplement.rowId; the pressed row is on
			// screen, so it has been bound.
			final Supplement supplement = mAdapter.get((int)id);
			// Start the CAB using the ActionMode.Callback defined above
			mActionMode = startActionMode(mActionModeCallback);
			mActionMode.setTitle(supplement.name);
			mActionMode.setTag(supplement);
			view.setSelected(true);
			selectedView = view;
			return true;
		}
	};

	protected View selectedView = null;
	
	private void clearSelection() {
		if(selectedView!=null) 
			selectedView.setSelected(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = new ListView(this);
        // A transparent selector means the only row highlight is the setSelected state set on long
        // press.
        listView.setSelector(android.R.color.transparent);
        
		// The adapter starts with no cursor; onLoadFinished supplies the first one.
		mAdapter = new SupplementCursorAdapter(this, null);
		listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(listViewItemLongClickListener);

        setContentView(listView);
		
		// The loader id is not used by onCreateLoader, which always queries the supplement URI.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_select_supplement, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.menu_add:
			startActivity(new Intent(this, SupplementActivity.class)
				.putExtra("supplement", new Supplement()));
			break;
	    default:
	    	result = super.onOptionsItemSelected(item);
	        break;
	    }
		return result;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(SupplementListActivity.this,  
				FarmContentProvider.Uris.to(FarmContentProvider.Queries.SUPPLEMENT),     
				null,
				null,
				null, "name ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The loader keeps ownership of the cursors, so the old one is swapped out rather than
		// closed here.
		mAdapter.swapCursor(cursor); 
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor stops the adapter from touching one the loader is about to release.
		mAdapter.swapCursor(null);      
	}
	
	public class SupplementCursorAdapter extends CursorAdapter {
	    private final LayoutInflater mInflater;
	    /**
	     * Grows as rows are bound and is never cleared; rebinding a row replaces its entry, so an
	     * edited supplement is looked up with its new values.
	     */
	    private SparseArray<Supplement> supplements = new SparseArray<Supplement>();
	    private FindTool f = new FindTool();

		public SupplementCursorAdapter(Context context, Cursor c) {
			// Flag 0 turns off the adapter's own requery and observer; fresh cursors come only
			// from the loader.
			super(context, c, 0);
			mInflater = LayoutInflater.from(context);
		}

		public Supplement get(int key) {
			return supplements.get(key);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Supplement supplement = entityManager.extract(Supplement.class, cursor);
			supplements.put(supplement.rowId, supplement);
			
			f.setContext(view).textView(R.id.textView1)
				.setText(supplement.name);
			// Example: dry matter 86.4 and energy 11.5 give "This supplement is 86% dry matter and
			// provides 11.5 MJME / kg DM."
			f.setContext(view).textView(R.id.textView2)
				.setText("This supplement is "
					+new DecimalFormat("#").format(supplement.dryMatter)
					+"% dry matter and provides "
					+new DecimalFormat("0.0").format(supplement.me)
					+" MJME / kg DM.");
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.fragment_simple_list_item, parent, false);
		}
	}
}
