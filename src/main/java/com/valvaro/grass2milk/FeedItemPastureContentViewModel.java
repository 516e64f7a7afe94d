/*
 * Binds a pasture-feeding card's widgets to one shared PastureFeedingPlan: the paddock picker,
 * area fraction, pre- and post-grazing cover and pasture quality (me). Each typed edit or +/-
 * click writes straight into the plan, refreshes the related labels, then notifies the area and/or
 * energy listeners and redraws the energy-provided line. While a paddock is selected, a
 * ContentObserver on that paddock's URI restarts a loader when the row changes, and the loaded row
 * replaces the plan's paddock. Every setter must run before init; the picker's result reaches this
 * object only through its onActivityResult, which the host has to call.
 */
package com.valvaro.grass2milk;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.research.PastureFeedingPlanEnergyCalculationTool;
import com.valvaro.grass2milk.tools.BundleTool;
import com.valvaro.grass2milk.tools.FindTool;
import com.valvaro.grass2milk.tools.MathTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class FeedItemPastureContentViewModel implements LoaderManager.LoaderCallbacks<Cursor> {

	private FragmentActivity context;
	private UniqueIdScope uniqueIdScope;
	private View view;

	/**
	 * Mutated in place by every watcher and click handler; init hands this same object to the
	 * energy tool.
	 */
	private PastureFeedingPlan pastureFeedingPlan;

	private EnergyCalculationListener energyCalculationListener;
	private HerdEnergyCalculationTool herdCalculationModel;
	private PastureAreaListener pastureAreaListener;

	public void setContext(FragmentActivity context) {
		this.context = context;
	}

	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) {
		this.uniqueIdScope = uniqueIdScope;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setPastureFeedingPlan(PastureFeedingPlan pastureFeedingPlan) {
		this.pastureFeedingPlan = pastureFeedingPlan;
	}

	public void setCalculationListener(
			EnergyCalculationListener energyCalculationListener) {
		this.energyCalculationListener = energyCalculationListener;
	}

	public void setHerdCalculationModel(
			HerdEnergyCalculationTool herdCalculationModel) {
		this.herdCalculationModel = herdCalculationModel;
	}

	public void setPastureAreaListener(PastureAreaListener pastureAreaListener) {
		this.pastureAreaListener = pastureAreaListener;
	}

	/**
	 * init points it at the view before any widget lookup; no lookup works before that.
	 */
	private FindTool findTool = new FindTool();
	private View.OnClickListener changePaddockOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The request code is drawn lazily from uniqueIdScope on the first click and reused
			// afterwards, so onActivityResult can recognise the picker's reply.
			if (null == SELECT_PADDOCK) {
				SELECT_PADDOCK = uniqueIdScope.getUniqueId();
			}

			context.startActivityForResult(new Intent(context,
					PaddockListActivitySelect.class), SELECT_PADDOCK);
		}
	};

	private TextWatcher areaPercentageTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Double.parseDouble ignores the device locale and expects a dot; an empty or partial
			// entry such as "" or "-" throws and stores 0 without rewriting the field.
			try {
				pastureFeedingPlan.fraction = Double.parseDouble(findTool
						.editText(R.id.editText1).getText().toString());
			} catch (NumberFormatException e) {
				pastureFeedingPlan.fraction = 0.0d;
			}
			// A fraction change notifies both listeners, area before energy.
			onPastureAreaChanged();
			onEnergyCalculationChanged();
		}
	};

	private View.OnClickListener decrementPercentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Steps down by 5 through MathTool.round with step 5, then clamps at 0; the increment
			// clamps at 100 instead.
			pastureFeedingPlan.fraction = Math.max(MathTool.round(
					pastureFeedingPlan.fraction - 5, 5), 0);
			// Unlike typing, a click must rewrite the field itself; displayFractionPercent
			// detaches the watcher while writing so this doesn't loop back into afterTextChanged.
			displayFractionPercent();
			onPastureAreaChanged();
			onEnergyCalculationChanged();
		}
	};

	private View.OnClickListener incrementPercentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pastureFeedingPlan.fraction = Math.min(100, MathTool.round(
					pastureFeedingPlan.fraction + 5, 5));
			displayFractionPercent();
			onPastureAreaChanged();
			onEnergyCalculationChanged();
		}
	};

	private TextWatcher pregrazingCoverTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				pastureFeedingPlan.pregrazingCover = Double.parseDouble(findTool
						.editText(R.id.editText2).getText().toString());
			} catch (NumberFormatException e) {
				pastureFeedingPlan.pregrazingCover = 0;
			}
			// Typing refreshes only the clicks label, not the field being edited, since setText
			// would reset the cursor and overwrite partial input; the area listener is not told
			// because cover doesn't change area.
			displayPregrazingCoverClicks();
			onEnergyCalculationChanged();
		}
	};

	private View.OnClickListener decrementPregrazingCoverOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moves by 50 through MathTool.round with step 50; only the decrement clamps, at 0.
			pastureFeedingPlan.pregrazingCover = Math.max(
					MathTool.round(pastureFeedingPlan.pregrazingCover - 50, 50), 0);
			displayPregrazingCoverClicks();
			displayPregrazingCoverValue();
			onEnergyCalculationChanged();
		}
	};

	private View.OnClickListener incrementPregrazingCoverOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pastureFeedingPlan.pregrazingCover = MathTool.round(
					pastureFeedingPlan.pregrazingCover + 50, 50);
			displayPregrazingCoverClicks();
			displayPregrazingCoverValue();
			onEnergyCalculationChanged();
		}
	};

	private TextWatcher postgrazingCoverTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				pastureFeedingPlan.postgrazingCover = Double.parseDouble(findTool
						.editText(R.id.editText3).getText().toString());
			} catch (NumberFormatException e) {
				pastureFeedingPlan.postgrazingCover = 0;
			}
			// Same as the pre-grazing watcher: only the label is refreshed while typing.
			displayPostgrazingCoverClicks();
			onEnergyCalculationChanged();
		}
	};

	private View.OnClickListener decrementPostgrazingCoverOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pastureFeedingPlan.postgrazingCover = Math.max(
					MathTool.round(pastureFeedingPlan.postgrazingCover - 50, 50), 0);
			displayPostgrazingCoverClicks();
			displayPostgrazingCoverValue();
			onEnergyCalculationChanged();
		}
	};

	private View.OnClickListener incrementPostgrazingCoverOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pastureFeedingPlan.postgrazingCover = MathTool.round(
					pastureFeedingPlan.postgrazingCover + 50, 50);
			displayPostgrazingCoverClicks();
			displayPostgrazingCoverValue();
			onEnergyCalculationChanged();
		}
	};

	private TextWatcher pastureQualityTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				pastureFeedingPlan.me = Double.parseDouble(findTool
						.editText(R.id.editText4).getText().toString());
			} catch (NumberFormatException e) {
				pastureFeedingPlan.me = 0;
			}
			displayPastureQualityLevel();
			onEnergyCalculationChanged();
		}
	};

	private View.OnClickListener decrementPastureQualityOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Works in tenths: me is scaled by 10, moved by 1, rounded with step 1 and scaled
			// back, so each click moves it by 0.1; the result is clamped at 0.
			pastureFeedingPlan.me = Math.max(MathTool.round(
					(pastureFeedingPlan.me * 10) - 1, 1) / 10, 0);
			displayPastureQualityLevel();
			displayPastureQualityValue();
			onEnergyCalculationChanged();
		}
	};

	private View.OnClickListener incrementPastureQualityOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pastureFeedingPlan.me = MathTool
					.round((pastureFeedingPlan.me * 10) + 1, 1) / 10;
			displayPastureQualityLevel();
			displayPastureQualityValue();
			onEnergyCalculationChanged();
		}
	};

	/**
	 * Needs every setter first: it dereferences view, the plan and context, and
	 * displayEnergyProvided reads herdCalculationModel. Watchers are attached before the first
	 * display calls, which detach them while writing, so init itself fires no area or energy
	 * notification.
	 */
	public void init() {

		// view
		findTool.setContext(view);

		findTool.linearLayout(R.id.layout1).setOnClickListener(
				changePaddockOnClickListener);
		displayPaddock();

		findTool.button(R.id.button1).setOnClickListener(
				decrementPercentOnClickListener);
		findTool.editText(R.id.editText1).addTextChangedListener(
				areaPercentageTextWatcher);
		findTool.button(R.id.button2).setOnClickListener(
				incrementPercentOnClickListener);
		displayFractionPercent();

		findTool.button(R.id.button3).setOnClickListener(
				decrementPregrazingCoverOnClickListener);
		findTool.editText(R.id.editText2).addTextChangedListener(
				pregrazingCoverTextWatcher);
		findTool.button(R.id.button4).setOnClickListener(
				incrementPregrazingCoverOnClickListener);
		displayPregrazingCoverClicks();
		displayPregrazingCoverValue();

		findTool.button(R.id.button5).setOnClickListener(
				decrementPostgrazingCoverOnClickListener);
		findTool.editText(R.id.editText3).addTextChangedListener(
				postgrazingCoverTextWatcher);
		findTool.button(R.id.button6).setOnClickListener(
				incrementPostgrazingCoverOnClickListener);
		displayPostgrazingCoverClicks();
		displayPostgrazingCoverValue();

		findTool.button(R.id.button7).setOnClickListener(
				decrementPastureQualityOnClickListener);
		findTool.editText(R.id.editText4).addTextChangedListener(
				pastureQualityTextWatcher);
		findTool.button(R.id.button8).setOnClickListener(
				incrementPastureQualityOnClickListener);
		displayPastureQualityLevel();
		displayPastureQualityValue();

		// entities
		entityManager.setContext(context);
		registerPaddockChangeObserver();

		// models
		pastureFeedingPlanEnergyCalculationTool
				.setPastureFeedingPlan(pastureFeedingPlan);
		displayEnergyProvided();
	}

	/**
	 * Example: a paddock named North with area 2.456 shows as "North   (2.46 ha)"; "0.0#" keeps
	 * one or two decimals.
	 */
	private void displayPaddock() {
		// A paddock deleted while this unsaved card is open leaves the old text.
		if (pastureFeedingPlan.paddock != null) findTool.textView(R.id.textView1).setText(
				pastureFeedingPlan.paddock.name
						+ "   ("
						+ new DecimalFormat("0.0#")
								.format(pastureFeedingPlan.paddock.area)
						+ " ha)");
	}

	/**
	 * Locale.US symbols keep a dot so the text parses back through the watcher; "#.#" shows 25.0
	 * as 25 and 12.34 as 12.3.
	 */
	public void displayFractionPercent() {
		findTool.editText(R.id.editText1).removeTextChangedListener(
				areaPercentageTextWatcher);
		findTool.editText(R.id.editText1).setText(
				new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(pastureFeedingPlan.fraction));
		findTool.editText(R.id.editText1).addTextChangedListener(
				areaPercentageTextWatcher);
	}

	public void displayPregrazingCoverClicks() {
		// RPM clicks come from (cover - 500) / 140, floored at 0 and printed as a whole number:
		// 1900 gives 10, 2000 gives 10.71 shown as 11, 400 gives 0.
		double clicks = (pastureFeedingPlan.pregrazingCover - 500) / 140d;
		if (clicks < 0) {
			clicks = 0;
		}
		findTool.textView(R.id.textView3).setText(
				"Pre-grazing cover: "
						+ new DecimalFormat("#").format(clicks)
						+ " clicks on RPM");
	}

	public void displayPregrazingCoverValue() {
		findTool.editText(R.id.editText2).removeTextChangedListener(
				pregrazingCoverTextWatcher);
		// The field shows the cover with no decimals.
		findTool.editText(R.id.editText2).setText(
				new DecimalFormat("#")
						.format(pastureFeedingPlan.pregrazingCover));
		findTool.editText(R.id.editText2).addTextChangedListener(
				pregrazingCoverTextWatcher);
	}

	public void displayPostgrazingCoverClicks() {
		// Same mapping as the pre-grazing label, applied to the post-grazing cover.
		double clicks = (pastureFeedingPlan.postgrazingCover - 500) / 140d;
		if (clicks < 0) {
			clicks = 0;
		}
		findTool.textView(R.id.textView5).setText(
				"Post-grazing cover: "
						+ new DecimalFormat("#").format(clicks)
						+ " clicks on RPM");
	}

	public void displayPostgrazingCoverValue() {
		findTool.editText(R.id.editText3).removeTextChangedListener(
				postgrazingCoverTextWatcher);
		findTool.editText(R.id.editText3).setText(
				new DecimalFormat("#")
						.format(pastureFeedingPlan.postgrazingCover));
		findTool.editText(R.id.editText3).addTextChangedListener(
				postgrazingCoverTextWatcher);
	}

	public void displayPastureQualityLevel() {
		// Bands: up to 11 Low, above 11 up to 12.5 Normal, above 12.5 High, so 12.5 itself is
		// Normal; the tests don't overlap, so one label is written for any finite value.
		if (pastureFeedingPlan.me <= 11) {
			findTool.textView(R.id.textView7).setText("Pasture quality: Low");
		}
		if (11 < pastureFeedingPlan.me && pastureFeedingPlan.me <= 12.5) {
			findTool.textView(R.id.textView7)
					.setText("Pasture quality: Normal");
		}
		if (12.5 < pastureFeedingPlan.me) {
			findTool.textView(R.id.textView7).setText("Pasture quality: High");
		}
	}

	public void displayPastureQualityValue() {
		findTool.editText(R.id.editText4).removeTextChangedListener(
				pastureQualityTextWatcher);
		// Locale.US keeps the dot parseable by the watcher; "0.0#" shows 12 as 12.0 and 11.25 as
		// 11.25.
		findTool.editText(R.id.editText4).setText(
				new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US))
						.format(pastureFeedingPlan.me));
		findTool.editText(R.id.editText4).addTextChangedListener(
				pastureQualityTextWatcher);
	}

	/**
	 * Request code for the paddock picker; null until the first click, so results arriving before
	 * that are ignored.
	 */
	private Integer SELECT_PADDOCK = null;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The null check comes first because comparing the int to a null Integer would unbox it
		// and throw.
		if (null != SELECT_PADDOCK && requestCode == SELECT_PADDOCK
				&& resultCode == Activity.RESULT_OK) {
			// Unregister before the swap and register after, so the observer follows the newly
			// chosen paddock's URI instead of the old one.
			unRegisterPaddockChangeObserver();
			pastureFeedingPlan.paddock = (Paddock) data
					.getSerializableExtra("paddock");
			registerPaddockChangeObserver();
			displayPaddock();
			onPastureAreaChanged();
			onEnergyCalculationChanged();
		}
	}

	/**
	 * new Handler() binds to the Looper of the thread building this object, and onChange runs
	 * there.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (null == LOADER_PADDOCK_ID) {
				LOADER_PADDOCK_ID = uniqueIdScope.getUniqueId();
			}
			// Reloads the watched paddock by its id; restartLoader replaces any load under the
			// same id, and results come back through onCreateLoader and onLoadFinished here.
			context.getSupportLoaderManager().restartLoader(
					LOADER_PADDOCK_ID,
					new BundleTool().put("id", pastureFeedingPlan.paddock.id).bundle(),
					FeedItemPastureContentViewModel.this);
		}
	};

	private void registerPaddockChangeObserver() {
		// false limits notifications to this exact paddock URI, not its descendants. Without a
		// paddock nothing is watched.
		if (pastureFeedingPlan.paddock != null)
			context.getContentResolver().registerContentObserver(
				FarmContentProvider.Uris.to(FarmContentProvider.Queries.PADDOCK_ID, pastureFeedingPlan.paddock.id),
				false, contentObserver);
	}

	/**
	 * Removes the observer from every URI it was registered on; called before each paddock swap so
	 * it is never left on a stale paddock.
	 */
	void unRegisterPaddockChangeObserver() {
		context.getContentResolver().unregisterContentObserver(contentObserver);
	}

	/**
	 * Loader id, drawn from uniqueIdScope on the first change notification.
	 */
	private Integer LOADER_PADDOCK_ID = null;
	private EntityManager entityManager = new EntityManager();
	private PastureFeedingPlanEnergyCalculationTool pastureFeedingPlanEnergyCalculationTool = new PastureFeedingPlanEnergyCalculationTool();

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		// Only the paddock loader is handled; any other id yields null.
		if (null != LOADER_PADDOCK_ID && LOADER_PADDOCK_ID == id) {
			loader = entityManager.getLoader(FarmContentProvider.Queries.PADDOCK_ID, args);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		unRegisterPaddockChangeObserver();
		// The first row of the reloaded cursor becomes the plan's paddock, then both listeners are
		// told since its area may differ.
		pastureFeedingPlan.paddock = entityManager.first(Paddock.class, data);
		registerPaddockChangeObserver();
		displayPaddock();
		onPastureAreaChanged();
		onEnergyCalculationChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public void onPastureAreaChanged() {
		pastureAreaListener.onPastureAreaChanged();
	}

	/**
	 * The listener is notified before this card's energy line is redrawn.
	 */
	public void onEnergyCalculationChanged() {
		energyCalculationListener.onEnergyCalculationChanged();
		displayEnergyProvided();
	}

	public void displayEnergyProvided() {
		// Example: 120 provided against 200 needed gives 60, shown as "120  MJME / cow   =   60%
		// of needs."
		double meProvided = pastureFeedingPlanEnergyCalculationTool
				.totalMetabolizingEnergyProvidedPerCow();
		double percentage = meProvided
				/ herdCalculationModel.totalMetabolizingEnergyNeedsPerCow() * 100;
		String meProvidedString = new DecimalFormat("#").format(meProvided);
		String percentageString = "  MJME / cow   =   "
				+ new DecimalFormat("#").format(percentage) + "% of needs.";
		SpannableString text = new SpannableString(meProvidedString
				+ percentageString);
		// The span covers only the leading number, enlarged 1.4x; EXCLUSIVE_EXCLUSIVE keeps it
		// from growing if text is inserted at its edges.
		text.setSpan(new RelativeSizeSpan(1.4f), 0, meProvidedString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		findTool.textView(R.id.textView8).setText(text);
	}

}
