package com.valvaro.grass2milk.research.models;

/**
 * 
 <MEChallenge>
  <formulas>
    <formula>
      <name>suplementWetTonnes</name>
      function = "WetTonnesFed"
    </formula>

    <formula>
      <name>SupplementDryMatterPct</name>
      function = "DryMatterPercentage"
    </formula>

    <formula>
      <name>SupplementWastage</name>
      function = "Wastage"
    </formula>

    <formula>
      <name>SupplementQuality</name>
      function = "Quality"
    </formula>

    <formula>
      <name>DryMatterMass</name>
      function = "suplementWetTonnes*1000*SupplementDryMatterPct/100"
    </formula>

    <formula>
      <name>DryMatterAfterWastage</name>
      function = "DryMatterMass-DryMatterMass*SupplementWastage/100"
    </formula>

    <formula>
      <name>EnergyProvidedSupplement</name>
      function = "DryMatterAfterWastage*SupplementQuality"
    </formula>

    <formula>
      <name>Visibility</name>
      function = "1"
    </formula>
  </formulas>
</MEChallenge>
 * 
 * **/
public class SupplementModel{

	private Double suplementWetTonnes, SupplementDryMatterPct, SupplementWastage, 
		SupplementQuality, DryMatterMass, DryMatterAfterWastage, EnergyProvidedSupplement;
	
	
	// Inputs
	private Double WetTonnesFed;													// t
	public void setWetTonnesFed(Double WetTonnesFed) {
		this.WetTonnesFed = WetTonnesFed;
	}
	
	private Double DryMatterPercentage;
	public void setDryMatterPercentage(Double DryMatterPercentage) {
		this.DryMatterPercentage = DryMatterPercentage;
	}
	
	private Double Wastage;
	public void setWastage(Double Wastage) {
		this.Wastage = Wastage;
	}
	
	private Double Quality;
	public void setQuality(Double Quality) {
		this.Quality = Quality;
	}
	
	
	/**
	 * Every input must be set, since a null throws NullPointerException on unboxing.
	 */
	private void calculate() {
		suplementWetTonnes = WetTonnesFed;
		SupplementDryMatterPct = DryMatterPercentage;
		SupplementWastage = Wastage;
		SupplementQuality = Quality;
		// Tonnes times 1000 gives kg, and times the percentage over 100 gives dry matter. For
		// example, 2 t at 35% gives 700 kg, 10% wastage leaves 630, and at quality 11 the energy
		// is 6930.
		DryMatterMass = suplementWetTonnes * 1000 * SupplementDryMatterPct/100;
		// Wastage of 100 leaves 0. Above 100 the result goes negative, since nothing clamps it.
		DryMatterAfterWastage = DryMatterMass - DryMatterMass * SupplementWastage/100;
		EnergyProvidedSupplement = DryMatterAfterWastage * SupplementQuality; 
		Integer Visibility = 1;
	}
	
	/**
	 * Each call recomputes, so setter changes show on the next call.
	 */
	public double totalMetabolizingEnergyProvided() {
		calculate();
		return EnergyProvidedSupplement;
	}
	
	public double totalDryMatterProvided() {
		calculate();
		return DryMatterAfterWastage;
	}

}
