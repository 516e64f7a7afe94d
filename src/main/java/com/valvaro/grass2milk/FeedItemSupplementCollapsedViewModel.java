/*
 * Collapsed summary of a supplement feeding plan: it shows tonnes fed, with minus and plus buttons
 * that step the value by 0.1 and notify the energy listener after each change. setView,
 * setSupplementFeedingPlan and setEnergyCalculationListener must all be called before init(),
 * which binds lookups to the view and attaches the buttons.
 */
package com.valvaro.grass2milk;

import android.view.View;

import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.tools.FindTool;
import com.valvaro.grass2milk.tools.MathTool;

import java.text.DecimalFormat;

class FeedItemSupplementCollapsedViewModel {

	private EnergyCalculationListener energyCalculationListener;
	private SupplementFeedingPlan supplementFeedingPlan;
	private View view;
	
	public void setView(View view) {
		this.view = view;
	}
	
	public void setSupplementFeedingPlan(SupplementFeedingPlan supplementFeedingPlan) {
		this.supplementFeedingPlan = supplementFeedingPlan;
	}
	
	public void setEnergyCalculationListener(EnergyCalculationListener listener) {
		this.energyCalculationListener = listener;
	}
	
	public void init() {
		findTool.setContext(view);
		findTool.button(R.id.button1).setOnClickListener(decrementTonnesOnClickListener);
		findTool.button(R.id.button2).setOnClickListener(incrementTonnesOnClickListener);
		displayTonnesFed();
		displayTonnesNotation();
	}

	// Steps down by 0.1 tonnes, never below zero
	private View.OnClickListener decrementTonnesOnClickListener = new View.OnClickListener() {
		// Works in tenths, so the step is a whole unit; Math.max clamps any result below zero,
		// such as stepping down from 0.0, to 0.0.
		public void onClick(View v) {
			supplementFeedingPlan.tonnesFed = Math.max(
					MathTool.round(supplementFeedingPlan.tonnesFed * 10.0 - 1.0, 1.0) / 10.0,
					0.0);
			displayTonnesFed();
			energyCalculationListener.onEnergyCalculationChanged();
		}
	};

	// Steps up by 0.1 tonnes
	private View.OnClickListener incrementTonnesOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Has no upper bound; each click adds one tenth and redraws before notifying.
			supplementFeedingPlan.tonnesFed = MathTool.round(supplementFeedingPlan.tonnesFed * 10.0 + 1.0, 1.0) / 10.0;
			displayTonnesFed();
			energyCalculationListener.onEnergyCalculationChanged();
		}
	};

	private FindTool findTool = new FindTool();

	public void displayTonnesFed() {
		// Shows one decimal place, so 1.25 displays as 1.2 under DecimalFormat's default half-even
		// rounding.
		findTool.textView(R.id.textView1).setText(new DecimalFormat("0.0").format(supplementFeedingPlan.tonnesFed));
	}
	
	public void displayTonnesNotation() {
		findTool.textView(R.id.textView2).setText(":  tonnes");
	}
}
