package com.valvaro.grass2milk.research;

import android.text.format.Time;

import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.research.models.CowModel;

import java.util.HashMap;

public class HerdEnergyCalculationTool {

	private Herd herd;
	
	/**
	 * Each of these tools keeps only the last plan set on it, so every loop below overwrites
	 * whatever plan an earlier call left there.
	 */
	private CropFeedingPlanEnergyCalculationTool cropFeedingPlanEnergyCalculationTool = new CropFeedingPlanEnergyCalculationTool();
	
	private PastureFeedingPlanEnergyCalculationTool pastureFeedingPlanEnergyCalculationTool = new PastureFeedingPlanEnergyCalculationTool();
	
	private SupplementFeedingPlanEnergyCalculationTool supplementFeedingPlanEnergyCalculationTool = new SupplementFeedingPlanEnergyCalculationTool();
	
	public void setHerd(Herd herd) {
		
		this.herd = herd;
		
	}
	
	public double totalPastureMetabolizingEnergyIntake() {
		
		double sum = 0.0;
		
		for (PastureFeedingPlan pastureFeedingPlan : herd.pastureFeedingPlans) {
			
			pastureFeedingPlanEnergyCalculationTool.setPastureFeedingPlan(pastureFeedingPlan);
			
			sum += pastureFeedingPlanEnergyCalculationTool.totalMetabolizingEnergyProvided();
			
		}
		
		return sum;
		
	}
	
	public double totalCropMetabolizingEnergyIntake() {
		
		double sum = 0.0;
		
		for (CropFeedingPlan cropFeedingPlan : herd.cropFeedingPlans) {
			
			cropFeedingPlanEnergyCalculationTool.setCropFeedingPlan(cropFeedingPlan);
			
			sum += cropFeedingPlanEnergyCalculationTool.totalMetabolizingEnergyProvided();
			
		}
		
		return sum;
		
	}
	
	public double totalSupplementMetabolizingEnergyIntake() {
		
		double sum = 0.0;
		
		for (SupplementFeedingPlan supplementFeedingPlan : herd.supplementFeedingPlans) {
			
			supplementFeedingPlanEnergyCalculationTool.setSupplementFeedingPlan(supplementFeedingPlan);
			
			sum += supplementFeedingPlanEnergyCalculationTool.totalMetabolizingEnergyProvided();
			
		}
		
		return sum;
		
	}
	
	public double totalMetabolizingEnergyIntake() {
		
		return totalPastureMetabolizingEnergyIntake() + totalCropMetabolizingEnergyIntake() + totalSupplementMetabolizingEnergyIntake();
		
	}

	public double totalMetabolizingEnergyIntakePerCow() {
		
		// A herd of size 0 gives 0 instead of a division by zero.
		return herd.size > 0 ? totalMetabolizingEnergyIntake() / herd.size : 0;
		
	}
	
	public double totalGrazingArea() {
		
		double sum = 0.0;
		
		for (PastureFeedingPlan pastureFeedingPlan : herd.pastureFeedingPlans) {
			
			pastureFeedingPlanEnergyCalculationTool.setPastureFeedingPlan(pastureFeedingPlan);
			
			sum += pastureFeedingPlanEnergyCalculationTool.area();
			
		}
		
		return sum;
		
	}
	
	public double stockingRate() {
		
		// Cows per unit of grazed area, for example 100 cows on 40.0 gives 2.5; with no grazed
		// area the result is 0.0.
		return totalGrazingArea() > 0 ? herd.size / totalGrazingArea() : 0.0;
		
	}
	
	public double totalDryMatterIntake() {
		
		double sum = 0.0;
		
		for (PastureFeedingPlan pastureFeedingPlan : herd.pastureFeedingPlans) {
			
			pastureFeedingPlanEnergyCalculationTool.setPastureFeedingPlan(pastureFeedingPlan);
			
			sum += pastureFeedingPlanEnergyCalculationTool.totalDryMatterProvided();
			
		}
		
		for (CropFeedingPlan cropFeedingPlan : herd.cropFeedingPlans) {
			
			cropFeedingPlanEnergyCalculationTool.setCropFeedingPlan(cropFeedingPlan);
			
			sum += cropFeedingPlanEnergyCalculationTool.totalDryMatterProvided();
			
		}
		
		for (SupplementFeedingPlan supplementFeedingPlan : herd.supplementFeedingPlans) {
			
			supplementFeedingPlanEnergyCalculationTool.setSupplementFeedingPlan(supplementFeedingPlan);
			
			sum += supplementFeedingPlanEnergyCalculationTool.totalDryMatterProvided();
			
		}
		
		return sum;
		
	}
	
	public double totalDryMatterIntakePerCow() {
		
		return herd.size > 0 ? totalDryMatterIntake() / herd.size : 0;
		
	}
	
	public double totalMetabolizingEnergyNeeds() {
		
		// The per-cow figure is worked out once and scaled by head count, so a herd of size 0
		// needs 0.
		return herd.size * totalMetabolizingEnergyNeedsPerCow();
		
	}
	
