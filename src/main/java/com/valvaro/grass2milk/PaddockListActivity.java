/*
 * Lists paddocks in a paged grid of two cells per row, with as many rows per page as fit the
 * ViewPager's height. The cursor loader starts only after the first layout pass, so the pager has
 * a height by the time onLoadFinished runs. That method sorts the paddocks in natural order, hands
 * them to the adapter and calls notifyChanged to work out the page size and count. Later reloads
 * fade the pager out, refresh it and fade it back in. Subclasses attach behaviour to each cell
 * through registerClickListeners. The shared action mode offers edit and delete for the paddock
 * held as the mode's tag, and lastSelected tracks the highlighted cell.
 */
package com.valvaro.grass2milk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.NaturalOrderComparatorPaddock;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.tools.FindTool;
import com.valvaro.grass2milk.widgets.PageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class PaddockListActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private PageIndicator pageIndicator;
	/**
	 * Runs once after the first layout and then removes itself; the two removal calls cover API
	 * levels from 16 up and below 16.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout() {
			getSupportLoaderManager().initLoader(FarmContentProvider.Queries.PADDOCK, null, PaddockListActivity.this);
			
			if (Build.VERSION.SDK_INT >= 16) {
				viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}
	};
	
	/**
	 * Stays false until the first load has been shown; after that, reloads fade out first.
	 */
	private boolean loaded = false;
	private ViewPager viewPager;
	protected EntityManager entityManager = new EntityManager(this);
	private PaddockListPagerAdapter pagerAdapter = new PaddockListPagerAdapter();
	/**
	 * The cell highlighted for the current action mode; its highlight is cleared when the mode
	 * ends.
	 */
	protected View lastSelected;
	
	protected ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.fragment_actionmode_selectable_list, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The paddock set as the mode's tag by whichever cell started the mode.
			final Paddock p = (Paddock) mode.getTag();
			boolean handled = true;
			switch (item.getItemId()) {
			case R.id.menu_edit:
				startActivity(new Intent(PaddockListActivity.this, PaddockActivity.class).putExtra("paddock", p));
				mode.finish();
				break;
			case R.id.menu_delete:
				(new AlertDialog.Builder(PaddockListActivity.this)).setMessage("Are you sure you want to delete the paddock?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deleting throws a constraint exception when other records still
							// refer to the paddock; the user is then told it is in use.
							try {
								entityManager.delete(p);
							}
							catch(SQLiteConstraintException e) {
								(new AlertDialog.Builder(PaddockListActivity.this))
									.setMessage("This paddock is currently in use.")
									.setPositiveButton("OK", null)
									.show();
							}
						}
					})
					.setNegativeButton("No", null)
					.show();
				// The mode closes as soon as the confirmation dialog appears, before the user
				// answers it.
				mode.finish();
				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			if (lastSelected != null) {
				lastSelected.setSelected(false);
			}
		}
	};
	
	/**
	 * Called for every cell after it is filled; it does nothing here, so the base list only
	 * displays paddocks.
	 */
	protected void registerClickListeners(View v, Paddock p) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paddock_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		pageIndicator = (PageIndicator)findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
		viewPager.setAdapter(pagerAdapter);
		//dont inital loader here so we can wait for all of the ui to be loaded
		//otherwise you risk of the pagerAdapter.setPaddocks(paddocks) from finishing before 
		//the ui is loaded
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_select_paddock, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back steps to the previous page and leaves the screen only from the first page.
		if(viewPager.getCurrentItem() == 0){
			super.onBackPressed();
		}else{
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_add:
			startActivity(new Intent(this, PaddockActivity.class).putExtra("paddock", new Paddock()));
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return entityManager.getLoader(id, args);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		ArrayList<Paddock> paddocks = entityManager.all(Paddock.class, data);
		
		// The empty-list message shows only when there are no paddocks.
		if(paddocks.size() == 0){
			findViewById(R.id.textView1).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.textView1).setVisibility(View.GONE);
		}

		Collections.sort(paddocks, new NaturalOrderComparatorPaddock());
		
		pagerAdapter.setPaddocks(paddocks);
		
		
		
		Animation out = AnimationUtils.loadAnimation(PaddockListActivity.this, android.R.anim.fade_out);
		final Animation in = AnimationUtils.loadAnimation(PaddockListActivity.this, android.R.anim.fade_in);
		out.setFillAfter(true);
		in.setFillAfter(true);
		
		// On a reload the adapter refresh waits for the fade-out to end, so the content changes
		// while the pager is hidden.
		if(loaded){
			out.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					pagerAdapter.notifyChanged();
					viewPager.startAnimation(in);
					pageIndicator.build();
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});
			viewPager.startAnimation(out);
		}else{
			pagerAdapter.notifyChanged();
			viewPager.startAnimation(in);
			pageIndicator.build();
			loaded = true;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	private class PaddockListPagerAdapter extends PagerAdapter {
		private ArrayList<Paddock> paddocks; 
		private final static int LOWER_PADDING = 30;
		private FindTool f = new FindTool();
		private int displayedCellsPerPage;
		private int pages;
		SparseArray<ViewGroup> loadedPages = new SparseArray<ViewGroup>();

		public void setPaddocks(ArrayList<Paddock> paddocks) {
			this.paddocks = paddocks;
		}
		
		/**
		 * Rebuilds one page: it removes all rows, then fills cells start..end, with end clipped to
		 * the last paddock. Even cell positions inflate a new row and use its left cell; odd
		 * positions reuse the last row's right cell. With 6 cells per page, page 1 covers indices
		 * 6 to 11; with 9 paddocks it stops at 8, so rows hold 6 and 7, then 8 alone in its left
		 * cell.
		 */
		public void refreshList(ViewGroup layout,  int page){
			layout.removeViews(0, layout.getChildCount());

			int start = page * displayedCellsPerPage;
			int end = (page * displayedCellsPerPage) + (displayedCellsPerPage - 1);
			if(end >= paddocks.size()) { end = paddocks.size() - 1; }

			int cellPosition = 0; 
			for(int i=start; i<=end; i++){

				View row;
				View item;

				if(cellPosition % 2 == 0){
					row = getLayoutInflater().inflate(R.layout.fragment_paddock_list_item, null);
					item = f.setContext(row).viewGroup(R.id.layout1);
					layout.addView(row);
				}else{
					row = layout.getChildAt(layout.getChildCount() - 1);
					item = f.setContext(row).viewGroup(R.id.layout2);
				}
				item.setVisibility(View.VISIBLE);
				Paddock paddock = paddocks.get(i);
				this.display(item, paddock);
				PaddockListActivity.this.registerClickListeners(item, paddock);
				cellPosition++;
			}
		}
		
		public ViewGroup inflatePage(int page) {
			LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.fragment_paddock_page, null, false);
			this.refreshList(layout, page);
			return layout;
		}
		
		private void display(View v, Paddock paddock) {
			f.setContext(v);
			
			f.textView(R.id.textView1).setText(paddock.name);
			// Area is shown with two decimals and the hectare unit.
			f.textView(R.id.textView2).setText(new DecimalFormat("0.00").format(paddock.area) + " ha");

			// The rotation label shows only when inRotation is the string "True".
			if (paddock.inRotation.equals("True")) {
				f.textView(R.id.textView3).setVisibility(View.VISIBLE);
			} else {
				f.textView(R.id.textView3).setVisibility(View.GONE);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup layout = inflatePage(position);
			container.addView(layout);
			// Live pages are kept by position so notifyChanged can refill them in place.
			loadedPages.put(position, layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			loadedPages.remove(position);
		}

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
            View view = (View) object;
            // Pages tagged "remove" by notifyChanged return POSITION_NONE so the pager destroys
            // them; all others keep the default position.
            if(view.getTag() != null && view.getTag().equals("remove")){
            	return POSITION_NONE;
            }else{
            	return super.getItemPosition(object);
            }
        }
		
		/**
		 * Works out how many cells fit on a page: the pager height minus 30dp, divided by the
		 * height of a sample row measured with unbounded height, gives rows, and two cells per
		 * row. The page count is the ceiling of paddocks over cells per page. With a 600 px pager
		 * at density 2, 60 px of padding leaves 540 px; a 100 px row gives 5 rows and 10 cells,
		 * and 23 paddocks give 2 pages plus 1, so 3. A laid-out pager with room for at least one
		 * row is needed, as displayedCellsPerPage is used as a divisor.
		 */
		public void notifyChanged() {			
			int viewPagerHeight = PaddockListActivity.this.viewPager.getHeight();
			
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOWER_PADDING, PaddockListActivity.this.getResources().getDisplayMetrics()); 
			viewPagerHeight = viewPagerHeight - padding;
			
			int wms = View.MeasureSpec.makeMeasureSpec(LinearLayout.LayoutParams.MATCH_PARENT, View.MeasureSpec.EXACTLY);
			int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			
			View sampleRow = getLayoutInflater().inflate(R.layout.fragment_paddock_list_item, null);
			sampleRow.measure(wms, hms);
			
			int height = sampleRow.getMeasuredHeight();
			
			int rowsPerPage = viewPagerHeight / height;
			
			displayedCellsPerPage = rowsPerPage * 2;
			pages = paddocks.size() / displayedCellsPerPage;
			
			if(paddocks.size() % displayedCellsPerPage != 0) pages++;
			
			// Pages already created are refilled from the new list, and any page left with no rows
			// is tagged for removal.
			for(int i=0; i < loadedPages.size(); i++){
				ViewGroup v = loadedPages.valueAt(i);
				int key = loadedPages.keyAt(i);
				
				this.refreshList(v, key);
				
				if(v.getChildCount() == 0){
					v.setTag("remove");
				}
			}
			
			// Makes the pager ask again for getCount and getItemPosition.
			notifyDataSetChanged();
		}
	}
}
