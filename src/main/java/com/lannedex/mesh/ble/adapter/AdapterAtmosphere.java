/*
 * Shows atmosphere scenes as rows, each with a name and a picture loaded through Picasso. When the
 * adapter is built with only a context and a click listener, the picture is also clipped to an
 * oval. For positions 0 to 7 the holder replaces the item's name and image ids with fixed
 * resources and writes them back into the item before displaying them. Rows whose position equals
 * oldPositon are drawn with a brightness offset. Clicks on the arrow button and on the row go to
 * the click listener given to the holder, together with the adapter position.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.Atmosphere;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.syrerix.BaseAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * 氛围照明适配器
 */

public class AdapterAtmosphere extends BaseAdapter<Atmosphere, AdapterAtmosphere.VHAtmosphere> {

    private MeshBaseHolder.OnItemLongClick onItemLongClick;
    private MeshBaseHolder.OnItemClick onItemClick;

    /**
     * This stays null except in the two-argument (context, listener) constructor, and a null value
     * makes rows load unclipped images.
     */
    private Transformation transformation = null;

    public AdapterAtmosphere(Context context, MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.onLongClickItem = -1;
    }

    /**
     * Builds an adapter with no click or long-click listener and no oval clipping.
     */
    public AdapterAtmosphere(Context context) {
        this(context, null, null);
    }

    public AdapterAtmosphere(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        this(context, onItemClick, null);
        // Only this constructor creates the rounded transformation, with oval(true), so pictures
        // from this adapter are cropped to an oval.
        transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(context.getResources().getDimension(R.dimen.space30))
                .oval(true)
                .build();
    }

    /**
     * 区分长按的对象
     */
    private int onLongClickItem = -1;
    private int oldPositon = -1;

    @Override
    public VHAtmosphere onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHAtmosphere(parent, R.layout.adapter_atmosphere, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(VHAtmosphere holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHAtmosphere extends MeshBaseHolder {
        TextView tvName;
        ImageView rivwRound;
        ImageButton ibtArrow;

        VHAtmosphere(ViewGroup parent, @LayoutRes int layoutId,
                            @Nullable MeshBaseHolder.OnItemClick click, @Nullable MeshBaseHolder.OnItemLongClick longClick) {
            super(parent, layoutId, click, longClick);
            tvName = getView(R.id.adapter_atmosphere_tv_name);
            rivwRound = getView(R.id.adapter_atmosphere_rivw_image);
            ibtArrow = getView(R.id.adapter_atmosphere_btn_arrow);

            ibtArrow.setOnClickListener(this);
        }

        @Override
        protected void onRefresh(int position) {
            Atmosphere item = getItem(position);

            int nameId = item.getNameId();
            int resId = item.getResId();
            // Positions 0 to 7 always get the matching atmosphere1 to atmosphere8 resources
            // whatever the item holds. Position 8 and later keep the item's own ids.
            switch (position) {
                case 0:
                    nameId = R.string.lable_atmosphere1;
                    resId = R.drawable.atmosphere1;
                    break;
                case 1:
                    nameId = R.string.lable_atmosphere2;
                    resId = R.drawable.atmosphere2;
                    break;
                case 2:
                    nameId = R.string.lable_atmosphere3;
                    resId = R.drawable.atmosphere3;
                    break;
                case 3:
                    nameId = R.string.lable_atmosphere4;
                    resId = R.drawable.atmosphere4;
                    break;
                case 4:
                    nameId = R.string.lable_atmosphere5;
                    resId = R.drawable.atmosphere5;
                    break;
                case 5:
                    nameId = R.string.lable_atmosphere6;
                    resId = R.drawable.atmosphere6;
                    break;
                case 6:
                    nameId = R.string.lable_atmosphere7;
                    resId = R.drawable.atmosphere7;
                    break;
                case 7:
                    nameId = R.string.lable_atmosphere8;
                    resId = R.drawable.atmosphere8;
                    break;
            }
            // Writing the ids back changes the list's item itself, so later reads of the item see
            // the fixed resources.
            item.setNameId(nameId);
            item.setResId(resId);

            tvName.setText(item.getNameId());
            // fit() scales the image to the ImageView's size, and the transformation, when
            // present, is applied after that scaling.
            if (transformation != null)
                Picasso.with(context).load(item.getResId()).fit().transform(transformation).into(rivwRound);
            else
                Picasso.with(context).load(item.getResId()).fit().into(rivwRound);

            // A matching row gets a brightness offset of 15, and every other row is drawn with
            // offset 0 so a recycled view loses any earlier offset.
            if (position == oldPositon) {
                changeLight(rivwRound, 15);
            } else {
                changeLight(rivwRound, 0);
            }
        }

        /**
         * @param stateId   图片亮度偏移
         */
        void changeLight(ImageView imageView, int stateId) {
            ColorMatrix colorMatrix = new ColorMatrix();
            // In this 4×5 colour matrix the fifth column adds stateId to red, green and blue and
            // leaves alpha alone. With offset 15, a red value of 100 becomes 115, capped at 255,
            // and offset 0 is the identity.
            colorMatrix.set(new float[]{1, 0, 0, 0, stateId, 0, 1, 0, 0, stateId, 0, 0, 1, 0, stateId, 0, 0, 0, 1, 0});
            imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }


        @Override
        public void onClick(View v) {
            // The arrow button only forwards the click and returns, leaving oldPositon and the
            // row's drawing as they were.
            if (v.getId() == R.id.adapter_atmosphere_btn_arrow) {
                if (onClickListener != null)
                    onClickListener.onItemClick(v, getAdapterPosition());
                return;
            }
            int position = getAdapterPosition();
            if (onClickListener != null)
                onClickListener.onItemClick(v, position);
            oldPositon = position;
            notifyItemChanged(position);
            oldPositon = -1;
            notifyItemChanged(position);
        }
    }
}
