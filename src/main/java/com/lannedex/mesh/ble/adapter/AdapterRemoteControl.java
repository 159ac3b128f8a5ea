/*
 * A plain RecyclerView adapter that shows each MeshDevice's name as one text row.
 */
package com.lannedex.mesh.ble.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;

import java.util.ArrayList;
import java.util.List;

public class AdapterRemoteControl extends RecyclerView.Adapter<AdapterRemoteControl.ViewHolder> {

    private List<MeshDevice> datas;

    public AdapterRemoteControl(ArrayList<MeshDevice> datas) {
        // Keeps the given list itself, so later changes to it show once the adapter is notified.
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_remote_control, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.refresh(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView actvName;

        ViewHolder(View itemView) {
            super(itemView);

            actvName = (TextView) itemView.findViewById(R.id.adapter_remote_control_tv_name);
        }

        void refresh(int position) {
            // Reads from the shared list at bind time.
            MeshDevice meshDevice = datas.get(position);

            actvName.setText(meshDevice.getName());
        }
    }
}
