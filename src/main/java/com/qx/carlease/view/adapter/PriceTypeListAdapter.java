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
    private OnSelectClickListener selectClickListener;
    private ArrayList<HashMap<String, Object>> data;
    private LayoutInflater inflater;

    /**
     * The list is held by reference, not copied. After changing it, the caller must call
     * notifyDataSetChanged.
     */
    public PriceTypeListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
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
        // The row position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder1;
        // A null convertView means there is no view to reuse, so a new row is inflated and its
        // holder filled.
        if (convertView == null) {
            holder1 = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_price_type_list, null);
            holder1.priceTypeName = (TextView) convertView.findViewById(R.id.textView1);
            holder1.price = (TextView) convertView.findViewById(R.id.textView7);
            holder1.minMaxDesc = (TextView) convertView.findViewById(R.id.textView20);
            holder1.desc = (TextView) convertView.findViewById(R.id.textView2);
            holder1.startEndTime = (TextView) convertView.findViewById(R.id.textView3);
            holder1.submit = (Button) convertView.findViewById(R.id.button1);
            holder1.detail = (Button) convertView.findViewById(R.id.button2);
            holder1.detailContainer = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);

            holder1.priceOfGetEarly = (TextView) convertView.findViewById(R.id.textView5);
            holder1.priceOfGetLater = (TextView) convertView.findViewById(R.id.textView9);
            holder1.priceOfReturnEarly = (TextView) convertView.findViewById(R.id.textView11);
            holder1.priceOfReturnLater = (TextView) convertView.findViewById(R.id.textView13);

            holder1.kms = (TextView) convertView.findViewById(R.id.textView15);
            holder1.kmsOfPrice = (TextView) convertView.findViewById(R.id.textView17);
            holder1.priceOfSale = (TextView) convertView.findViewById(R.id.textView19);

            holder1.startDate = (TextView) convertView.findViewById(R.id.textView21);
            holder1.endDate = (TextView) convertView.findViewById(R.id.textView23);

            // The holder is kept as the view tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder1);
        } else {
            holder1 = (ViewHolder) convertView.getTag();
        }

        if (this.data.size() > 0) {
            // Every map must hold a non-null value under each key read here, since toString() on a
            // missing key throws a NullPointerException.
            holder1.priceTypeName.setText(this.data.get(position).get("priceTypeName").toString());
            holder1.price.setText(this.data.get(position).get("price").toString());
            holder1.minMaxDesc.setText(this.data.get(position).get("minMaxDesc").toString());
            holder1.desc.setText(this.data.get(position).get("desc").toString());
            holder1.startEndTime.setText(this.data.get(position).get("startEndTime").toString());

            holder1.priceOfGetEarly.setText(this.data.get(position).get("priceOfGetEarly").toString());
            holder1.priceOfGetLater.setText(this.data.get(position).get("priceOfGetLater").toString());
            holder1.priceOfReturnEarly.setText(this.data.get(position).get("priceOfReturnEarly").toString());
            holder1.priceOfReturnLater.setText(this.data.get(position).get("priceOfReturnLater").toString());

            holder1.kms.setText(this.data.get(position).get("kms").toString());
            holder1.kmsOfPrice.setText(this.data.get(position).get("kmsOfPrice").toString());
            holder1.priceOfSale.setText(this.data.get(position).get("priceOfSafe").toString());

            holder1.startDate.setText(this.data.get(position).get("startDate").toString());
            holder1.endDate.setText(this.data.get(position).get("endDate").toString());
        }

        // A new toggle listener is set on every bind so that it refers to this row's holder.
        holder1.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expanded or collapsed state is stored on the row view itself, not in the
                // data, so a recycled row shows the state left by its previous item.
                if (holder1.detailContainer.getVisibility() == View.VISIBLE) {
                    holder1.detailContainer.setVisibility(View.GONE);
                } else {
                    holder1.detailContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // The submit listener is attached only when a select listener is already set at bind time,
        // so setOnSelectClickListener must be called before rows are bound. A recycled row keeps
        // whatever submit listener it was given earlier.
        if(selectClickListener !=null)
            holder1.submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final parameter captured for this bind, so the callback
                    // reports the row as it was when last bound.
                    selectClickListener.onSelect(position);
                }
            });
        return convertView;
    }

    public void setOnSelectClickListener(OnSelectClickListener listener){
        this.selectClickListener=listener;
    }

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
     * Receives the position of the row whose submit button was pressed.
     */
    public interface OnSelectClickListener {
        void onSelect(int position);
    }
}
