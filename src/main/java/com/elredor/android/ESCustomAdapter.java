/*
 * Adapter that draws each ESModelList row in the itservices_customcell layout, with the requester
 * as header, the day count and the SR name. It reads the list it was given by reference, so its
 * count follows whatever ESActivity puts in that list.
 */
package com.elredor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ESCustomAdapter extends BaseAdapter {

    Context context;
    ArrayList<ESActivity.ESModelList> ESModelListObj;
    LayoutInflater inflater;

    public ESCustomAdapter(Context context, ArrayList<ESActivity.ESModelList> _ESObj){
        this.context = context;
        this.ESModelListObj = _ESObj;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return ESModelListObj.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null here, and 0 as the item id, for every position. ESActivity reads rows from
        // its own list by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final View row = inflater.inflate(R.layout.itservices_customcell, null);
        TextView Header = row.findViewById(R.id.Header);
        TextView SubjectValue1 = row.findViewById(R.id.SubjectValue1);
        TextView SubjectValue2 = row.findViewById(R.id.SubjectValue2);
        Header.setText(ESModelListObj.get(i).requester);
        SubjectValue1.setText("Days : " + ESModelListObj.get(i).numberOfDays);
        SubjectValue2.setText(ESModelListObj.get(i).SRName);
        return row;
    }
}
