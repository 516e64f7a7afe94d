package com.valvaro.grass2milk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.Supplement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherAddsNextHerdAndOpensStoredOne() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Loaders.settle();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedEstimateActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("id", 0));
        FeedEstimateActivity estimate = Robolectric.buildActivity(FeedEstimateActivity.class, add).setup().get();
        Loaders.settle();
        assertEquals("Herd 1", estimate.getTitle().toString());

        Herd herd = new Herd();
        herd.id = 4;
        herd.breedId = 1;
        herd.grazingTerrain = "Flat";
        herd.calvingDate = "2027-03-05";
        new EntityManager(main).save(herd);
        final ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        Loaders.await(() -> list.getAdapter().getCount() == 1);
        list.layout(0, 0, 480, 800);
        shadowOf(list).performItemClick(0);
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
        shadowOf(main).clickMenuItem(R.id.menu_add);
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void everyScreenOpens() throws Exception {
        // The energy intake is reached only once the herd is stored.
        Herd herd = new Herd();
        herd.id = 1;
        herd.breedId = 1;
        herd.grazingTerrain = "Flat";
        herd.calvingDate = "2027-03-05";
        new EntityManager(org.robolectric.RuntimeEnvironment.getApplication()).save(herd);
        Object[][] screens = {
                {MainActivity.class, null, null}, {FeedEstimateActivity.class, "id", 1},
                {SettingsActivity.class, null, null}, {EnergyNeedsActivity.class, "herd", herd},
                {EnergyIntakeActivity.class, "herdId", 1}, {FeedingPlanActivity.class, "herdId", 1},
                {BreedListActivityEdit.class, null, null}, {BreedListActivitySelect.class, null, null},
                {CropListActivityEdit.class, null, null}, {CropListActivitySelect.class, null, null},
                {SupplementListActivityEdit.class, null, null}, {SupplementListActivitySelect.class, null, null},
                {PaddockListActivityEdit.class, null, null}, {PaddockListActivitySelect.class, null, null},
                {PaddockActivity.class, "paddock", new Paddock()}, {BreedActivity.class, "breed", new Breed()},
                {CropActivity.class, "crop", new Crop()}, {SupplementActivity.class, "supplement", new Supplement()},
                {MeasureAreaActivity.class, "name", "P1"}, {AboutActivity.class, null, null}};
        for (Object[] screen : screens) {
            Intent intent = new Intent();
            if (screen[1] != null) intent.putExtra((String) screen[1], (java.io.Serializable) screen[2]);
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], intent).setup().get();
            Loaders.settle();
            assertEquals(screen[0].toString(), false, activity.isFinishing());
        }
    }
}
