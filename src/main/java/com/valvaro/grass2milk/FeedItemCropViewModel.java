/*
 * Drives one crop card in the energy intake list. inflate builds the layout, wires a header model,
 * and shows either a collapsed summary or an editable content panel in a view flipper. The two
 * panels are separate view models that are created on their first display and flagged as
 * initialized, so each is set up at most once and is torn down in onDestroy only if it was built.
 * The header reports taps through onHeaderCollapse and onHeaderExpand, and both panels report area
 * changes through onCropAreaChanged so the header title is redrawn. All setters must be called
 * before inflate, because the panels are handed these references when they are built.
 */
package com.valvaro.grass2milk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.actionbarsherlock.view.ActionMode;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.data.models.Entity;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.tools.FindTool;

class FeedItemCropViewModel extends FeedItemViewModel implements FeedingPlanHeaderViewModelListener, CropAreaListener {

	private FragmentActivity context;
	private CropFeedingPlan cropFeedingPlan;
	private UniqueIdScope uniqueIdScope;
	private EnergyIntakeActionModeHandler actionModeHandler;
	private EnergyCalculationListener energyCalculationListener;
	private View view;
	private FindTool findTool = new FindTool();
	private FeedItemCropHeaderViewModel headerViewModel = new FeedItemCropHeaderViewModel();
	private FeedItemCropCollapsedViewModel collapsedViewModel = new FeedItemCropCollapsedViewModel();
	/**
	 * Guards the one-time setup in displayCollapsedView and the teardown in onDestroy; it stays
	 * false if the card never shows child 0.
	 */
	private boolean collapsedViewModelInitialized = false;
	private FeedItemCropContentViewModel contentViewModel = new FeedItemCropContentViewModel();
	private boolean contentViewModelInitialized = false;
	private HerdEnergyCalculationTool herdCalculationModel;
	private EnergyIntakeViewHandler energyIntakeViewHandler;


	public void setContext(FragmentActivity context) {
		this.context = context;
	}

	public void setEnergyIntakeViewHandler(EnergyIntakeViewHandler energyIntakeViewHandler) {
		this.energyIntakeViewHandler = energyIntakeViewHandler;
	}

