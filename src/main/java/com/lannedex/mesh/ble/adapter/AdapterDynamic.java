/*
 * Lists dynamic effects, each with a name and an image resource, and supports a single tap-toggled
 * selection held in oldPositon, where -1 means none. Tapping an unselected row selects it and
 * redraws the one it replaces. Tapping the selected row clears the selection. The tap then goes to
 * the base click handling. setOldPositon presets the selection without redrawing.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.Dynamic;
import com.syrerix.BaseAdapter;

/**
 * 动态效果Adapter
 */
public class AdapterDynamic extends BaseAdapter<Dynamic, AdapterDynamic.VHDynamic> {

  private MeshBaseHolder.OnItemClick onItemClick;
  private MeshBaseHolder.OnItemLongClick onItemLongClick;
  private int onLongClickItem = -1;
  /**
   * Adapter position of the selected effect, or -1 for none.
   */
  private int oldPositon = -1;

  public AdapterDynamic(Context ctx, MeshBaseHolder.OnItemClick itemClick,
                        @Nullable MeshBaseHolder.OnItemLongClick itemLongClick) {
    super(ctx);
    onItemClick = itemClick;
    onItemLongClick = itemLongClick;
    onLongClickItem = -1;
  }

  public AdapterDynamic(Context ctx) {
    this(ctx, null, null);
  }

  public AdapterDynamic(Context ctx, MeshBaseHolder.OnItemClick itemClick) {
    this(ctx, itemClick, null);
  }

  @Override
  public VHDynamic onCreateRealViewHolder(ViewGroup parent, int viewType) {
    return new VHDynamic(parent, R.layout.adapter_dynamic, onItemClick, onItemLongClick);
  }

  @Override
  public int getRealViewType(int position) {
    return 0;
  }

  @Override
  public void onBindRealViewHolder(VHDynamic holder, int position) {
    holder.onRefresh(position);
  }

  class VHDynamic extends MeshBaseHolder {
    /**
     * These initializers run after the superclass constructor returns, so the item view already
     * exists when getView runs.
     */
    TextView tvName = getView(R.id.adapter_dynamic_tv_name);
    ImageView ivwImage = getView(R.id.adapter_dynamic_image);

    VHDynamic(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick clickListener,
              @Nullable OnItemLongClick longClickListener) {
      super(parent, layoutId, clickListener, longClickListener);
    }

    @Override
    protected void onRefresh(int position) {
      Dynamic item = getItem(position);
      // Both the name and the image come from resource ids stored on the item.
      tvName.setText(item.getNameId());
      ivwImage.setImageResource(item.getImgResId());
      // The selected state marks the chosen effect's image.
      ivwImage.setSelected(position == oldPositon);
    }


    /**
     * The matrix keeps each channel and adds brightness to the red, green and blue offsets,
     * leaving alpha unchanged. A channel of 100 with brightness 40 becomes 140.
     */
    void changeLight(ImageView imageView, int brightness) {
      //调节亮暗,暂未使用
      ColorMatrix colorMatrix = new ColorMatrix();
      float array[] = {1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0,};
      colorMatrix.set(array);
      imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    @Override
    public void onClick(View v) {
      int id = v.getId();
      // With row 2 selected, tapping row 5 redraws 2 unselected and then 5 selected, leaving
      // oldPositon at 5. Tapping 5 again sets it to -1.
      if (oldPositon == -1) {
        oldPositon = getAdapterPosition();
        notifyItemChanged(oldPositon);
      } else if (oldPositon != getAdapterPosition()) {
        int temp = oldPositon;
        oldPositon = -1;
        notifyItemChanged(temp);
        oldPositon = getAdapterPosition();
        notifyItemChanged(oldPositon);
      } else {
        int temp = oldPositon;
        oldPositon = -1;
        notifyItemChanged(temp);
      }
      notifyItemChanged(getAdapterPosition());
      // The selection is updated before the base handler runs, so a click listener reading
      // getOldPositon sees the new value, or -1 after a deselect.
      super.onClick(v);

    }
  }


  public int getOldPositon() {
    return oldPositon;
  }

  /**
   * Does not redraw; the caller must notify the adapter.
   */
  public void setOldPositon(int oldPositon) {
    this.oldPositon = oldPositon;
  }
}
