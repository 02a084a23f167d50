package com.dorvovio.wisefans.solarimpulse.horizontalListView.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup whose children are determined by an {@link Adapter}, and which reports taps on
 * its items to an {@link OnItemClickListener}.
 *
 * @param <T> the type of the adapter
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * Interface definition for a callback to be invoked when an item in this AdapterView has
	 * been clicked.
	 */
	public interface OnItemClickListener {

		/**
		 * @param parent the AdapterView where the click happened
		 * @param view the view within the AdapterView that was clicked
		 * @param position the position of the view in the adapter
		 * @param id the row id of the item that was clicked
		 */
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Register a callback to be invoked when an item in this AdapterView has been clicked.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		// One listener at a time: a new one replaces the old, and null removes it.
		mOnItemClickListener = listener;
	}

	public final OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	/**
	 * Call the OnItemClickListener, if it is defined.
	 *
	 * @return true if there was an assigned OnItemClickListener that was called
	 */
	public boolean performItemClick(View view, int position, long id) {
		// With no listener there is no click sound and false is returned, so a caller can handle
		// the tap another way.
		if (mOnItemClickListener != null) {
			// The sound plays before the listener runs, whatever the listener then does.
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	/**
	 * Returns the adapter currently associated with this widget.
	 */
	public abstract T getAdapter();

	/**
	 * Sets the adapter that provides the data and the views to represent the data in this widget.
	 */
	public abstract void setAdapter(T adapter);
}
