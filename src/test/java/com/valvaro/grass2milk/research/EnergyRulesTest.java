package com.valvaro.grass2milk.research;

import static org.junit.Assert.assertEquals;

import android.text.format.Time;

import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.tools.MathTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Expected values are worked out from the formulas in the models' comments. The herd: 100 Friesians
 * (500 kg, fat 4.4, protein 3.6), 3 years old, condition 4 now and 4.5 planned, 1.8 kg milk solids,
 * undulating terrain (factor 1.5), walking 2 km.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyRulesTest {

    private final HerdEnergyCalculationTool tool = new HerdEnergyCalculationTool();

    @Test
    public void intakeFromPlansGrazingAreaStockingRateAndSurplus() {
        Herd herd = herd(450, inDays(300));
        // pasture: 10% of 10 ha = 1 ha, (2500 - 1500) kg * 1 ha = 1000 kg DM, * ME 11 = 11000 MJ
        herd.pastureFeedingPlans.add(pasturePlan(paddock(10), 10, 2500, 1500));
        // post-grazing 2000 capped at pre-grazing 1800: 0 kg DM on 100% of 6 ha = 6 ha
        herd.pastureFeedingPlans.add(pasturePlan(paddock(6), 100, 1800, 2000));
        herd.pastureFeedingPlans.add(pasturePlan(null, 50, 2500, 1500));
        // crop: 1% of 8 ha = 0.08 ha, 12000 * 0.08 = 960 kg, utilisation 100 - 20 = 80%: 768 kg DM,
        // * ME 11 = 8448 MJ
        herd.cropFeedingPlans.add(cropPlan(paddock(8), crop(12000, 11, 20)));
        herd.cropFeedingPlans.add(cropPlan(null, crop(12000, 11, 20)));
        herd.cropFeedingPlans.add(cropPlan(paddock(8), null));
        // supplement: 0.5 t * 1000 * 35% = 175 kg, 10% wastage leaves 157.5 kg DM, * ME 11 = 1732.5 MJ
        herd.supplementFeedingPlans.add(supplementPlan(0.5, supplement(35, 10, 11)));
        herd.supplementFeedingPlans.add(supplementPlan(0.5, null));
        tool.setHerd(herd);

        assertEquals(11000, tool.totalPastureMetabolizingEnergyIntake(), 1e-6);
        assertEquals(8448, tool.totalCropMetabolizingEnergyIntake(), 1e-6);
        assertEquals(1732.5, tool.totalSupplementMetabolizingEnergyIntake(), 1e-6);
        // 11000 + 8448 + 1732.5 = 21180.5 MJ; 1000 + 768 + 157.5 = 1925.5 kg DM
        assertEquals(21180.5, tool.totalMetabolizingEnergyIntake(), 1e-6);
        assertEquals(211.805, tool.totalMetabolizingEnergyIntakePerCow(), 1e-9);
        assertEquals(1925.5, tool.totalDryMatterIntake(), 1e-6);
        assertEquals(19.255, tool.totalDryMatterIntakePerCow(), 1e-9);
        // grazing area 1 + 6 + 0 = 7 ha: 100 / 7 cows per ha
        assertEquals(7, tool.totalGrazingArea(), 1e-9);
        assertEquals(100 / 7.0, tool.stockingRate(), 1e-9);
        // dietary ME 21180.5 / 1925.5 = 11 MJ/kg DM, not the default 12. As in the 450 kg case of
        // needsPerCow with EfficiencyA 0.72, EfficiencyB 0.62: A 51.856, B 4.8656, C 138.230,
        // E 22.815, no pregnancy; 1.06 * 217.767 = 230.8327 MJ per cow, 23083.27 for 100 cows
        assertEquals(230.8327097, tool.totalMetabolizingEnergyNeedsPerCow(), 1e-6);
        assertEquals(23083.27097, tool.totalMetabolizingEnergyNeeds(), 1e-4);
        // (21180.5 - 23083.271) / 23083.271 * 100 = -8.2431 %
        assertEquals(-8.2430734, tool.energyIntakeSurplus(), 1e-6);
    }

    @Test
    public void needsPerCowFollowWeightAndPregnancyWindow() {
        // Breed weight 500 (own weight 0), calving in 82 days: 282 - 82 = 200 days pregnant. No
        // plans: dietary ME 12, EfficiencyA 0.74, EfficiencyB 0.64, ratio 12 / 15.088.
        // Weight per condition unit 500 * 0.0658 = 32.9: 467.1 kg now, 483.55 kg planned, average
        // 475.325, gain 16.45 / 30 = 0.54833 kg/day. Age 3 < 4 and 475.325 < 500: logistic
        // efficiency 24.18445.
        // A (basal + activity + adjustment) 54.11492, B (walking 2 km * 0.004) 5.21164, C (milk)
        // 132.67754, D (pregnancy, day 200) 8.54645, E (gain, with milk) 24.33301, pregnancy factor
        // 1.47458: 1.06 * (A + B + C + E) + 1.06 * 1.47458 * D = 242.67593
        Herd herd = herd(0, inDays(82));
        tool.setHerd(herd);
        assertEquals(242.6759286, tool.totalMetabolizingEnergyNeedsPerCow(), 1e-6);
        assertEquals(200, tool.daysPregnant(herd.calvingDate), 0);

        // own weight 450 replaces the breed's, also as reference weight: 420.39 and 435.195 kg,
        // average 427.7925, gain 0.4935: A 49.91896, B 4.68383, C 132.48933, D 7.68090,
        // E 21.86773, factor 1.51919: 233.86635
        herd.optimalWeight = 450;
        assertEquals(233.8663475, tool.totalMetabolizingEnergyNeedsPerCow(), 1e-6);

        // calving more than 282 days ahead or already past: not pregnant, D = 0:
        // 1.06 * (49.91896 + 4.68383 + 132.48933 + 21.86773) = 221.49744
        for (int days : new int[]{300, -10}) {
            herd.calvingDate = inDays(days);
            assertEquals(221.4974438, tool.totalMetabolizingEnergyNeedsPerCow(), 1e-6);
            assertEquals(0, tool.daysPregnant(herd.calvingDate), 0);
        }
    }

    @Test
    public void roundSnapsToTheNearestMultipleOfItsRaster() {
        assertEquals(10.0, MathTool.round(8, 5), 0);
        assertEquals(5.0, MathTool.round(7.4, 5), 0);
        assertEquals(2500.0, MathTool.round(2476, 50), 0);
        assertEquals(0.5, MathTool.round(0.7, 0.5), 0);
        // tenths are stepped as whole numbers: 11.5 * 10 - 1 = 114 -> 11.4
        assertEquals(114.0, MathTool.round(11.5 * 10 - 1, 1), 0);
    }

    private static Herd herd(double optimalWeight, String calvingDate) {
        Herd herd = new Herd();
        herd.breed = new Breed();
        herd.breed.standardWeight = 500;
        herd.breed.milkFatPercentage = 4.4;
        herd.breed.milkProteinPercentage = 3.6;
        herd.size = 100;
        herd.optimalWeight = optimalWeight;
        herd.averageAge = 3;
        herd.currentCondition = 4;
        herd.plannedCondition = 4.5;
        herd.milkProduction = 1.8;
        herd.grazingTerrain = "Undulating";
        herd.distanceWalked = 2;
        herd.calvingDate = calvingDate;
        return herd;
    }

    /** Counted from the framework's clock, which daysTill reads and Robolectric sets. */
    private static String inDays(int days) {
        Time time = new Time();
        time.setToNow();
        time.set(time.toMillis(false) + days * 86400000L);
        return time.format3339(false);
    }

    private static Paddock paddock(double area) {
        Paddock paddock = new Paddock();
        paddock.area = area;
        return paddock;
    }

    private static PastureFeedingPlan pasturePlan(Paddock paddock, double fraction, double pre, double post) {
        PastureFeedingPlan plan = new PastureFeedingPlan();
        plan.paddock = paddock;
        plan.fraction = fraction;
        plan.pregrazingCover = pre;
        plan.postgrazingCover = post;
        plan.me = 11;
        return plan;
    }

    private static Crop crop(double yield, double me, double wastage) {
        Crop crop = new Crop();
        crop.yield = yield;
        crop.me = me;
        crop.wastage = wastage;
        return crop;
    }

    private static CropFeedingPlan cropPlan(Paddock paddock, Crop crop) {
        CropFeedingPlan plan = new CropFeedingPlan();
        plan.paddock = paddock;
        plan.crop = crop;
        plan.fraction = 1;
        return plan;
    }

    private static Supplement supplement(double dryMatter, double wastage, double me) {
        Supplement supplement = new Supplement();
        supplement.dryMatter = dryMatter;
        supplement.wastage = wastage;
        supplement.me = me;
        return supplement;
    }

    private static SupplementFeedingPlan supplementPlan(double tonnes, Supplement supplement) {
        SupplementFeedingPlan plan = new SupplementFeedingPlan();
        plan.tonnesFed = tonnes;
        plan.supplement = supplement;
        return plan;
    }
}
