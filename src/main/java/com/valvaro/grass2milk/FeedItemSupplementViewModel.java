/*
 * Drives one supplement card in a feed list: a header plus a ViewFlipper whose child 0 is a
 * collapsed summary and child 1 an expanded editor, each with its own view model. Every setter
 * must be called before inflate(), which builds the view, wires the header and picks the starting
 * child. The SupplementFeedingPlan, listener and id scope are passed on to the header and child
 * models, and each child model is configured only the first time it is shown. The header reports
 * collapse, expand and long click back through FeedingPlanHeaderViewModelListener.
 */
package com.valvaro.grass2milk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.actionbarsherlock.view.ActionMode;
import com.valvaro.grass2milk.data.models.Entity;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.tools.FindTool;

class FeedItemSupplementViewModel extends FeedItemViewModel implements FeedingPlanHeaderViewModelListener {

	/**
	 * Null until inflate() runs, so view() returns null before then.
	 */
	private View view;
	private FragmentActivity context;
	/**
	 * Bound to the inflated view inside inflate(); every viewFlipper lookup depends on that
	 * binding.
	 */
	private FindTool findTool = new FindTool();
	private EnergyIntakeActionModeHandler actionModeHandler;

	private FeedItemSupplementHeaderViewModel headerViewModel = new FeedItemSupplementHeaderViewModel();

	private FeedItemSupplementCollapsedViewModel collapsedViewModel = new FeedItemSupplementCollapsedViewModel();
	/**
	 * Makes sure the collapsed model is configured and init() is called on it once, on its first
	 * display.
	 */
	private boolean collapsedViewModelInitialized = false;

	private FeedItemSupplementContentViewModel expandedViewModel = new FeedItemSupplementContentViewModel();
	/**
	 * Also decides whether onDestroy unregisters the expanded model's observer, since that model
	 * is only set up once it has been shown.
	 */
	private boolean expandedViewModelInitialized = false;

	private EnergyIntakeViewHandler energyIntakeViewHandler;
	private SupplementFeedingPlan supplementFeedingPlan;
	private EnergyCalculationListener energyCalculationListener;
	private HerdEnergyCalculationTool herdCalculationModel;
	private UniqueIdScope uniqueIdScope;

	public void setContext(FragmentActivity context) {
		this.context = context;
	}

	public void setEnergyIntakeViewHandler(
			EnergyIntakeViewHandler energyIntakeViewHandler) {
		this.energyIntakeViewHandler = energyIntakeViewHandler;
	}

	public void setSupplementFeedingPlan(
			SupplementFeedingPlan supplementFeedingPlan) {
		this.supplementFeedingPlan = supplementFeedingPlan;
	}

	public void setEnergyCalculationListener(
			EnergyCalculationListener energyCalculationListener) {
		this.energyCalculationListener = energyCalculationListener;
	}

