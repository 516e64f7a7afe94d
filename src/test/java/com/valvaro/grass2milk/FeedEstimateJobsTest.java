package com.valvaro.grass2milk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.FarmContentProvider.Queries;
import com.valvaro.grass2milk.data.FarmContentProvider.Uris;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.Entity;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * One test per job: a herd's feed estimate driven through the real screens (taps, menu
 * clicks, typing) with the real provider and SQLite. The expected figures were worked out by hand
 * from the formulas in research/ (CowModel's formula list, PastureModel, CropModel,
 * SupplementModel) on this input, with the clock on 18 December 2026, 09:00.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedEstimateJobsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Calendar now = Calendar.getInstance();
        now.clear();
        now.set(2026, Calendar.DECEMBER, 18, 9, 0);
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newHerdAndItsEnergyNeeds() throws Exception {
        menu(main, R.id.menu_add);
        FeedEstimateActivity estimate = next(main, FeedEstimateActivity.class, null);
        Loaders.await(() -> find(estimate, "No herd yet.") != null);
        assertEquals("Herd 1", estimate.getTitle().toString());
        tap(estimate, "Enter energy needs");
        EnergyNeedsActivity needs = next(estimate, EnergyNeedsActivity.class, null);

        // Each missing field stops the save with its own message, and nothing is stored.
        save(needs, "Please enter the herd size.");
        type(needs, R.id.editText1, "120");
        save(needs, "Please enter the age.");
        tap(needs, "Use the breed's default live-weight");
        save(needs, "Please enter the weight.");
        type(needs, R.id.editText2, "480");
        save(needs, "Please enter the age.");
        type(needs, R.id.editText3, "3.5");
        save(needs, "Please enter the distance.");
        type(needs, R.id.editText4, "2.5");
        save(needs, "Please select the breed.");
        tap(needs, "Select breed");
        pick(needs, BreedListActivitySelect.class, "Friesian x Jersey");
        assertEquals("A Friesian x Jersey cow has a default live-weight of 450 kg in condition 5 and produces"
                + " milk containing 5.0% fat and 3.9% protein.", text(needs, R.id.textView2));
        save(needs, "Please select the calving date.");
        assertEquals(0, count(Queries.HERD));

        tap(needs, "Select calving date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.MARCH, 5);
        Button set = picker.getButton(DatePickerDialog.BUTTON_POSITIVE);
        assertEquals("Set", set.getText().toString());
        set.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5th March 2027.", text(needs, R.id.textView7));
        // 77 days to calving: 282 - 77.
        assertEquals("A typical cow in the herd is now about 205 days pregnant.", text(needs, R.id.textView8));

        // Condition scores move in 0.1 steps and stay within 0..6.
        View current = (View) needs.findViewById(R.id.textView3).getParent();
        View planned = (View) needs.findViewById(R.id.textView4).getParent();
        for (int i = 0; i < 5; i++) tap(current, "-");
        assertEquals("4.5", text(needs, R.id.textView3));
        for (int i = 0; i < 12; i++) tap(planned, "+");
        assertEquals("6.0", text(needs, R.id.textView4));
        for (int i = 0; i < 62; i++) tap(planned, "-");
        assertEquals("0.0", text(needs, R.id.textView4));
        for (int i = 0; i < 50; i++) tap(planned, "+");
        assertEquals("5.0", text(needs, R.id.textView4));
        ((Spinner) needs.findViewById(R.id.spinner1)).setSelection(2);

        // Milk production left empty is stored as 0.
        menu(needs, R.id.menu_save);
        assertTrue(needs.isFinishing());
        Loaders.await(() -> text(estimate, R.id.textView3).length() > 0);
        assertEquals("120 Friesian x Jersey.\nAverage age is 3.5 years.\nCurrently at 4.5 CS.\nNext month 5.0 CS.\n"
                + "Output is 0 kg MS/day.\nCalving in 77 days.\nGrazing hilly terrain.\nWalking 2.5 km a day.",
                text(estimate, R.id.textView2));
        // CowModel: 480 kg at CS 5, CS 4.5 to 5.0, age 3.5, hilly, 2.5 km, no milk, 205 days
        // pregnant, 5.0% fat, 3.9% protein, diet 12 MJ/kg DM: 118.8 MJME.
        assertEquals("119\nMJME / cow", text(estimate, R.id.textView3));
        Loaders.await(() -> find(main, "Herd 1") != null);

        tap(estimate, "Edit energy needs");
        EnergyNeedsActivity again = next(estimate, EnergyNeedsActivity.class, null);
        assertEquals("120", text(again, R.id.editText1));
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        assertEquals("480", text(again, R.id.editText2));
        assertEquals("3.5", text(again, R.id.editText3));
        assertEquals("2.5", text(again, R.id.editText4));
        assertEquals("0", text(again, R.id.editText5));
        assertEquals("4.5", text(again, R.id.textView3));
        assertEquals("5.0", text(again, R.id.textView4));
        assertEquals("Hilly", ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItem());
        assertEquals("Friesian x Jersey.", text(again, R.id.textView1));
        assertEquals("5th March 2027.", text(again, R.id.textView7));
    }

    @Test
    public void energyIntake() throws Exception {
        Paddock p1 = paddock("P1", 4, "True");
        Paddock p2 = paddock("P2", 6, "True");
        herd(1, 250);
        herd(2, 100);
        pasture(2, p2, 10);
        FeedEstimateActivity estimate = estimate(1);
        assertEquals("160\nMJME / cow", text(estimate, R.id.textView3));
        tap(estimate, "Add feed");
        EnergyIntakeActivity intake = next(estimate, EnergyIntakeActivity.class, null);

        // Energy lines below: per cow = energy / 250 cows, share of the needs per cow of the diet
        // so far (CowModel: Jersey 400 kg, age 5, flat, 1 km, 1.5 kg MS, CS 5 to 5, not pregnant).
        addFeed(intake, "Pasture");
        pick(intake, PaddockListActivitySelect.class, "P1");
        View pasture = card(intake, 0);
        assertEquals(1, flipper(pasture).getDisplayedChild());
        // 20% of 4 ha; (2200 - 1500) kg * 0.8 ha * 12 = 6720 MJ, 26.9 per cow; needs 160.3.
        assertEquals("Pasture:  0.80 ha", title(pasture));
        assertEquals("27  MJME / cow   =   17% of needs.", text(pasture, R.id.textView8));
        assertEquals("Pasture: 0.80 ha     All herds: 1.40 ha", totals(intake));
        View form = flipper(pasture).getChildAt(1);
        type(form, R.id.editText1, "50");
        form.findViewById(R.id.button4).performClick();
        form.findViewById(R.id.button7).performClick();
        type(form, R.id.editText3, "1600");
        assertEquals("2250", text(form, R.id.editText2));
        assertEquals("11.9", text(form, R.id.editText4));
        // 2 ha; 650 kg * 2 ha * 11.9 = 15470 MJ, 61.9 per cow; needs 160.9 on an 11.9 diet.
        assertEquals("Pasture:  2.00 ha", title(pasture));
        assertEquals("62  MJME / cow   =   38% of needs.", text(pasture, R.id.textView8));
        assertEquals("Pasture: 2.00 ha     All herds: 2.60 ha", totals(intake));

        addFeed(intake, "Crop");
        pick(intake, CropListActivitySelect.class, "Kale");
        View crop = card(intake, 1);
        assertEquals("Kale:  0.00 ha", title(crop));
        tap(crop, "<   Select Paddock   >");
        pick(intake, PaddockListActivitySelect.class, "P2");
        assertEquals("Kale:  0.30 ha", title(crop));
        type(crop, R.id.editText1, "2");
        flipper(crop).getChildAt(1).findViewById(R.id.button2).performClick();
        // 3% of 6 ha; 0.18 ha * 12000 kg * 75% * 11.0 = 17820 MJ, 71.3 per cow; needs 164.1.
        assertEquals("Kale:  0.18 ha", title(crop));
        assertEquals("71  MJME / cow   =   43% of needs.", text(crop, R.id.textView4));

        addFeed(intake, "Supplement");
        pick(intake, SupplementListActivitySelect.class, "Barley");
        View supplement = card(intake, 2);
        assertEquals("Barley", title(supplement));
        flipper(supplement).getChildAt(1).findViewById(R.id.button2).performClick();
        // 1.1 t * 87% DM * 95% * 12.0 = 10909.8 MJ, 43.6 per cow; needs 163.2.
        assertEquals("44  MJME / cow   =   27% of needs.", text(flipper(supplement).getChildAt(1), R.id.textView2));
        // Shares of the needs, the rest up to 1.2: 61.9, 71.3 and 43.6 of 163.2.
        assertBar(intake, 0.3792, 0.4368, 0.2674, 0.1167, R.id.view7, R.id.view8, R.id.view9, R.id.view10);

        addFeed(intake, "Crop");
        pick(intake, CropListActivitySelect.class, "Turnips");

        // A header tap collapses the card, whose own buttons still change the plan.
        tap(header(pasture), "Pasture:  2.00 ha");
        assertEquals(0, flipper(pasture).getDisplayedChild());
        assertEquals("50%", text(flipper(pasture).getChildAt(0), R.id.textView1));
        flipper(pasture).getChildAt(0).findViewById(R.id.button1).performClick();
        assertEquals("Pasture:  1.80 ha", title(pasture));
        assertEquals("Pasture: 1.80 ha     All herds: 2.40 ha", totals(intake));
        flipper(pasture).getChildAt(0).findViewById(R.id.button2).performClick();
        tap(header(pasture), "Pasture:  2.00 ha");
        assertEquals(1, flipper(pasture).getDisplayedChild());

        // The Turnips card has no paddock, so it is not stored.
        menu(intake, R.id.menu_save);
        assertTrue(intake.isFinishing());
        assertEquals(1, count(Queries.CROP_FEEDING_PLAN));
        ViewGroup rows = (ViewGroup) estimate.findViewById(R.id.layout2);
        Loaders.await(() -> rows.getChildCount() == 3);
        assertEquals("50% of P1 (Pasture: 2.00 ha)", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("3% of P2 (Kale: 0.18 ha)", ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals("1.1 t of Barley", ((TextView) rows.getChildAt(2)).getText().toString());
        // 44199.8 MJ over 250 cows; 957 kg DM less waste, 1300 + 1620 + 909.2 kg = 3.83 t.
        assertEquals("177\nMJME / cow", text(estimate, R.id.textView6));
        assertEquals("163\nMJME / cow", text(estimate, R.id.textView3));
        assertEquals("2.0 ha of pasture (125 cows / ha)", text(estimate, R.id.textView7));
        assertEquals("3.8 t of dry matter (15.3 kg / cow)", text(estimate, R.id.textView8));
        assertEquals("8% feed surplus", text(estimate, R.id.textView9));
        assertBar(estimate, 0.3792, 0.4368, 0.2674, 0.1167, R.id.view1, R.id.view2, R.id.view3, R.id.view4);
        // 10 ha in rotation grazed at 2.0 + 0.6 ha a day.
        assertEquals("2.60 ha of pasture grazed per day.", text(estimate, R.id.textView10));
        assertEquals("10 ha; 2 paddocks in rotation.", text(estimate, R.id.textView11));
        assertEquals("4\ndays long", text(estimate, R.id.textView12));

        // Reopened, the stored plans are collapsed; Edit expands one, Delete removes one.
        tap(estimate, "Edit energy intake");
        EnergyIntakeActivity reopened = next(estimate, EnergyIntakeActivity.class, R.id.textView3);
        for (int i = 0; i < 3; i++) assertEquals(0, flipper(card(reopened, i)).getDisplayedChild());
        header(card(reopened, 2)).performLongClick();
        assertTrue(card(reopened, 2).isSelected());
        tap(reopened, "Edit");
        assertEquals(1, flipper(card(reopened, 2)).getDisplayedChild());
        header(card(reopened, 1)).performLongClick();
        tap(reopened, "Delete");
        assertEquals("Are you sure you want to remove the feed entry?", yes());
        assertEquals(3, ((ViewGroup) reopened.findViewById(R.id.layout1)).getChildCount());
        assertEquals(0, count(Queries.CROP_FEEDING_PLAN));
        Loaders.await(() -> rows.getChildCount() == 2);
    }

    @Test
    public void intakeOutlivesARecreationAndFeedsDeletedWhileItsCardsAreOpen() throws Exception {
        Paddock p1 = paddock("P1", 4, "True");
        herd(1, 250);
        FeedEstimateActivity estimate = estimate(1);
        tap(estimate, "Add feed");
        // Recreated while a list was open: the answer comes before the herds load, and the card it
        // was for went with the old screen.
        Bundle saved = new Bundle();
        saved.putInt("herdId", 1);
        ActivityController<EnergyIntakeActivity> controller = Robolectric.buildActivity(EnergyIntakeActivity.class,
                shadowOf(estimate).getNextStartedActivity()).create(saved);
        controller.get().onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("paddock", p1));
        controller.start().postCreate(saved).resume().visible();
        EnergyIntakeActivity intake = controller.get();
        Loaders.settle();
        assertEquals(1, ((ViewGroup) intake.findViewById(R.id.layout1)).getChildCount());

        // The picked paddock, crop and supplement are deleted from their lists while the new
        // cards are open: the cards stay, count for nothing and are not stored.
        addFeed(intake, "Pasture");
        pick(intake, PaddockListActivitySelect.class, "P1");
        addFeed(intake, "Crop");
        Crop kale = (Crop) pick(intake, CropListActivitySelect.class, "Kale").getSerializableExtra("crop");
        addFeed(intake, "Supplement");
        Supplement barley = (Supplement) pick(intake, SupplementListActivitySelect.class, "Barley").getSerializableExtra("supplement");
        for (Uri row : new Uri[]{Uris.to(Queries.PADDOCK_ID, p1.id), Uris.to(Queries.CROP_ID, kale.id),
                Uris.to(Queries.SUPPLEMENT_ID, barley.id)}) {
            assertEquals(1, main.getContentResolver().delete(row, null, null));
        }
        Loaders.settle();
        assertEquals("Pasture:  0.00 ha", title(card(intake, 0)));
        assertEquals("Kale:  0.00 ha", title(card(intake, 1)));
        assertEquals("0  MJME / cow   =   0% of needs.", text(card(intake, 1), R.id.textView4));
        header(card(intake, 2)).performLongClick();
        assertTrue(card(intake, 2).isSelected());
        menu(intake, R.id.menu_save);
        assertTrue(intake.isFinishing());
        assertEquals(0, count(Queries.PASTURE_FEEDING_PLAN) + count(Queries.CROP_FEEDING_PLAN) + count(Queries.SUPPLEMENT_FEEDING_PLAN));
    }

    @Test
    public void screensLetGoOfTheirObserversWhenClosed() throws Exception {
        Paddock p1 = paddock("P1", 4, "True");
        herd(1, 250);
        pasture(1, p1, 20);
        cropAndHay(p1);
        Uri plans = Uris.to(Queries.SUPPLEMENT_FEEDING_PLAN);
        int watching = observers(plans);
        ActivityController<FeedEstimateActivity> estimate = Robolectric.buildActivity(FeedEstimateActivity.class,
                new Intent(main, FeedEstimateActivity.class).putExtra("id", 1)).setup();
        Loaders.await(() -> find(estimate.get(), "Edit energy intake") != null);

        // Every card, opened, watches its paddock, crop or supplement until it is deleted or the
        // screen is destroyed; the needs screen watches the breed.
        Uri paddock = Uris.to(Queries.PADDOCK_ID, p1.id), crop = Uris.to(Queries.CROP_ID, 3),
                supplement = Uris.to(Queries.SUPPLEMENT_ID, 1), breed = Uris.to(Queries.BREED_ID, 2);
        int[] before = {observers(paddock), observers(crop), observers(supplement), observers(breed)};
        tap(estimate.get(), "Edit energy intake");
        ActivityController<EnergyIntakeActivity> intake = Robolectric.buildActivity(EnergyIntakeActivity.class,
                shadowOf(estimate.get()).getNextStartedActivity()).setup();
        Loaders.await(() -> text(intake.get(), R.id.textView3).length() > 0);
        for (int i = 0; i < 3; i++) header(card(intake.get(), i)).performClick();
        assertEquals(before[0] + 5, observers(paddock));
        assertEquals(before[1] + 2, observers(crop));
        assertEquals(before[2] + 2, observers(supplement));
        header(card(intake.get(), 2)).performLongClick();
        tap(intake.get(), "Delete");
        yes();
        assertEquals(before[2], observers(supplement));
        intake.pause().stop().destroy();
        assertEquals(before[0], observers(paddock));
        assertEquals(before[1], observers(crop));

        tap(estimate.get(), "Edit energy needs");
        ActivityController<EnergyNeedsActivity> needs = Robolectric.buildActivity(EnergyNeedsActivity.class,
                shadowOf(estimate.get()).getNextStartedActivity()).setup();
        assertEquals(before[3] + 1, observers(breed));
        // Recreated, it redraws the condition scores from the herd it kept.
        tap((View) needs.get().findViewById(R.id.textView3).getParent(), "-");
        needs.recreate();
        assertEquals("4.9", text(needs.get(), R.id.textView3));
        assertEquals("5.0", text(needs.get(), R.id.textView4));
        assertEquals(before[3] + 1, observers(breed));
        needs.pause().stop().destroy();
        assertEquals(before[3], observers(breed));
        assertTrue(observers(plans) > watching);
        estimate.pause().stop().destroy();
        assertEquals(watching, observers(plans));
    }

    @Test
    public void feedingPlan() throws Exception {
        Paddock p1 = paddock("P1", 4, "True");
        Paddock p2 = paddock("P2", 6, "True");
        paddock("P3", 5, "False");
        herd(1, 250);
        herd(2, 100);
        SupplementFeedingPlan hay = new SupplementFeedingPlan();
        hay.herdId = 1;
        hay.supplementId = 1;
        hay.tonnesFed = 1;
        save(hay);
        FeedEstimateActivity estimate = estimate(1);
        tap(estimate, "Feeding plan");
        FeedingPlanActivity plan = next(estimate, FeedingPlanActivity.class, R.id.textView2);
        assertEquals("2 paddocks   (10 ha)", text(plan, R.id.textView2));
        assertEquals("Herd 1:  0.00 ha / day\nHerd 2:  0.00 ha / day", text(plan, R.id.textView4));
        assertEquals("No pasture is being grazed.", text(plan, R.id.textView5));
        tap(plan, "View paddocks");
        assertEquals(PaddockListActivityEdit.class.getName(),
                shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        // 5% of 4 ha and 2% of 6 ha: 0.32 ha a day; 10 ha / 0.32 = 31.25 days, / 30 = 1.04.
        pasture(1, p1, 5);
        pasture(2, p2, 2);
        tap(estimate, "Feeding plan");
        FeedingPlanActivity both = next(estimate, FeedingPlanActivity.class, R.id.textView2);
        assertEquals("The total grazing rate is 0.32 ha / day.", text(both, R.id.textView3));
        assertEquals("Herd 1:  0.20 ha / day\nHerd 2:  0.12 ha / day", text(both, R.id.textView4));
        assertEquals("The rotation length is 31 days or about 1 month.", text(both, R.id.textView5));
    }

    @Test
    public void clearEstimate() throws Exception {
        Paddock p1 = paddock("P1", 4, "True");
        herd(1, 250);
        herd(2, 100);
        pasture(1, p1, 20);
        pasture(2, p1, 10);
        cropAndHay(p1);
        FeedEstimateActivity estimate = estimate(1);
        menu(estimate, R.id.menu_delete);
        assertEquals("Are you sure?", yes());
        Loaders.await(() -> find(estimate, "No herd yet.") != null);
        assertNotNull(find(estimate, "Enter the herd's energy needs first."));
        assertEquals(1, count(Queries.HERD));
        assertEquals(1, count(Queries.PASTURE_FEEDING_PLAN));
        assertEquals(0, count(Queries.CROP_FEEDING_PLAN));
        assertEquals(0, count(Queries.SUPPLEMENT_FEEDING_PLAN));
        Loaders.await(() -> find(main, "Herd 1") == null && find(main, "Herd 2") != null);
    }

    @Test
    public void up() throws Exception {
        Paddock p1 = paddock("P1", 4, "True");
        herd(1, 250);
        pasture(1, p1, 20);
        ActivityController<FeedEstimateActivity> controller = Robolectric.buildActivity(FeedEstimateActivity.class,
                new Intent(main, FeedEstimateActivity.class).putExtra("id", 1)).setup();
        FeedEstimateActivity estimate = controller.get();
        Loaders.await(() -> find(estimate, "Feeding plan") != null);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, estimate.getPackageManager()
                .getActivityInfo(estimate.getComponentName(), 0).launchMode);

        tap(estimate, "Edit energy needs");
        upTo(FeedEstimateActivity.class, next(estimate, EnergyNeedsActivity.class, null), controller);
        tap(estimate, "Edit energy intake");
        upTo(FeedEstimateActivity.class, next(estimate, EnergyIntakeActivity.class, null), controller);
        tap(estimate, "Feeding plan");
        upTo(FeedEstimateActivity.class, next(estimate, FeedingPlanActivity.class, R.id.textView2), controller);
        menu(estimate, R.id.menu_settings);
        upTo(FeedEstimateActivity.class, next(estimate, SettingsActivity.class, null), controller);
        upTo(MainActivity.class, estimate, null);
    }

    // Up starts the parent with FLAG_ACTIVITY_CLEAR_TOP and finishes; the singleTop feed estimate
    // gets that intent as a new intent and still shows the same herd.
    private static void upTo(Class<?> parent, Activity child, ActivityController<FeedEstimateActivity> estimate)
            throws Exception {
        menu(child, android.R.id.home);
        Intent up = shadowOf(child).getNextStartedActivity();
        assertEquals(parent.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(child.isFinishing());
        if (estimate == null) return;
        estimate.newIntent(up);
        Loaders.settle();
        assertEquals("Herd 1", estimate.get().getTitle().toString());
        assertTrue(text(estimate.get(), R.id.textView2).startsWith("250 Jersey."));
    }

    // --- the data a job starts from, stored through EntityManager

    private void save(Entity entity) {
        new EntityManager(main).save(entity);
    }

    /** A Jersey herd (breed 2 of assets/breeds.txt), not pregnant: calving is 348 days away. */
    private void herd(int id, int size) {
        Herd herd = new Herd();
        herd.id = id;
        herd.breedId = 2;
        herd.size = size;
        herd.averageAge = 5;
        herd.grazingTerrain = "Flat";
        herd.distanceWalked = 1;
        herd.milkProduction = 1.5;
        herd.calvingDate = "2027-12-01";
        save(herd);
    }

    private Paddock paddock(String name, double area, String inRotation) {
        Paddock paddock = new Paddock();
        paddock.name = name;
        paddock.area = area;
        paddock.inRotation = inRotation;
        save(paddock);
        paddock.id = paddock.rowId;
        return paddock;
    }

    /** Herd 1 grazes 5% of the paddock as crop 3 and is fed a tonne of supplement 1. */
    private void cropAndHay(Paddock p1) {
        CropFeedingPlan kale = new CropFeedingPlan();
        kale.herdId = 1;
        kale.paddockId = p1.id;
        kale.cropId = 3;
        kale.fraction = 5;
        save(kale);
        SupplementFeedingPlan hay = new SupplementFeedingPlan();
        hay.herdId = 1;
        hay.supplementId = 1;
        hay.tonnesFed = 1;
        save(hay);
    }

    private void pasture(int herdId, Paddock paddock, double fraction) {
        PastureFeedingPlan plan = new PastureFeedingPlan();
        plan.herdId = herdId;
        plan.paddockId = paddock.id;
        plan.fraction = fraction;
        plan.pregrazingCover = 2500;
        plan.postgrazingCover = 1500;
        plan.me = 11;
        save(plan);
    }

    private int observers(Uri uri) {
        return shadowOf(main.getContentResolver()).getContentObservers(uri).size();
    }

    private int count(int table) {
        try (Cursor cursor = main.getContentResolver().query(FarmContentProvider.Uris.to(table), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    // --- a person on the screens

    private FeedEstimateActivity estimate(int herdId) throws Exception {
        FeedEstimateActivity estimate = Robolectric.buildActivity(FeedEstimateActivity.class,
                new Intent(main, FeedEstimateActivity.class).putExtra("id", herdId)).setup().get();
        Loaders.await(() -> ((ViewFlipper) estimate.findViewById(R.id.viewFlipper1)).getDisplayedChild() != 0);
        return estimate;
    }

    /** Opens the screen the activity started last; loaded once the TextView with that id has text, or after a settle. */
    private static <T extends Activity> T next(Activity from, Class<T> screen, Integer loaded) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        if (loaded != null) Loaders.await(() -> text(activity, loaded).length() > 0);
        else Loaders.settle();
        return activity;
    }

    /** Taps the row reading rowText in the list the caller opened for a result, hands it back and returns it. */
    private static Intent pick(Activity caller, Class<? extends Activity> list, String rowText) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(list.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(list, request.intent).setup().get();
        Loaders.await(() -> find(picker, rowText) != null);
        tap(picker, rowText);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Loaders.settle();
        return shadowOf(picker).getResultIntent();
    }

    private static void addFeed(EnergyIntakeActivity intake, String type) {
        menu(intake, R.id.menu_add);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(type));
    }

    private static void save(EnergyNeedsActivity needs, String message) {
        menu(needs, R.id.menu_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(needs.isFinishing());
    }

    /** Answers "Yes" to the open dialog and returns its message. */
    private static String yes() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button yes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        Loaders.settle();
        return shadowOf(dialog).getMessage().toString();
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Object scope, int id, String text) {
        EditText field = scope instanceof Activity ? ((Activity) scope).findViewById(id) : ((View) scope).findViewById(id);
        field.setText(text);
    }

    /** Taps the text on the screen, as it shows in the action bar, a list row or a button. */
    private static void tap(Activity activity, String text) {
        find(activity, text);
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View scope, String text) {
        View view = find(scope, text);
        assertNotNull("\"" + text + "\" is not on the screen", view);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out at 480 x 800 px, as a phone shows it, and finds the text on it. */
    private static View find(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        return find(screen, text);
    }

    private static View find(View view, String text) {
        return ListsAndEditorsTest.find(view, text);
    }

    private static String text(Object scope, int id) {
        View view = scope instanceof Activity ? ((Activity) scope).findViewById(id) : ((View) scope).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static View card(EnergyIntakeActivity intake, int index) {
        // Child 0 of the card list is the empty-list hint.
        return ((ViewGroup) intake.findViewById(R.id.layout1)).getChildAt(index + 1);
    }

    private static View header(View card) {
        return card.findViewById(R.id.layout1);
    }

    private static String title(View card) {
        return text(header(card), R.id.textView2);
    }

    private static ViewFlipper flipper(View card) {
        return card.findViewById(R.id.viewFlipper1);
    }

    private static String totals(EnergyIntakeActivity intake) {
        return text(intake.findViewById(R.id.layout2), R.id.textView3);
    }

    private static void assertBar(Activity activity, double pasture, double crop, double supplement, double rest, int... views) {
        double[] expected = {pasture, crop, supplement, rest};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], ((LinearLayout.LayoutParams) activity.findViewById(views[i]).getLayoutParams()).weight, 0.001);
        }
    }
}
