/*
 * Shows one herd's feed estimate, covering its energy needs, energy intake from feeding plans, and
 * how long the farm's paddock rotation lasts. onCreate picks herdId from the launching intent or
 * saved state, registers a content observer and starts the HERD_INCLUDE_ALL loader. When herds
 * finish loading, onLoadFinished starts the PADDOCK loader, and only when paddocks finish does
 * display() run. display() then chooses ViewFlipper pages and fills the panels from the shared
 * herdCalculationModel. Any observed data change, or clearing the estimate, restarts this
 * herd-then-paddock chain.
 */
package com.valvaro.grass2milk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.tools.DisplayTool;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * The activity that shows the feed estimate for a herd.
 */
public class FeedEstimateActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Herds from the HERD_INCLUDE_ALL loader, looked up by herdId; it stays null until that loader
     * first finishes.
     */
    private SparseArray<Herd> herds;
    /**
     * Paddocks from the PADDOCK loader; display() runs only after this is assigned, so
     * displayFarmRotation can iterate it.
     */
    private SparseArray<Paddock> paddocks;
    /**
     * Id of the herd shown; it comes from the intent extra "id" (default 0) or from the saved
     * instance state.
     */
    private int herdId;

    private FindTool finder = new FindTool(this);
    private EntityManager entityManager = new EntityManager(this);

    /**
     * Shared by the display methods: display() points it at the current herd before
     * displayEnergyNeeds and displayEnergyIntake read totals from it.
     */
    private HerdEnergyCalculationTool herdCalculationModel = new HerdEnergyCalculationTool();

    /**
     * Deletes every pasture, crop and supplement feeding plan of the herd, then the herd itself,
     * and reloads. After the reload herds.get(herdId) is null, so display() shows the no-herd
     * pages. It does nothing if the herd is not in the loaded set.
     */
    private android.content.DialogInterface.OnClickListener clearEstimateOnClickListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Relies on herds having loaded, since the delete menu item is only reachable from the
            // shown activity.
            Herd herd = herds.get(herdId);
            if (herd == null) {
                return;
            }
            for (PastureFeedingPlan pastureFeedingPlan : herd.pastureFeedingPlans) {
                entityManager.delete(pastureFeedingPlan);
            }
            for (CropFeedingPlan cropFeedingPlan : herd.cropFeedingPlans) {
                entityManager.delete(cropFeedingPlan);
            }
            for (SupplementFeedingPlan supplementFeedingPlan : herd.supplementFeedingPlans) {
                entityManager.delete(supplementFeedingPlan);
            }
            entityManager.delete(herd);
            getSupportLoaderManager().restartLoader(FarmContentProvider.Queries.HERD_INCLUDE_ALL, null, FeedEstimateActivity.this);
        }
    };
    /**
     * Any change under a registered URI restarts the herd loader, which re-runs the whole
     * herd-then-paddock load and redraw. The Handler is created while the activity is constructed,
     * so onChange runs on that thread's looper.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            getSupportLoaderManager().restartLoader(FarmContentProvider.Queries.HERD_INCLUDE_ALL, null, FeedEstimateActivity.this);
        }
    };
    DisplayTool displayTool;

    public FeedEstimateActivity() {
        super();
        // Built in the constructor with this activity, before onCreate runs.
        displayTool = new DisplayTool(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same "id" key that onCreate reads back, so a recreated activity shows
        // the same herd.
        outState.putInt("id", herdId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_estimate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fresh launch takes the id from the intent, and a recreation takes it from the bundle
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            herdId = getIntent().getIntExtra("id", 0);
        } else {
            herdId = savedInstanceState.getInt("id");
        }

        // Observers are registered once here and removed in onDestroy.
        registerObservers();
        // Starts the chain: the HERD_INCLUDE_ALL loader loads herds, then onLoadFinished starts
        // the PADDOCK loader.
        getSupportLoaderManager().restartLoader(FarmContentProvider.Queries.HERD_INCLUDE_ALL, null, this);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_feed_estimate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True for the three handled items; only unknown items defer to the superclass result.
        boolean handled = true;

        switch (item.getItemId()) {

            case R.id.menu_delete:
                // Yes runs clearEstimateOnClickListener; No has no listener and only dismisses the
                // dialog.
                new AlertDialog.Builder(this)
                        .setTitle("Clear estimate")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Yes", clearEstimateOnClickListener)
                        .setNegativeButton("No", null)
                        .show();
                break;

            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void viewEnergyNeeds(android.view.View view) {
        // Passes the whole herd object as an extra; if the herd is not loaded, it sends a new Herd
        // carrying only herdId.
        Herd herd = herds.get(herdId);

        if (herd == null) {
            herd = new Herd();
            herd.id = herdId;
        }

        startActivity(
                new Intent(this, EnergyNeedsActivity.class)
                        .putExtra("herd", herd));
    }

    public void viewEnergyIntake(android.view.View view) {
        // Energy intake and feeding plan screens receive only the id and load the herd themselves.
        startActivity(
                new Intent(this, EnergyIntakeActivity.class)
                        .putExtra("herdId", herdId));
    }

    public void viewFeedingPlan(android.view.View view) {
        startActivity(
                new Intent(this, FeedingPlanActivity.class)
                        .putExtra("herdId", herdId));
    }

    public void viewPaddocks(android.view.View view) {
        startActivity(
                new Intent(this, PaddockListActivityEdit.class));
    }

    private void registerObservers() {
        // Passing true also reports changes to URIs below each base URI, so row-level changes
        // trigger a reload too.
        getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.HERD), true, observer);
        getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.BREED), true, observer);
        getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.PASTURE_FEEDING_PLAN), true, observer);
        getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.SUPPLEMENT_FEEDING_PLAN), true, observer);
        getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.CROP_FEEDING_PLAN), true, observer);
        getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.PADDOCK), true, observer);
        getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.SUPPLEMENT), true, observer);
        getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.CROP), true, observer);
    }

    /**
     * Called only by display() when the herd exists and herdCalculationModel has already been set
     * to it.
     */
    private void displayEnergyNeeds() {
        Herd herd = herds.get(herdId);

        String info = "";

        // Builds lines such as "120 <breed name>." followed by age, condition, output, calving,
        // terrain and walking distance.
        info += herd.size + " " + herd.breed.name + ".\n";
        info += "Average age is " + new DecimalFormat("0.0").format(herd.averageAge);
        // Compares the raw value, so an age of 0.97 formats as "1.0" yet still gets "years".
        if (herd.averageAge == 1) {
            info += " year.\n";
        } else {
            info += " years.\n";
        }
        // A calving date in the past gives a negative count, which is shown as 0 days.
        long daysTill = herdCalculationModel.daysTill(herd.calvingDate);
        if (daysTill < 0)
            daysTill = 0;
        info += "Currently at " + new DecimalFormat("0.0").format(herd.currentCondition) + " CS.\n";
        info += "Next month " + new DecimalFormat("0.0").format(herd.plannedCondition) + " CS.\n";
        info += "Output is " + new DecimalFormat("0.#").format(herd.milkProduction) + " kg MS/day.\n";
        info += "Calving in " + daysTill + " days.\n";
        info += "Grazing " + herd.grazingTerrain.toLowerCase(Locale.getDefault()) + " terrain.\n";
        info += "Walking " + new DecimalFormat("0.0").format(herd.distanceWalked) + " km a day.";

        ((TextView) findViewById(R.id.textView2)).setText(info);

        double me = herdCalculationModel.totalMetabolizingEnergyNeedsPerCow();

        // The "#" pattern rounds to a whole number, so 215.6 shows as "216".
        String number = new DecimalFormat("#").format(me);
        String suffix = "\nMJME / cow";
        SpannableString total = new SpannableString(number + suffix);
        // The span starts after the newline and runs to the end, shrinking "MJME / cow" to 43%.
        // For "216" plus the 11-character suffix, that covers characters 4 to 14.
        total.setSpan(new RelativeSizeSpan(0.43f), number.length() + 1, number.length() + suffix.length(), 0);

        ((TextView) findViewById(R.id.textView3)).setText(total);
    }

    private void displayEnergyIntake() {
        // Called only when the herd exists and has at least one feeding plan.
        Herd herd = herds.get(herdId);

        LinearLayout layout = finder.linearLayout(R.id.layout2);
        // Clears the rows from any earlier load so each reload does not duplicate them.
        layout.removeAllViews();

        // Rows are added in a fixed order: pasture plans, then crop plans, then supplement plans.
        for (final PastureFeedingPlan pastureFeedingPlan : herd.pastureFeedingPlans) {
            FeedEstimatePastureFeedingPlanViewModel feedEstimatePastureFeedingPlanViewModel = new FeedEstimatePastureFeedingPlanViewModel();
            feedEstimatePastureFeedingPlanViewModel.setContext(this);
            feedEstimatePastureFeedingPlanViewModel.setPastureFeedingPlan(pastureFeedingPlan);
            layout.addView(feedEstimatePastureFeedingPlanViewModel.inflate());
        }

        for (final CropFeedingPlan cropFeedingPlan : herd.cropFeedingPlans) {
            FeedEstimateCropFeedingPlanViewModel feedEstimateCropFeedingPlanViewModel = new FeedEstimateCropFeedingPlanViewModel();
            feedEstimateCropFeedingPlanViewModel.setCropFeedingPlan(cropFeedingPlan);
            feedEstimateCropFeedingPlanViewModel.setContext(this);
            layout.addView(feedEstimateCropFeedingPlanViewModel.inflate());
        }

        for (final SupplementFeedingPlan supplementFeedingPlan : herd.supplementFeedingPlans) {
            FeedEstimateSupplementFeedingPlanViewModel feedEstimateSupplementFeedingPlanViewModel = new FeedEstimateSupplementFeedingPlanViewModel();
            feedEstimateSupplementFeedingPlanViewModel.setSupplementFeedingPlan(supplementFeedingPlan);
            feedEstimateSupplementFeedingPlanViewModel.setContext(this);
            layout.addView(feedEstimateSupplementFeedingPlanViewModel.inflate());
        }

        double me = herdCalculationModel.totalMetabolizingEnergyIntakePerCow();

        String number;
        // Intakes above 900 are shown as the text "900+" instead of the number.
        if (me > 900) {
            number = "900+";
        } else {
            number = new DecimalFormat("#").format(me);
        }

        String suffix = "\nMJME / cow";
        SpannableString total = new SpannableString(number + suffix);
        total.setSpan(new RelativeSizeSpan(0.43f), number.length() + 1, number.length() + suffix.length(), 0);

        ((TextView) findViewById(R.id.textView6)).setText(total);


        double pastureArea = herdCalculationModel.totalGrazingArea();
        double stockingRate = herdCalculationModel.stockingRate();
        // Stocking rates above 900 are shown as "900+ cows / ha"; otherwise the rate is rounded to
        // a whole number.
        if (stockingRate > 900) {
            finder.textView(R.id.textView7).setText(new DecimalFormat("0.0").format(pastureArea) + " ha of pasture (900+ cows / ha)");
        } else {
            finder.textView(R.id.textView7).setText(new DecimalFormat("0.0").format(pastureArea) + " ha of pasture (" +
                    new DecimalFormat("0").format(stockingRate) + " cows / ha)");
        }

        // The total is divided by 1000 to show tonnes, while the per-cow figure stays in kg.
        finder.textView(R.id.textView8).setText(new DecimalFormat("0.0").format(herdCalculationModel.totalDryMatterIntake() / 1000.0) + " t of dry matter (" +
                new DecimalFormat("0.#").format(herdCalculationModel.totalDryMatterIntakePerCow()) + " kg / cow)");

        // The cast truncates toward zero, so -37.8 becomes -37 and shows "37% feed deficit", and
        // -0.5 becomes 0 and shows "0% feed surplus". The four ranges cover every int value.
        int surplus = (int) herdCalculationModel.energyIntakeSurplus();
        if (surplus < -90) {
            finder.textView(R.id.textView9).setText("90+% feed deficit");
        }
        if (-90 <= surplus && surplus < 0) {
            finder.textView(R.id.textView9).setText(surplus * -1 + "% feed deficit");
        }
        if (surplus >= 0 && surplus <= 90) {
            finder.textView(R.id.textView9).setText(surplus + "% feed surplus");
        }
        if (90 < surplus) {
            finder.textView(R.id.textView9).setText("90+% feed surplus");
        }

        // Bar weights are capped so that the bar never exceeds the needs plus this extra share
        double extra = 0.2;
        // Each bar weight below is an intake expressed as a share of these needs.
        double needs = herdCalculationModel.totalMetabolizingEnergyNeeds();

        View layout5 = finder.view(R.id.layout5);

        // Pasture alone is capped at 1 + extra, that is 1.2 of needs.
        double pastureRatio = Math.min(herdCalculationModel.totalPastureMetabolizingEnergyIntake() / needs, 1 + extra);
        View pastureBar = layout5.findViewById(R.id.view1);
        LinearLayout.LayoutParams pastureBarParams = (LinearLayout.LayoutParams) pastureBar.getLayoutParams();
        pastureBarParams.weight = (float) pastureRatio;
        pastureBar.setLayoutParams(pastureBarParams);

        // Crop is trimmed so pasture plus crop stays within 1.2. For example, pasture 0.9 and crop
        // 0.5 leave crop at 0.3.
        double cropRatio = herdCalculationModel.totalCropMetabolizingEnergyIntake() / needs;
        if (pastureRatio + cropRatio > 1 + extra) {
            cropRatio = 1 + extra - pastureRatio;
        }
        View cropBar = layout5.findViewById(R.id.view2);
        LinearLayout.LayoutParams cropBarParams = (LinearLayout.LayoutParams) cropBar.getLayoutParams();
        cropBarParams.weight = (float) cropRatio;
        cropBar.setLayoutParams(cropBarParams);

        double supplementRatio = herdCalculationModel.totalSupplementMetabolizingEnergyIntake() / needs;
        // Supplement is trimmed the same way against the pasture plus crop total.
        if (pastureRatio + cropRatio + supplementRatio > 1 + extra) {
            supplementRatio = 1 + extra - (pastureRatio + cropRatio);
        }
        View supplementBar = layout5.findViewById(R.id.view3);
        LinearLayout.LayoutParams supplementBarParams = (LinearLayout.LayoutParams) supplementBar.getLayoutParams();
        supplementBarParams.weight = (float) supplementRatio;
        supplementBar.setLayoutParams(supplementBarParams);

        // The remainder fills the bar up to 1.2, so the four weights always sum to 1.2. For
        // example, 0.6, 0.2 and 0.1 leave 0.3 unfilled.
        double remainingRatio = 1 + extra - (pastureRatio + cropRatio + supplementRatio);
        View remainderBar = layout5.findViewById(R.id.view4);
        LinearLayout.LayoutParams remainderBarParams = (LinearLayout.LayoutParams) remainderBar.getLayoutParams();
        remainderBarParams.weight = (float) remainingRatio;
        remainderBar.setLayoutParams(remainderBarParams);
    }

    private void displayFarmRotation() {
        // Only paddocks whose inRotation string equals "True" count toward rotation area and
        // paddock count.
        double area = 0;
        int paddockCount = 0;
        for (int i = 0; i < paddocks.size(); i++) {
            Paddock paddock = paddocks.valueAt(i);
            if (paddock.inRotation.equals("True")) {
                area += paddock.area;
                paddockCount++;
            }
        }
        finder.textView(R.id.textView11).setText(new DecimalFormat("#").format(area) + " ha; " + paddockCount + " paddocks in rotation.");

        // Sums the daily grazing area over all loaded herds. A separate tool is used so the shared
        // herdCalculationModel stays set to the current herd.
        double daily = 0;
        HerdEnergyCalculationTool herdTool = new HerdEnergyCalculationTool();
        Herd herd;
        for (int i = 0; i < herds.size(); i++) {
            herd = herds.valueAt(i);
            herdTool.setHerd(herd);
            daily += herdTool.totalGrazingArea();
        }

        finder.textView(R.id.textView10).setText(new DecimalFormat("0.00").format(daily) + " ha of pasture grazed per day.");

        // Zero daily grazing hides the rotation-length panel, so the area / daily division below
        // never runs with a zero divisor.
        if (daily == 0) {
            finder.view(R.id.layout6).setVisibility(android.view.View.GONE);
        } else {
            // For example, 40 ha in rotation / 1.6 ha per day gives "25 days long".
            double days = area / daily;

            String number;
            String suffix;
            // Rotations longer than 365 days are shown as "1+ years long".
            if (days > 365) {
                number = "1+";
                suffix = "\nyears long";
            } else {
                number = new DecimalFormat("0").format(days);
                suffix = "\ndays long";
            }
            // The singular is used when the rounded value is "1", for example 1.4 days. "1+" does
            // not match, so it keeps "years".
            if (number.equals("1"))
                suffix = "\nday long";
            SpannableString total = new SpannableString(number + suffix);
            total.setSpan(new RelativeSizeSpan(0.43f), number.length() + 1, number.length() + suffix.length(), 0);
            finder.textView(R.id.textView12).setText(total);
            finder.view(R.id.layout6).setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * viewFlipper1 shows child 2 when the herd exists and child 1 otherwise. viewFlipper2 shows
     * child 0 with no herd, child 1 with no feeding plans, and child 2 when intake is drawn.
     */
    private void display() {
        ViewFlipper viewFlipper1 = finder.viewFlipper(R.id.viewFlipper1);
        ViewFlipper viewFlipper2 = finder.viewFlipper(R.id.viewFlipper2);

        // The title uses herdId even when the herd is missing.
        setTitle("Herd " + herdId);

        Herd herd = herds.get(herdId);

        if (herd != null) {

            // Must come before displayEnergyNeeds and displayEnergyIntake, which read totals from
            // this model.
            herdCalculationModel.setHerd(herd);
            displayEnergyNeeds();

            if (viewFlipper1.getDisplayedChild() != 2)
                viewFlipper1.setDisplayedChild(2);

            // When the herd has no plans of any kind, intake and rotation are not computed.
            boolean addFeed = herd.cropFeedingPlans.isEmpty() &&
                    herd.pastureFeedingPlans.isEmpty() &&
                    herd.supplementFeedingPlans.isEmpty();

            if (addFeed) {

                if (viewFlipper2.getDisplayedChild() != 1)
                    viewFlipper2.setDisplayedChild(1);

            } else {

                if (viewFlipper2.getDisplayedChild() != 2)
                    viewFlipper2.setDisplayedChild(2);

                displayEnergyIntake();
                displayFarmRotation();
            }

        } else {
            if (viewFlipper1.getDisplayedChild() != 1)
                viewFlipper1.setDisplayedChild(1);
            if (viewFlipper2.getDisplayedChild() != 0)
                viewFlipper2.setDisplayedChild(0);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader creation for both ids is delegated to entityManager.
        return entityManager.getLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The herd result triggers the paddock load, and the paddock result triggers display(), so
        // display() always sees paddocks loaded after the herds it uses.
        switch (loader.getId()) {
            case FarmContentProvider.Queries.HERD_INCLUDE_ALL:
                herds = entityManager.get(Herd.class, cursor);
                getSupportLoaderManager().restartLoader(FarmContentProvider.Queries.PADDOCK, null, this);
                break;
            case FarmContentProvider.Queries.PADDOCK:
                paddocks = entityManager.get(Paddock.class, cursor);
                display();
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
