package com.elredor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each row as requester, "Days : n" and request name, read by position from the list it was
 * given.
 */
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

    /**
     * ESActivity reads tapped rows from its own list by position, so items and ids are not served
     * here.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final View row = inflater.inflate(R.layout.itservices_customcell, null);
        TextView SubjectContent = row.findViewById(R.id.Header);
        TextView ID = row.findViewById(R.id.SubjectValue1);
        TextView Category = row.findViewById(R.id.SubjectValue2);
        SubjectContent.setText(ESModelListObj.get(i).requester);
        ID.setText("Days : " + ESModelListObj.get(i).numberOfDays);
        Category.setText(ESModelListObj.get(i).SRName);
        return row;
    }
}
