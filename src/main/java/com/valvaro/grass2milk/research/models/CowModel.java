/*
 * Computes a cow's total energy requirement from inputs given through the setters, and returns it
 * from totalME. The formula list in the class Javadoc is evaluated in the same order by calculate,
 * one working field per formula. Weights come first, from body condition. Then comes a
 * feed-efficiency value, then five requirement components: baseline and activity, walking, milk,
 * gain or loss, and pregnancy. Each component gets an intake adjustment, and each is scaled by
 * 1.06 before the components are summed. Every input must be set before totalME is called, because
 * a null Double is unboxed during the calculation and a null Terrain fails on equals.
 */
package com.valvaro.grass2milk.research.models;

/**
 * 
 <MEChallenge>
  <formulas>
    <formula>
      <name>InitialCondition</name>
      function = "StartCondition"
    </formula>

    <formula>
      <name>FinalCondition</name>
      function = "EndCondition"
    </formula>

    <formula>
      <name>WeightAtCondition5</name>
      function = "LiveWeightAtCondition5"
    </formula>

    <formula>
      <name>WeightPerConditionUnit</name>
      function = "WeightAtCondition5*0.0658"
    </formula>

    <formula>
      <name>WeightAtInitialCondition</name>
      function = "WeightAtCondition5-(5-InitialCondition)*WeightPerConditionUnit"
    </formula>

    <formula>
      <name>WeightAtFinalCondition</name>
      function = "WeightAtInitialCondition+(FinalCondition-InitialCondition)*WeightPerConditionUnit"
    </formula>

    <formula>
      <name>WeightChange</name>
      function = "WeightAtFinalCondition-WeightAtInitialCondition"
    </formula>

    <formula>
      <name>DaysPerMonth</name>
      function = "30"
    </formula>

    <formula>
      <name>DailyWeightChange</name>
      function = "WeightChange/DaysPerMonth"
    </formula>

    <formula>
      <name>HerdAge</name>
      function = "AverageAge"
    </formula>

    <formula>
      <name>ReferenceWeight</name>
      function = "StandardReferenceWeight"
    </formula>

    <formula>
      <name>LiveWeight</name>
      function = "WeightAtCondition5"
    </formula>

    <formula>
      <name>AverageWeight</name>
      function = "AVERAGE(WeightAtInitialCondition, WeightAtFinalCondition)"
    </formula>

    <formula>
      <name>DailyGain</name>
      function = "DailyWeightChange"
    </formula>

    <formula>
      <name>MilkSolidsYield</name>
      function = "MilkSolids"
    </formula>

    <formula>
      <name>MilkFatContent</name>
      function = "MilkFat"
    </formula>

    <formula>
      <name>MilkProteinContent</name>
      function = "MilkProtein"
    </formula>

    <formula>
      <name>PregnancyDays</name>
      function = "DaysPregnant"
    </formula>

    <formula>
      <name>TerrainCode</name>
      function = "Terrain"
    </formula>

    <formula>
      <name>HerdDistanceScale</name>
      function = "2500"
    </formula>

    <formula>
      <name>WalkingBaseline</name>
      function = "75"
    </formula>

    <formula>
      <name>WalkingDistance</name>
      function = "DistanceWalked"
    </formula>

    <formula>
      <name>DietaryMe</name>
      function = "DietaryMeConcentration"
    </formula>

    <formula>
      <name>HalfYearDays</name>
      function = "182.5"
    </formula>

    <formula>
      <name>ZeroValueA</name>
      function = "0"
    </formula>

    <formula>
      <name>EmptyTextA</name>
      function = "\"\""
    </formula>

    <formula>
      <name>TerrainFactor</name>
      function = "IF(TerrainCode=\"F\",1,IF(TerrainCode=\"U\",1.5,2))"
    </formula>

    <formula>
      <name>ScaledLiveWeight</name>
      function = "0.078*LiveWeight"
    </formula>

    <formula>
      <name>FeedEfficiency</name>
      function = "IF(DailyGain=0,0,IF(HerdAge&lt;4,IF(AverageWeight&lt;ReferenceWeight,0.92*(6.7+(ABS(DailyGain)*1000*0.92/(4*POWER(ReferenceWeight,0.75))-1)+(20.3-(ABS(DailyGain)*1000*0.92/(4*POWER(ReferenceWeight,0.75))-1))/(1+EXP(-6*((AverageWeight/ReferenceWeight)-0.4)))),0.92*(6.7+(ABS(DailyGain)*1000*0.92/(4*POWER(ReferenceWeight,0.75))-1)+(20.3-(ABS(DailyGain)*1000*0.92/(4*POWER(ReferenceWeight,0.75))-1))/(1+EXP(-6*(1-0.4))))),12.696*AverageWeight/ReferenceWeight+12.144))"
    </formula>

    <formula>
      <name>EfficiencyA</name>
      function = "0.02*DietaryMe+0.5"
    </formula>

    <formula>
      <name>EfficiencyB</name>
      function = "0.02*DietaryMe+0.4"
    </formula>

    <formula>
      <name>GrazingEnergyFactor</name>
      function = "0.035*DietaryMe*(1.066)*(1+0.12*(-40*SIN(0.0172*HalfYearDays)/40))"
    </formula>

    <formula>
      <name>MaintenanceCoefficient</name>
      function = "0.042*DietaryMe+0.006"
    </formula>

    <formula>
      <name>NetEnergyGainLowA</name>
      function = "FeedEfficiency*DailyGain/GrazingEnergyFactor"
    </formula>

    <formula>
      <name>NetEnergyGainHighA</name>
      function = "FeedEfficiency*DailyGain/(0.95*EfficiencyB)"
    </formula>

    <formula>
      <name>NetEnergyGainLowB</name>
      function = "FeedEfficiency*DailyGain*0.8/EfficiencyA"
    </formula>

    <formula>
      <name>NetEnergyGainHighB</name>
      function = "FeedEfficiency*DailyGain*0.84/EfficiencyB"
    </formula>

    <formula>
      <name>DietaryMeRatio</name>
      function = "DietaryMe/15.088"
    </formula>

    <formula>
      <name>ZeroValueB</name>
      function = "0"
    </formula>

    <formula>
      <name>EmptyTextB</name>
      function = "\"\""
    </formula>

    <formula>
      <name>ZeroValueC</name>
      function = "0"
    </formula>

    <formula>
      <name>BasalEnergyNeed</name>
      function = "0.07*6*EXP(-0.03*HerdAge)*POWER(AverageWeight,0.75)/EfficiencyA"
    </formula>

    <formula>
      <name>ActivityEnergyNeed</name>
      function = "0.0026*TerrainFactor*AverageWeight*(5/WalkingBaseline)/(0.057*(HerdDistanceScale/1000)+0.16)/EfficiencyA"
    </formula>

    <formula>
      <name>TotalEnergyAdjustA</name>
      function = "AverageWeight*(BasalEnergyNeed+ActivityEnergyNeed)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/(1-AverageWeight*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA"
    </formula>

    <formula>
      <name>EnergyRequirementA</name>
      function = "BasalEnergyNeed+ActivityEnergyNeed+TotalEnergyAdjustA"
    </formula>

    <formula>
      <name>WalkingEnergyBase</name>
      function = "IF(TerrainFactor=1,AverageWeight*(WalkingDistance*0.0026)/EfficiencyA,IF(TerrainFactor=1.5,AverageWeight*(WalkingDistance*0.004)/EfficiencyA,AverageWeight*(WalkingDistance*0.0082)/EfficiencyA))"
    </formula>

    <formula>
      <name>WalkingEnergyAdjust</name>
      function = "AverageWeight*WalkingEnergyBase*0.0025*(0.9-DietaryMeRatio)/DietaryMe/(1-AverageWeight*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA"
    </formula>

    <formula>
      <name>EnergyRequirementB</name>
      function = "WalkingEnergyBase+WalkingEnergyAdjust"
    </formula>

    <formula>
      <name>MilkEnergyBase</name>
      function = "IF(MilkSolidsYield=0,0,MilkSolidsYield*((0.376*MilkFatContent+0.209*MilkProteinContent+0.976)/EfficiencyB)/((MilkFatContent+MilkProteinContent)/100))"
    </formula>

    <formula>
      <name>MilkEnergyBonus</name>
      function = "0.1*MilkEnergyBase"
    </formula>

    <formula>
      <name>MilkEnergyAdjust</name>
      function = "(AverageWeight)*(MilkEnergyBase+MilkEnergyBonus)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/(1-(AverageWeight)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA"
    </formula>

    <formula>
      <name>EnergyRequirementC</name>
      function = "MilkEnergyBase+MilkEnergyBonus+MilkEnergyAdjust"
    </formula>

    <formula>
      <name>PregnancyEnergyBase</name>
      function = "IF(PregnancyDays=0,0,ScaledLiveWeight/40*(EXP(349.222-349.164*EXP(-5.76*0.00001*PregnancyDays))*349.164*5.76*0.00001*EXP(-5.76*0.00001*PregnancyDays))/0.133)"
    </formula>

    <formula>
      <name>PregnancyEnergyAdjust</name>
      function = "AverageWeight*PregnancyEnergyBase*0.0025*(0.9-DietaryMeRatio)/DietaryMe/(1-AverageWeight*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA"
    </formula>

    <formula>
      <name>EnergyRequirementD</name>
      function = "PregnancyEnergyBase+PregnancyEnergyAdjust"
    </formula>

    <formula>
      <name>LactationEnergyBase</name>
      function = "IF(MilkSolidsYield=0,IF(DailyGain&gt;0,NetEnergyGainLowA,NetEnergyGainLowB),IF(DailyGain&gt;0,NetEnergyGainHighA,NetEnergyGainHighB))"
    </formula>

    <formula>
      <name>LactationEnergyBonus</name>
      function = "IF(DailyGain&gt;0,0.1*LactationEnergyBase,0)"
    </formula>

    <formula>
      <name>LactationEnergyAdjust</name>
      function = "(AverageWeight)*(LactationEnergyBase+LactationEnergyBonus)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/(1-(AverageWeight)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA"
    </formula>

    <formula>
      <name>EnergyRequirementE</name>
      function = "LactationEnergyBase+LactationEnergyBonus+LactationEnergyAdjust"
    </formula>

    <formula>
      <name>TotalEnergyNeedA</name>
      function = "EnergyRequirementA+EnergyRequirementB+EnergyRequirementC+EnergyRequirementD+EnergyRequirementE"
    </formula>

    <formula>
      <name>EnergyPerUnitMeA</name>
      function = "TotalEnergyNeedA/DietaryMe"
    </formula>

    <formula>
      <name>ZeroValueD</name>
      function = "0"
    </formula>

    <formula>
      <name>EmptyTextC</name>
      function = "\"\""
    </formula>

    <formula>
      <name>ZeroValueE</name>
      function = "0"
    </formula>

    <formula>
      <name>BasalEnergyNeedB</name>
      function = "0.07*6*EXP(-0.03*HerdAge)*POWER(LiveWeight,0.75)/EfficiencyA"
    </formula>

    <formula>
      <name>ActivityEnergyNeedB</name>
      function = "0.0026*TerrainFactor*LiveWeight*(5/WalkingBaseline)/(0.057*(HerdDistanceScale/1000)+0.16)/EfficiencyA"
    </formula>

    <formula>
      <name>EnergyAdjustB</name>
      function = "LiveWeight*(BasalEnergyNeedB+ActivityEnergyNeedB)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/(1-LiveWeight*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA"
    </formula>

    <formula>
      <name>EnergyRequirementF</name>
      function = "BasalEnergyNeedB+ActivityEnergyNeedB+EnergyAdjustB"
    </formula>

    <formula>
      <name>EnergyMultiplier</name>
      function = "1.06"
    </formula>

    <formula>
      <name>PregnancyFactor</name>
      function = "IF(PregnancyDays=0,1,(1.05*POWER(LiveWeight,0.75)-EnergyMultiplier*EnergyRequirementF)/(EnergyMultiplier*(ScaledLiveWeight/40*(EXP(349.22-349.16*EXP(-5.76*0.00001*268))*349.16*5.76*0.00001*EXP(-5.76*0.00001*268))/0.133+AverageWeight*(ScaledLiveWeight/40*(EXP(349.22-349.16*EXP(-5.76*0.00001*268))*349.16*5.76*0.00001*EXP(-5.76*0.00001*268))/0.133*0.0025*(0.9-DietaryMeRatio)/DietaryMe)/(1-AverageWeight*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA)))"
    </formula>

    <formula>
      <name>EnergyRequirementA2</name>
      function = "EnergyMultiplier*EnergyRequirementA"
    </formula>

    <formula>
      <name>EnergyRequirementB2</name>
      function = "EnergyMultiplier*EnergyRequirementB"
    </formula>

    <formula>
      <name>EnergyRequirementC2</name>
      function = "EnergyMultiplier*EnergyRequirementC"
    </formula>

    <formula>
      <name>EnergyRequirementD2</name>
      function = "EnergyMultiplier*PregnancyFactor*EnergyRequirementD"
    </formula>

    <formula>
      <name>EnergyRequirementE2</name>
      function = "EnergyMultiplier*EnergyRequirementE"
    </formula>

    <formula>
      <name>TotalEnergyNeedB</name>
      function = "EnergyRequirementA2+EnergyRequirementB2+EnergyRequirementC2+EnergyRequirementD2+EnergyRequirementE2"
    </formula>

    <formula>
      <name>EnergyPerUnitMeB</name>
      function = "TotalEnergyNeedB/DietaryMe"
    </formula>

  </formulas>
</MEChallenge>
 * 
 * 
 * **/

