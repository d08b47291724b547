/*
 * Fills the call header from the fragment arguments and pre-fills every field and spinner from
 * earlier argument values, so coming back to this step restores what was entered. Spinner choices
 * come from tbl_response_category, filtered by the call's type and sub type, from
 * tbl_sub_status_list and from tbl_idle_reason. onContinue runs its checks in a fixed order, shows
 * only the first failure, and only when all pass casts the host activity to CallCloseInfoCallback.
 * Back casts it to CallCloseBack, so the host must implement both. One shared formatter writes
 * picked dates and parses them back, so the text format is exactly what the checks compare.
 */
package com.obnedor.vortexcrm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obnedor.vortexcrm.helper.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Step 1 of a call close: shows the call from the host's arguments, takes the close details and
 * hands them to the host through CallCloseInfoCallback.
 */
public class CallCloseInfo extends Fragment {

    EditText etRepairDate, etCompDate, etComments, etIdleHrs, etIdleMins;
    Spinner spResponseCategory, spUnproductive, spBillable, spSpareCall, spSubStatus, spIdleReason;
    /**
     * The arguments hold both the header values and the earlier choices to restore.
     */
    Bundle args;
    DatabaseHelper dbHelper;
    // Repair and completion dates are taken and handed on as "dd MMM yyyy HH:mm"
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.callcloseinfo_fragment, container, false);
        args = getArguments();
        // Same database name and version as AddSpare, so both screens read one file.
        dbHelper = new DatabaseHelper(getActivity(), "vortex_crm_db", null, 64);
        // Non-lenient, so a day 32 or minute 61 fails to parse instead of rolling over, and then
        // counts as empty in onContinue.
        sdf.setLenient(false);

        // Three parallel arrays matched by index; they must stay the same length. A missing key
        // shows the label with nothing after it.
        int[] ids = {R.id.tvTicketNo, R.id.tvRefNo, R.id.tvCallType, R.id.tvSubCallType, R.id.tvStartDate, R.id.tvReachedDate};
        String[] labels = {"Ticket No: ", "Ref No: ", "Call Type: ", "Sub Call Type: ", "Start Date: ", "Reached Date: "};
        String[] keys = {"docketno", "refno", "calltype", "subcalltype", "startDate", "reachedDate"};
        for (int i = 0; i < ids.length; i++)
            ((TextView) v.findViewById(ids[i])).setText(labels[i] + args.getString(keys[i], ""));

        etRepairDate = (EditText) v.findViewById(R.id.etRepairDate);
        etCompDate = (EditText) v.findViewById(R.id.etCompDate);
        etComments = (EditText) v.findViewById(R.id.etComments);
        etIdleHrs = (EditText) v.findViewById(R.id.etIdleHrs);
        etIdleMins = (EditText) v.findViewById(R.id.etIdleMins);
        etRepairDate.setText(args.getString("repairDate"));
        etCompDate.setText(args.getString("compDate"));
        etComments.setText(args.getString("comments"));
        // Idle time defaults to "0" when absent; the minutes come from the "idleMints" key.
        etIdleHrs.setText(args.getString("idleHrs", "0"));
        etIdleMins.setText(args.getString("idleMints", "0"));
        pickDate(etRepairDate);
        pickDate(etCompDate);

        // With no matching category rows the list holds only "-Select-", and onContinue then does
        // not ask for a category (its getCount() > 1 test).
        spResponseCategory = spinner(v, R.id.spResponseCategory, rows("Select RESPONSE_CATEGORY from tbl_response_category Where CALL_TYPE=? AND SUBCALL_TYPE=?",
                new String[]{args.getString("calltype", ""), args.getString("subcalltype", "")}), args.getString("responseCategory"));
        spSubStatus = spinner(v, R.id.spSubStatus, rows("Select SUBSTATUS from tbl_sub_status_list", null), args.getString("subStatus"));
        spIdleReason = spinner(v, R.id.spIdleReason, rows("Select IDLE_REASON from tbl_idle_reason", null), args.getString("idleReason"));
        // "No" is at index 0, and spinner() selects only indexes above 0, so an absent or "No"
        // value leaves "No" chosen.
        List<String> yesNo = Arrays.asList("No", "Yes");
        spUnproductive = spinner(v, R.id.spUnproductive, yesNo, args.getString("unproductive_visit"));
        spBillable = spinner(v, R.id.spBillable, yesNo, args.getString("billable"));
        // An earlier "sparecall" argument wins; otherwise the host's own flag is preselected.
        spSpareCall = spinner(v, R.id.spSpareCall, yesNo, args.getString("sparecall", spareFlag()));
        // An unproductive visit can be given only when the login's "UnProductive" flag allows it
        if (!"Yes".equalsIgnoreCase(args.getString("Unprductivity"))) {
            // Forced back to "No" even when an earlier "Yes" was restored.
            spUnproductive.setSelection(0);
            spUnproductive.setEnabled(false);
        }

        v.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinue();
            }
        });
        v.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CallCloseBack) getActivity()).onBack();
            }
        });
        return v;
    }

    // The call's own spare flag ("sparecall" extra of the host), handed back unchanged
    protected String spareFlag() {
        // Read from CallClose_Activity's static field, so the host must have set it before this
        // step shows.
        return CallClose_Activity.msparecall;
    }

    private void onContinue() {
        String repair = etRepairDate.getText().toString().trim();
        String comp = etCompDate.getText().toString().trim();
        String comments = etComments.getText().toString().trim();
        String hrs = etIdleHrs.getText().toString().trim();
        String mins = etIdleMins.getText().toString().trim();
        // Blank idle fields count as zero.
        if (hrs.equals(""))
            hrs = "0";
        if (mins.equals(""))
            mins = "0";
        // Empty or malformed text both parse to null, so the "cant be empty" messages also cover
        // bad text.
        Date dRepair = parse(repair), dComp = parse(comp);
        // Checks run in this order and only the first failing one is shown. Equal dates pass; for
        // example repair 10:00 with completion 09:30 on the same day fails the third check. Idle
        // minutes must be 0 to 59, and a reason is needed as soon as hours or minutes exceed zero,
        // e.g. 0 h 15 min with no reason fails.
        if (dRepair == null)
            alert("Repair Start Date cant be empty");
        else if (dComp == null)
            alert("Completion Date cant be empty");
        else if (dComp.before(dRepair))
            alert("Completion Date cannot be before Repair Start Date");
        else if (spResponseCategory.getCount() > 1 && spResponseCategory.getSelectedItemPosition() == 0)
            alert("Please Select Response Category");
        else if (comments.equals(""))
            alert("Comments cant be empty");
        else if (Integer.parseInt(mins) > 59)
            alert("Idle Minutes must be less than 60");
        else if ((Integer.parseInt(hrs) > 0 || Integer.parseInt(mins) > 0) && spIdleReason.getSelectedItemPosition() == 0)
            alert("Please Select Idle Reason");
        else
            ((CallCloseInfoCallback) getActivity()).onContinueClick(args.getString("docketno"), args.getString("refno"),
                    args.getString("startDate"), args.getString("reachedDate"), repair, comp, chosen(spResponseCategory), comments,
                    chosen(spUnproductive), chosen(spBillable), chosen(spSpareCall), chosen(spSubStatus), hrs, mins,
                    chosen(spIdleReason), spareFlag());
    }

    private Date parse(String text) {
        try {
            // Parsing "" throws ParseException, which becomes null below.
            return sdf.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    // "-Select-" is handed on as ""
    private String chosen(Spinner sp) {
        String value = (String) sp.getSelectedItem();
        // The placeholder is handed on as an empty choice, so the host never receives "-Select-".
        return "-Select-".equals(value) ? "" : value;
    }

    private List<String> rows(String sql, String[] params) {
        List<String> items = new ArrayList<String>();
        // The placeholder sits at position 0, so position 0 means nothing picked and real rows
        // start at 1.
        items.add("-Select-");
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, params);
        // Only the first selected column is read.
        while (c.moveToNext())
            items.add(c.getString(0));
        c.close();
        return items;
    }

    private Spinner spinner(View v, int id, List<String> items, String value) {
        Spinner sp = (Spinner) v.findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        // Skips both the placeholder (0) and a value not in the list or null (-1); e.g. "Yes" in
        // ["No", "Yes"] selects position 1.
        if (items.indexOf(value) > 0)
            sp.setSelection(items.indexOf(value));
        return sp;
    }

    // A tap on the field picks the date, then the time
    private void pickDate(final EditText et) {
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the current moment, so both dialogs open on today's date and the
                // current time.
                final Calendar cal = Calendar.getInstance();
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int day) {
                        // DatePicker and Calendar both count months from 0, so the month passes
                        // straight through.
                        cal.set(year, month, day);
                        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker tp, int hour, int minute) {
                                cal.set(Calendar.HOUR_OF_DAY, hour);
                                cal.set(Calendar.MINUTE, minute);
                                // Written with the same non-lenient format that parse() later
                                // reads back.
                                et.setText(sdf.format(cal.getTime()));
                            }
                        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        // A null listener just dismisses the dialog.
        builder.setNeutralButton("Ok", null);
        builder.show();
    }

    /**
     * spareCall carries the spinner's choice; the last parameter carries the host's unchanged flag
     * from spareFlag().
     */
    public interface CallCloseInfoCallback {
        void onContinueClick(String docketNo, String refNo, String startDate, String reachedDate, String repairDate, String compDate,
                             String responseCategory, String comments, String unprodVisit, String billable, String spareCall,
                             String subStatus, String idleHrs, String idleMints, String idleReason, String sparecall);
    }

    public interface CallCloseBack {
        /**
         * Called by the Back button; the host decides where Back leads.
         */
        void onBack();
    }
}
