/*
 * A drop-down menu built on PopupWindow that lists MenuItem entries in a ListView and places
 * itself under an anchor view. addAction and cleanAction change the list and mark it dirty, and
 * show rebuilds the adapter only when it is dirty. show then places the popup across the screen
 * according to the location mode, and at the anchor's bottom edge vertically. Tapping a row
 * dismisses the popup, then passes that item and its index to the registered listener.
 */
package com.raltavan.raltavan.ui.pop;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltavan.raltavan.entity.MenuItem;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.ArrayList;

public class MenuPopup extends PopupWindow
{
	protected final int LIST_PADDING = 10;

	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	/**
	 * Starts false, so no adapter is set until an action has been added and show is called.
	 */
	private boolean mIsDirty;

	private int popupGravity = Gravity.NO_GRAVITY;

	private ArrayList<MenuItem> mActionItems = new ArrayList<MenuItem>();
	private Context mContext;
	private int mScreenWidth;

	private ListView mListView;
	/**
	 * 0 places the popup near the screen middle, 2 uses the screen width as x, and any other value
	 * uses LIST_PADDING.
	 */
	private int location; // 菜单显示位置

	public MenuPopup(Context context, int width, int height, int location)
	{
		super(context);
		mContext = context;
		this.location = location;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		mScreenWidth = Local.getWidthPx();

		setWidth(width);
		setHeight(height);

		// PopupWindow needs a background drawable for outside touches to dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(LayoutInflater.from(mContext)
				.inflate(R.layout.menu_popup, null));
		initUI();
	}

	public MenuPopup(Context context)
	{
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0);
	}

	private void initUI()
	{
		mListView = (ListView) getContentView().findViewById(R.id.menu_list);
		// The list is fixed at 250 pixels wide, whatever width is passed to the constructor.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(lp);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// Dismissal runs before the callback, which gets the item from
						// mActionItems at the same position.
						MenuPopup.this.dismiss();
						if (mItemOnClickListener != null)
							mItemOnClickListener.onItemClick(
									mActionItems.get(position), position);
					}
				});
	}

	public void show(View view)
	{
		view.getLocationOnScreen(mLocation);
		// This makes a zero-width rectangle. Its bottom is the anchor's top on screen plus the
		// anchor's height, which is the anchor's bottom edge.
		mRect.set(mLocation[0], mLocation[1], mLocation[0],
				mLocation[1] + view.getHeight());
		if (mIsDirty)
		{
			populateActions();
		}
		if (location == 0)
		{
			// With a screen width of 1080, the popup's left edge lands at x 440. With NO_GRAVITY,
			// the offsets are measured from the window's top-left corner.
			showAtLocation(view, popupGravity, mScreenWidth / 2 - 100,
					mRect.bottom);
		}
		else if (location == 2)
			showAtLocation(view, popupGravity, mScreenWidth, mRect.bottom);
		else
			showAtLocation(view, popupGravity, LIST_PADDING, mRect.bottom);
	}

	private void populateActions()
	{
		// The flag is cleared first, and each call installs a fresh adapter over the current list.
		mIsDirty = false;
		mListView.setAdapter(new BaseAdapter()
		{
			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public Object getItem(int position)
			{
				return mActionItems.get(position);
			}

			@Override
			public int getCount()
			{
				return mActionItems.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				MenuItem item = mActionItems.get(position);
				// A new row is inflated on every call; convertView is not reused.
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.menu_item, null);
				ImageView mMenuIcon = (ImageView) view
						.findViewById(R.id.menu_icon);
				TextView mMenuName = (TextView) view
						.findViewById(R.id.menu_name);
				mMenuIcon.setImageDrawable(item.mDrawable);
				mMenuName.setText(item.mTitle);
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				return view;
			}
		});
	}

	public void addAction(MenuItem action)
	{
		if (action != null)
		{
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	public void cleanAction()
	{
		if (!mActionItems.isEmpty())
		{
			mActionItems.clear();
			// Clearing a list that is already empty does not mark it dirty, so no rebuild follows.
			mIsDirty = true;
		}
	}

	public MenuItem getAction(int position)
	{
		// A position out of range returns null instead of throwing.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}

	private OnItemOnClickListener mItemOnClickListener;

	public void setItemOnClickListener(
			OnItemOnClickListener onItemOnClickListener)
	{
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public static interface OnItemOnClickListener
	{
		public void onItemClick(MenuItem item, int position);
	}
}