public class CowModel {
	
	/**
	 * Adds the values left to right, so an empty argument list gives 0.
	 */
	private double SUM(double... values){
		double result=0;
		for(int i=0;i<values.length;i++){
			result = result + values[i];
		}
		return result;
	}

	/**
	 * Divides SUM by the count, so a call with no arguments gives 0/0, which is NaN. Here it is
	 * only called with two weights, for example AVERAGE(483.55, 500) = 491.775.
	 */
	private double AVERAGE(double... values) {
		return (this.SUM(values)/values.length);
	}
	
	/**
	 * Unlike a spreadsheet IF, Java evaluates both branch arguments before the call. An unused
	 * branch that divides by zero still runs, but with doubles it only yields Infinity or NaN,
	 * which is then discarded.
	 */
	private double IF(boolean condition, double a,double b){
		if(condition)
			return a;
		else
			return b;
	}
	
	private double ABS(double x) {
		return Math.abs(x);
	}
	
	/**
	 * Uses Math.pow and is called here with exponent 0.75, so a negative weight base gives NaN.
	 */
	private double POWER(double a, double b) {
		return Math.pow(a,b);
	}

	private double EXP(double a) {
		return Math.exp(a);
	}

	/**
	 * Takes its argument in radians.
	 */
	private double SIN(double a) {
		return Math.sin(a);
	}
	
