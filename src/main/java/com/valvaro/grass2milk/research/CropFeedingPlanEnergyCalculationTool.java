/*
 * Turns one crop feeding plan into inputs for a CropModel and reads energy and dry matter totals
 * back from it. After setCropFeedingPlan, each total method checks that the plan has both a
 * paddock and a crop. If so, calculate copies area, yield, ME and utilisation into the model and
 * the model is asked for the figure; otherwise the result is 0.0. One model instance is reused for
 * every plan, so calculate runs before each read.
 */
package com.valvaro.grass2milk.research;

import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.research.models.CropModel;

public class CropFeedingPlanEnergyCalculationTool {

	private CropFeedingPlan cropFeedingPlan;
	
	private CropModel cropModel = new CropModel();
	
	public void setCropFeedingPlan(CropFeedingPlan cropFeedingPlan) {

		this.cropFeedingPlan = cropFeedingPlan;
		
	}
	
	private void calculate() {
	
		cropModel.setArea(area());
		cropModel.setYield(cropFeedingPlan.crop.yield);
		cropModel.setCropME(cropFeedingPlan.crop.me);
		// Utilisation is the share not wasted, for example wastage 15 gives 85.0.
		cropModel.setUtilisation(100.0 - cropFeedingPlan.crop.wastage);
		
	}
	
	public boolean isValidInput(CropFeedingPlan cropFeedingPlan) {
		
		return cropFeedingPlan.paddock != null && cropFeedingPlan.crop != null;	
		
	}
	
	public double totalMetabolizingEnergyProvided() {
		
		if (!isValidInput(cropFeedingPlan)) {
			
			return 0.0;
			
		} else {
		
			calculate();
		
			return cropModel.totalMetabolizingEnergyProvided();	
		
		}
		
	}
	
	public double totalMetabolizingEnergyProvidedPerCow() {
		
		// Divides by the size of the herd the plan refers to.
		return totalMetabolizingEnergyProvided() / (double)cropFeedingPlan.herd.size;
		
	}
	
	public double totalDryMatterProvided() {
	
		if (!isValidInput(cropFeedingPlan)) {
			
			return 0.0;
			
		} else {
		
			calculate();
		
			return cropModel.totalDryMatterProvided();
		
		}
		
	}
	
	public double area() {
		
		if (cropFeedingPlan.paddock == null) {
			
			return 0.0;
			
		} else {
		
			// Fraction is a percentage of the paddock, so fraction 25 of a paddock of area 4.0
			// gives 1.0.
			return cropFeedingPlan.fraction / 100.0 * cropFeedingPlan.paddock.area;
		
		}
		
	}
	
}