	/**
	 * Returns whole days from now to an RFC 3339 date, negative once the date has passed; the
	 * millisecond difference is divided by a day and rounded, so 36 hours ahead gives 1.5 and then
	 * 2.
	 */
	public long daysTill (String date3339) {
    	
		final Time date = new Time();
		date.parse3339(date3339);    	
		
		Time today = new Time();
		today.setToNow();
		
		double date_mil = date.toMillis(false);
		double today_mil = today.toMillis(false);
		
		final double MILSTODAYS = 1000L * 60 * 60 * 24;
		double days = (date_mil - today_mil) / MILSTODAYS;
		
		// Math.round gives a long, which is narrowed to int here and widened back to long on
		// return.
		return (int)Math.round(days);
		
    }
	
	public double daysPregnant(String meanCalvingDate) {
    	
    	double daysPregnant = 0.0;
    	
    	long daysTillMeanCalving = daysTill(meanCalvingDate);
    	
    	// 282 days is the gestation length
    	if (daysTillMeanCalving >= 0 && daysTillMeanCalving <= 282) {
    		
    		// For example 82 days to calving gives 200 days pregnant; a calving date already past
    		// or more than 282 days away leaves 0.0.
    		daysPregnant = 282 - daysTillMeanCalving;
    		
    	}
    	
    	return daysPregnant;
    	
    }
	
	public double totalMetabolizingEnergyNeedsPerCow() {

		// An optimal weight of 0 counts as unset, and the breed's standard weight is used instead.
		double liveWeightAtCondition5 = herd.optimalWeight != 0 ? herd.optimalWeight : herd.breed.standardWeight;
        
        double daysPregnant = 0.0;
        
    	// Same gestation window as daysPregnant, computed inline against the herd's calving date.
    	long daysTillMeanCalving = daysTill(herd.calvingDate);
    	
    	// 282 days is the gestation length
    	if (daysTillMeanCalving >= 0 && daysTillMeanCalving <= 282) {
    		
    		daysPregnant = 282 - daysTillMeanCalving;
    		
    	}
		        
        // Fallback ME concentration, used when there is no dry matter intake or no plans at all.
        double dietaryMeConcentration = 12;
        
        double dryMatterIntakePerCow = totalDryMatterIntakePerCow();
        
        if (dryMatterIntakePerCow != 0 && (!herd.pastureFeedingPlans.isEmpty() || !herd.cropFeedingPlans.isEmpty() || !herd.supplementFeedingPlans.isEmpty())) {
        
        	// Energy per unit of dry matter eaten, for example 180 ME over 15 dry matter gives 12.
        	dietaryMeConcentration = totalMetabolizingEnergyIntakePerCow() / dryMatterIntakePerCow;
		
        }
        
	    	// maps the terrain name to the code the cow model expects
	    	HashMap <String, String> terrainMap = new HashMap<String, String>(3);
	
	    	terrainMap.put("Flat", "F");
	    	
	    	terrainMap.put("Undulating", "U");
	    	
	    	terrainMap.put("Hilly", "H");
	    	
	    	// A terrain name outside the three keys gives null, which is passed on to the model as
	    	// is.
	    	String terrain = terrainMap.get(herd.grazingTerrain);
	        
	        CowModel cowModel = new CowModel();
	        
	        cowModel.setStartCondition(herd.currentCondition);
	        
	        cowModel.setEndCondition(herd.plannedCondition);
	        
	        cowModel.setLiveWeightAtCondition5(liveWeightAtCondition5);
	        
	        cowModel.setAverageAge(herd.averageAge);
	        
	        // The same weight serves as both the condition-5 live weight and the standard
	        // reference weight.
	        cowModel.setStandardReferenceWeight(liveWeightAtCondition5);
	        
	        cowModel.setMilkSolids(herd.milkProduction);
	        
	        cowModel.setMilkFat(herd.breed.milkFatPercentage);
	        
	        cowModel.setMilkProtein(herd.breed.milkProteinPercentage);
	        
	        cowModel.setDaysPregnant(daysPregnant);
	        
	        cowModel.setTerrain(terrain);
	        
	        cowModel.setDistanceWalked(herd.distanceWalked);
	        
	        cowModel.setDietaryMeConcentration(dietaryMeConcentration);
	        
	        // Every herd field read above must be set, and herd.breed must be non-null, before
	        // this method is called.
	        return cowModel.totalME();
		
	}
	
	public double energyIntakeSurplus() {
		
		double needs = totalMetabolizingEnergyNeeds();
		
		double intake = totalMetabolizingEnergyIntake();
		
		// Shows intake as a percentage above or below needs, for example intake 110 against needs
		// 100 gives 10.0. A negative value means a shortfall. No needs, as for an empty herd, gives 0.
		return needs > 0 ? (intake - needs) / needs * 100.0 : 0;
		
	}
}
