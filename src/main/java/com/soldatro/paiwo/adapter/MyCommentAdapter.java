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
import com.soldatro.paiwo.bean.Data;
import com.soldatro.paiwo.util.ImageOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class MyCommentAdapter extends BaseAdapter {
	/** 数据集合 */
	List<Data> mListItems;
	Context context;
	MyViewHolder holder;

	public MyCommentAdapter(Context context, List<Data> mListItems) {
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
			holder = new MyViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			holder.item_userImg = (ImageView) convertView.findViewById(R.id.item_userimage);
			holder.item_userDate = (TextView) convertView.findViewById(R.id.item_user_commentdate);
			holder.item_userName = (TextView) convertView.findViewById(R.id.item_user_name);
			holder.item_userComment = (TextView) convertView.findViewById(R.id.item_user_comment);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		
		try {
			// Name and content are written only when non-null and non-empty. Otherwise the field
			// is cleared, so a recycled row shows none of the previous item's text.
			if (mListItems.get(position).getMemberName()!=null&&!"".equals(mListItems.get(position).getMemberName())) {
				holder.item_userName.setText(URLDecoder.decode(mListItems.get(position).getMemberName(), "UTF-8"));
			} else {
				holder.item_userName.setText("");
			}
			if (mListItems.get(position).getContent()!=null&&!"".equals(mListItems.get(position).getContent())) {
				// Content is URL-decoded only when isUtf8Safe reports that it survives a UTF-8 round
				// trip unchanged; otherwise it is shown raw.
				if(isUtf8Safe(mListItems.get(position).getContent())){
					holder.item_userComment.setText(URLDecoder.decode(mListItems.get(position).getContent(), "UTF-8"));
				}else{
					holder.item_userComment.setText(mListItems.get(position).getContent());
				}
			} else {
				holder.item_userComment.setText("");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		// The date is set outside the try, so it still updates when decoding throws the caught
		// exception.
		holder.item_userDate.setText(mListItems.get(position).getDateText());	
		// The avatar is requested only when the member name is non-null, although the image URL
		// comes from the header field; otherwise the image for an empty uri is shown.
		if (mListItems.get(position).getMemberName()!=null) {
			//设置评论人头像
			ImageLoader.getInstance().displayImage(mListItems.get(position).getMemberHeader(), holder.item_userImg, ImageOptions.options);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.item_userImg, ImageOptions.options);
		}
		return convertView;
	}

	/** 判断字符串经 UTF-8 编解码后是否不变 */
	public boolean isUtf8Safe(String str) {
		// Returns false when encoding to UTF-8 and decoding back changes the string, for example
		// one holding an unpaired surrogate. A null str throws from getBytes, so the caller checks
		// for null first.
		String b1 = null;
		boolean flag=false;
		try {
			b1 = new String(str.getBytes("utf-8"), "utf-8");
			if (b1.equals(str)) {
				flag= true;
			} else {
				flag= false;
			}
		} catch (UnsupportedEncodingException e) {
		}
		return flag;
	}
	
	class MyViewHolder {
		ImageView item_userImg;
		TextView item_userName;
		TextView item_userComment;
		TextView item_userDate;
	}
}
