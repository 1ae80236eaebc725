package hostel;

import android.content.Context;

import java.util.ArrayList;

/**
 * Hostel stays: one row per stay with its joining date, leaving date and balance.
 */
public class CheckinAdapter extends LedgerAdapter {

    public CheckinAdapter(Context context, ArrayList<LedgerEntry> entries) {
        super(context, entries);
    }

    @Override
    protected String[] columns(LedgerEntry entry) {
        return new String[]{entry.getJoiningDate(), entry.getLeavingDate(), entry.getBalance()};
    }
}
