package com.lannedex.mesh.ble.ui.fragment.tune;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.hosts.MeshLight;
import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.Pages;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.bean.tune.MeshTuneEffect;
import com.lannedex.mesh.ble.bean.tune.MeshTuneFile;
import com.lannedex.mesh.ble.ui.SingleBackPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Light shows: one made from the shipped template, its row given a light, saved, listed, played on
 * the light and deleted; a saved one opened again in the editor, played to its end and played again.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneListTest {

    private AppRun run;

    @Before
    public void setUp() {
        run = new AppRun("Home01", "1234", 0x04, 0x04);
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** The template's colours, 0.5 s, 1.5 s and 2.5 s in: red, green, blue (hue 0, 85, 170 of 255). */
    private static void plays(MeshLight light) {
        for (int hue : new int[]{0, 85, 170}) {
            await(light, hue);
        }
    }

    /** Runs the clock on, 10 ms at a time, until the light shows the colour of hue. */
    private static void await(final MeshLight light, final int hue) {
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                return light.getSat() == 0xFF && light.getHue() == hue;
            }
        });
    }

    @Test
    public void aShowFromTheTemplateIsSavedListedPlayedAndDeleted() {
        final TuneListFragment list = run.open(SingleBackPage.TUNE_LIST, new Bundle());
        list.getView().findViewById(R.id.fragment_tune_list_btn_new).performClick();
        TuneSelectTemplateFragment template = run.next(list.getActivity());
        final RecyclerView templates = (RecyclerView) ((ViewGroup) template.getView()
                .findViewById(R.id.fragment_base_section_container)).getChildAt(0);
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return templates.getAdapter().getItemCount() == 3;  // header, the template, footer
            }
        });
        assertTrue(AppRun.texts(Pages.row(templates, 1)).contains("Colours"));
        Pages.clickRow(templates, 1);
        template.getView().findViewById(R.id.step_footer_btn).performClick();
        assertTrue(template.getActivity().isFinishing());
        TuneDetails1Fragment details = run.next(template.getActivity());
        assertNotNull(details.getFragmentManager().findFragmentByTag("tune_tips_tag"));  // a new show's tips
        Pages.clickRow(details.listElement, 1);
        shadowOf(run.app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_pop_tune_element_edit_replace).performClick();
        TuneSelectElementFragment element = run.next(details.getActivity());
        Pages.clickRow((RecyclerView) element.getView().findViewById(R.id.fragment_tune_select_element_list), 0);
        run.back(element);
        shadowOf(details.getActivity()).clickMenuItem(R.id.menu_complete);
        assertTrue(details.getActivity().isFinishing());

        TuneListFragment saved = run.next(details.getActivity());
        assertTrue(AppRun.texts(Pages.row(saved.mList, 0)).containsAll(Arrays.asList("Colours", "1 elements, 3 effects")));
        Pages.clickRow(saved.mList, 0);
        plays(run.light(0));
        assertEquals(0, run.light(1).getSat());

        Pages.row(saved.mList, 0).performLongClick();
        Pages.row(saved.mList, 0).findViewById(R.id.adapter_tune_list_ibt_del).performClick();
        assertEquals(0, saved.mList.getAdapter().getItemCount());
        assertTrue(run.app.appDb.findMeshTune().isEmpty());
    }

    @Test
    public void aSavedShowOpensInTheEditorWithItsLights() {
        MeshTune tune = MeshTuneFile.getInstance(run.app, "tune/colours").encode();
        tune.replaceElement(1, run.app.meshBle.getMeshDevice(2));
        run.app.appDb.saveMeshTune(tune);
        TuneListFragment list = run.open(SingleBackPage.TUNE_LIST, new Bundle());

        Pages.row(list.mList, 0).performLongClick();
        Pages.row(list.mList, 0).findViewById(R.id.adapter_tune_list_ibt_settings).performClick();
        TuneDetails1Fragment details = run.next(list.getActivity());
        final View play = details.tunePlayView.findViewById(R.id.layout_tune_play_panel_ibt_play);
        play.performClick();
        plays(run.light(1));
        AppRun.await(new Callable<Boolean>() {  // played to its end
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                return !play.isSelected();
            }
        });
        play.performClick();  // plays it again
        plays(run.light(1));
    }

    @Test
    public void aSceneOnTheShowsSceneRowIsRecalledOnTheLights() {
        final MeshLight light = run.light(0);
        run.app.meshBle.setScene(1, 1);  // the light as it is, white
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return light.getScenes().containsKey(1);
            }
        });
        MeshTune tune = MeshTuneFile.getInstance(run.app, "tune/colours").encode();
        tune.replaceElement(1, run.app.meshBle.getMeshDevice(1));
        MeshTuneEffect recall = new MeshTuneEffect(0, 2800, "recall");
        recall.buildCommand(new MeshScene(1));
        tune.insertEffect(recall);
        run.app.appDb.saveMeshTune(tune);

        TuneListFragment list = run.open(SingleBackPage.TUNE_LIST, new Bundle());
        Pages.clickRow(list.mList, 0);
        await(light, 170);
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                return light.getSat() == 0;
            }
        });
    }
}