	public void setCropFeedingPlan(CropFeedingPlan cropFeedingPlan) {
		this.cropFeedingPlan = cropFeedingPlan;
	}

	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) {
		this.uniqueIdScope = uniqueIdScope;
	}

	public void setEnergyCalculationListener(EnergyCalculationListener energyCalculationListener) {
		this.energyCalculationListener = energyCalculationListener;
	}

	public void setHerdCalculationModel(HerdEnergyCalculationTool herdCalculationModel) {
		this.herdCalculationModel = herdCalculationModel;
	}

	public void setActionModeHandler(EnergyIntakeActionModeHandler actionModeHandler) {
		this.actionModeHandler = actionModeHandler;
	}

	public Entity getEntity() {
		return cropFeedingPlan;
	}

	@Override
	public View view() {
		return view;
	}

	public CropFeedingPlan getCropFeedingPlan() {
		return cropFeedingPlan;
	}

	public View inflate() {
		view = context.getLayoutInflater().inflate(R.layout.fragment_energy_intake_list_item_crop, null);
		findTool.setContext(view);
		initHeaderView();
		// A plan with rowId 0 opens with the content panel and an expanded header; any other rowId
		// opens collapsed. The header is told its state after the flipper child is chosen, so its
		// icon matches what is shown.
		if (cropFeedingPlan.rowId == 0) {
			displayContentView();
			headerViewModel.setExpanded(true);
		} else {
			displayCollapsedView();
			headerViewModel.setExpanded(false);
		}

		return view;
	}

	@Override
	public void onSave() {
		// Copies the ids of the currently referenced paddock and crop into the id fields before
		// the superclass saves; a null reference leaves the previous id as it was.
		if (cropFeedingPlan.paddock != null)
			cropFeedingPlan.paddockId = cropFeedingPlan.paddock.id;
		if (cropFeedingPlan.crop != null)
			cropFeedingPlan.cropId = cropFeedingPlan.crop.id;
		super.onSave();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded only once the content panel exists, since an unbuilt panel has no view to
		// update.
		if (contentViewModelInitialized)
			contentViewModel.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onEdit() {
		headerViewModel.expand();
	}

	@Override
	public void onDestroy() {
		// The header is always set up in inflate, so its observer is always removed; the panels'
		// observers are removed only for panels that were built.
		headerViewModel.unRegisterCropChangeObserver();
		if (collapsedViewModelInitialized)
			collapsedViewModel.unRegisterPaddockChangeObserver();
		if (contentViewModelInitialized) {
			contentViewModel.unRegisterCropChangeObserver();
			contentViewModel.unRegisterPaddockChangeObserver();
		}
	}

	public void onHeaderCollapse() {
		// Both panels share the same cropFeedingPlan, so the paddock and percentage are redrawn
		// here to pick up edits made in the content panel, and then the paddock observer is
		// registered again.
		displayCollapsedView();
		collapsedViewModel.displayPaddock();
		collapsedViewModel.displayPercentage();
		collapsedViewModel.registerPaddockChangeObserver();
	}

	public void onHeaderExpand() {
		displayContentView();
		// Redraws the fraction and energy from the shared plan, which may have changed while this
		// panel was hidden, then drops focus held elsewhere in the list.
		contentViewModel.displayFractionPercent();
		contentViewModel.displayEnergyProvided();
		energyIntakeViewHandler.clearFocus();
	}

	/**
	 * The crop's name becomes the action mode title; a crop deleted while the card is open leaves
	 * it untitled. Returning true consumes the long click.
	 */
	public boolean onHeaderLongClick() {
		ActionMode actionMode = actionModeHandler.showActionMode(this);
		if (cropFeedingPlan.crop != null) actionMode.setTitle(cropFeedingPlan.crop.name);
		return true;
	}

	private void initHeaderView() {
		headerViewModel.setContext(context);
		headerViewModel.setUniqueIdScope(uniqueIdScope);
		headerViewModel.setCropFeedingPlan(cropFeedingPlan);
		headerViewModel.setListener(this);
		headerViewModel.setView(view.findViewById(R.id.layout1));
		headerViewModel.init();
	}

	@SuppressWarnings("deprecation")
	private void displayCollapsedView() {
		// Setters run once, before init; child 0 of viewFlipper1 is the collapsed layout.
		if (collapsedViewModelInitialized == false) {
			collapsedViewModel.setContext(context);
			collapsedViewModel.setUniqueIdScope(uniqueIdScope);
			collapsedViewModel.setCropAreaListener(this);
			collapsedViewModel.setEnergyCalculationListener(energyCalculationListener);
			collapsedViewModel.setCropFeedingPlan(cropFeedingPlan);
			collapsedViewModel.setView(findTool.viewFlipper(R.id.viewFlipper1).getChildAt(0));
			collapsedViewModel.init();
			collapsedViewModelInitialized = true;
		}
		findTool.viewFlipper(R.id.viewFlipper1).setDisplayedChild(0);
	}

	@SuppressWarnings("deprecation")
	private void displayContentView() {
		if (contentViewModelInitialized == false) {
			contentViewModel.setEnergyCalculationListener(energyCalculationListener);
			contentViewModel.setUniqueIdScope(uniqueIdScope);
			contentViewModel.setCropFeedingPlan(cropFeedingPlan);
			contentViewModel.setHerdCalculationModel(herdCalculationModel);
			contentViewModel.setCropAreaListener(this);
			// Child 1 of viewFlipper1 is the content layout; the flip to it happens on every call,
			// the setup only on the first.
			contentViewModel.setView(findTool.viewFlipper(R.id.viewFlipper1).getChildAt(1));
			contentViewModel.setContext(context);
			contentViewModel.init();
			contentViewModelInitialized = true;
		}
		findTool.viewFlipper(R.id.viewFlipper1).setDisplayedChild(1);
	}

	@Override
	public void onCropAreaChanged() {
		// Area edits in either panel change what the header title shows, so it is redrawn here.
		headerViewModel.displayTitle();
	}

}
