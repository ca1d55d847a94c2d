package com.soldatro.paiwo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldatro.paiwo.R;
import com.soldatro.paiwo.bean.Comment;
import com.soldatro.paiwo.util.ImageOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 
 * @ClassName: CommentsAdapter
 * @Description: 活动评论
 * 
 */
public class CommentsAdapter extends BaseAdapter {
	/** 数据集合 */
	List<Comment> mListItems;
	Context context;
	/**
	 * One holder field is reassigned on every getView call, so it only refers to the row currently
	 * being bound.
	 */
	ViewHolder holder;

	public CommentsAdapter(Context context, List<Comment> mListItems) {
		this.mListItems = mListItems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int index) {
		return mListItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once, then stored as the view's
		// tag. A recycled row reuses that stored holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			holder.item_userImg = (ImageView) convertView.findViewById(R.id.item_userimage);
			holder.item_userDate = (TextView) convertView.findViewById(R.id.item_user_commentdate);
			holder.item_userName = (TextView) convertView.findViewById(R.id.item_user_name);
			holder.item_userComment = (TextView) convertView.findViewById(R.id.item_user_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// Name and content are URL-decoded as UTF-8; a null name shows empty. Only
			// UnsupportedEncodingException is caught here; any other exception from decoding
			// propagates out of getView.
			try {
				//设置评论者名字
				holder.item_userName.setText(mListItems.get(position).getMemberName() == null ? "" : URLDecoder.decode(mListItems.get(position).getMemberName(), "UTF-8"));
				//设置评论时间
				holder.item_userDate.setText(mListItems.get(position).getDateText());
				//设置评论内容
				holder.item_userComment.setText(URLDecoder.decode(mListItems.get(position).getContent(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The avatar is requested only when the member name is non-null, although the image
			// URL comes from the header field; otherwise the image for an empty uri is shown.
			if (mListItems.get(position).getMemberName()!=null) {
				//设置评论人头像
				ImageLoader.getInstance().displayImage(mListItems.get(position).getMemberHeader(), holder.item_userImg, ImageOptions.options);
			} else {
				ImageLoader.getInstance().displayImage(null, holder.item_userImg, ImageOptions.options);
			}
			
		return convertView;
	}

	class ViewHolder {
		/** 评论者的头像 */
		ImageView item_userImg;
		/** 评论者的名字 */
		TextView item_userName;
		/** 评论文字 */
		TextView item_userComment;
		/** 评论时间 */
		TextView item_userDate;
	}
}
