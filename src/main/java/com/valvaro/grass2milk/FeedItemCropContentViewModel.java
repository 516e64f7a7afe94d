/*
 * Presents and edits the expanded details of a crop feeding plan: crop facts, the chosen paddock,
 * the area percentage and the energy the crop gives each cow. The percentage can be changed with
 * step buttons or typed into a text box, and every change tells the crop area listener first and
 * then the energy listener, and refreshes the energy line. The paddock is picked through a
 * separate activity whose result arrives in onActivityResult. Separate content observers watch the
 * linked paddock and the linked crop, and each one restarts its own lazily numbered loader.
 * onLoadFinished tells the two loaders apart by id and writes the reloaded entity back into the
 * plan.
 */
package com.valvaro.grass2milk;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.research.CropFeedingPlanEnergyCalculationTool;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.tools.BundleTool;
import com.valvaro.grass2milk.tools.FindTool;
import com.valvaro.grass2milk.tools.MathTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class FeedItemCropContentViewModel implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private FragmentActivity context;
	private UniqueIdScope uniqueIdScope;
	private View view;
	private CropFeedingPlan cropFeedingPlan;
	private EnergyCalculationListener energyCalculationListener;
	private HerdEnergyCalculationTool herdCalculationModel;
	private CropAreaListener cropAreaChangedListener;
	
	public void setContext(FragmentActivity context) { this.context = context; }
	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) { this.uniqueIdScope = uniqueIdScope; }
	public void setView(View view) { this.view = view; }
	public void setCropFeedingPlan(CropFeedingPlan cropFeedingPlan) { this.cropFeedingPlan = cropFeedingPlan; }
	public void setEnergyCalculationListener(EnergyCalculationListener energyCalculationListener) { this.energyCalculationListener = energyCalculationListener; }
	public void setHerdCalculationModel(HerdEnergyCalculationTool herdCalculationModel) { this.herdCalculationModel = herdCalculationModel; }
	public void setCropAreaListener(CropAreaListener cropAreaListener) { this.cropAreaChangedListener = cropAreaListener; }

	// Start activity to change paddock
	private View.OnClickListener changePaddockOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The request code is allocated once and kept, because onActivityResult compares
			// against this same value to recognise the answer.
			if (SELECT_PADDOCK == null) SELECT_PADDOCK = uniqueIdScope.getUniqueId();
			context.startActivityForResult(new Intent(context,PaddockListActivitySelect.class),SELECT_PADDOCK);
		}
	};
	
	// Listen for user inputs to the area percentage text box
	private TextWatcher areaPercentageTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Double.parseDouble always expects a '.' decimal point, which matches the Locale.US
			// formatting in displayFractionPercent. Empty or unparsable text sets the fraction to
			// 0. Typed values are not clamped, so 150 stays 150, unlike the buttons.
			try{cropFeedingPlan.fraction = Double.parseDouble(findTool.editText(R.id.editText1).getText().toString());}
			catch (NumberFormatException e){ cropFeedingPlan.fraction = 0d; }
			// The area listener is told before the energy listener, the same order the buttons
			// use.
			onCropAreaChanged();
			onEnergyCalculationChanged();
		}
	};

	// Decrement area percentage 
	private View.OnClickListener decrementPercentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Math.max keeps the stepped value at 0 or above.
			cropFeedingPlan.fraction = Math.max(MathTool.round(cropFeedingPlan.fraction - 1.0, 1.0), 0d);
			// displayFractionPercent detaches the text watcher while it writes, so this update
			// does not get parsed back and reported twice.
			displayFractionPercent();
			onCropAreaChanged();
			onEnergyCalculationChanged();
		}
	};
	
	// Increment area percentage
	private View.OnClickListener incrementPercentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Math.min caps the stepped value at 100.
			cropFeedingPlan.fraction = Math.min(100d, MathTool.round(cropFeedingPlan.fraction + 1.0, 1.0));
			displayFractionPercent();
			onCropAreaChanged();
			onEnergyCalculationChanged();
		}
	};
	
	// Tool for finding views
	private FindTool findTool = new FindTool();
	
	// Id for selecting a paddock 
	private Integer SELECT_PADDOCK = null;
	
	// Loader id for the paddock
	private Integer LOADER_PADDOCK_ID = null;
	
	// Listen for changes to the paddock
	private ContentObserver paddockObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// The paddock loader id is allocated on first use and reused afterwards, so each
			// change restarts the same loader.
			if (LOADER_PADDOCK_ID == null) LOADER_PADDOCK_ID = uniqueIdScope.getUniqueId();
			context.getSupportLoaderManager().restartLoader(LOADER_PADDOCK_ID, new BundleTool().put("id", cropFeedingPlan.paddock.id).bundle(), FeedItemCropContentViewModel.this);
		}
	};
	
	// ID for loading the crop
	private Integer LOADER_CROP_ID = null;
	
	// Listen for changes to the crop
	private ContentObserver cropObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// This id is kept apart from the paddock loader id, so onCreateLoader and
			// onLoadFinished can tell the two reloads apart.
			if (LOADER_CROP_ID == null) LOADER_CROP_ID = uniqueIdScope.getUniqueId();
			// Registered only while the plan has a crop; see registerCropChangeObserver.
			context.getSupportLoaderManager().restartLoader(LOADER_CROP_ID, new BundleTool().put("id",cropFeedingPlan.crop.id).bundle(),FeedItemCropContentViewModel.this);
		}
	};

	// Model to load paddock and crop from the content provider
	private EntityManager entityManager = new EntityManager();
	
	// Model used to calculate Energy provided by the crop
	private CropFeedingPlanEnergyCalculationTool cropFeedingPlanEnergyCalculationTool = new CropFeedingPlanEnergyCalculationTool();
	
	// Init the content view
	public void init(){
		
		// findTool and entityManager need their contexts before any display call or loader can use
		// them.
		findTool.setContext(view);
		entityManager.setContext(context);
	
		// Init values and widgets and listeners
		displayCropInfo();
		// Tapping the paddock row starts the selection activity.
		findTool.linearLayout(R.id.layout1).setOnClickListener(changePaddockOnClickListener);
		displayPaddock();
		findTool.button(R.id.button1).setOnClickListener(decrementPercentOnClickListener);
		// The watcher is attached before displayFractionPercent, which removes it and adds it back
		// around its setText, so the first fill of the box does not count as user input.
		findTool.editText(R.id.editText1).addTextChangedListener(areaPercentageTextWatcher);
		findTool.button(R.id.button2).setOnClickListener(incrementPercentOnClickListener);
		displayFractionPercent();
		
		// Register for changes to linked models
		registerCropChangeObserver();
		registerPaddockChangeObserver();
		
		// Init the energy calculation model and display results
		cropFeedingPlanEnergyCalculationTool.setCropFeedingPlan(cropFeedingPlan);
		// This needs herdCalculationModel set and the calculation tool already holding the plan,
		// as set on the line above.
		displayEnergyProvided();
	
	}
	
	// display the information about the crop such as yield, wastage, and metabolizing energy
	public void displayCropInfo(){
		// This dereferences the crop with no null check, so it must only run while the plan has a
		// crop. Yield and wastage are shown as whole numbers and ME with one decimal; for example,
		// ME 11.25 shows as "11.2" under half-even rounding.
		StringBuilder string = new StringBuilder();
		string.append("This crop yields "); 
		string.append(new DecimalFormat("#").format(cropFeedingPlan.crop.yield));
		string.append(" kg of dry matter per hectare and provides ");
		string.append(new DecimalFormat("0.0").format(cropFeedingPlan.crop.me));
		string.append(" MJ of ME per kg of dry matter. ");
		string.append("About ");
		string.append(new DecimalFormat("#").format(cropFeedingPlan.crop.wastage));
		string.append("% will be lost during grazing.");
		findTool.textView(R.id.textView1).setText(string.toString());
	}
	
	// Display the attached paddock 
	private void displayPaddock(){
		if (cropFeedingPlan.paddock == null) {
			// Without a paddock, a grey placeholder prompts the user to select one.
			SpannableString spannableString = new SpannableString("<   Select Paddock   >");
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ADADAD")), 0,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			findTool.textView(R.id.textView2).setText(spannableString);
		} else {
			StringBuilder string = new StringBuilder();
			string.append(cropFeedingPlan.paddock.name);
			string.append("   (");
			// "0.0#" shows one or two decimals, so an area of 4 shows as "4.0" and 3.456 shows as
			// "3.46".
			string.append(new DecimalFormat("0.0#").format(cropFeedingPlan.paddock.area));
			string.append(" ha)");
			findTool.textView(R.id.textView2).setText(string.toString());
		}
	}
	
	// Display the area percentage
	public void displayFractionPercent(){
		// The watcher is removed before setText and added again after it; otherwise setText would
		// fire afterTextChanged, parse the text back and notify the listeners again.
		findTool.editText(R.id.editText1).removeTextChangedListener(areaPercentageTextWatcher);
		// "#.#" drops a trailing ".0", so 40.0 shows as "40" and 12.5 shows as "12.5". Locale.US
		// keeps the decimal point readable by Double.parseDouble.
		findTool.editText(R.id.editText1).setText(new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(cropFeedingPlan.fraction));
		findTool.editText(R.id.editText1).addTextChangedListener(areaPercentageTextWatcher);
	}
	
	// Called when the selection activity returns a result
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only an OK result for this card's own request code is handled; a cancelled selection
		// leaves the paddock unchanged.
		if (SELECT_PADDOCK != null && requestCode == SELECT_PADDOCK && resultCode == Activity.RESULT_OK) {
			// The old paddock's observer is dropped before the plan's paddock is replaced, so only
			// the newly selected paddock is watched.
			unRegisterPaddockChangeObserver();
			cropFeedingPlan.paddock = (Paddock) data.getSerializableExtra("paddock");
			registerPaddockChangeObserver();
			displayPaddock();
			onCropAreaChanged();
			onEnergyCalculationChanged();
		}
	}
	
	// Register and unregister for changes on the linked paddock and crop
	private void registerPaddockChangeObserver(){
		// This does not unregister first. Every caller except init unregisters beforehand, so the
		// observer never ends up on two paddocks at once.
		if (cropFeedingPlan.paddock != null) context.getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.PADDOCK_ID,cropFeedingPlan.paddock.id),false,paddockObserver);
	}

	void unRegisterPaddockChangeObserver(){
		context.getContentResolver().unregisterContentObserver(paddockObserver);
	}
	
	private void registerCropChangeObserver(){ 
		// A crop deleted while this unsaved card is open reloads as null, and nothing is watched.
		if (cropFeedingPlan.crop != null) context.getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.CROP_ID,cropFeedingPlan.crop.id),false,cropObserver); 
	}
	
	void unRegisterCropChangeObserver(){ 
		context.getContentResolver().unregisterContentObserver(cropObserver); 
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Both ids are allocated lazily, so each one is checked for null before it is compared. An
		// unknown id gets no loader.
		if (LOADER_PADDOCK_ID != null && id == LOADER_PADDOCK_ID) return entityManager.getLoader(FarmContentProvider.Queries.PADDOCK_ID,args);
		else if (LOADER_CROP_ID != null && id == LOADER_CROP_ID) return entityManager.getLoader(FarmContentProvider.Queries.CROP_ID,args);
		else return null;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The two checks are independent. The loader's id alone decides whether the paddock or the
		// crop is replaced.
		if (LOADER_PADDOCK_ID != null && loader.getId() == LOADER_PADDOCK_ID) {
			unRegisterPaddockChangeObserver();
			cropFeedingPlan.paddock = entityManager.first(Paddock.class, data);
			registerPaddockChangeObserver();
			displayPaddock();
			// A reloaded paddock can change its area, so both listeners are notified just as after
			// a new selection.
			onCropAreaChanged();
			onEnergyCalculationChanged();
		}
		if (LOADER_CROP_ID != null && loader.getId() == LOADER_CROP_ID) {
			unRegisterCropChangeObserver();
			cropFeedingPlan.crop = entityManager.first(Crop.class, data);
			registerCropChangeObserver();
			// The crop text is redrawn only when a crop came back, because displayCropInfo
			// dereferences it. The energy line is still recalculated either way.
			if (cropFeedingPlan.crop != null) displayCropInfo();
			onEnergyCalculationChanged();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	
	// Notify the listeners when the area or the energy calculation changes
	public void onCropAreaChanged(){
		// The listener is called with no null check, so setCropAreaListener must be called before
		// any change reaches here.
		cropAreaChangedListener.onCropAreaChanged();
	}
	
	private void onEnergyCalculationChanged(){
		// The external listener hears about the change before this card redraws its own energy
		// line.
		energyCalculationListener.onEnergyCalculationChanged();
		displayEnergyProvided();
	}

	public void displayEnergyProvided(){
		double energyProvided = cropFeedingPlanEnergyCalculationTool.totalMetabolizingEnergyProvidedPerCow();
		// The percentage is the energy provided divided by the herd's need per cow, times 100. For
		// example, 90 of 120 MJ gives 75, which shows as "75% of needs". With a need of 0, double
		// division gives infinity or NaN rather than throwing.
		double percentOfNeeds = energyProvided / herdCalculationModel.totalMetabolizingEnergyNeedsPerCow() * 100;
		StringBuilder string = new StringBuilder();
		string.append(new DecimalFormat("#").format(energyProvided));
		string.append("  MJME / cow   =   ");
		string.append(new DecimalFormat("#").format(percentOfNeeds));
		string.append("% of needs.");
			
		SpannableString spannableString = new SpannableString(string.toString());
		// The span covers only the leading energy number, so the same format is run again to find
		// its length; "90" is enlarged over characters 0 to 2.
		spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, new DecimalFormat("#").format(energyProvided).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		findTool.textView(R.id.textView4).setText(spannableString);
		
	}
	
}
