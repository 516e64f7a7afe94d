package com.valvaro.grass2milk.research;

import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.research.models.PastureModel;

public class PastureFeedingPlanEnergyCalculationTool {

	private PastureFeedingPlan pastureFeedingPlan;
	
	private PastureModel pastureModel = new PastureModel();
	
	public void setPastureFeedingPlan(PastureFeedingPlan pastureFeedingPlan) {

		this.pastureFeedingPlan = pastureFeedingPlan;
		
	}
	
	private void calculate() {
	
		double pregrazingCover = pastureFeedingPlan.pregrazingCover;
		double postgrazingCover = pastureFeedingPlan.postgrazingCover;
		
		double me = pastureFeedingPlan.me;
		
		// Keeps post-grazing cover no higher than pre-grazing cover, for example pre 2500 and post
		// 2800 send 2500 for both.
		if (postgrazingCover > pregrazingCover) {
			
			postgrazingCover = pregrazingCover;
			
		}
		
		pastureModel.setArea(area());
		pastureModel.setPregrazingCover(pregrazingCover);
		pastureModel.setPostgrazingCover(postgrazingCover);
		// The plan's ME value is what the model receives as pasture quality.
		pastureModel.setPastureQuality(me);
		
	}
	
	public boolean isValidInput(PastureFeedingPlan pastureFeedingPlan) {
		
		return pastureFeedingPlan.paddock != null;
		
	}
	
	public double totalMetabolizingEnergyProvided() {
		
		if (!isValidInput(pastureFeedingPlan)) {
			
			return 0.0;
			
		} else {
		
			calculate();
			
			return pastureModel.totalMetabolizingEnergyProvided();		
		
		}
		
	}
	
	public double totalMetabolizingEnergyProvidedPerCow() {
		
		// Divides by the size of the herd the plan refers to.
		return totalMetabolizingEnergyProvided() / (double)pastureFeedingPlan.herd.size;
		
	}
	
	public double totalDryMatterProvided() {
		
		if (!isValidInput(pastureFeedingPlan)) {
			
			return 0.0;
			
		} else {
		
			calculate();		
			return pastureModel.totalDryMatterProvided();
		
		}
		
	}
	
	public double area() {
		
		if (pastureFeedingPlan.paddock == null) {
			
			return 0.0;
			
		}
		
		// Fraction is a percentage of the paddock, so fraction 50 of a paddock of area 3.0 gives
		// 1.5.
		return pastureFeedingPlan.fraction / 100.0 * pastureFeedingPlan.paddock.area;
		
	}
	
}
