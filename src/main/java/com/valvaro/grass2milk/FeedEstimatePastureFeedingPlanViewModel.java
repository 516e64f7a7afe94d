/*
 * Builds one intake row for a pasture feeding plan. Callers set the context and the plan, then
 * call inflate(), which inflates the pasture row layout and writes the plan's percentage, paddock
 * name and grazed area into its text view.
 */
package com.valvaro.grass2milk;

import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;

public class FeedEstimatePastureFeedingPlanViewModel {
    private FindTool finder = new FindTool();
    private android.support.v4.app.FragmentActivity context;
    private PastureFeedingPlan pastureFeedingPlan;

    public void setContext(android.support.v4.app.FragmentActivity context) {
        this.context = context;
    }

    public void setPastureFeedingPlan(PastureFeedingPlan pastureFeedingPlan) {
        this.pastureFeedingPlan = pastureFeedingPlan;
    }

    public android.view.View inflate() {
        // Inflated with no parent; the caller adds the returned view to its layout.
        android.view.View view = context.getLayoutInflater().inflate(R.layout.fragment_feed_estimate_intake_item_pasture, null);

        finder.setContext(view);
        // Area is fraction / 100 times the paddock area, so 40 on a 5 ha paddock shows "40%" and
        // "2.00 ha".
        finder.textView(R.id.textView1).setText(new DecimalFormat("0").format(pastureFeedingPlan.fraction) + "% of " + pastureFeedingPlan.paddock.name + " (Pasture: " + new DecimalFormat("0.00").format(pastureFeedingPlan.fraction / 100.0 * pastureFeedingPlan.paddock.area) + " ha)");

        return view;
    }
}
