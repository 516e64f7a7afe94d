package com.valvaro.grass2milk.research.models;

/**
 * 
<MEChallenge>
  <formulas>
    <formula>
      <name>PreGrazingHeight</name>
      function = "PregrazingCover"
    </formula>

    <formula>
      <name>PostGrazingHeight</name>
      function = "PostgrazingCover"
    </formula>

    <formula>
      <name>PastureArea</name>
      function = "Area"
    </formula>

    <formula>
      <name>PastureQualityValue</name>
      function = "PastureQuality"
    </formula>

    <formula>
      <name>CoverDifference</name>
      function = "PreGrazingHeight-PostGrazingHeight"
    </formula>

    <formula>
      <name>DryMatterProvided</name>
      function = "CoverDifference*PastureArea"
    </formula>

    <formula>
      <name>EnergyProvidedPasture</name>
      function = "DryMatterProvided*PastureQualityValue"
    </formula>

  </formulas>
</MEChallenge>
 * 
 */
public class PastureModel {
	
	private Double PreGrazingHeight, PostGrazingHeight, PastureArea,
		PastureQualityValue, CoverDifference, DryMatterProvided, EnergyProvidedPasture;
	

	// Inputs
	private Double PregrazingCover;
	public void setPregrazingCover(Double PregrazingCover) {
		this.PregrazingCover = PregrazingCover;
	}
	
	private Double PostgrazingCover;
	public void setPostgrazingCover(Double PostgrazingCover) {
		this.PostgrazingCover = PostgrazingCover;
	}
	
	private Double Area;
	public void setArea(Double Area) {
		this.Area = Area;
	}
	/**
	 * Returns the input as set, or null if it was never set, without calling calculate().
	 */
	public Double getArea() {
		return this.Area;
	}
	
	private Double PastureQuality;
	public void setPastureQuality(Double PastureQuality) {
		this.PastureQuality = PastureQuality;
	}
	
	/**
	 * All four setters must have run, since a null input throws NullPointerException on unboxing.
	 */
	private void calculate() {
		PreGrazingHeight = PregrazingCover;
		PostGrazingHeight = PostgrazingCover;
		PastureArea = Area;
		PastureQualityValue = PastureQuality; // MJ/KgDM
		// Nothing clamps this: a post-grazing cover above the pre-grazing one gives negative dry
		// matter and energy. For example, 2500 minus 1500 on area 3 gives 3000, and at quality 11
		// the energy is 33000.
		CoverDifference = PreGrazingHeight - PostGrazingHeight;
		DryMatterProvided = CoverDifference * PastureArea;
		EnergyProvidedPasture = DryMatterProvided * PastureQualityValue;
	}
	
	
	public double totalMetabolizingEnergyProvided() {
		calculate();
		return EnergyProvidedPasture;
	}
	
	public double totalDryMatterProvided() {
		calculate();
		return DryMatterProvided;
	}
	
	
}
