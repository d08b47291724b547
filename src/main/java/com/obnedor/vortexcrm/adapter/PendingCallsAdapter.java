/*
 * Binds each pending-call map to a row. ATM id, bank, date and type are shown as plain text,
 * severity and the two times carry labels, and three status icons appear only when their flag says
 * "Yes". The list is used by reference, so later edits by the caller appear on the next refresh.
 */
package com.obnedor.vortexcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.vortexcrm.R;

import java.util.HashMap;
import java.util.List;

// One row per pending call; the maps are keyed as NewPendingCalls.KEY_* / ClaimListActivity.KEY_*
public class PendingCallsAdapter extends BaseAdapter {

    private List<HashMap<String, String>> data;
    private LayoutInflater inflater;

    public PendingCallsAdapter(Context context, List<HashMap<String, String>> list) {
        super();
        data = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.pending_calls_row, parent, false);
        // Keys missing from the map print as "null" after the severity and time labels.
        HashMap<String, String> call = data.get(position);
        ((TextView) convertView.findViewById(R.id.tvATMID)).setText(call.get("mATMID"));
        ((TextView) convertView.findViewById(R.id.tvBank)).setText(call.get("mBank"));
        ((TextView) convertView.findViewById(R.id.tvCallDate)).setText(call.get("mCallDate"));
        ((TextView) convertView.findViewById(R.id.tvCallType)).setText(call.get("mCalltype"));
        ((TextView) convertView.findViewById(R.id.tvSeverity)).setText("Severity: " + call.get("mSeverity"));
        ((TextView) convertView.findViewById(R.id.tvTimes)).setText("Response: " + call.get("mResponseTime")
                + "  Resolution: " + call.get("mResolutionTime"));
        // Each icon's visibility is set both ways on every bind, because a recycled row would
        // otherwise keep the icons of the call it showed before.
        showIf(convertView.findViewById(R.id.ivCallAccepted), call.get("mCallAcceptedIcon"));
        showIf(convertView.findViewById(R.id.ivReached), call.get("mReached"));
        showIf(convertView.findViewById(R.id.ivLock), call.get("mLockActivity"));
        return convertView;
    }

    /**
     * The check ignores case, so "YES" or "yes" shows the icon. "No", "" or a missing (null) flag
     * hides it with GONE, which also frees its space in the row.
     */
    private void showIf(View icon, String flag) {
        icon.setVisibility("Yes".equalsIgnoreCase(flag) ? View.VISIBLE : View.GONE);
    }
}
