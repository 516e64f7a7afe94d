package com.valvaro.grass2milk.research.models;

/**
 * 
<MEChallenge>
  <formulas>
    <formula>
      <name>CropYield</name>
      function = "Yield"
    </formula>

    <formula>
      <name>EnergyContent</name>
      function = "CropME"
    </formula>

    <formula>
      <name>CropArea</name>
      function = "Area"
    </formula>

    <formula>
      <name>UtilisationRate</name>
      function = "Utilisation"
    </formula>

    <formula>
      <name>TotalYield</name>
      function = "CropYield*CropArea"
    </formula>

    <formula>
      <name>DryMatterYield</name>
      function = "TotalYield*UtilisationRate/100"
    </formula>

    <formula>
      <name>EnergyProvided</name>
      function = "DryMatterYield*EnergyContent"
    </formula>

  </formulas>
</MEChallenge>
 * 
 * 
 */
public class CropModel  {

	private Double CropYield, EnergyContent, CropArea, UtilisationRate,
		TotalYield, DryMatterYield, EnergyProvided;
	
	// Inputs
	private Double Yield;
	public void setYield(Double Yield) {
		this.Yield = Yield;
	}
	
	private Double CropME;
	public void setCropME(Double CropME) {
		this.CropME = CropME;
	}
	
	private Double Area;
	public void setArea(Double Area) {
		this.Area = Area;
	}
	
	private Double Utilisation;
	public void setUtilisation(Double Utilisation) {
		this.Utilisation = Utilisation;
	}
	
	/**
	 * It is public, unlike in the other models, but both getters below call it too, so results
	 * always reflect the latest setters. Any unset input throws NullPointerException on unboxing.
	 */
	public void calculate() {
		CropYield = Yield;	// t/Ha
		EnergyContent = CropME;		// MJ/KgDM
		CropArea = Area;	// Ha
		UtilisationRate = Utilisation;
		
		TotalYield = CropYield*CropArea;
		// Utilisation is a percentage. For example, yield 10, area 2 and utilisation 80 give 16;
		// at CropME 11 the energy is 176.
		DryMatterYield = TotalYield*UtilisationRate/100;
		EnergyProvided = DryMatterYield*EnergyContent;
	}
	
	public double totalMetabolizingEnergyProvided() {
		calculate();
		return EnergyProvided;
	}
	
	public double totalDryMatterProvided() {
		calculate();
		return DryMatterYield;
	}

}
