/*
 * Bottom popup that picks one row from a WheelView. The protected constructor takes the wheel from
 * the layout, shows seven rows, and wires the OK button. The setData overloads wrap CustemObject
 * items in an ArrayWheelAdapter. The position field mirrors the chosen row: setCurrentItem and the
 * OK click write it, and show re-applies it to the wheel. On OK, the wheel's current row is sent
 * to okListener as type 0 and the popup is dismissed.
 */
package com.raltavan.raltavan.ui.pop;

import android.content.Context;
import android.view.View;

import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.component.WheelView;
import com.raltavan.raltavan.entity.CustemObject;
import com.raltavan.raltavan.ui.view.wheel.adapter.ArrayWheelAdapter;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;

public class PWWheelList extends BaseBottomTitleAD {

	protected WheelView wheelView;
	protected int position;
	protected OnEventListener<Integer> okListener;
	
	@Override
	public void show(View v){
		// Skipped until an adapter exists, because setCurrentItem reads the adapter's item count.
		if (wheelView!=null && wheelView.getViewAdapter()!=null)
			this.setCurrentItem(position);
		super.show(v);
	}

	public int getPosition(){
		return position;
	}

	/**
	 * Only stores the value. The wheel moves to it on the next show.
	 */
	public void setPosition(int position){
		this.position = position;
	}
	
	public PWWheelList(Context context) {
		this(context, R.layout.wheel_window_listview);
	}
	
	public PWWheelList setData(List<CustemObject> data) {
		return this.setData(data, 0);
	}
	
	/**
	 * Each string gets its index as its id, so {"a","b"} becomes ("0","a") and ("1","b").
	 */
	public PWWheelList setData(String[] array) {
		List<CustemObject> data = new ArrayList<CustemObject>();
		for(int i=0; i<array.length; i++){
			data.add(new CustemObject(String.valueOf(i),array[i]));
		}
		return this.setData(data);
	}
	
	/**
	 * Replaces any earlier adapter, selects index, and calls Loaded only after the adapter is in
	 * place.
	 */
	public PWWheelList setData(List<CustemObject> data, int index) {
		wheelView.setViewAdapter(new ArrayWheelAdapter<CustemObject>(context, data.toArray(new CustemObject[]{})));
		this.setCurrentItem(index);
		Loaded();
		return this;
	}
	
	/**
	 * Needs an adapter to be set. An index at or past the end is ignored, for example 3 with three
	 * items.
	 */
	public void setCurrentItem(int index){
		if (index < wheelView.getViewAdapter().getItemsCount()){
			position = index;
			wheelView.setCurrentItem(index);
		}
	}

	public PWWheelList setOnOKListener(OnEventListener<Integer> okListener) {
		this.okListener = okListener;
		return this;
	}
	
	protected PWWheelList(Context context, int applyStyleRes) {
		super(context, applyStyleRes);
		wheelView = (WheelView) aq.id(R.id.wheel).getView();
		wheelView.setVisibleItems(7);
		
		aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				position = wheelView.getCurrentItem();
				if (okListener != null) {
					EventAction<Integer> action = new EventAction<Integer>();
					action.type = 0;
					action.obj = position;
					okListener.onEvent(v, action);
				}
				dismiss();
			}
		});
		
	}

}
