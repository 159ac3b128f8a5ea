/*
 * Shows each MeshTuneElement as one text row, labelled by the runtime type of the element's target
 * bean. The adapter builds every holder from one layout and gives it the shared click callback.
 * Binding passes the position to the holder's onRefresh, which fetches the item and writes the
 * label.
 */
package com.lannedex.mesh.ble.adapter.tune;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.BaseBean;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.tune.MeshTuneElement;
import com.syrerix.BaseAdapter;

public class AdapterTuneElement extends BaseAdapter<MeshTuneElement, AdapterTuneElement.VHTuneElement> {

    /**
     * Click callback given to every holder this adapter creates.
     */
    private MeshBaseHolder.OnItemClick onClickListener;

    public AdapterTuneElement(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        super(context);
        this.onClickListener = onItemClick;
    }

    @Override
    public VHTuneElement onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHTuneElement(parent, R.layout.adapter_tune_element, onClickListener);
    }

    @Override
    public void onBindRealViewHolder(VHTuneElement holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        // Only one view type exists, so every row uses the same holder and layout.
        return 0;
    }

    class VHTuneElement extends MeshBaseHolder {

        TextView tvElement;

        public VHTuneElement(@NonNull ViewGroup parent, int layout, @Nullable OnItemClick onItemClick) {
            super(parent, layout, onItemClick);
            tvElement = (TextView) getView(R.id.adapter_element_item_name);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }

        @Override
        protected void onRefresh(int position) {
            // A null element leaves the label empty, so a reused row never keeps stale text.
            MeshTuneElement element = getItem(position);
            String label = "";
            if (element != null) {
                BaseBean target = element.getTarget();
                // Groups show their group name and devices their name. A scene shows the fixed
                // tab_scene string, not a name of its own. Any other target, including a null one
                // (instanceof is false for null), shows "?".
                if (target instanceof MeshGroup) {
                    label = ((MeshGroup) target).getGroupName();
                } else if (target instanceof MeshDevice) {
                    label = ((MeshDevice) target).getName();
                } else if (target instanceof MeshScene) {
                    label = getContext().getString(R.string.tab_scene);
                } else {
                    label = "?";
                }
            }
            tvElement.setText(label);
        }
    }
}
