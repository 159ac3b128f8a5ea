/*
 * Edits the music-rhythm settings: color mode, change mode, maximum brightness and a color range.
 * initView takes the RhythmInfo from the app context, configures both sliders, then refreshUi
 * copies every value into the views. Mode choices go through a list page opened for result, and
 * the returned index is bounds-checked against the string array before it is stored. Slider
 * callbacks write straight into the same RhythmInfo, and only onBackPressed saves it to the
 * database.
 */
package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.rhythm.RhythmInfo;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.widgets.HopSeekBar;
import com.lannedex.mesh.ble.ui.widgets.RangeSeekBar;

public class MusicRhythmSettingFragment extends SingleBackFragmentEx
    implements SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeChangedListener {

  /**
   * These codes tell the two list pickers apart in onActivityResult. Any other code is passed to
   * the superclass.
   */
  private static final int RQ_SELECT_COLOR_MODE = 8;
  private static final int RQ_SELECT_CHANGE_MODE = 9;

  @Bind(R.id.fragment_music_setting_tv_select_color_mode) TextView tvColorMode;
  @Bind(R.id.fragment_music_setting_tv_select_change_mode) TextView tvChangeMode;
  @Bind(R.id.fragment_music_rhythm_seekbar_brightness) HopSeekBar hsbBrightness;
  @Bind(R.id.fragment_music_rhythm_rangeseekbar_range) RangeSeekBar rangeSeekBar;

  /**
   * Filled in initView from string arrays. A mode id is used directly as an index into these, so
   * it must be below the array length.
   */
  private String[] COLOR_MODE = null;
  private String[] CHANGE_MODE = null;

  /**
   * Taken from the app context and changed through its setters by every handler below.
   */
  private RhythmInfo rhythmInfo;

  @Override public String getTitle() {
    return getResources().getString(R.string.title_music_recythm_setting);
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_music_rhythm_setting;
  }

  @Override public void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    COLOR_MODE = getResources().getStringArray(R.array.rhythm_color_mode);
    CHANGE_MODE = getResources().getStringArray(R.array.rhythm_chang_mode);
    rhythmInfo = mAppContext.getRhythmInfo();
    // Brightness runs from 0 to 255. The listener is attached before setProgress, so the initial
    // value triggers onProgressChanged with fromUser false and is not written back.
    hsbBrightness.setCanHopDelay(false);
    hsbBrightness.setMax(255);
    hsbBrightness.setOnSeekBarChangeListener(this);
    hsbBrightness.setProgress(rhythmInfo.getMaxBrightness());
    rangeSeekBar.setValue(rhythmInfo.getColorRangeMin(), rhythmInfo.getColorRangeMax());
    rangeSeekBar.setOnRangeChangedListener(this);
    refreshUi();
  }

  /**
   * Skips everything if no RhythmInfo was obtained. A stored mode id at or past its array's length
   * would throw here.
   */
  private void refreshUi() {
    if (rhythmInfo != null) {
      tvColorMode.setText(COLOR_MODE[rhythmInfo.getColorModeId()]);
      tvChangeMode.setText(CHANGE_MODE[rhythmInfo.getChangeModeId()]);
      hsbBrightness.setProgress(rhythmInfo.getMaxBrightness());
      rangeSeekBar.setValue(rhythmInfo.getColorRangeMin(), rhythmInfo.getColorRangeMax());
    }
  }

  @OnClick(R.id.fragment_music_setting_tv_select_color_mode) public void onClickColorMode() {
    Bundle args = new Bundle();
    // The colon is stripped from the label for the list page title, so "Mode:" becomes "Mode".
    args.putString("bundle_title",
        getString(R.string.lable_music_rhythm_setting_mode_color).replace(":", ""));
    args.putStringArray("bundle_datas", COLOR_MODE);
    SingleBackActivity.showSimpleBackForResult(this, RQ_SELECT_COLOR_MODE,
        SingleBackPage.SINGLE_BACK_LIST, args);
  }

  @OnClick(R.id.fragment_music_setting_tv_select_change_mode) public void onClickChangeMode() {
    Bundle args = new Bundle();
    args.putString("bundle_title",
        getString(R.string.lable_music_rhythm_setting_mode_change).replace(":", ""));
    args.putStringArray("bundle_datas", CHANGE_MODE);
    SingleBackActivity.showSimpleBackForResult(this, RQ_SELECT_CHANGE_MODE,
        SingleBackPage.SINGLE_BACK_LIST, args);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case RQ_SELECT_COLOR_MODE:
        if (resultCode == Activity.RESULT_OK && data != null) {
          // A missing extra yields -1, which the range check rejects. With three modes, only
          // indexes 0 to 2 are stored.
          int selectedIndex = data.getIntExtra("back_index", -1);
          if (selectedIndex >= 0 && selectedIndex < COLOR_MODE.length) {
            rhythmInfo.setColorModeId(selectedIndex);
            refreshUi();
          }
        }
        break;
      case RQ_SELECT_CHANGE_MODE:
        if (resultCode == Activity.RESULT_OK && data != null) {
          int selectedIndex = data.getIntExtra("back_index", -1);
          if (selectedIndex >= 0 && selectedIndex < CHANGE_MODE.length) {
            rhythmInfo.setChangeModeId(selectedIndex);
            refreshUi();
          }
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Only user drags are recorded. Programmatic setProgress calls from initView and refreshUi are
   * ignored.
   */
  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) {
      rhythmInfo.setMaxBrightness(progress);
    }
  }

  /**
   * The start and end of a touch also record the current progress, so the final position is stored
   * even if no change event carried fromUser.
   */
  @Override public void onStartTrackingTouch(SeekBar seekBar) {
    rhythmInfo.setMaxBrightness(seekBar.getProgress());
  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    rhythmInfo.setMaxBrightness(seekBar.getProgress());
  }

  /**
   * Settings are saved only when leaving through back. Until then, changes exist only in the
   * in-memory RhythmInfo.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    appDb.updateRhythmInfo(rhythmInfo);
  }

  @Override public void onRangeChanged(RangeSeekBar seekBar, float leftValue, float rightValue,
      boolean isFromUser) {
    if (isFromUser) {
      // Float values are truncated toward zero, so 12.7 is stored as 12.
      rhythmInfo.setColorRange(((int) leftValue), (int) rightValue);
    }
  }
}
