/*
 * Binds customer record rows in a swipe list: author avatar and name, friendly time, text content
 * and a grid of the record's images. The grid is sized to show every image without scrolling. Each
 * bind gives it a fresh NurseLogListAdapter, so tapping an image opens the viewer for that
 * record's images. Only the swipe delete button is shown, and it reports the row position with
 * type 1 to the listener.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.model.Record;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 顾客记录列表适配器
 * 
 * 
 */
public class RecordListAdapter extends BaseSwipeAdapter<Record, RecordListAdapter.ViewHolder> {
	private OnMyListItemClickListener clickListener;// 监听器

	public RecordListAdapter(Context context) {
		super(context, R.layout.item_record_log);
	}

	public static final class ViewHolder {
		private GridView imgContentGrid;
		private TextView tvContent;// 内容
		private TextView tvTime;// 时间
		private TextView tvDelLog;// 删除
		private ImageView headImage;// 头像
		private TextView tvCustomerName;// 名字
		private TextView doDelete; // 滑动删除
		private TextView swipEdit; // 滑动编辑
	}

	@Override
	protected ViewHolder initViewHolder(View view, ViewHolder viewHolder) {
		viewHolder = new ViewHolder();
		viewHolder.imgContentGrid = (GridView) view.findViewById(R.id.ImgContent);
		viewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
		viewHolder.tvTime = (TextView) view.findViewById(R.id.item_record_customer_time);
		viewHolder.tvDelLog = (TextView) view.findViewById(R.id.tvDelLog);
		viewHolder.headImage = (ImageView) view.findViewById(R.id.item_record_customer_avatar);
		viewHolder.tvCustomerName = (TextView) view.findViewById(R.id.item_record_customer_name);
		viewHolder.doDelete = (TextView) view.findViewById(R.id.common_swip_delete);
		viewHolder.swipEdit = (TextView) view.findViewById(R.id.common_swip_edit);
		return viewHolder;

	}

	@Override
	protected View initView(final int position, ViewHolder viewHolder,
			Record item, View view, ViewGroup parent) {
		// 用户类型为2时隐藏删除日志
		if (Local.getUser().getUserType() == 2) {
			viewHolder.tvDelLog.setVisibility(View.GONE);
		}

		// 设置GridView的高度，为了让GridView的每一项都显示出来。
		ViewGroup.LayoutParams layoutParams = viewHolder.imgContentGrid
				.getLayoutParams();
		// getLstImgInfo must not be null here, because its size is read.
		int gridHeightSize = item.getLstImgInfo().size();
		int rowCount = (int) Math.ceil(gridHeightSize / 3.0);
		// Rows are counted at three images each, 92 dp per row. Example: 7 images give ceil(7/3) =
		// 3 rows, or 276 dp. No images give a height of 0.
		layoutParams.height = Local.dip2px(rowCount * 92);
		viewHolder.imgContentGrid.setLayoutParams(layoutParams);

		// 图片展示区域
		final NurseLogListAdapter adapter = new NurseLogListAdapter(aq
				.getContext());
		viewHolder.imgContentGrid.setAdapter(adapter);
		adapter.setData(item.getLstImgInfo());
		adapter.notifyDataSetChanged();
		// The edit button is hidden on every row, so delete is the only swipe action offered.
		viewHolder.swipEdit.setVisibility(View.GONE);
		viewHolder.doDelete.setVisibility(View.VISIBLE);
		viewHolder.doDelete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts on ACTION_DOWN and consumes it. All other actions fall through with
				// false.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if (null != clickListener) {
						// The arguments come in the order (position, type), with type fixed at 1.
						// This is the reverse of OrderListAdapter's listener.
						clickListener.setOnItemClick(position,1);
					}
					return true;
				}
				return false;
			}
		});

		viewHolder.tvContent.setText(item.getContent());
		viewHolder.tvTime.setText(Strings.getFriendlyTime(item.getTime()));
		viewHolder.tvCustomerName.setText(item.getUserName());
		String avatar = item.getUserSmallAvatar();// 头像地址
		if (!Strings.isNull(avatar)) {
			// Loads the small avatar with file cache only and uses the default avatar as the
			// fallback. An empty URL sets the default directly.
			aq.id(viewHolder.headImage).image(avatar, false, true,
					viewHolder.headImage.getWidth(), R.drawable.img_user_avatar);
		} else {
			viewHolder.headImage.setImageResource(R.drawable.img_user_avatar);
		}
		return view;
	}

	// 设置监听器
	public void setListItemClickListener(OnMyListItemClickListener onRcroldListItemClickListener) {
		clickListener = onRcroldListItemClickListener;
	}

	public interface OnMyListItemClickListener {
		public void setOnItemClick(int position, int type);
	}

}
