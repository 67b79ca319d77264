/*
 * Builds an emoticon panel at the bottom of a vertical layout: setBuilder splits the emoticon list
 * into pages of 7 by 3 cells inside a ViewPager, with page dots below it and a tool bar at the
 * end. Tapping a cell inserts the emoticon's text into the EditText given by setEditText, at its
 * cursor or over its selection. toggleEmoticonsKeyboard switches between the panel and the soft
 * keyboard, and each show or hide is reported to the state listener. The panel is built in the
 * constructor but attached only in onFinishInflate, and setBuilder must run before page dots can
 * be drawn.
 */
package com.raltavan.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltavan.emoji.model.Emoticon;
import com.raltavan.emoji.util.EmoticonsKeyboardBuilder;
import com.raltavan.emoji.view.EmoticonEditText;
import com.raltavan.emoji.view.interfaces.IEmoticonsKeyboard;
import com.raltavan.emoji.view.interfaces.IView;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面根布局(纵向)，在布局内容的最下方加一个表情面板：分页的表情格子、页码点和工具条。
 * 点表情把它的字符插入到当前输入框的光标处。
 */
public class EmoticonKeyboard extends LinearLayout implements IEmoticonsKeyboard, IView {

	/** 表情面板打开 */
	public static final int KEYBOARD_STATE_EMOTICON = 102;
	/** 表情面板收起，回到文字输入 */
	public static final int KEYBOARD_STATE_TEXT = 103;

	public interface OnKeyBoardStateChangedListener {
		/**
		 * state is one of the two KEYBOARD_STATE constants; height is pagerHeight when the panel
		 * opens and 0 when it closes.
		 */
		public void onKeyBoardStateChanged(int state, int height);
	}

	private static final int COLUMNS = 7;
	private static final int ROWS = 3;

	private LinearLayout panel;
	private ViewPager pager;
	private TextView indicator;
	private LinearLayout toolBar;
	/**
	 * Three rows of 44dp each, 132dp in all, converted to pixels once per instance. It sizes the
	 * pager only, not the dots or tool bar, and it is the height reported to the listener.
	 */
	private int pagerHeight = Local.dip2px(44) * ROWS;
	private EmoticonEditText editText;
	private OnKeyBoardStateChangedListener listener;

	public EmoticonKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		panel = new LinearLayout(context);
		panel.setOrientation(VERTICAL);
		panel.setBackgroundColor(0xFFF5F5F5);
		// Starts hidden; toggleEmoticonsKeyboard is the only place that makes it visible.
		panel.setVisibility(GONE);
		pager = new ViewPager(context);
		panel.addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, pagerHeight));
		indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		panel.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toolBar = new LinearLayout(context);
		toolBar.setGravity(Gravity.RIGHT);
		panel.addView(toolBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the inflated children, so the panel sits below the layout's own content.
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		final List<View> pages = new ArrayList<View>();
		List<Emoticon> emoticons = builder.getEmoticons();
		int perPage = COLUMNS * ROWS;
		// Each step starts a page of 21 cells; for example, 80 emoticons give pages starting at 0,
		// 21, 42 and 63, and the last page holds 17. An empty list makes no pages.
		for (int first = 0; first < emoticons.size(); first += perPage) {
			LinearLayout page = new LinearLayout(getContext());
			page.setOrientation(VERTICAL);
			for (int r = 0; r < ROWS; r++) {
				LinearLayout row = new LinearLayout(getContext());
				for (int c = 0; c < COLUMNS; c++) {
					// Row-major index into the list: on the page starting at 63, row 2, column 3
					// is 63 + 14 + 3 = 80.
					int i = first + r * COLUMNS + c;
					TextView cell = new TextView(getContext());
					cell.setGravity(Gravity.CENTER);
					cell.setTextSize(24);
					// Cells past the end stay blank with no click listener but still take their
					// place, so the grid keeps its 7 columns.
					if (i < emoticons.size()) {
						final Emoticon emoticon = emoticons.get(i);
						cell.setText(emoticon.getContent());
						cell.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								onItemClick(emoticon);
							}
						});
					}
					// Width 0 with weight 1 splits the row evenly among the 7 cells; the rows
					// below share the pager height the same way.
					row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
				}
				page.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
			pages.add(page);
		}
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once and reused, so the same view is added back when the pager
				// instantiates it again after destroyItem removed it.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				onPageChangeTo(position);
			}
		});
		// Draws the dots for the first page; this needs the adapter set just above.
		onPageChangeTo(0);
	}

	/** 工具条右端加一个删除键，删除光标前的一个字符(表情算一个) */
	public void addFixedDelToolView() {
		TextView del = new TextView(getContext());
		del.setText("删除");
		del.setPadding(Local.dip2px(16), Local.dip2px(8), Local.dip2px(16), Local.dip2px(8));
		del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editText != null) {
					// A down event followed by an up event forms one full key press, so the
					// EditText handles it as a normal backspace.
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
				}
			}
		});
		toolBar.addView(del);
	}

	/** 表情插入的输入框；点这个输入框时收起表情面板 */
	public void setEditText(EmoticonEditText editText) {
		this.editText = editText;
		if (editText != null) {
			editText.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns false so the EditText still receives the touch for focus and cursor
					// placement; only a down event while the panel shows closes it.
					if (event.getAction() == MotionEvent.ACTION_DOWN && panel.getVisibility() == VISIBLE)
						hideEmoticons();
					return false;
				}
			});
		}
	}

	public void setOnKeyBoardStateChangedListener(OnKeyBoardStateChangedListener listener) {
		this.listener = listener;
	}

	/** 表情面板和系统软键盘之间切换 */
	public void toggleEmoticonsKeyboard() {
		if (panel.getVisibility() == VISIBLE) {
			hideEmoticons();
			if (editText != null) {
				// Focus is requested first so the soft keyboard opens on this field.
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		} else {
			UIUtils.hideKeyboard(this);
			panel.setVisibility(VISIBLE);
			if (listener != null)
				listener.onKeyBoardStateChanged(KEYBOARD_STATE_EMOTICON, pagerHeight);
		}
	}

	private void hideEmoticons() {
		panel.setVisibility(GONE);
		if (listener != null)
			listener.onKeyBoardStateChanged(KEYBOARD_STATE_TEXT, 0);
	}

	@Override
	public void onPageChangeTo(int pagerPosition) {
		StringBuilder dots = new StringBuilder();
		// One dot per page, filled for pagerPosition; for example, 4 pages at position 1 give
		// ○●○○.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			dots.append(i == pagerPosition ? "●" : "○");
		indicator.setText(dots);
	}

	// Unicode表情由系统字体画出，显示时无需加载
	@Override
	public void onItemDisplay(Emoticon emoticon) {
	}

	@Override
	public void onItemClick(Emoticon emoticon) {
		if (editText == null)
			return;
		Editable text = editText.getText();
		// The selection ends may come in either order or be -1. min, max and the clamp to 0 fix
		// both: a selection 5..2 gives start 2 and end 5, and -1 gives an insert at 0.
		int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
		int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
		// When start equals end this inserts at the cursor; otherwise it overwrites the selection.
		text.replace(start, end, emoticon.getContent());
	}
}
