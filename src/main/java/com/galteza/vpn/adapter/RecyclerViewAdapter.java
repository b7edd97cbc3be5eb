/*
 * Feeds a RecyclerView from a list of DataHolder items and picks each row's layout through a
 * static registry of creators keyed by the item's class hash code. Each DataHolder subclass
 * registers its creator in CREATORS, and getItemViewType returns that same hash for
 * onCreateViewHolder to look up, so a subclass must be registered before its rows are shown. The
 * adapter also tracks which view holders are attached, so it can forward activity results to them.
 */
package com.galteza.vpn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>{

	/**
	 * Shared by every adapter instance. Keys must equal the values getItemViewType returns,
	 * because a missing key makes get return null here.
	 */
	public static SparseArray<ViewHolderCreator> CREATORS = new SparseArray<>();

	protected List<DataHolder> mDatas;
	/**
	 * Holds holders only between attach and detach, so holders that are off screen do not receive
	 * onActivityResult.
	 */
	protected HashSet<ViewHolder> mViewHolders = new HashSet<>();

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return CREATORS.get(viewType).create(parent);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.bind(mDatas.get(position));
	}

	@Override
	public int getItemViewType(int position) {
		// Example: every LeftMenuDataHolder row returns LeftMenuDataHolder.class.hashCode(), the
		// key that class's static block put in CREATORS, so all rows of one class share one view
		// type.
		return mDatas.get(position).getClass().hashCode();
	}
	
	public void notifyDataSetChangedSafety(){
		try{
			// Any Throwable from the refresh is swallowed and the refresh is skipped.
			notifyDataSetChanged();
		}catch(Throwable e){}
	}

	@Override
	public void onViewAttachedToWindow(ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		mViewHolders.add(holder);
	}

	@Override
	public void onViewDetachedFromWindow(ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		mViewHolders.remove(holder);
	}

	public void setData(List<DataHolder> datas) {
		// The caller's list is kept by reference, so later changes to it show only after another
		// notify.
		mDatas = datas;
		notifyDataSetChangedSafety();
	}

	public List<DataHolder> getData() {
		// Creates an empty list on first use so callers can add to it. The adapter is not notified
		// of such additions.
		if (null == mDatas) {
			mDatas = new ArrayList<>();
		}
		return mDatas;
	}

	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data){
		for(ViewHolder holder : mViewHolders){
			holder.onActivityResult(context, requestCode, resultCode, data);
		}
	}

	public void saveToBundle(Context context, Bundle outState){}
	public void loadFromBundle(Context context, Bundle savedInstanceState){}


	public interface ViewHolderCreator {
		ViewHolder create(ViewGroup parent);
	}

	public static abstract class DataHolder {

	}

	public static abstract class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
		}

		public Context getContext(){
			return itemView.getContext();
		}
		public abstract void bind(DataHolder holder);
		public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {}
	}
}
