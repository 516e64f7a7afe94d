/*
 * Runs one pasture feeding-plan card: it inflates the card layout, sets up a header view model,
 * and creates the collapsed or expanded content view model lazily inside a two-child ViewFlipper.
 * The setters must be called before inflate(), because inflate and the lazy initializers pass the
 * stored context, plan, listeners and id scope on to the child models. The header reports expand,
 * collapse and long-click through the listener callbacks. Both content models report area changes
 * through onPastureAreaChanged, which refreshes the header title and passes the change on.
 * onDestroy unregisters paddock observers only for the models that were actually set up.
 */
package com.valvaro.grass2milk;

import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valvaro.grass2milk.data.models.Entity;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.tools.FindTool;

class FeedItemPastureViewModel extends FeedItemViewModel implements
		 FeedingPlanHeaderViewModelListener, PastureAreaListener {

	private EnergyIntakeActionModeHandler actionModeHandler;
	private PastureFeedingPlan pastureFeedingPlan;
	private EnergyCalculationListener energyCalculationListener;
	private HerdEnergyCalculationTool herdCalculationModel;
	private UniqueIdScope uniqueIdScope;
	private PastureAreaListener pastureAreaListener;
	/**
	 * Root of the inflated card; it stays null until inflate() runs, and view() returns whatever
	 * is stored.
	 */
	private View view;

	private SherlockFragmentActivity context;

	public void setContext(SherlockFragmentActivity context) {
		this.context = context;
	}

	public Entity getEntity() {
		return pastureFeedingPlan;
	}

	private EnergyIntakeViewHandler energyIntakeViewHandler;

	private FindTool findTool = new FindTool();

	public void setEnergyCalculationListener(EnergyCalculationListener listener) {
		this.energyCalculationListener = listener;
	}

	public void setPastureFeedingPlan(PastureFeedingPlan pastureFeedingPlan) {
		this.pastureFeedingPlan = pastureFeedingPlan;
	}

	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) {
		this.uniqueIdScope = uniqueIdScope;
	}

	public void setActionModeHandler(EnergyIntakeActionModeHandler actionModeHandler) {
		this.actionModeHandler = actionModeHandler;
	}

	public void setEnergyIntakeViewHandler(
			EnergyIntakeViewHandler energyIntakeViewHandler) {
		this.energyIntakeViewHandler = energyIntakeViewHandler;
	}

	public void setHerdCalculationModel(HerdEnergyCalculationTool model) {
		this.herdCalculationModel = model;
	}

	/**
	 * The header model is always set up in inflate(), while the two content models below are set
	 * up only on their first display.
	 */
	private FeedItemPastureHeaderViewModel headerViewModel = new FeedItemPastureHeaderViewModel();
	
	private FeedItemPastureCollapsedViewModel collapsedViewModel = new FeedItemPastureCollapsedViewModel();
	/**
	 * Set once the collapsed model is wired, so later displays skip setup and onDestroy knows its
	 * observer exists.
	 */
	private boolean collapsedViewModelInitialized = false;
	
	private FeedItemPastureContentViewModel expandedViewModel = new FeedItemPastureContentViewModel();
	private boolean expandedViewModelInitialized = false;

	public void setPastureAreaListener(PastureAreaListener pastureAreaListener) {
		this.pastureAreaListener = pastureAreaListener;
	}

	public View view() {
		return view;
	}

	public PastureFeedingPlan getPastureFeedingPlan() {
		return pastureFeedingPlan;
	}

	public View inflate() {
		// findTool is scoped to this card's view, so later viewFlipper lookups search only this
		// card.
		view = context.getLayoutInflater().inflate(R.layout.fragment_energy_intake_list_item_pasture, null);
		findTool.setContext(view);
		// The header must be initialized before the setExpanded calls below use it.
		initHeaderView();

		// A plan that has not been saved yet starts expanded for editing
		if (pastureFeedingPlan.rowId == 0) {
			displayExpandedView();
			headerViewModel.setExpanded(true);
		} else {
			displayCollapsedView();
			headerViewModel.setExpanded(false);

		}
		
		return view;
	}

	/**
	 * Copies the chosen paddock's id into paddockId before the superclass saves, so the stored
	 * reference matches the selection; a null paddock leaves paddockId unchanged.
	 */
	public void onSave() {
		if (pastureFeedingPlan.paddock != null) {
			pastureFeedingPlan.paddockId = pastureFeedingPlan.paddock.id;
		}
		super.onSave();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		expandedViewModel.onActivityResult(requestCode, resultCode, data);
	}

	public void onEdit() {
		headerViewModel.expand();
	}

	public void onDestroy() {
		headerViewModel.unRegisterPaddockChangeObserver();
		if (collapsedViewModelInitialized)
			collapsedViewModel.unRegisterPaddockChangeObserver();
		if (expandedViewModelInitialized)
			expandedViewModel.unRegisterPaddockChangeObserver();
	}

	/**
	 * The summary is refreshed on every collapse, so it shows current plan values even when the
	 * collapsed model was set up earlier.
	 */
	public void onHeaderCollapse() {
		displayCollapsedView();
		collapsedViewModel.displayPercentage();
		collapsedViewModel.displayPaddock();
	}

	public void onHeaderExpand() {
		displayExpandedView();
		expandedViewModel.displayFractionPercent();
		expandedViewModel.displayEnergyProvided();
		energyIntakeViewHandler.clearFocus();
	}

	/**
	 * Returns true to consume the long click after starting action mode with this item as its
	 * target.
	 */
	public boolean onHeaderLongClick() {
		actionModeHandler.showActionMode(this).setTitle("Pasture");
		return true;
	}

	private void initHeaderView() {
		headerViewModel.setContext(context);
		headerViewModel.setListener(this);
		headerViewModel.setView(view.findViewById(R.id.layout1));
		headerViewModel.setPastureFeedingPlan(pastureFeedingPlan);
		headerViewModel.setUniqueIdScope(uniqueIdScope);
		headerViewModel.init();
	}

	/**
	 * Child 0 of the flipper holds the collapsed layout; the first call wires the model to that
	 * child, and every call switches to it.
	 */
	private void displayCollapsedView() {
		if (!collapsedViewModelInitialized) {
			collapsedViewModel.setContext(context);
			collapsedViewModel.setUniqueIdScope(uniqueIdScope);
			collapsedViewModel.setPastureAreaListener(this);
			collapsedViewModel.setCalculationListener(energyCalculationListener);
			collapsedViewModel.setPastureFeedingPlan(pastureFeedingPlan);
			collapsedViewModel.setView(findTool.viewFlipper(R.id.viewFlipper1).getChildAt(0));
			collapsedViewModel.init();
			collapsedViewModelInitialized = true;
		} 
		findTool.viewFlipper(R.id.viewFlipper1).setDisplayedChild(0);
	}

	/**
	 * Child 1 holds the expanded layout; the expanded model gets the herd model, which the
	 * collapsed one does not.
	 */
	private void displayExpandedView() {
		if (!expandedViewModelInitialized) {
			expandedViewModel.setHerdCalculationModel(herdCalculationModel);
			expandedViewModel.setPastureAreaListener(this);
			expandedViewModel.setCalculationListener(energyCalculationListener);
			expandedViewModel.setUniqueIdScope(uniqueIdScope);
			expandedViewModel.setPastureFeedingPlan(pastureFeedingPlan);
			expandedViewModel.setView(findTool.viewFlipper(R.id.viewFlipper1).getChildAt(1));
			expandedViewModel.setContext(context);
			expandedViewModel.init();
			expandedViewModelInitialized = true;
		}
		findTool.viewFlipper(R.id.viewFlipper1).setDisplayedChild(1);
	}

	/**
	 * Either content model can trigger this; pastureAreaListener must be set by then, because it
	 * is called without a null check.
	 */
	public void onPastureAreaChanged() {
		headerViewModel.displayTitle();
		pastureAreaListener.onPastureAreaChanged();
	}
}
