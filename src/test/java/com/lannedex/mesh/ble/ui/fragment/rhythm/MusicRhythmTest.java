package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lannedex.hosts.AudioCapture;
import com.lannedex.hosts.MediaLibrary;
import com.lannedex.hosts.MeshLight;
import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.Pages;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.rhythm.RhythmInfo;
import com.lannedex.mesh.ble.ui.fragment.SingleBackListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music rhythm tab: its songs from the media library, the lights chosen for it, the beats of
 * the playing song (or of the microphone) turned into colours for them as the settings say.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioCapture.class)
public class MusicRhythmTest {

    private static final byte[] QUIET = new byte[128];
    /** Bass bins at (64, 64): loudness 90.5 / 128 = 0.71. */
    private static final byte[] LOUD = new byte[128];

    static {
        Arrays.fill(LOUD, 2, 12, (byte) 64);
    }

    private AppRun run;
    private MusicRhythmFragment tab;

    @Before
    public void setUp() throws Exception {
        MediaLibrary media = MediaLibrary.install();
        media.addSong("Rain", "Band", 2000);
        media.addSong("Snow", "Band", 2000);
        run = new AppRun("Home01", "1234", 0x04, 0x04);
        run.main.findViewById(R.id.main_tab_music).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(run.main).getLastRequestedPermission().requestedPermissions[0]);
        AppRun.answer(run.main, true);
        tab = (MusicRhythmFragment) run.main.getSupportFragmentManager().findFragmentByTag("main_tab_4");
    }

    @After
    public void tearDown() {
        run.close();
    }

    private static void await(final MeshLight light, final int hue) {
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return light.getSat() == 0xFF && light.getHue() == hue;
            }
        });
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void aBeatOfTheSongColoursTheChosenLight() {
        assertTrue(AppRun.texts(tab.getView()).containsAll(Arrays.asList("All lights", "Rain-Band")));
        assertEquals(2, tab.musicList.getAdapter().getItemCount());
        tab.tvLights.performClick();
        MusicSelectControlFragment control = run.next(run.main);
        Pages.clickRow(control.selectList, 1);  // single lights
        MusicSelectLightsFragment lights = run.next(control.getActivity());
        Pages.clickRow(lights.mList, 1);  // the second light
        run.back(lights);
        run.back(control);

        Pages.clickRow(tab.musicList, 0);
        AudioCapture.fft(QUIET);
        AudioCapture.fft(LOUD);
        // smart colours: loudness 0.71 of the hue range 0..360 is 254 degrees, 180 on the light's 0..255
        await(run.light(1), 180);
        assertEquals(0, run.light(0).getSat());
    }

    @Test
    public void theOrderModeChosenInTheSettingsStepsTheHueEachBeat() {
        tab.getView().findViewById(R.id.fragment_music_rhythm_btn_settings).performClick();
        MusicRhythmSettingFragment settings = run.next(run.main);
        settings.tvColorMode.performClick();
        SingleBackListFragment list = run.next(settings.getActivity());
        assertEquals("Colour mode", ((TextView) list.getActivity().findViewById(R.id.x_fragment_title)).getText().toString());
        assertTrue(AppRun.texts(list.getView()).containsAll(Arrays.asList("Smart", "In order", "Random")));
        Pages.clickRow((RecyclerView) list.getView().findViewById(R.id.fragment_single_back_list), 1);
        run.back(list);
        assertEquals("In order", settings.tvColorMode.getText().toString());
        settings.onBackPressed();
        assertEquals(RhythmInfo.COLOR_MODE_ORDER, run.app.appDb.findRhythmInfo().getColorModeId());

        Pages.clickRow(tab.musicList, 0);
        AudioCapture.fft(LOUD);
        await(run.light(0), 0);  // red
        later();
        AudioCapture.fft(QUIET);
        AudioCapture.fft(LOUD);
        await(run.light(0), 36);  // a seventh of the way round: 51 degrees
    }

    @Test
    public void theDiscoModeDarkensTheLightsAfterABeat() {
        run.app.getRhythmInfo().setChangeModeId(RhythmInfo.CHANGE_MODE_DISCO);
        Pages.clickRow(tab.musicList, 0);
        AudioCapture.fft(LOUD);
        final MeshLight light = run.light(0);
        await(light, 180);
        assertTrue(light.isOn());
        later();
        AudioCapture.fft(QUIET);
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !light.isOn();
            }
        });
    }

    @Test
    public void theEndOfASongPlaysTheNextOne() {
        Pages.clickRow(tab.musicList, 0);
        assertTrue(AppRun.texts(tab.playView).contains("Rain"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertTrue(AppRun.texts(tab.playView).contains("Snow"));
        assertTrue(tab.playView.isPlaying());
    }

    @Test
    public void theMicrophoneColoursAllLights() {
        shadowOf(run.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    samples[offset + i] = (short) (i % 2 == 0 ? 16384 : -16384);
                }
                try {
                    Thread.sleep(20);  // as long as the hardware takes to fill it
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        try {
            tab.cbMicrophone.performClick();
            assertFalse(tab.fftView.isShown());
            // loudness 0.5: 180 degrees, 127 on the light's 0..255
            await(run.light(0), 127);
            await(run.light(1), 127);
            tab.cbMicrophone.performClick();
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }
}