	/**
	 * Working fields are named after the Javadoc formulas, and each one is overwritten on every
	 * calculate call. They are boxed Doubles, so comparisons such as DailyGain==0 unbox and
	 * compare by number because the other operand is primitive.
	 */
	private Double InitialCondition, FinalCondition, WeightAtCondition5, WeightPerConditionUnit, WeightAtInitialCondition,
		WeightAtFinalCondition, WeightChange, DaysPerMonth, DailyWeightChange, HerdAge, ReferenceWeight, LiveWeight,
		AverageWeight,DailyGain,
		MilkSolidsYield, MilkFatContent,MilkProteinContent,PregnancyDays;

	/**
	 * Copied from Terrain and compared case-sensitively, so only exactly "F" or "U" pick the lower
	 * factors.
	 */
	private String TerrainCode;
	private Double HerdDistanceScale, WalkingBaseline, WalkingDistance, DietaryMe, HalfYearDays;

	private Double ZeroValueA;

	private String EmptyTextA;

	/**
	 * Derived coefficients that depend on DietaryMe, gain and terrain, computed once per calculate
	 * and shared by the component formulas below.
	 */
	private Double TerrainFactor, ScaledLiveWeight, FeedEfficiency, 
		EfficiencyA, EfficiencyB, GrazingEnergyFactor, 
		MaintenanceCoefficient, NetEnergyGainLowA,
		NetEnergyGainHighA, NetEnergyGainLowB, NetEnergyGainHighB, DietaryMeRatio;
	
