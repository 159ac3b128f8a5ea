/*
 * Shows mesh devices in a recycler list, picking the row holder from each device's sort value: 1
 * gets a group-style row, anything else a single-device row. The holders share adapter state.
 * onLongClickItem marks the one row in edit mode, where the switch and brightness are hidden and
 * delete or settings appear. isDrag marks an active brightness drag, and isHightGrade gates
 * whether a long press may enter edit mode. A touch-down on any row leaves edit mode first. Button
 * taps go to the item-click listener with the row's position, and brightness gestures go to the
 * brightness callback.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.BrightnessItemCallback;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.ui.widgets.BrightnessWidget;
import com.syrerix.BaseAdapter;

public class AdapterDevice extends BaseAdapter<MeshDevice, MeshBaseHolder> {

  private MeshBaseHolder.OnItemClick onItemClick;
  private MeshBaseHolder.OnItemLongClick onItemLongClick;
  private BrightnessItemCallback brightnessItemCallback;
  /**
   * -1 means no row is in edit mode; otherwise this is that row's adapter position.
   */
  private int onLongClickItem = -1;
  /**
   * Set while a brightness drag runs on any row except row 0, and cleared when the drag stops.
   */
  private boolean isDrag = false;
  /**
   * When false, long presses are consumed without effect and delete stays hidden.
   */
  private boolean isHightGrade = false; //是否长按删除与设置


  public AdapterDevice(Context ctx, MeshBaseHolder.OnItemClick itemClick,
                       @Nullable MeshBaseHolder.OnItemLongClick itemLongClick,
                       @Nullable BrightnessItemCallback brightnessItemCb) {
    super(ctx);
    onItemClick = itemClick;
    onItemLongClick = itemLongClick;
    brightnessItemCallback = brightnessItemCb;
    onLongClickItem = -1;
  }

  public AdapterDevice(Context ctx) {
    this(ctx, null, null, null);
  }


  @Override
  public int getRealViewType(int position) {
    // The device's sort value doubles as the view type, so a sort of 1 selects VHDeviceType.
    return getItem(position).getSort();
  }

  @Override
  public MeshBaseHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
    if (viewType != 1) {
      return new VHDevice(parent, R.layout.adapter_device, onItemClick, onItemLongClick);
    } else {
      return new VHDeviceType(parent, R.layout.adapter_device, onItemClick, onItemLongClick);
    }
  }

  @Override
  public void onBindRealViewHolder(MeshBaseHolder holder, int position) {
    // Both branches refresh the same way; the holder class created for the view type decides how
    // the row is drawn.
    int viewType = getItem(position).getSort();
    if (viewType != 1) {
      holder.onRefresh(position);
    } else {
      holder.onRefresh(position);
    }
  }

  public boolean isDrag() {
    return isDrag;
  }

  public void setDrag(boolean drag) {
    isDrag = drag;
  }

  /**
   * Only clears the index; the caller must redraw the affected row.
   */
  public void resumeLongPosition() {
    onLongClickItem = -1;
  }

  public boolean hasLongClick() {
    return onLongClickItem != -1;
  }

  /**
   * Schedules a redraw of the edit-mode row, then clears the index, so the rebind sees -1 and
   * draws the row normally. Returns false when no row was in edit mode.
   */
  public boolean resumeLongItem() {
    if (!hasLongClick()) return false;
    notifyItemChanged(onLongClickItem);
    resumeLongPosition();
    return true;
  }

  /**
   * Takes effect on the next bind; rows already shown are not refreshed here.
   */
  public void setHightGrade(boolean hightGrade) {
    isHightGrade = hightGrade;
  }

  public class VHDevice extends MeshBaseHolder implements BrightnessWidget.OnChangeListener {
    TextView tvName;
    ImageView ivwIcon;
    BrightnessWidget brightnessWidget;
    ImageButton ibtSwitch;//开关单独点击
    ImageButton ibtDel;
    ImageButton ibtSettings;


    VHDevice(ViewGroup parent, @LayoutRes int layoutId,
             @Nullable MeshBaseHolder.OnItemClick clickListener,
             @Nullable OnItemLongClick longClickListener) {
      super(parent, layoutId, clickListener, longClickListener);
      // Creating any holder clears the adapter-wide drag flag.
      isDrag = false;
      tvName = getView(R.id.adapter_device_name);
      ivwIcon = getView(R.id.adapter_device_icon);
      brightnessWidget = getView(R.id.adapter_device_widget_birghtness);
      brightnessWidget.setListener(this);

      ibtSwitch = getView(R.id.adapter_device_ibt_switch);
      ibtSwitch.setOnClickListener(this);
      //删除
      ibtDel = getView(R.id.adapter_device_ibt_del);
      ibtDel.setOnClickListener(this);

      ibtSettings = getView(R.id.adapter_device_ibt_settings);
      ibtSettings.setOnClickListener(this);

      // A touch-down while any row is in edit mode, including this one, leaves edit mode. It
      // returns true to consume the gesture, so the same touch does not also fire a click or long
      // press.
      itemView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              if (AdapterDevice.this.resumeLongItem()) return true;
          }
          return false;
        }
      });
    }


    @Override
    protected void onRefresh(final int position) {
      MeshDevice device = getItem(position);
      String name = device.getName();
      // An empty name falls back to a generic light label.
      if (TextUtils.isEmpty(name)) name = context.getResources().getString(R.string.light_name);
      tvName.setText(name);
      ivwIcon.setBackgroundResource(device.getIcon());
      // Row 0 is always the "all lights" entry, whatever the device's own name and icon.
      if (position == 0) {
        tvName.setText(R.string.lights_all);
        ivwIcon.setBackgroundResource(R.drawable.icon_light_all);
      }

      // Online rows in edit mode swap the switch and brightness for settings (never on row 0) and
      // for delete (only when isHightGrade).
      if (device.onLine()) {
        ibtSwitch.setVisibility(position == onLongClickItem ? View.INVISIBLE : View.VISIBLE);
        ibtSwitch.setSelected(device.isOpen());

        ibtDel.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
        ibtSettings.setVisibility(
            position == onLongClickItem&&position!=0 ? View.VISIBLE : View.INVISIBLE);

        brightnessWidget.setProgress(device.getLevel());
        // Brightness is hidden when the device is off, as well as in edit mode.
        brightnessWidget.setVisibility(
            !device.isOpen() || position == onLongClickItem ? View.INVISIBLE : View.VISIBLE);

        tvName.setAlpha(1f);
        ivwIcon.setAlpha(1f);
      } else {
        ibtSwitch.setVisibility(View.INVISIBLE);
        ibtSettings.setVisibility(View.INVISIBLE);
        brightnessWidget.setVisibility(View.INVISIBLE);
        ibtDel.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.INVISIBLE);

        tvName.setAlpha(0.4f);
        ivwIcon.setAlpha(0.4f);
      }
    }

    @Override
    public void onClick(View v) {
      // The switch, delete and settings buttons all report through the same onItemClick. The
      // listener tells them apart by v.getId().
      switch (v.getId()) {
        case R.id.adapter_device_ibt_switch:
          // getAdapterPosition can return RecyclerView.NO_POSITION while the holder awaits layout.
          int position = getAdapterPosition();
          if (onClickListener != null) onClickListener.onItemClick(v, position);
          break;
        case R.id.adapter_device_ibt_del://删除

          if (onClickListener != null) onClickListener.onItemClick(v, getAdapterPosition());
          break;
        case R.id.adapter_device_ibt_settings:
          if (onClickListener != null) onClickListener.onItemClick(v, getAdapterPosition());
          break;
        default:
          super.onClick(v);
      }
    }

    @Override
    public boolean onLongClick(View view) {
      // Without isHightGrade the long press is consumed, so the base long-click handling never
      // runs.
      if (!isHightGrade) return true;
      // A long press while any row is in edit mode only exits it. The index is cleared before the
      // redraw so the row rebinds in normal mode.
      if (hasLongClick()) {
        int temp = onLongClickItem;
        resumeLongPosition();
        notifyItemChanged(temp);
        return true;
      } else {
        // Marks this row for edit mode and redraws it, then lets the base handler process the long
        // press.
        onLongClickItem = getAdapterPosition();
        notifyItemChanged(onLongClickItem);
      }
      return super.onLongClick(view);
    }

    @Override
    public void onBirghtnessChanged(BrightnessWidget view, int percent) {
      // Name and icon are hidden while dragging and shown again in onBirghtnessStop.
      tvName.setVisibility(View.INVISIBLE);
      ivwIcon.setVisibility(View.INVISIBLE);
      if (brightnessItemCallback != null) {
        brightnessItemCallback.onBrightnessChange(view, getAdapterPosition(), percent);
      }
    }

    @Override
    public void onBirghtnessStart(BrightnessWidget view) {
      // Dragging row 0 does not set the flag. Starting any drag also closes an open edit-mode row.
      isDrag = getAdapterPosition() != 0;
      resumeLongItem();
      if (brightnessItemCallback != null) {
        brightnessItemCallback.onBrightnessStart(view, getAdapterPosition());
      }
    }


    @Override
    public void onBirghtnessStop(BrightnessWidget view) {
      tvName.setVisibility(View.VISIBLE);
      ivwIcon.setVisibility(View.VISIBLE);
      if (brightnessItemCallback != null) {
        brightnessItemCallback.onBrightnessStop(view, getAdapterPosition());
      }
      // Cleared after the callback, so the callback still sees the flag set.
      isDrag = false;
    }

  }


  /**
   * Group row labeled by main type: 3 is CCT, 4 and 5 share the colors label with an RGB icon, 6
   * uses the colors label with another icon, and any other type is the single-color group.
   */
  class VHDeviceType extends VHDevice {
    public VHDeviceType(ViewGroup parent, @LayoutRes int layoutId,
                        @Nullable MeshBaseHolder.OnItemClick clickListener,
                        @Nullable OnItemLongClick longClickListener) {
      super(parent, layoutId, clickListener, longClickListener);
    }

    @Override
    protected void onRefresh(final int position) {
      MeshDevice device = getItem(position);

      switch (device.getMainType()) {
        case 3:
          tvName.setText(R.string.lights_all_cct);
          ivwIcon.setBackgroundResource(R.drawable.icon_light_cct);
          break;
        case 4:
        case 5:
          tvName.setText(R.string.lights_all_colors);
          ivwIcon.setBackgroundResource(R.drawable.icon_light_rgb);
          break;
        case 6:
          tvName.setText(R.string.lights_all_colors);
          ivwIcon.setBackgroundResource(R.drawable.icon_light_rgbwc);
          break;
        default:
          tvName.setText(R.string.lights_all_sigle);
          ivwIcon.setBackgroundResource(R.drawable.icon_light_common);
      }

      // Unlike VHDevice, the switch state and brightness progress are set even when the device is
      // offline.
      ibtSwitch.setSelected(device.isOpen());
      brightnessWidget.setProgress(device.getLevel());
      if (device.onLine()) {
        ibtSwitch.setVisibility(position == onLongClickItem ? View.INVISIBLE : View.VISIBLE);
        ibtSwitch.setSelected(device.isOpen());
        ibtDel.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.INVISIBLE);
        // Here a hidden settings button is GONE and frees its layout space, while VHDevice uses
        // INVISIBLE.
        ibtSettings.setVisibility(position == onLongClickItem&&position!=0 ? View.VISIBLE : View.GONE);

        brightnessWidget.setVisibility(
            !device.isOpen() || position == onLongClickItem ? View.INVISIBLE : View.VISIBLE);

        tvName.setAlpha(1f);
        ivwIcon.setAlpha(1f);
      } else {
        ibtSwitch.setVisibility(View.INVISIBLE);
        ibtSettings.setVisibility(View.INVISIBLE);
        brightnessWidget.setVisibility(View.INVISIBLE);
        ibtDel.setVisibility(isHightGrade && position == onLongClickItem ? View.VISIBLE : View.INVISIBLE);

        tvName.setAlpha(0.4f);
        ivwIcon.setAlpha(0.4f);
      }

      // Applied last, so row 0 shows "all lights" whatever its main type.
      if (position == 0) {
        tvName.setText(R.string.lights_all);
        ivwIcon.setBackgroundResource(R.drawable.icon_light_all);
      }
    }

    @Override
    public boolean onLongClick(View view) {
      // Only row 0 of this type goes on to the long-press handling; other group rows consume the
      // press with no effect.
      if (getAdapterPosition() != 0) return true;
      return super.onLongClick(view);
    }
  }
}
