/*
 * Expanded editor for a supplement feeding plan: it describes the supplement, lets the user set
 * tonnes fed by typing or with step buttons, and shows the energy supplied per cow as a share of
 * herd needs. init() must follow all the setters; it binds the views, registers a content observer
 * on the supplement's record and hands the plan to the energy tool. When the record changes, the
 * observer restarts a loader, and onLoadFinished swaps in the reloaded supplement, re-registers
 * the observer and recalculates. Every tonnes change goes through onEnergyCalculationChanged,
 * which notifies the outer listener and redraws the energy line.
 */
package com.valvaro.grass2milk;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.research.SupplementFeedingPlanEnergyCalculationTool;
import com.valvaro.grass2milk.tools.BundleTool;
import com.valvaro.grass2milk.tools.FindTool;
import com.valvaro.grass2milk.tools.MathTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class FeedItemSupplementContentViewModel implements LoaderManager.LoaderCallbacks<Cursor> {

	private EnergyCalculationListener energyCalculationListener;
	private SupplementFeedingPlan supplementFeedingPlan;

	private FragmentActivity context;
	private View view;

	private UniqueIdScope uniqueIdScope;
	private HerdEnergyCalculationTool herdCalculationModel;

	public void setContext(FragmentActivity context) {
		this.context = context;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) {
		this.uniqueIdScope = uniqueIdScope;
	}

	public void setEnergyCalculationListener(EnergyCalculationListener listener) {
		this.energyCalculationListener = listener;
	}

	public void setSupplementFeedingPlan(
			SupplementFeedingPlan supplementFeedingPlan) {
		this.supplementFeedingPlan = supplementFeedingPlan;
	}

	public void setHerdCalculationModel(HerdEnergyCalculationTool model) {
		this.herdCalculationModel = model;
	}

	public void init() {
		findTool.setContext(view);
		
		displaySupplementInfo();
		
		findTool.button(R.id.button1).setOnClickListener(
				decrementTonnesOnClickListener);
		findTool.editText(R.id.editText1).addTextChangedListener(
				tonnesTextWatcher);
		findTool.button(R.id.button2).setOnClickListener(
				incrementTonnesOnClickListener);
		displayTonnesValue();

		entityManager.setContext(context);
		registerSupplementChangeObserver();
		
		supplementFeedingPlanEnergyCalculationTool
				.setSupplementFeedingPlan(supplementFeedingPlan);
		displayEnergyProvided();
	}

	private void displaySupplementInfo() {
		// Dry matter and wastage are shown as whole numbers and ME with one decimal; this reads
		// the supplement's fields directly, so it needs a non-null supplement.
		findTool.textView(R.id.textView1).setText(
				"This supplement is "
						+ new DecimalFormat("#")
								.format(supplementFeedingPlan.supplement.dryMatter)
						+ "% dry matter and provides "
						+ new DecimalFormat("0.0")
								.format(supplementFeedingPlan.supplement.me)
						+ " MJ of ME per kg of dry matter. About "
						+ new DecimalFormat("#")
								.format(supplementFeedingPlan.supplement.wastage)
						+ "% will be wasted during feeding.");
	}

	private TextWatcher tonnesTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Parses the whole field on each edit; empty or unparsable text, such as "1,5", sets
		// tonnesFed to 0 but leaves the typed text as it is.
		public void afterTextChanged(Editable s) {
			try {
				supplementFeedingPlan.tonnesFed = Double
						.parseDouble(findTool
								.editText(R.id.editText1).getText().toString());
			} catch (NumberFormatException e) {
				supplementFeedingPlan.tonnesFed = 0;
			}
			onEnergyCalculationChanged();
		}
	};

	// Steps down by 0.1 tonnes, never below zero
	private View.OnClickListener decrementTonnesOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same tenths arithmetic as the collapsed view, with a floor of 0.0; the field is
			// rewritten through displayTonnesValue, so the watcher does not parse it again.
			supplementFeedingPlan.tonnesFed = Math.max(
					MathTool.round(supplementFeedingPlan.tonnesFed * 10.0 - 1.0, 1.0) / 10.0,
					0.0);
			displayTonnesValue();
			onEnergyCalculationChanged();
		}
	};

	// Steps up by 0.1 tonnes
	private View.OnClickListener incrementTonnesOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			supplementFeedingPlan.tonnesFed = MathTool.round(supplementFeedingPlan.tonnesFed * 10.0 + 1.0, 1.0) / 10.0;
			displayTonnesValue();
			onEnergyCalculationChanged();
		}
	};

	private FindTool findTool = new FindTool();

	// Detaches the watcher while writing so the update does not trigger it
	public void displayTonnesValue() {
		findTool.editText(R.id.editText1).removeTextChangedListener(
				tonnesTextWatcher);
		// Locale.US keeps the decimal point that Double.parseDouble in the watcher accepts, and
		// "0.0#" shows 2 as "2.0" and 1.25 as "1.25".
		findTool.editText(R.id.editText1).setText(
				new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US)).format(supplementFeedingPlan.tonnesFed));
		findTool.editText(R.id.editText1).addTextChangedListener(
				tonnesTextWatcher);
	}

	/**
	 * Stays null until the first change notification, then is reused, so restartLoader always
	 * replaces the same loader.
	 */
	private Integer LOADER_SUPPLEMENT_ID = null;

	private ContentObserver supplementObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (LOADER_SUPPLEMENT_ID == null)
				LOADER_SUPPLEMENT_ID = uniqueIdScope.getUniqueId();
			context.getSupportLoaderManager().restartLoader(
					LOADER_SUPPLEMENT_ID,
					new BundleTool().put("id",
							supplementFeedingPlan.supplement.id).bundle(),
					FeedItemSupplementContentViewModel.this);
		}
	};

	private EntityManager entityManager = new EntityManager();

	private void registerSupplementChangeObserver() {
		// A supplement deleted while this unsaved card is open reloads as null; nothing is watched.
		if (supplementFeedingPlan.supplement != null)
			context.getContentResolver().registerContentObserver(
				FarmContentProvider.Uris.to(FarmContentProvider.Queries.SUPPLEMENT_ID,
						supplementFeedingPlan.supplement.id), false,
				supplementObserver);
	}

	void unRegisterSupplementChangeObserver() {
		context.getContentResolver().unregisterContentObserver(
				supplementObserver);
	}

	/**
	 * Builds a loader only for this model's own id and returns null for any other id.
	 */
	public Loader<Cursor> onCreateLoader(final int loaderId, Bundle args) {
		if (LOADER_SUPPLEMENT_ID != null
				&& loaderId == LOADER_SUPPLEMENT_ID.intValue()) {
			return entityManager.getLoader(FarmContentProvider.Queries.SUPPLEMENT_ID, args);
		}
		return null;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The observer is unregistered, then registered again on the reloaded supplement, so it is
		// never added twice; a null reload keeps the old description and leaves nothing
		// registered.
		unRegisterSupplementChangeObserver();
		supplementFeedingPlan.supplement = entityManager.first(Supplement.class,
				cursor);
		if (supplementFeedingPlan.supplement != null)
			displaySupplementInfo();
		registerSupplementChangeObserver();
		onEnergyCalculationChanged();
	}

	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private SupplementFeedingPlanEnergyCalculationTool supplementFeedingPlanEnergyCalculationTool = new SupplementFeedingPlanEnergyCalculationTool();

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Notifies the outer listener first, then redraws this card's energy line.
	 */
	private void onEnergyCalculationChanged() {
		energyCalculationListener.onEnergyCalculationChanged();
		displayEnergyProvided();
	}

	/**
	 * Divides per-cow supplement ME by herd needs, so 60 MJ against needs of 200 MJ shows "60
	 * MJME / cow   =   30% of needs."
	 */
	public void displayEnergyProvided() {
		double supplementMEPerCow = supplementFeedingPlanEnergyCalculationTool
				.totalMetabolizingEnergyProvidedPerCow();
		double supplementProvidesPercent = supplementMEPerCow
				/ herdCalculationModel.totalMetabolizingEnergyNeedsPerCow() * 100;

		String providedString = new DecimalFormat("#").format(supplementMEPerCow);
		String percentString = "  MJME / cow   =   " + new DecimalFormat("#").format(supplementProvidesPercent) + "% of needs.";

		// The energy figure is shown larger than the rest of the line
		SpannableString mixedString = new SpannableString(providedString + percentString);
		// The span covers only the leading number, from index 0 to the length of providedString.
		mixedString.setSpan(new RelativeSizeSpan(1.4f), 0, providedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		findTool.textView(R.id.textView2).setText(mixedString);
	}
}