	private Double ZeroValueB;
	
	private String EmptyTextB;

	/**
	 * Component requirements A to E. Each is a base term plus an intake adjustment, and they are
	 * summed into TotalEnergyNeedA.
	 */
	private Double ZeroValueC, BasalEnergyNeed, ActivityEnergyNeed, 
		TotalEnergyAdjustA, EnergyRequirementA, WalkingEnergyBase, 
		WalkingEnergyAdjust, EnergyRequirementB, MilkEnergyBase, 
		MilkEnergyBonus, MilkEnergyAdjust, EnergyRequirementC, 
		PregnancyEnergyBase, PregnancyEnergyAdjust, EnergyRequirementD,
		LactationEnergyBase, LactationEnergyBonus, LactationEnergyAdjust, EnergyRequirementE,
		TotalEnergyNeedA, EnergyPerUnitMeA;
	
	private Double ZeroValueD;

	private String EmptyTextC;

	/**
	 * Repeats the baseline-and-activity requirement using LiveWeight instead of AverageWeight. Its
	 * only reader is the pregnancy scaling.
	 */
	private Double ZeroValueE, BasalEnergyNeedB, ActivityEnergyNeedB, EnergyAdjustB,
		EnergyRequirementF;

	/**
	 * Multiplies every component of the returned total.
	 */
	private Double EnergyMultiplier; 

