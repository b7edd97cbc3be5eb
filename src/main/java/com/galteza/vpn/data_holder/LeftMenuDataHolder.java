/*
 * Defines a left-menu row: a data item that carries a drawer item, a selected flag and a click
 * listener, plus the view holder that draws it. Loading the class runs the static block, which
 * registers CREATOR under the class hash code so the shared adapter can inflate item_left_menu for
 * these rows. bind copies the item's label, icon and background into the row. Clicks are routed
 * back through the listener of the bound data item.
 */
package com.galteza.vpn.data_holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galteza.vpn.Drawer;
import com.galteza.vpn.R;
import com.galteza.vpn.adapter.RecyclerViewAdapter;
import com.galteza.vpn.listener.OnSingleClickListener;

public class LeftMenuDataHolder extends RecyclerViewAdapter.DataHolder {

	public static RecyclerViewAdapter.ViewHolderCreator CREATOR = (parent) -> {
		// attachToRoot is false because the RecyclerView adds the row to the parent itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_menu, parent, false);
		return new ViewHolder(view);
	};
	static{
		// Creating any instance first initializes the class, so this registration always happens
		// before the adapter can receive such an item.
		RecyclerViewAdapter.CREATORS.append(LeftMenuDataHolder.class.hashCode(), CREATOR);
	}

	private Drawer.Item mItem;
	private OnClickListener mListener;
	private boolean mIsSelected;

	public LeftMenuDataHolder(Drawer.Item item, OnClickListener listener){
		mItem = item;
		mListener = listener;
	}

	/**
	 * The value is only stored. The row shows the new background on its next bind.
	 */
	public void setSelected(boolean isSelected){
		mIsSelected = isSelected;
	}

	public Drawer.Item getItem(){
		return mItem;
	}

	public static class ViewHolder extends RecyclerViewAdapter.ViewHolder {

		private ImageView mImageView;
		private TextView mTextView;

		private LeftMenuDataHolder mDataHolder;

		private ViewHolder(@NonNull View itemView) {
			super(itemView);

			mImageView = itemView.findViewById(R.id.image_view);
			mTextView = itemView.findViewById(R.id.text_view);

			itemView.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					// mDataHolder is null until the first bind. After a view is recycled it holds
					// the item bound most recently, so a click reports the item the row now shows.
					if (null != mDataHolder && null != mDataHolder.mListener) {
						mDataHolder.mListener.onClick(mDataHolder.mItem);
					}
				}
			});
		}

		@Override
		public void bind(RecyclerViewAdapter.DataHolder holder) {
			// Items of any other DataHolder type leave the row unchanged.
			if (holder instanceof LeftMenuDataHolder) {
				mDataHolder = (LeftMenuDataHolder) holder;
				itemView.setBackgroundResource(mDataHolder.mIsSelected ? R.drawable.left_menu_selected_bkgnd : R.drawable.left_menu_bkgnd);
				switch(mDataHolder.mItem){
					case ABOUT:
						mTextView.setText(R.string.drawer_about);
						mImageView.setImageResource(R.drawable.ic_drawer_about);
						break;
					case ACCOUNT:
						mTextView.setText(R.string.drawer_account);
						mImageView.setImageResource(R.drawable.ic_drawer_account);
						break;
					case CONNECT:
						mTextView.setText(R.string.drawer_connect);
						mImageView.setImageResource(R.drawable.ic_drawer_connect);
						break;
					case SETTINGS:
						mTextView.setText(R.string.drawer_settings);
						mImageView.setImageResource(R.drawable.ic_drawer_settings);
						break;
				}
			}
		}
	}

	public interface OnClickListener {
		void onClick(Drawer.Item item);
	}
}