	public void setHerdCalculationModel(
			HerdEnergyCalculationTool herdCalculationModel) {
		this.herdCalculationModel = herdCalculationModel;

	}

	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) {
		this.uniqueIdScope = uniqueIdScope;

	}

	@Override
	public Entity getEntity() {
		return supplementFeedingPlan;
	}

	@Override
	public View view() {
		return view;
	}

	public void setActionModeHandler(
			EnergyIntakeActionModeHandler actionModeHandler) {
		this.actionModeHandler = actionModeHandler;
	}

	public SupplementFeedingPlan getSupplementFeedingPlan() {
		return supplementFeedingPlan;
	}

	/**
	 * Preconditions: context and supplementFeedingPlan must be set, or this throws a
	 * NullPointerException. The header is initialised before a child is chosen, because choosing a
	 * child also sets the header's expanded flag.
	 */
	public View inflate() {

		view = context.getLayoutInflater().inflate(
				R.layout.fragment_energy_intake_list_item_supplement, null);
		findTool.setContext(view);

		initHeaderView();

		// A rowId of 0 opens the card expanded; any other value opens it collapsed. The header's
		// flag is set to match the child being shown.
		if (supplementFeedingPlan.rowId == 0) {
			displayExpandedView();
			headerViewModel.setExpanded(true);
		} else {
			displayCollapsedView();
			headerViewModel.setExpanded(false);

		}

		return view;
	}

	@Override
	public void onSave() {

		// supplementId is copied from the chosen supplement before the base save; with no
		// supplement chosen, supplementId keeps whatever value it already had.
		if (supplementFeedingPlan.supplement != null)
			supplementFeedingPlan.supplementId = supplementFeedingPlan.supplement.id;

		super.onSave();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		expandedViewModel.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// The header is always initialised in inflate(), so its observer is released without a
		// check.
		headerViewModel.unRegisterSupplementChangeObserver();
		// The collapsed view registers no observer.
		if (expandedViewModelInitialized)
			expandedViewModel.unRegisterSupplementChangeObserver();
	}

	// headerViewModel callbacks

	@Override
	public void onEdit() {
		headerViewModel.expand();
	}

	@Override
	public void onHeaderCollapse() {
		displayCollapsedView();
		// Refreshed on every collapse, not only on first init, so the summary shows the plan's
		// current values.
		collapsedViewModel.displayTonnesFed();
	}

	@Override
	public void onHeaderExpand() {
		displayExpandedView();
		expandedViewModel.displayTonnesValue();
		expandedViewModel.displayEnergyProvided();
		// Focus is cleared after the editor is shown and its values are refreshed.
		energyIntakeViewHandler.clearFocus();
	}

	/**
	 * The header is bound to layout1 and gets this object as its listener, so its collapse, expand
	 * and long-click events come back here.
	 */
	private void initHeaderView() {
		headerViewModel.setContext(context);
		headerViewModel.setUniqueIdScope(uniqueIdScope);
		headerViewModel.setSupplementFeedingPlan(supplementFeedingPlan);
		headerViewModel.setListener(this);
		headerViewModel.setView(view.findViewById(R.id.layout1));
		headerViewModel.init();
	}

	/**
	 * Child 0 of viewFlipper1 is the collapsed layout; the flipper switches to it whether or not
	 * setup just ran.
	 */
	private void displayCollapsedView() {
		if (collapsedViewModelInitialized == false) {
			collapsedViewModel
					.setEnergyCalculationListener(energyCalculationListener);
			collapsedViewModel.setSupplementFeedingPlan(supplementFeedingPlan);
			collapsedViewModel.setView(findTool.viewFlipper(R.id.viewFlipper1)
					.getChildAt(0));
			collapsedViewModel.init();
			collapsedViewModelInitialized = true;
		}

		findTool.viewFlipper(R.id.viewFlipper1).setDisplayedChild(0);
	}

	/**
	 * Child 1 is the expanded layout; this model also receives the context, id scope and herd tool
	 * that the collapsed one does not.
	 */
	private void displayExpandedView() {
		if (expandedViewModelInitialized == false) {
			expandedViewModel
					.setEnergyCalculationListener(energyCalculationListener);
			expandedViewModel.setSupplementFeedingPlan(supplementFeedingPlan);
			expandedViewModel.setView(findTool.viewFlipper(R.id.viewFlipper1)
					.getChildAt(1));
			expandedViewModel.setUniqueIdScope(uniqueIdScope);
			expandedViewModel.setContext(context);
			expandedViewModel.setHerdCalculationModel(herdCalculationModel);
			expandedViewModel.init();
			expandedViewModelInitialized = true;
		}

		findTool.viewFlipper(R.id.viewFlipper1).setDisplayedChild(1);
	}

	@Override
	public boolean onHeaderLongClick() {
		// This card is passed to the action mode handler; the title is the supplement's name when
		// one is set.
		ActionMode actionMode = actionModeHandler.showActionMode(this);
		// A supplement deleted while the card is open leaves the action mode untitled.
		if (supplementFeedingPlan.supplement != null)
			actionMode.setTitle(supplementFeedingPlan.supplement.name);
		return true;
	}

}
