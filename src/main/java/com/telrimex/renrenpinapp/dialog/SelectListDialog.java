/*
 * Shows a list of SelecteListModel rows in a ListView through SelecteListAdapter and reports the
 * clicked row to a listener. The list comes from the constructor, and a null list becomes an empty
 * one. Only the TYPE_SINGLE mode handles clicks: it passes the position to the listener and closes
 * the dialog. In TYPE_MUTLTY mode a click does nothing in this class.
 */
package com.telrimex.renrenpinapp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.SelecteListAdapter;
import com.telrimex.renrenpinapp.base.BaseDialog;
import com.telrimex.renrenpinapp.lister.onDialogListSelectedListner;
import com.telrimex.renrenpinapp.model.SelecteListModel;

import java.util.ArrayList;

public class SelectListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MUTLTY = 2;


    private ListView lv_show;
    private SelecteListAdapter adapter;

    /**
     * Defaults to TYPE_SINGLE, so the one-argument constructor gives a single-choice dialog.
     */
    private int type = 1;
    private ArrayList<SelecteListModel> list;

    private onDialogListSelectedListner onDialogListSelectedListner;

    public SelectListDialog(Context context) {
        super(context);
    }

    public SelectListDialog(Context context, int type, ArrayList<SelecteListModel> list) {
        super(context);
        this.type = type;
        this.list = list;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_selecte_list;
    }

    @Override
    protected void InitView() {
        lv_show = (ListView) mView.findViewById(R.id.lv_show);

    }

    @Override
    protected void IniListener() {
        lv_show.setOnItemClickListener(this);
    }

    @Override
    protected void InitData() {
        // A null list becomes an empty one, so the adapter always gets a list and the dialog opens
        // with no rows.
        if (list == null) {
            list = new ArrayList<>();
        }
        adapter = new SelecteListAdapter(mContext, list);
        lv_show.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener set, a click neither reports the row nor closes the dialog.
        if (type == TYPE_SINGLE) {
            if (onDialogListSelectedListner != null) {
                onDialogListSelectedListner.doDialogListSelected(position);
                dismiss();
            }
        }
    }

    public onDialogListSelectedListner getOnDialogListSelectedListner() {
        return onDialogListSelectedListner;
    }

    public void setOnDialogListSelectedListner(onDialogListSelectedListner onDialogListSelectedListner) {
        this.onDialogListSelectedListner = onDialogListSelectedListner;
    }
}
