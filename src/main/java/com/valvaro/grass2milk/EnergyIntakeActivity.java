/*
 * Lets the user edit how one herd is fed, as a column of cards for pasture, crop and supplement
 * feeding plans. The herd is chosen by the herdId extra and kept across recreation. A loader
 * fetches all herds; when it delivers, each of the chosen herd's plans gets a card wired back to
 * this activity for energy, area, focus, action-mode and request-code callbacks, and card changes
 * redraw a stacked intake bar and the pasture-area totals. New plans come from a type dialog and a
 * picker activity whose result builds a plan with starting values, deletion goes through a
 * contextual action mode and a confirmation, and Save stores each plan that passes its calculation
 * tool's input check before closing the screen.
 */
package com.valvaro.grass2milk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.data.models.Entity;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.research.CropFeedingPlanEnergyCalculationTool;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.research.PastureFeedingPlanEnergyCalculationTool;
import com.valvaro.grass2milk.research.SupplementFeedingPlanEnergyCalculationTool;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as the single callback target for all its cards: it hands out request codes, hears energy
 * and pasture-area changes, clears focus and opens the action mode for a selected card.
 */
public class EnergyIntakeActivity extends SherlockFragmentActivity implements 
		UniqueIdScope,
		EnergyIntakeActionModeHandler,
		EnergyIntakeViewHandler,
		EnergyCalculationListener,
		PastureAreaListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Request codes for the three picker activities. Each stays null until first used, then takes
	 * a value from getUniqueId, so it differs from codes the cards draw from the same counter.
	 */
	private Integer SELECT_NEW_PADDOCK;
	private Integer SELECT_NEW_CROP;
	private Integer SELECT_NEW_SUPPLEMENT;
	private EntityManager entityManager = new EntityManager(this);

	/**
	 * Id of the herd being edited; it keys into herds and goes into the saved state so a recreated
	 * activity reopens the same herd.
	 */
	private int herdId;
	/**
	 * Every herd from the loader, keyed by id, and null until onLoadFinished. All herds are kept,
	 * not just the edited one, because the pasture total sums over every herd.
	 */
	private SparseArray<Herd> herds;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("herdId", herdId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_energy_intake);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if (savedInstanceState == null){
			// Without a herdId extra this falls back to 0.
			herdId = getIntent().getIntExtra("herdId", 0);
		}
		else{
			herdId = savedInstanceState.getInt("herdId");
		}			
		// The loader id must match the case in onLoadFinished. restartLoader re-queries on every
		// creation.
		getSupportLoaderManager().restartLoader(FarmContentProvider.Queries.HERD_INCLUDE_ALL, null, this);
	}

	@Override
	protected void onDestroy() {
		// Each card releases the observers its header, summary and editor registered.
		for (FeedItemPastureViewModel pastureFeedingPlanViewModel : pastureFeedingPlanViewModels) pastureFeedingPlanViewModel.onDestroy();
		for (FeedItemCropViewModel cropFeedingPlanViewModel : cropFeedingPlanViewModels) cropFeedingPlanViewModel.onDestroy();
		for (FeedItemSupplementViewModel supplementFeedingPlanViewModel : supplementFeedingPlanViewModels) supplementFeedingPlanViewModel.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_energy_intake, menu);
		return true;
	}

	private ScrollView getScrollView(){
		return (ScrollView) findViewById(R.id.scrollView);
	}
	
	/**
	 * Posts the scroll so it runs after the pending layout pass; a card added just now has not
	 * been laid out yet, so reading its top at once would give 0.
	 */
	private void scrollTo(final View view){
		final ScrollView scroll = getScrollView();
		scroll.post(new Runnable(){
			public void run(){
				scroll.scrollTo(0, view.getTop());
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=true;
		switch (item.getItemId()){
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			case R.id.menu_save:
				save();
				break;
			case R.id.menu_add:
				// The index the user picks goes to addFoodOnClickListener, which looks up the
				// label at that index in types.
				new AlertDialog.Builder(this)
				.setTitle("Add Feed")
				.setItems(types, addFoodOnClickListener)
				.show();
				break;
			default:
				handled=super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Labels for the Add Feed dialog. The listener matches on these exact strings, so renaming one
	 * needs the same change there.
	 */
	final CharSequence [] types = {"Pasture", "Crop", "Supplement"};

	private DialogInterface.OnClickListener addFoodOnClickListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each branch allocates its request code on first use and reuses it afterwards, so
			// onActivityResult can tell which picker a result came from.
			if (types[which].equals("Pasture")){
				dialog.dismiss();
				if (SELECT_NEW_PADDOCK==null) SELECT_NEW_PADDOCK=getUniqueId();
				startActivityForResult(new Intent(EnergyIntakeActivity.this, PaddockListActivitySelect.class), SELECT_NEW_PADDOCK);
			}
			if (types[which].equals("Supplement")){
				dialog.dismiss();
				if (SELECT_NEW_SUPPLEMENT==null) SELECT_NEW_SUPPLEMENT=getUniqueId();
				startActivityForResult(new Intent(EnergyIntakeActivity.this, SupplementListActivitySelect.class), SELECT_NEW_SUPPLEMENT);
			}
			if (types[which].equals("Crop")){
				dialog.dismiss();
				if (SELECT_NEW_CROP==null) SELECT_NEW_CROP=getUniqueId();
				startActivityForResult(new Intent(EnergyIntakeActivity.this, CropListActivitySelect.class), SELECT_NEW_CROP);
			}
		}
	};
	
	/**
	 * Saves all three kinds of plan, then closes the screen whether or not any plan was written.
	 */
	private void save(){
		savePastureFeedingPlans();
		saveCropFeedingPlans();
		saveSupplementFeedingPlans();
		finish();
	}

	private PastureFeedingPlanEnergyCalculationTool pastureFeedingPlanEnergyCalculationTool = new PastureFeedingPlanEnergyCalculationTool();
	private CropFeedingPlanEnergyCalculationTool cropFeedingPlanEnergyCalculationTool = new CropFeedingPlanEnergyCalculationTool();
	private SupplementFeedingPlanEnergyCalculationTool supplementFeedingPlanEnergyCalculationTool = new SupplementFeedingPlanEnergyCalculationTool();

	/**
	 * Plans that fail the tool's input check are skipped without a message and stay unsaved. For
	 * the rest, the card's onSave runs before the entity manager writes the plan.
	 */
	private void savePastureFeedingPlans() {
		for (FeedItemPastureViewModel pastureFeedingPlanModel : pastureFeedingPlanViewModels) {
			PastureFeedingPlan pastureFeedingPlan = pastureFeedingPlanModel.getPastureFeedingPlan();
			if (pastureFeedingPlanEnergyCalculationTool.isValidInput(pastureFeedingPlan)){
				pastureFeedingPlanModel.onSave();
				entityManager.save(pastureFeedingPlan);
			}
		}
	}

	/**
	 * Same rule as for pasture: only plans passing the crop tool's check are saved, after the
	 * card's onSave.
	 */
	private void saveCropFeedingPlans() {
		for (FeedItemCropViewModel cropFeedingPlanViewModel : cropFeedingPlanViewModels) {
			CropFeedingPlan cropFeedingPlan = cropFeedingPlanViewModel.getCropFeedingPlan();
			if (cropFeedingPlanEnergyCalculationTool.isValidInput(cropFeedingPlan)){
				cropFeedingPlanViewModel.onSave();
				entityManager.save(cropFeedingPlan);
			}
		}
	}

	/**
	 * Same rule again with the supplement tool's check.
	 */
	private void saveSupplementFeedingPlans() {
		for (FeedItemSupplementViewModel supplementFeedingPlanViewModel : supplementFeedingPlanViewModels) {
			SupplementFeedingPlan supplementFeedingPlan = supplementFeedingPlanViewModel.getSupplementFeedingPlan();
			if (supplementFeedingPlanEnergyCalculationTool.isValidInput(supplementFeedingPlan)){
				supplementFeedingPlanViewModel.onSave();
				entityManager.save(supplementFeedingPlan);
			}
		}
	}
	
	/**
	 * Contextual menu for one selected card. showActionMode stores that card as the mode's tag,
	 * which onActionItemClicked reads back to know what to edit or delete.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.fragment_actionmode_selectable_list, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, com.actionbarsherlock.view.MenuItem item) {
			boolean handled=true;
			final FeedItemViewModel feedingPlanViewModel = (FeedItemViewModel) mode.getTag();
			switch (item.getItemId()){
				case R.id.menu_delete:
					// Prompt for Delete Confirmation Dialog:
					new AlertDialog.Builder(EnergyIntakeActivity.this)
					.setMessage("Are you sure you want to remove the feed entry?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delete(feedingPlanViewModel);
						}
					})
					.setNegativeButton("No", null)
					.show();
					// The mode closes right away while the dialog stays open, so removal happens
					// only if Yes is tapped later.
					mode.finish(); // Action picked, so close the contextual menu
					break;
				case R.id.menu_edit:
					feedingPlanViewModel.onEdit();
					break;
				default:
					handled=false;
					break;
			}
			return handled;
		}
		
		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the highlight set in showActionMode, which assigns currentActionModeItem
			// before it returns the mode.
			currentActionModeItem.setSelected(false);
		}
	};
	/**
	 * The card view highlighted for the current or most recent action mode.
	 */
	private View currentActionModeItem = null;
	/**
	 * Cards in the order they were added, one list per feed kind. Save, delete, onDestroy and
	 * result forwarding all walk these lists.
	 */
	private ArrayList<FeedItemPastureViewModel> pastureFeedingPlanViewModels = new ArrayList<FeedItemPastureViewModel>();
	private ArrayList<FeedItemSupplementViewModel> supplementFeedingPlanViewModels = new ArrayList<FeedItemSupplementViewModel>();
	private ArrayList<FeedItemCropViewModel> cropFeedingPlanViewModels = new ArrayList<FeedItemCropViewModel>();

	@Override
	public ActionMode showActionMode(FeedItemViewModel feedingPlanViewModel) {
		ActionMode actionMode = startActionMode(mActionModeCallback);
		actionMode.setTag(feedingPlanViewModel);
		// The previous card is unhighlighted before the new one is marked, so only one card shows
		// as selected.
		if (currentActionModeItem!=null) currentActionModeItem.setSelected(false);
		currentActionModeItem = feedingPlanViewModel.view();
		currentActionModeItem.setSelected(true);
		return actionMode;
	}

	/**
	 * Shows the empty-state text centred when the herd has no plans of any kind; otherwise hides
	 * it and aligns cards to the top left. It reads the herd's lists, so onActivityResult adds a
	 * new plan to its list before calling add.
	 */
	private void refreshLayout(){
		Herd herd = herds.get(herdId);
		boolean isCurrentlyEmpty = herd.pastureFeedingPlans.isEmpty() && herd.supplementFeedingPlans.isEmpty() && herd.cropFeedingPlans.isEmpty();
		if (isCurrentlyEmpty){
			findTool.linearLayout(R.id.layout1).setGravity(Gravity.CENTER);
			findTool.textView(R.id.textView1).setVisibility(View.VISIBLE);
		}
		else{
			findTool.linearLayout(R.id.layout1).setGravity(Gravity.TOP | Gravity.LEFT);
			findTool.textView(R.id.textView1).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A recreated activity gets the result before its loader delivers, and the request codes
		// and cards it was meant for went with the old instance.
		if (herds == null) return;
		Herd herd = herds.get(herdId);

		// A code is compared only once it has been allocated; an unset Integer would throw a
		// NullPointerException when unboxed for the comparison.
		if (SELECT_NEW_PADDOCK!=null && requestCode == SELECT_NEW_PADDOCK){
			if (resultCode == RESULT_OK) {
				PastureFeedingPlan pastureFeedingPlan = new PastureFeedingPlan();
				// Joining the herd's list before add() lets refreshLayout already see a non-empty
				// herd.
				herd.pastureFeedingPlans.add(pastureFeedingPlan);

				pastureFeedingPlan.herdId = herd.id;
				// Starting values the user can change in the card.
				pastureFeedingPlan.fraction = 20.0;
				pastureFeedingPlan.pregrazingCover = 2200.0;
				pastureFeedingPlan.postgrazingCover = 1500.0;
				pastureFeedingPlan.me = 12.0;

				pastureFeedingPlan.paddock = (Paddock) data.getSerializableExtra("paddock");
				pastureFeedingPlan.herd = herd;
				FeedItemPastureViewModel pastureFeedingPlanViewModel = add(pastureFeedingPlan);
				scrollTo(pastureFeedingPlanViewModel.view());
			}
		}
		if (SELECT_NEW_CROP!=null && requestCode == SELECT_NEW_CROP){
			if (resultCode == RESULT_OK) {
				CropFeedingPlan cropFeedingPlan = new CropFeedingPlan();
				herd.cropFeedingPlans.add(cropFeedingPlan);
				
				cropFeedingPlan.herdId = herd.id;
				cropFeedingPlan.fraction = 5.0;

				cropFeedingPlan.herd = herd;
				cropFeedingPlan.crop = (Crop) data.getSerializableExtra("crop");
				FeedItemCropViewModel cropFeedingPlanViewModel = add(cropFeedingPlan);
				scrollTo(cropFeedingPlanViewModel.view());
			}
		}
		if (SELECT_NEW_SUPPLEMENT!=null && requestCode == SELECT_NEW_SUPPLEMENT){
			if (resultCode == RESULT_OK) {
				SupplementFeedingPlan supplementFeedingPlan = new SupplementFeedingPlan();
				
				supplementFeedingPlan.herdId = herd.id;
				supplementFeedingPlan.tonnesFed = 1.0;
				
				supplementFeedingPlan.herd = herd;
				supplementFeedingPlan.supplement = (Supplement) data.getSerializableExtra("supplement");
				// Added to the herd list before add(), as in the other two branches.
				herd.supplementFeedingPlans.add(supplementFeedingPlan);
				FeedItemSupplementViewModel supplementFeedingPlanViewModel = add(supplementFeedingPlan);
				scrollTo(supplementFeedingPlanViewModel.view());
			}
		}

		// Every card, including one created just above, is also handed each result with its
		// request code unchanged.
		for (FeedItemPastureViewModel feedingPlanModel : pastureFeedingPlanViewModels) {
			feedingPlanModel.onActivityResult(requestCode, resultCode, data);
		}
		for (FeedItemSupplementViewModel supplementFeedingPlanViewModel : supplementFeedingPlanViewModels) {
			supplementFeedingPlanViewModel.onActivityResult(requestCode, resultCode, data);
		}
		for (FeedItemCropViewModel cropFeedingPlanViewModel : cropFeedingPlanViewModels) {
			cropFeedingPlanViewModel.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Works for any kind of card. The entity is removed from all three herd lists and the card
	 * from all three card lists; removing from a list that lacks it changes nothing.
	 */
	private void delete(FeedItemViewModel feedingPlanViewModel) {
		Herd herd = herds.get(herdId);

		Entity entity = feedingPlanViewModel.getEntity();
		herd.pastureFeedingPlans.remove(entity);
		herd.cropFeedingPlans.remove(entity);
		herd.supplementFeedingPlans.remove(entity);

		// The stored entity is deleted first, and only then are the card and its view released.
		entityManager.delete(entity);
		feedingPlanViewModel.onDestroy();
		pastureFeedingPlanViewModels.remove(feedingPlanViewModel);
		supplementFeedingPlanViewModels.remove(feedingPlanViewModel);
		cropFeedingPlanViewModels.remove(feedingPlanViewModel);

		View view = feedingPlanViewModel.view();
		// Looks up the card's current index in layout1 because earlier deletions shift positions.
		findTool.linearLayout(R.id.layout1).removeViewAt(findTool.linearLayout(R.id.layout1).indexOfChild(view));

		// The layout, bar and totals are redrawn after the plan has left the herd lists.
		refreshLayout();
		displayEnergyIntakeProgressBar();
		displayPastureTotals();
	}
	
	/**
	 * Each new card triggers a redraw of the intake bar and pasture totals.
	 */
	private void addView(View view){
		findTool.linearLayout(R.id.layout1).addView(view);
		displayEnergyIntakeProgressBar();
		displayPastureTotals();
	}

	/**
	 * All setters, including the shared herd calculation tool, run before inflate(). Only pasture
	 * cards get a PastureAreaListener, so only they report area changes.
	 */
	private FeedItemPastureViewModel add(PastureFeedingPlan pastureFeedingPlan){
		refreshLayout();
		FeedItemPastureViewModel pastureFeedingPlanViewModel = new FeedItemPastureViewModel();
		pastureFeedingPlanViewModel.setHerdCalculationModel(herdCalculationModel);
		pastureFeedingPlanViewModel.setPastureAreaListener(this);
		pastureFeedingPlanViewModel.setEnergyCalculationListener(this);
		pastureFeedingPlanViewModel.setEnergyIntakeViewHandler(this);
		pastureFeedingPlanViewModel.setContext(this);
		pastureFeedingPlanViewModel.setUniqueIdScope(this);
		pastureFeedingPlanViewModel.setPastureFeedingPlan(pastureFeedingPlan);
		pastureFeedingPlanViewModel.setActionModeHandler(this);
		addView(pastureFeedingPlanViewModel.inflate());
		pastureFeedingPlanViewModels.add(pastureFeedingPlanViewModel);
		return pastureFeedingPlanViewModel;
	}

	/**
	 * Wired the same way as a pasture card, but without a pasture-area listener.
	 */
	private FeedItemSupplementViewModel add(SupplementFeedingPlan supplementFeedingPlan){
		refreshLayout();
		FeedItemSupplementViewModel supplementFeedingPlanViewModel = new FeedItemSupplementViewModel();
		supplementFeedingPlanViewModel.setHerdCalculationModel(herdCalculationModel);
		supplementFeedingPlanViewModel.setUniqueIdScope(this);
		supplementFeedingPlanViewModel.setEnergyCalculationListener(this);
		supplementFeedingPlanViewModel.setEnergyIntakeViewHandler(this);
		supplementFeedingPlanViewModel.setContext(this);
		supplementFeedingPlanViewModel.setSupplementFeedingPlan(supplementFeedingPlan);
		supplementFeedingPlanViewModel.setActionModeHandler(this);
		addView(supplementFeedingPlanViewModel.inflate());
		supplementFeedingPlanViewModels.add(supplementFeedingPlanViewModel);
		return supplementFeedingPlanViewModel;
	}
	
	/**
	 * Wired the same way as a supplement card.
	 */
	private FeedItemCropViewModel add(CropFeedingPlan cropFeedingPlan){
		refreshLayout();
		FeedItemCropViewModel cropFeedingPlanViewModel = new FeedItemCropViewModel();
		cropFeedingPlanViewModel.setHerdCalculationModel(herdCalculationModel);
		cropFeedingPlanViewModel.setEnergyCalculationListener(this);
		cropFeedingPlanViewModel.setEnergyIntakeViewHandler(this);
		cropFeedingPlanViewModel.setContext(this);
		cropFeedingPlanViewModel.setUniqueIdScope(this);
		cropFeedingPlanViewModel.setCropFeedingPlan(cropFeedingPlan);
		cropFeedingPlanViewModel.setActionModeHandler(this);
		addView(cropFeedingPlanViewModel.inflate());
		cropFeedingPlanViewModels.add(cropFeedingPlanViewModel);
		return cropFeedingPlanViewModel;
	}

	/**
	 * Counter behind getUniqueId, shared by this activity and every card through UniqueIdScope. It
	 * starts at 0, and successive calls return 0, 1, 2 and so on.
	 */
	private int uniqueId=0;

	@Override
	public int getUniqueId() {
		return uniqueId++;
	}

	/**
	 * Holds the edited herd once display() sets it, and is shared with every card, so the bar and
	 * the area totals read the same herd.
	 */
	private HerdEnergyCalculationTool herdCalculationModel = new HerdEnergyCalculationTool();

	private FindTool findTool = new FindTool(this);
	
	/**
	 * Runs each time the loader delivers. It points the shared tool at the chosen herd, then
	 * builds cards for that herd's existing plans in pasture, crop, supplement order.
	 */
	private void display(){
		Herd herd = herds.get(herdId);
		herdCalculationModel.setHerd(herd);
		refreshLayout();
		for (PastureFeedingPlan pastureFeedingPlan : herd.pastureFeedingPlans) {
			add(pastureFeedingPlan);
		}
		for (CropFeedingPlan cropFeedingPlan : herd.cropFeedingPlans) {
			add(cropFeedingPlan);
		}
		for (SupplementFeedingPlan supplementFeedingPlan : herd.supplementFeedingPlans) {
			add(supplementFeedingPlan);
		}
	}

	@Override
	public void clearFocus() {
		// Moves focus to the card container, taking it away from whichever card field held it.
		findTool.linearLayout(R.id.layout1).requestFocus();
	}

	@Override
	public void onEnergyCalculationChanged() {
		displayEnergyIntakeProgressBar();
	}

	/**
	 * Sizes four weighted bars inside layout3 as fractions of the herd's energy needs, with the
	 * whole bar standing for 1.2 times the needs. Each bar is cut so the running sum stays at 1.2
	 * or below, and the remainder takes what is left, so the four weights always add up to 1.2.
	 */
	private void displayEnergyIntakeProgressBar(){
		double offset=0.2;
		
		final double totalMetabolizingEnergyNeeds = herdCalculationModel.totalMetabolizingEnergyNeeds();
		View layout3 = findTool.view(R.id.layout3);
		
		final double pastureBarWeight = Math.min(herdCalculationModel.totalPastureMetabolizingEnergyIntake() / totalMetabolizingEnergyNeeds, 1.0+offset);
		View pastureBar = layout3.findViewById(R.id.view7);
		LinearLayout.LayoutParams pastureBarParams = (LinearLayout.LayoutParams) pastureBar.getLayoutParams();
		pastureBarParams.weight = (float) pastureBarWeight;
		pastureBar.setLayoutParams(pastureBarParams);
		
		double cropBarWeight = herdCalculationModel.totalCropMetabolizingEnergyIntake() / totalMetabolizingEnergyNeeds;
		// Crop is trimmed to whatever room pasture leaves below 1.2.
		if (cropBarWeight + pastureBarWeight > 1.0+offset) cropBarWeight = (1.0+offset) - pastureBarWeight;
		View cropBar = layout3.findViewById(R.id.view8);
		LinearLayout.LayoutParams cropBarParams = (LinearLayout.LayoutParams) cropBar.getLayoutParams();
		cropBarParams.weight = (float) cropBarWeight;
		cropBar.setLayoutParams(cropBarParams);
		
		double supplementBarWeight = herdCalculationModel.totalSupplementMetabolizingEnergyIntake() / totalMetabolizingEnergyNeeds;
		// Example: with needs 100 and intakes of 80 pasture, 30 crop and 20 supplement, the
		// weights are 0.8 and 0.3, and supplement would bring the sum to 1.3, so it becomes 0.1.
		if (pastureBarWeight + cropBarWeight + supplementBarWeight > 1.0+offset) supplementBarWeight = (1.0+offset) - (pastureBarWeight + cropBarWeight);
		View supplementBar = layout3.findViewById(R.id.view9);
		LinearLayout.LayoutParams supplementBarParams = (LinearLayout.LayoutParams) supplementBar.getLayoutParams();
		supplementBarParams.weight = (float) supplementBarWeight;
		supplementBar.setLayoutParams(supplementBarParams);
		
		// In that example the remainder is 0; with only 50 of pasture against needs of 100 it
		// would be 0.7.
		double remainderWeight = (1.0+offset) - (pastureBarWeight + cropBarWeight + supplementBarWeight);
		View remainderBar = layout3.findViewById(R.id.view10);
		LinearLayout.LayoutParams remainderBarParams = (LinearLayout.LayoutParams) remainderBar.getLayoutParams();
		remainderBarParams.weight = (float) remainderWeight;
		remainderBar.setLayoutParams(remainderBarParams);
	}

	/**
	 * Shows this herd's grazing area next to the sum over every loaded herd, each to two decimals.
	 * The local findTool is scoped to layout2, and a separate tool is used in the loop so the
	 * shared herdCalculationModel keeps pointing at the edited herd.
	 */
	private void displayPastureTotals(){
		FindTool findTool = new FindTool(findViewById(R.id.layout2));
		double herdPastureArea = herdCalculationModel.totalGrazingArea();
		double totalPastureArea=0.0;
		
		HerdEnergyCalculationTool herdTool = new HerdEnergyCalculationTool();
		for (int i=0; i<herds.size(); i++){
			Herd herd = herds.valueAt(i);
			herdTool.setHerd(herd);
			totalPastureArea += herdTool.totalGrazingArea();
		}
		findTool.textView(R.id.textView3).setText("Pasture: "+new DecimalFormat("0.00").format(herdPastureArea)+" ha     All herds: "+new DecimalFormat("0.00").format(totalPastureArea)+" ha");
	}

	@Override
	public void onPastureAreaChanged() {
		displayPastureTotals();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The entity manager builds the loader for the given query id.
		return entityManager.getLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the herd query is handled; results for other ids are ignored.
		switch (loader.getId()) {
		case FarmContentProvider.Queries.HERD_INCLUDE_ALL:
			herds = entityManager.get(Herd.class, cursor);
			display();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
