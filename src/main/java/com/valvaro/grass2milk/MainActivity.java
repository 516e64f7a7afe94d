package com.valvaro.grass2milk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Herd;

/**
 * The launcher: lists the stored herds through a loader. A tap opens the herd's feed estimate;
 * the add action opens the feed estimate of the next free herd id.
 */
public class MainActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private EntityManager entityManager = new EntityManager(this);
    private HerdCursorAdapter mAdapter;

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            // The list id is the herd's _id, which FeedEstimateActivity reads as "id".
            viewHerd((int) id);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = new ListView(this);
        mAdapter = new HerdCursorAdapter(this, null);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(listViewItemClickListener);
        setContentView(listView);

        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void viewHerd(int id) {
        startActivity(new Intent(this, FeedEstimateActivity.class).putExtra("id", id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // Herd ids are chosen here: one past the highest stored id, so the first herd is 1.
            int highest = 0;
            Cursor cursor = getContentResolver().query(FarmContentProvider.Uris.to(FarmContentProvider.Queries.HERD), null, null, null, null);
            for (Herd herd : entityManager.all(Herd.class, cursor)) {
                highest = Math.max(highest, herd.id);
            }
            cursor.close();
            viewHerd(highest + 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, FarmContentProvider.Uris.to(FarmContentProvider.Queries.HERD), null, null, null, "_id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    private class HerdCursorAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;

        public HerdCursorAdapter(Context context, Cursor c) {
            super(context, c, 0);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            Herd herd = entityManager.extract(Herd.class, cursor);
            ((TextView) v.findViewById(android.R.id.text1)).setText("Herd " + herd.id);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
    }
}
