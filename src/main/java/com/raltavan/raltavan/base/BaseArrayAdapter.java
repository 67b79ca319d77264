/*
 * Array adapter that keeps its own list in data and routes item access and mutation through it,
 * using a holder pattern for rows. getView gets or creates a row through createView, builds a
 * holder once with initViewHolder and keeps it as the view's tag, then passes row, holder and item
 * to the abstract initView. The shown mutators change data without calling notifyDataSetChanged,
 * so callers must notify the list themselves. With isItemFocus set, rows become focusable with a
 * selector background and pass their clicks on to the list's item listeners.
 */
package com.raltavan.raltavan.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseArrayAdapter<T, K> extends ArrayAdapter<T> {
	protected AQ aq;
	public List<T> data;
	private int resourceId;
	public Map<String, Object> cache = new HashMap<String, Object>(0);
	// 如果需要，当前焦点的Item加背景
    protected boolean isItemFocus;

	public BaseArrayAdapter(Context c, int textViewResourceId, List<T> objects) {
		super(c, textViewResourceId, objects);
		resourceId = textViewResourceId;
		aq = new AQ(c);
        // data is the caller's own list object, so the caller's later changes to it show up here,
        // and changes made here show up there.
        data = objects;
	}

	public BaseArrayAdapter(Context c, int textViewResourceId) {
		this(c, textViewResourceId, new ArrayList<T>());
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		K holder = null;
		// Taken before createView, because createView replaces a null convertView with a new view.
		boolean isCreate = convertView == null;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = createView(inflater, position, convertView, parent);
		if (isCreate) {
            aq.recycle(v);
			// holder starts as null and the default initViewHolder returns it as it is, so without
			// an override the tag is null and initView gets a null holder.
			holder = initViewHolder(v, holder);
			v.setTag(holder);
            if(isItemFocus) {
                v.setBackgroundResource(R.drawable.list_selector);
                v.setFocusable(true);
                parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                // A clickable row takes the tap itself, so this listener calls the list's
                // item-click listener and then its long-click listener; both run on one short tap.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(parent instanceof AdapterView<?>) {
                            AdapterView<?> adapterView = (AdapterView<?>) parent;
                            if (adapterView.getOnItemClickListener() != null) {
                                adapterView.getOnItemClickListener().onItemClick(adapterView, v, position,
                                        getItemId(position));
                            }
                            if (adapterView.getOnItemLongClickListener() != null) {
                                adapterView.getOnItemLongClickListener().onItemLongClick(adapterView, v, position,
                                        getItemId(position));
                            }
                        }
                    }
                });
            }else{
                // Blocking focus for the row's children lets taps reach the list as ordinary item
                // clicks.
                parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
		} else {
			// Unchecked cast: the tag must be the holder of type K that was set when this row was
			// first created.
			holder = (K) v.getTag();
            aq.recycle(v);
		}
		T item = getItem(position);
		return initView(position, holder, item, v, parent);
	}

	@Override
	public T getItem(int position) {
        // A position at or past the end gives null instead of throwing; a negative position still
        // throws from get.
        return position < data.size() ? data.get(position) : null;
	}

	@Override
	public void clear() {
        data.clear();
	}

	@Override
	public void add(T object) {
        data.add(object);
	}

	@Override
	public void remove(T object) {
		// Removes only the first element equal to object. Elements must be non-null because equals
		// is called on each one.
		Iterator<T> iter = data.iterator();
        while (iter.hasNext()) {
            if (iter.next().equals(object)) {
                iter.remove();
                break;
            }
        }
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getPosition(T item) {
        // Returns the first matching index, or -1 when nothing matches or data is null.
        int index = -1;
        if(data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).equals(item)) {
                    return i;
                }
            }
        }
		return index;
	}

	@Override
	public void addAll(Collection<? extends T> collection) {
		data.addAll(collection);
	}

	protected View createView(LayoutInflater inflater, int position,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, null);
		}
		return convertView;
	}

	protected K initViewHolder(View view, K holder) {
		return holder;
	}

    /**
     * 直接设置数据源
     */
    public void setData(List<T> d){
        // d must not be the same list as data, since clear would empty it before addAll. Because
        // data may be the constructor's list, the caller's original list is overwritten too.
        data.clear();
        data.addAll(d);
    }
    public List<T> getData(){
        return data;
    }

	protected abstract View initView(int position, K holder, T item,
			View convertView, ViewGroup parent);
}
