package com.valvaro.grass2milk.research;

import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.research.models.SupplementModel;

public class SupplementFeedingPlanEnergyCalculationTool {

	private SupplementFeedingPlan supplementFeedingPlan;
	
	private SupplementModel supplementModel = new SupplementModel();
	
	public void setSupplementFeedingPlan(SupplementFeedingPlan supplementFeedingPlan) {

		this.supplementFeedingPlan = supplementFeedingPlan;
		
	}
	
	private void calculate() {
	
		// The tonnes fed on the plan go in as wet weight, with the dry matter percentage passed
		// alongside.
		supplementModel.setWetTonnesFed(supplementFeedingPlan.tonnesFed);
		supplementModel.setDryMatterPercentage(supplementFeedingPlan.supplement.dryMatter);
		supplementModel.setWastage(supplementFeedingPlan.supplement.wastage);
		supplementModel.setQuality(supplementFeedingPlan.supplement.me);
		
	}
	
	public boolean isValidInput(SupplementFeedingPlan supplementFeedingPlan) {
		
		return supplementFeedingPlan.supplement != null;	
		
	}
	
	public double totalMetabolizingEnergyProvided() {
		
		if (!isValidInput(supplementFeedingPlan)) {
			
			return 0.0;
			
		} else {
		
			calculate();
			
			return supplementModel.totalMetabolizingEnergyProvided();		
		
		}
		
	}
	
	public double totalMetabolizingEnergyProvidedPerCow() {
		
		// Divides by the size of the herd the plan refers to.
		return totalMetabolizingEnergyProvided() / (double)supplementFeedingPlan.herd.size;
		
	}
	
	public double totalDryMatterProvided() {
		
		if (!isValidInput(supplementFeedingPlan)) {
			
			return 0.0;
			
		} else {
			
			// The shared model is refilled here because it may still hold a previous plan's
			// values.
			calculate();		
	
			return supplementModel.totalDryMatterProvided();
		
		}
		
	}
	
}
