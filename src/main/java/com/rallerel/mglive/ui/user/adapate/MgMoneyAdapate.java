/*
 * Adapter that lists purchasable coin packages, each row showing a count, a price and a buy
 * button. Rows are recycled through a ViewHolder kept in the row's tag. Each button carries its
 * MgMoneyData as its own tag, so one shared click handler can forward the chosen package to the
 * registered BuyCallBack.
 */
package com.rallerel.mglive.ui.user.adapate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.data.user.MgMoneyData;

import java.util.List;

/****
 * 芒果币列表适配器
 */
public class MgMoneyAdapate extends BaseAdapter implements View.OnClickListener {

    /**
     * 芒果币列表数据
     */
    private List<MgMoneyData> mgMoneyItems;

    private Context context;

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show after
     * notifyDataSetChanged; a null list gives an empty adapter.
     */
    public MgMoneyAdapate(Context context, List<MgMoneyData> mgMoneyDatas) {
        this.context = context;
        this.mgMoneyItems = mgMoneyDatas;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks getView for a position and the
        // unchecked get there is not reached.
        return mgMoneyItems != null ? mgMoneyItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mgMoneyItems != null ? mgMoneyItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout itemViewLayout = null;

        if (convertView == null) {
            // When inflated without a parent, the root loses the layout params from the XML, so
            // width and height are set by hand on the next lines.
            itemViewLayout = (RelativeLayout) inflater.inflate(R.layout.layout_user_mg_money_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemViewLayout.setLayoutParams(params);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mgMoneyNumView = (TextView) itemViewLayout.findViewById(R.id.mgMoneyView);
            viewHolder.moneyView = (TextView) itemViewLayout.findViewById(R.id.moneyView);
            viewHolder.buyMGMoneyBtn = (Button) itemViewLayout.findViewById(R.id.buyMGMoneyBtn);
            itemViewLayout.setTag(viewHolder);
        } else {
            itemViewLayout = (RelativeLayout) convertView;
        }
        MgMoneyData data = mgMoneyItems.get(position);

        // A recycled row arrives through convertView with the holder that was attached when it was
        // first inflated.
        ViewHolder holder = (ViewHolder) itemViewLayout.getTag();

        holder.mgMoneyNumView.setText(data.getCount());

        holder.moneyView.setText(data.getOrigin());

        // The tag is rewritten on every bind, so a recycled button always reports the package at
        // its current position.
        holder.buyMGMoneyBtn.setOnClickListener(this);
        holder.buyMGMoneyBtn.setTag(data);

        return itemViewLayout;
    }

    class ViewHolder {
        TextView mgMoneyNumView;
        TextView moneyView;
        Button buyMGMoneyBtn;
    }


    @Override
    public void onClick(View veiw) {
        MgMoneyData mgMoneyData = (MgMoneyData) veiw.getTag();
        // Without a registered callback the tap is ignored.
        if (buyCallBack != null) {
            buyCallBack.buy(mgMoneyData);
        }
    }

    private BuyCallBack buyCallBack;

    public void setBuyCallBack(BuyCallBack buyCallBack) {
        this.buyCallBack = buyCallBack;
    }

    public interface BuyCallBack {
        void buy(MgMoneyData data);
    }
}
