/*
 * Builds one intake row for a supplement feeding plan. Callers set the context and the plan, then
 * call inflate(), which inflates the supplement row layout and writes the tonnes fed and the
 * supplement name into its text view.
 */
package com.valvaro.grass2milk;

import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;

public class FeedEstimateSupplementFeedingPlanViewModel {
    private FindTool finder = new FindTool();
    private android.support.v4.app.FragmentActivity context;
    private SupplementFeedingPlan supplementFeedingPlan;

    public void setContext(android.support.v4.app.FragmentActivity context) {
        this.context = context;
    }

    public void setSupplementFeedingPlan(SupplementFeedingPlan supplementFeedingPlan) {
        this.supplementFeedingPlan = supplementFeedingPlan;
    }

    public android.view.View inflate() {
        // Inflated with no parent; the caller adds the returned view to its layout.
        android.view.View view = context.getLayoutInflater().inflate(R.layout.fragment_feed_estimate_intake_item_supplement, null);

        finder.setContext(view);
        // Tonnes fed is shown with one decimal, so 2.46 appears as "2.5 t of" followed by the
        // supplement name.
        finder.textView(R.id.textView1).setText(new DecimalFormat("0.0").format(supplementFeedingPlan.tonnesFed) + " t of " + supplementFeedingPlan.supplement.name);

        return view;
    }
}
