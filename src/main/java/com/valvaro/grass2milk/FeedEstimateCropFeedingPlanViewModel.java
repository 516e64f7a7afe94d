/*
 * Builds one intake row for a crop feeding plan. Callers set the context and the plan, then call
 * inflate(), which inflates the crop row layout and writes the plan's percentage, paddock name,
 * crop name and area into its text view.
 */
package com.valvaro.grass2milk;

import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;

public class FeedEstimateCropFeedingPlanViewModel {
    private FindTool finder = new FindTool();
    private android.support.v4.app.FragmentActivity context;
    private CropFeedingPlan cropFeedingPlan;

    public void setContext(android.support.v4.app.FragmentActivity context) {
        this.context = context;
    }

    public void setCropFeedingPlan(CropFeedingPlan cropFeedingPlan) {
        this.cropFeedingPlan = cropFeedingPlan;
    }

    public android.view.View inflate() {
        // Inflated with no parent; the caller adds the returned view to its layout.
        android.view.View view = context.getLayoutInflater().inflate(R.layout.fragment_feed_estimate_intake_item_crop, null);

        finder.setContext(view);
        // Area is fraction / 100 times the paddock area, so 25 on an 8 ha paddock shows "25%" and
        // "2.00 ha".
        finder.textView(R.id.textView1).setText(new DecimalFormat("0").format(cropFeedingPlan.fraction) + "% of " + cropFeedingPlan.paddock.name + " (" + cropFeedingPlan.crop.name + ": " + new DecimalFormat("0.00").format(cropFeedingPlan.fraction / 100.0 * cropFeedingPlan.paddock.area) + " ha)");

        return view;
    }
}
