/*
 * A ListView adapter that builds one row per GIAMSAdapterModel in the given list. Each row shows
 * Value1 as a header and Value2 and Value3 as two subject lines. The literal text "null" hides a
 * subject line. The second subject line is always hidden when
 * GIAMSListActivity.NavigationFromSegue equals "Revisions".
 */
package com.elredor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GIAMSCustomAdapter extends BaseAdapter {

    Context context;
    ArrayList<GIAMSListActivity.GIAMSAdapterModel> GIAMAdapter;
    LayoutInflater inflater;

    public GIAMSCustomAdapter(Context applicationContext, ArrayList<GIAMSListActivity.GIAMSAdapterModel> GIAMAdapter) {
        context = applicationContext;
        this.GIAMAdapter = GIAMAdapter;
        inflater = (LayoutInflater.from(applicationContext));
    }
    @Override
    public int getCount() {
        // The row count follows the list's current size, so the backing list's owner controls what
        // is shown.
        return GIAMAdapter.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int Position, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored, so a new cell is inflated on every call.
        View CustomView = inflater.inflate(R.layout.itservices_customcell,null);
        TextView Header = CustomView.findViewById(R.id.Header);
        TextView SubjectValue1 = CustomView.findViewById(R.id.SubjectValue1);
        TextView SubjectValue2 = CustomView.findViewById(R.id.SubjectValue2);

        Header.setText(GIAMAdapter.get(Position).Value1);

        // Only the exact string "null" hides the line; Value2 must itself be non-null because
        // equals is called on it.
        if(!GIAMAdapter.get(Position).Value2.equals("null"))
            SubjectValue1.setText(GIAMAdapter.get(Position).Value2);
        else
            SubjectValue1.setVisibility(View.GONE);

        if(!GIAMAdapter.get(Position).Value3.equals("null"))
            SubjectValue2.setText(GIAMAdapter.get(Position).Value3);
        else
            SubjectValue2.setVisibility(View.GONE);

        // Applied after the check above, so for Revisions the second subject line is hidden even
        // when Value3 has text.
        if(GIAMSListActivity.NavigationFromSegue.equals("Revisions"))
            SubjectValue2.setVisibility(View.GONE);

        return CustomView;
    }
}
