/*
 * Shows a list of string-keyed maps as rows of price types, one map per row. getView inflates the
 * row layout only when no recycled view is given, caches its child views in a ViewHolder stored as
 * the view's tag, then copies each map value's string form into the matching text view. Each row's
 * detail button shows or hides an extra panel. Its submit button reports the row position to the
 * listener set through setOnSelectClickListener, which must be registered before rows are bound
 * for those buttons to respond.
 */
package com.qx.carlease.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.carlease.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PriceTypeListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until setOnSelectClickListener is called; getView checks it before wiring the
     * submit button.
     */
    private OnSelectClickListener selectClickListener;
    /**
     * Backing rows, kept by reference rather than copied, so changes the caller makes to this list
     * are what later binds read.
     */
    private ArrayList<HashMap<String, Object>> data;
    private LayoutInflater inflater;

    public PriceTypeListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        // Created once here and reused for every row inflation.
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the row, when rows are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once; later binds of that view reuse them through the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_price_type_list, null);
            holder.priceTypeName = (TextView) convertView.findViewById(R.id.textView1);
            holder.price = (TextView) convertView.findViewById(R.id.textView7);
            holder.minMaxDesc = (TextView) convertView.findViewById(R.id.textView20);
            holder.desc = (TextView) convertView.findViewById(R.id.textView2);
            holder.startEndTime = (TextView) convertView.findViewById(R.id.textView3);
            holder.submit = (Button) convertView.findViewById(R.id.button1);
            holder.detail = (Button) convertView.findViewById(R.id.button2);
            holder.detailContainer = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);

            holder.priceOfGetEarly = (TextView) convertView.findViewById(R.id.textView5);
            holder.priceOfGetLater = (TextView) convertView.findViewById(R.id.textView9);
            holder.priceOfReturnEarly = (TextView) convertView.findViewById(R.id.textView11);
            holder.priceOfReturnLater = (TextView) convertView.findViewById(R.id.textView13);

            holder.kms = (TextView) convertView.findViewById(R.id.textView15);
            holder.kmsOfPrice = (TextView) convertView.findViewById(R.id.textView17);
            holder.priceOfSale = (TextView) convertView.findViewById(R.id.textView19);

            holder.startDate = (TextView) convertView.findViewById(R.id.textView21);
            holder.endDate = (TextView) convertView.findViewById(R.id.textView23);

            // Storing the holder as the tag is what lets the else branch recover the same child
            // views without searching again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every lookup below calls toString on the map value, so each key must be present with a
        // non-null value or binding throws NullPointerException; for example, a row map lacking
        // "kms" fails on that line.
        if (this.data.size() > 0) {
            holder.priceTypeName.setText(this.data.get(position).get("priceTypeName").toString());
            holder.price.setText(this.data.get(position).get("price").toString());
            holder.minMaxDesc.setText(this.data.get(position).get("minMaxDesc").toString());
            holder.desc.setText(this.data.get(position).get("desc").toString());
            holder.startEndTime.setText(this.data.get(position).get("startEndTime").toString());

            holder.priceOfGetEarly.setText(this.data.get(position).get("priceOfGetEarly").toString());
            holder.priceOfGetLater.setText(this.data.get(position).get("priceOfGetLater").toString());
            holder.priceOfReturnEarly.setText(this.data.get(position).get("priceOfReturnEarly").toString());
            holder.priceOfReturnLater.setText(this.data.get(position).get("priceOfReturnLater").toString());

            holder.kms.setText(this.data.get(position).get("kms").toString());
            holder.kmsOfPrice.setText(this.data.get(position).get("kmsOfPrice").toString());
            holder.priceOfSale.setText(this.data.get(position).get("priceOfSafe").toString());

            holder.startDate.setText(this.data.get(position).get("startDate").toString());
            holder.endDate.setText(this.data.get(position).get("endDate").toString());
        }

        // Set again on each bind so the handler captures this row's holder; the panel's visibility
        // lives on the view itself, not in the data.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VISIBLE becomes GONE, and GONE or INVISIBLE becomes VISIBLE, so each tap flips
                // the panel.
                if (holder.detailContainer.getVisibility() == View.VISIBLE) {
                    holder.detailContainer.setVisibility(View.GONE);
                } else {
                    holder.detailContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // With no listener registered, this call gives the submit button no click handler.
        if(selectClickListener !=null)
            holder.submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, so the callback gets the index into data
                    // of the row shown when this view was last bound with a listener.
                    selectClickListener.onSelect(position);
                }
            });
        return convertView;
    }

    /**
     * Register before rows are bound; rows already on screen keep whatever submit handler they
     * had.
     */
    public void setOnSelectClickListener(OnSelectClickListener listener){
        this.selectClickListener=listener;
    }

    /**
     * Holds one inflated row's child views so rebinding skips the findViewById calls.
     */
    class ViewHolder {
        TextView priceTypeName;
        TextView price;
        TextView minMaxDesc;
        TextView desc;
        TextView startEndTime;
        Button submit;
        Button detail;
        RelativeLayout detailContainer;

        TextView priceOfGetEarly;
        TextView priceOfGetLater;
        TextView priceOfReturnEarly;
        TextView priceOfReturnLater;

        TextView kms;
        TextView kmsOfPrice;
        TextView priceOfSale;

        TextView startDate;
        TextView endDate;
    }

    /**
     * Receives the index into data of the row whose submit button was tapped.
     */
    public interface OnSelectClickListener {
        void onSelect(int position);
    }
}
