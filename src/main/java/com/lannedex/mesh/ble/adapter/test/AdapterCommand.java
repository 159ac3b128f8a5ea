/*
 * Shows a list of EventCommand entries as one text row each, and every row uses the same view type
 * and layout. The holder writes the row index and the hex form of the event's tag bytes, coloured
 * black for sent commands and gray1 for all others.
 */
package com.lannedex.mesh.ble.adapter.test;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.EventCommand;
import com.lannedex.utils.LeBleUtils;
import com.syrerix.BaseAdapter;

import java.util.Locale;

public class AdapterCommand extends BaseAdapter<EventCommand, AdapterCommand.VHCommand> {

    public AdapterCommand(Context context) {
        super(context);
    }

    @Override
    public VHCommand onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHCommand(parent, R.layout.adapter_command);
    }

    @Override
    public void onBindRealViewHolder(VHCommand holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHCommand extends MeshBaseHolder {
        /**
         * Field initializers run only after the MeshBaseHolder constructor returns, so this lookup
         * happens after the holder is built from layoutRes.
         */
        TextView tvDes = (TextView) getView(R.id.adapter_command_item_tv_des);

        VHCommand(@NonNull ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        protected void onRefresh(int position) {
            EventCommand eventCommand = AdapterCommand.this.getItem(position);
            tvDes.setTextColor(getContext().getResources().getColor(eventCommand.event == EventAbs.EVENT.COMMAND_SEND ? R.color.black : R.color.gray1));
            // For position 2 the text is "[2]-" followed by the hex string of tag, and the default
            // locale governs how the index digits are printed.
            String content = String.format(Locale.getDefault(), "[%d]-%s", position, LeBleUtils.byte2Hex(eventCommand.tag));
            tvDes.setText(content);
        }
    }
}
