/*
 * Binds a list of fortune beans to item_coupon rows showing name, expiry text, redeem code and
 * status text, with the status view's background picked from the status value. Rows are recycled
 * through a tag-stored ViewHolder, and every getView reads its item from the list by position.
 */
package com.soldatro.paiwo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldatro.paiwo.R;
import com.soldatro.paiwo.bean.MyFortuneDataBean;

import java.util.List;

/**
 * 
 * @ClassName: CouponAdapter
 * @Description: 优惠券Adapter
 * 
 */
public class CouponAdapter extends BaseAdapter {
	List<MyFortuneDataBean> mListItems;
	Context context;
	/**
	 * Reassigned on each getView call to the holder of the row being bound; it is only meaningful
	 * during that call.
	 */
	ViewHolder holder;
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	public int type = 0;
	public CouponAdapter(Activity context, List<MyFortuneDataBean> mListItems) {
		this.mListItems = mListItems;
		this.context = context;
	}

	public CouponAdapter(Activity context, List<MyFortuneDataBean> mListItems,int type) {
		this.mListItems = mListItems;
		this.context = context;
		this.type=type;
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the row count.
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no view to reuse; the holder keeps its lookups
		// so reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
			holder.coupon_name = (TextView) convertView.findViewById(R.id.item_coupon_name);
			holder.coupon_status = (TextView) convertView.findViewById(R.id.item_coupon_status);
			holder.coupon_date = (TextView) convertView.findViewById(R.id.item_coupn_exchangedate);
			holder.coupon_exchangecode = (TextView) convertView.findViewById(R.id.item_coupn_exchangecode);
			holder.coupon_bg = (RelativeLayout) convertView.findViewById(R.id.item_coupon_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The literal is the receiver of equals, so a null status value matches none of the three
		// and raises no exception.
		if ("available".equals(mListItems.get(position).getStatusValue())) {
			holder.coupon_status.setBackgroundResource(R.drawable.corner_good);
		}
		if ("used".equals(mListItems.get(position).getStatusValue())) {
			holder.coupon_status.setBackgroundResource(R.drawable.corner_used);
		}
		if ("expired".equals(mListItems.get(position).getStatusValue())) {
			holder.coupon_status.setBackgroundResource(R.drawable.corner_expired);
		}
		holder.coupon_name.setText(mListItems.get(position).getName());
		holder.coupon_date.setText(mListItems.get(position).getExpireDateText());
		holder.coupon_exchangecode.setText(mListItems.get(position).getRedeemCode());
		holder.coupon_status.setText(mListItems.get(position).getStatusText());
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one inflated row, kept as the row's tag.
	 */
	class ViewHolder {
		/** 优惠券名称 */
		TextView coupon_name;
		/** 优惠券状态 */
		TextView coupon_status;
		/** 优惠券时效 */
		TextView coupon_date;
		/** 优惠券兑换码 */
		TextView coupon_exchangecode;
		/** 优惠券背景 */
		RelativeLayout coupon_bg;
	}
}
