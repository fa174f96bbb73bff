/*
 * Adapts a list of service or change request models to a ListView. Each row is inflated from the
 * custom cell layout and shows the client name as a header, with the request name and approval
 * status below. getCount follows the list size.
 */
package com.elredor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ITServicesCustomAdapter extends BaseAdapter{

    Context context;
    LayoutInflater inflater;
    ArrayList<TicketsListActivity.ServiceAndChangeRequestModelList> SCRModellistObj;
    public ITServicesCustomAdapter(Context applicationContext, ArrayList<TicketsListActivity.ServiceAndChangeRequestModelList> SCRList)
    {
        this.context = applicationContext;
        // The list reference is stored as given, so changes the caller makes to that list show up
        // once the view refreshes.
        this.SCRModellistObj=SCRList;
        inflater = (LayoutInflater.from(applicationContext));
    }
    @Override
    public int getCount() {
        return SCRModellistObj.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * A new row is inflated for each position. Its header and two value fields are filled from the
     * model at index i.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        view = inflater.inflate(R.layout.itservices_customcell,null);

        TextView listHeader = view.findViewById(R.id.Header);
        TextView SubjectValue1 = view.findViewById(R.id.SubjectValue1);
        TextView SubjectValue2 = view.findViewById(R.id.SubjectValue2);

        listHeader.setText(SCRModellistObj.get(i).clientName );
        SubjectValue1.setText(SCRModellistObj.get(i).Name);
        SubjectValue2.setText(SCRModellistObj.get(i).ApprovalStatus);

        return view;

    }
}