	/**
	 * Equals 1 when not pregnant. Otherwise it is (1.05*LiveWeight^0.75 - 1.06*EnergyRequirementF)
	 * divided by 1.06 times an adjusted pregnancy requirement evaluated at a fixed 268 days.
	 */
	private Double PregnancyFactor;

	private Double EnergyRequirementA2, EnergyRequirementB2, EnergyRequirementC2, 
		EnergyRequirementD2, EnergyRequirementE2;
	
	/**
	 * TotalEnergyNeedB is the value totalME returns. EnergyPerUnitMeB divides it by DietaryMe.
	 */
	private Double TotalEnergyNeedB, EnergyPerUnitMeB;	

	// Inputs
	private Double StartCondition;
	/**
	 * Body condition at the start of the period, measured on the same scale where 5 is the
	 * reference point of LiveWeightAtCondition5. None of the setters check their values, and a
	 * null stays until calculate unboxes it.
	 */
	public void setStartCondition(Double StartCondition) {
		this.StartCondition = StartCondition;
	}
	
	private Double EndCondition;
	public void setEndCondition(Double EndCondition) {
		this.EndCondition = EndCondition;
	}
	
	/**
	 * Becomes HerdAge. A value below 4 selects the growth branch of FeedEfficiency, and the value
	 * also scales the baseline term through EXP(-0.03*age).
	 */
	private Double AverageAge;
	public void setAverageAge(Double AverageAge) {
		this.AverageAge = AverageAge;
	}
	
	/**
	 * The only weight input; every weight in the model is derived from it.
	 */
	private Double LiveWeightAtCondition5;
	public void setLiveWeightAtCondition5(Double LiveWeightAtCondition5) {
		this.LiveWeightAtCondition5 = LiveWeightAtCondition5;
	}
	
	/**
	 * Read only inside FeedEfficiency, as the divisor of AverageWeight and under the 0.75 power.
	 */
	private Double StandardReferenceWeight;
	public void setStandardReferenceWeight(Double StandardReferenceWeight) {
		this.StandardReferenceWeight = StandardReferenceWeight;
	}
	
	/**
	 * Zero switches off the milk requirement and makes the gain requirement use the LowA or LowB
	 * candidates.
	 */
	private Double MilkSolids;
	public void setMilkSolids(Double MilkSolids) {
		this.MilkSolids = MilkSolids;
	}
	
	/**
	 * Fat and protein are used as percentages. With nonzero solids, their sum divided by 100 is a
	 * divisor, so a zero sum yields Infinity or NaN.
	 */
	private Double MilkFat;
	public void setMilkFat(Double MilkFat) {
		this.MilkFat = MilkFat;
	}
	
	private Double MilkProtein;
	public void setMilkProtein(Double MilkProtein) {
		this.MilkProtein = MilkProtein;
	}
	
	/**
	 * Zero turns off the pregnancy requirement and sets PregnancyFactor to 1.
	 */
	private Double DaysPregnant;
	public void setDaysPregnant(Double DaysPregnant) {
		this.DaysPregnant = DaysPregnant;
	}
	
	/**
	 * Must not be null, since calculate calls equals on it.
	 */
	private String Terrain;
	public void setTerrain(String Terrain) {
		this.Terrain = Terrain;
	}
	
	/**
	 * Read only by WalkingEnergyBase, where it is multiplied by a terrain-dependent coefficient.
	 */
	private Double DistanceWalked;
	public void setDistanceWalked(Double DistanceWalked) {
		this.DistanceWalked = DistanceWalked;
	}
	
	/**
	 * A divisor in every adjustment term and in both per-unit results, so zero gives Infinity or
	 * NaN throughout.
	 */
	private Double DietaryMeConcentration;		// MJ/KgDM
	public void setDietaryMeConcentration(Double DietaryMEConcentration) {
		this.DietaryMeConcentration = DietaryMEConcentration;
	}

	/**
	 * Each assignment reads only fields assigned above it. Moving a line earlier than its inputs
	 * would read the previous call's value, or on the first call a null that throws.
	 */
	private void calculate() {
		InitialCondition = StartCondition;
		FinalCondition = EndCondition;
		WeightAtCondition5 = LiveWeightAtCondition5;
		// Each condition unit is worth 6.58% of the condition-5 weight. Example: 500 kg gives 32.9
		// kg per unit.
		WeightPerConditionUnit = WeightAtCondition5*0.0658;
		// Example: 500 kg at start condition 4.5 gives 500 - 0.5*32.9 = 483.55 kg.
		WeightAtInitialCondition = WeightAtCondition5-(5-InitialCondition)*WeightPerConditionUnit;
		WeightAtFinalCondition = WeightAtInitialCondition+(FinalCondition-InitialCondition)*WeightPerConditionUnit;
		// This simplifies to (FinalCondition-InitialCondition)*WeightPerConditionUnit. Example:
		// 4.5 to 5.0 gives 0.5*32.9 = 16.45 kg, and a drop in condition gives a negative change.
		WeightChange = WeightAtFinalCondition-WeightAtInitialCondition;
		DaysPerMonth = 30D;
		// Spreads the change over 30 days. Example: 16.45/30 ≈ 0.548 kg per day.
		DailyWeightChange = WeightChange/DaysPerMonth;
		HerdAge = AverageAge;
		ReferenceWeight = StandardReferenceWeight;
		LiveWeight = WeightAtCondition5;
		AverageWeight = AVERAGE(WeightAtInitialCondition, WeightAtFinalCondition);
		DailyGain = DailyWeightChange;
		MilkSolidsYield = MilkSolids; 
		MilkFatContent = MilkFat;
		MilkProteinContent = MilkProtein;
		PregnancyDays = DaysPregnant; 
		TerrainCode = Terrain;
		HerdDistanceScale = 2500D;
		WalkingBaseline = 75D;
		WalkingDistance = DistanceWalked;
		DietaryMe = DietaryMeConcentration;		// MJ/KgDM
		HalfYearDays = 182.5;
		ZeroValueA = 0D;
		EmptyTextA = "";
		
		// Maps "F" to 1 and "U" to 1.5, and anything else, including lower-case "f", to 2.
		TerrainFactor = IF(TerrainCode.equals("F"),1,IF(TerrainCode.equals("U"),1.5,2));
		ScaledLiveWeight = 0.078*LiveWeight;
		
		// Zero gain gives 0, which zeroes every NetEnergyGain candidate. At HerdAge below 4, a
		// logistic curve in AverageWeight/ReferenceWeight is used. If the weight has reached the
		// reference weight, that ratio is capped at 1, which is where the constant EXP(-3.6) comes
		// from. At age 4 or more, the result is linear. Example: 491.775/550 ≈ 0.894 gives
		// 12.696*0.894 + 12.144 ≈ 23.50.
		FeedEfficiency = IF(DailyGain==0,0,IF(HerdAge<4,IF(AverageWeight<ReferenceWeight,
				0.92*(6.7+(ABS(DailyGain)*1000*0.92/(4*POWER(ReferenceWeight,0.75))-1)+(20.3
						-(ABS(DailyGain)*1000*0.92/(4*POWER(ReferenceWeight,0.75))-1))/(1+EXP(-6*((AverageWeight/ReferenceWeight)-0.4)))),
						0.92*(6.7+(ABS(DailyGain)*1000*0.92/(4*POWER(ReferenceWeight,0.75))-1)+(20.3
								-(ABS(DailyGain)*1000*0.92/(4*POWER(ReferenceWeight,0.75))-1))/(1+EXP(-3.5999999999999996)))),
								12.696*AverageWeight/ReferenceWeight+12.144))
				;
		
		// Example: DietaryMe 11 gives EfficiencyA 0.72 and EfficiencyB 0.62.
		EfficiencyA = 0.02*DietaryMe+0.5;
		EfficiencyB = 0.02*DietaryMe+0.4;
		// The seasonal term simplifies to 1 - 0.12*SIN(3.139). The angle is close to pi, so the
		// multiplier is about 0.9997, and with DietaryMe 11 the factor is about 0.410.
		GrazingEnergyFactor = (0.035*DietaryMe*(1.066)
				*(1+0.12*(-40*SIN(0.0172*HalfYearDays)/40)));
		MaintenanceCoefficient = 0.042*DietaryMe+0.006;
		// Four candidate gain energies are computed here, and LactationEnergyBase picks one by
		// milk output and the sign of the gain.
		NetEnergyGainLowA = FeedEfficiency*DailyGain/GrazingEnergyFactor;
		NetEnergyGainHighA = FeedEfficiency*DailyGain/(0.95*EfficiencyB);
		NetEnergyGainLowB = FeedEfficiency*DailyGain*0.8/EfficiencyA;
		NetEnergyGainHighB = FeedEfficiency*DailyGain*0.84/EfficiencyB;
		// Example: DietaryMe 11 gives 0.729, so (0.9-ratio) is 0.171. That factor turns negative
		// above about 13.58 (0.9*15.088), which makes every adjustment term negative.
		DietaryMeRatio = DietaryMe/15.087999999999997;
		ZeroValueB = 0D;
		EmptyTextB = "";
		ZeroValueC = 0D;
		// 0.42*exp(-0.03*age)*AverageWeight^0.75/EfficiencyA. Older herds get a smaller baseline.
		BasalEnergyNeed = 0.07*6*EXP(-0.03*HerdAge)*POWER(AverageWeight,0.75)/EfficiencyA;
		// With the fixed constants, this is
		// 0.0026*TerrainFactor*AverageWeight*(5/75)/0.3025/EfficiencyA. WalkingBaseline is a
		// Double, so 5/WalkingBaseline is floating division.
		ActivityEnergyNeed = (0.0026*TerrainFactor*AverageWeight*(5/WalkingBaseline)
				/(0.057*(HerdDistanceScale/1000)+0.16)/EfficiencyA);
		// The same shape repeats for every component. With k =
		// weight*0.0025*(0.9-ratio)/DietaryMe, the adjustment is
		// base*k/(1-k/EfficiencyA)/EfficiencyA. Example: 491.775 kg at DietaryMe 11 gives k ≈
		// 0.0191, so the adjustment is about 2.7% of the base.
		TotalEnergyAdjustA = AverageWeight*(BasalEnergyNeed+ActivityEnergyNeed)*0.0025*(0.9-DietaryMeRatio)/DietaryMe
				/(1-AverageWeight*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA;
		EnergyRequirementA = BasalEnergyNeed+ActivityEnergyNeed+TotalEnergyAdjustA;

		// Chooses the per-distance coefficient 0.0026, 0.004 or 0.0082. The exact == tests work
		// because TerrainFactor is only ever set to 1, 1.5 or 2.
		WalkingEnergyBase = IF(TerrainFactor==1,AverageWeight*(WalkingDistance*0.0026)/EfficiencyA,
				IF(TerrainFactor==1.5,AverageWeight*(WalkingDistance*0.004)/EfficiencyA,
						AverageWeight*(WalkingDistance*0.0082)/EfficiencyA));
		WalkingEnergyAdjust = (AverageWeight)*WalkingEnergyBase*0.0025*(0.9-DietaryMeRatio)/DietaryMe
				/(1-(AverageWeight)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/(EfficiencyA);
		
		EnergyRequirementB = WalkingEnergyBase+WalkingEnergyAdjust;
		// Energy per unit of milk solids. Example: fat 4.5, protein 3.5 and EfficiencyB 0.62 give
		// (1.692+0.7315+0.976)/0.62/0.08 ≈ 68.5, which is then multiplied by MilkSolidsYield.
		MilkEnergyBase = IF(MilkSolidsYield==0,0,
				MilkSolidsYield*((0.376*MilkFatContent+0.209*MilkProteinContent+0.976)/EfficiencyB)
				/((MilkFatContent+MilkProteinContent)/100))
				;
		// Adds 10% to the milk base before the intake adjustment.
		MilkEnergyBonus = 0.1*MilkEnergyBase;
		MilkEnergyAdjust = (AverageWeight)*(MilkEnergyBase+MilkEnergyBonus)*0.0025*(0.9-DietaryMeRatio)/DietaryMe
				/(1-(AverageWeight)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA;
		EnergyRequirementC = MilkEnergyBase+MilkEnergyBonus+MilkEnergyAdjust;
		// The product is the time derivative of EXP(349.222-349.164*EXP(-5.76E-5*t)) at t =
		// PregnancyDays. It is scaled by ScaledLiveWeight/40 and divided by 0.133, and the
		// zero-day guard returns 0.
		PregnancyEnergyBase = IF(PregnancyDays==0,0,
				((ScaledLiveWeight/40)*(EXP(349.222-349.164*EXP(-5.76E-5*PregnancyDays))
				*349.164*5.76E-5*EXP(-5.76E-5*PregnancyDays))
				/0.133
				))
				;
		PregnancyEnergyAdjust = (AverageWeight)*PregnancyEnergyBase*0.0025*(0.9-DietaryMeRatio)/DietaryMe
				/(1-(AverageWeight)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/(EfficiencyA);
		EnergyRequirementD = PregnancyEnergyBase+PregnancyEnergyAdjust;
		// No milk with gain above zero uses LowA, and no milk otherwise uses LowB. Milk with gain
		// above zero uses HighA, and milk otherwise uses HighB.
		LactationEnergyBase = IF(MilkSolidsYield==0,IF(DailyGain>0,NetEnergyGainLowA,NetEnergyGainLowB),
				IF(DailyGain>0,NetEnergyGainHighA,NetEnergyGainHighB));
		// The 10% addition applies only while gaining. Losses keep their negative base unchanged.
		LactationEnergyBonus = IF(DailyGain>0,0.1*LactationEnergyBase,0);
		LactationEnergyAdjust = (AverageWeight)*(LactationEnergyBase+LactationEnergyBonus)*0.0025*(0.9-DietaryMeRatio)/DietaryMe
				/(1-(AverageWeight)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA;
		EnergyRequirementE = LactationEnergyBase+LactationEnergyBonus+LactationEnergyAdjust;
		TotalEnergyNeedA = EnergyRequirementA+EnergyRequirementB+EnergyRequirementC+EnergyRequirementD+EnergyRequirementE;
		EnergyPerUnitMeA = TotalEnergyNeedA/DietaryMe;
		ZeroValueD = 0D;
		EmptyTextC = "";
		ZeroValueE = 0D;
		// Uses the same formulas as BasalEnergyNeed and ActivityEnergyNeed, but with LiveWeight,
		// the condition-5 weight, in place of the period average.
		BasalEnergyNeedB = 0.07*6*EXP(-0.03*HerdAge)*POWER(LiveWeight,0.75)/EfficiencyA;
		ActivityEnergyNeedB = (0.0026*TerrainFactor*LiveWeight*(5/WalkingBaseline)
				/(0.057*(HerdDistanceScale/1000)+0.16)/EfficiencyA);
		EnergyAdjustB = (LiveWeight)*(BasalEnergyNeedB+ActivityEnergyNeedB)*0.0025*(0.9-DietaryMeRatio)/DietaryMe
			/(1-(LiveWeight)*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA;
		EnergyRequirementF = BasalEnergyNeedB+ActivityEnergyNeedB+EnergyAdjustB;
		EnergyMultiplier = 1.06;
		// pregnancy scaling uses a fixed day count of 268 (5.76E-5 * 268)
		PregnancyFactor = IF(PregnancyDays==0,1,(1.05*POWER(LiveWeight,0.75)
			-EnergyMultiplier*EnergyRequirementF)/(EnergyMultiplier*(ScaledLiveWeight/40
			*(EXP(349.22-349.16*EXP(-0.015436799999999999))*349.16*5.76E-5*EXP(-0.015436799999999999))
			/0.133+AverageWeight*(ScaledLiveWeight/40*(EXP(349.22-349.16*EXP(-0.015436799999999999))*349.16*5.76E-5
			*EXP(-0.015436799999999999))/0.133*0.0025*(0.9-DietaryMeRatio)/DietaryMe)
			/(1-AverageWeight*0.0025*(0.9-DietaryMeRatio)/DietaryMe/EfficiencyA)/EfficiencyA)));
		
		// Every component is scaled by the same 1.06 multiplier.
		EnergyRequirementA2 = EnergyMultiplier*EnergyRequirementA;
		EnergyRequirementB2 = EnergyMultiplier*EnergyRequirementB;
		EnergyRequirementC2 = EnergyMultiplier*EnergyRequirementC;
		// Pregnancy is the only component that also takes PregnancyFactor, so that factor affects
		// the total only when PregnancyDays is nonzero.
		EnergyRequirementD2 = EnergyMultiplier*PregnancyFactor*EnergyRequirementD;
		EnergyRequirementE2 = EnergyMultiplier*EnergyRequirementE;
		TotalEnergyNeedB = EnergyRequirementA2+EnergyRequirementB2+EnergyRequirementC2+EnergyRequirementD2+EnergyRequirementE2;
		EnergyPerUnitMeB = TotalEnergyNeedB/DietaryMe;
	}

	/**
	 * Recomputes the whole chain on every call, so setter changes take effect at once. Concurrent
	 * calls on one instance overwrite the same working fields.
	 */
	public double totalME() {
		calculate();
		return TotalEnergyNeedB;
	}

}
