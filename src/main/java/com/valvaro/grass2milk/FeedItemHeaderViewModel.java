/*
 * A header row toggles its card between expanded and collapsed. A click flips the state, redraws
 * the icon and calls the listener, and a long click is passed straight to the listener. Subclasses
 * reach the row through the protected view, context and findTool fields once init has run.
 */
package com.valvaro.grass2milk;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import com.valvaro.grass2milk.tools.FindTool;

/**
 * Clickable header row that toggles between expanded and collapsed and reports each toggle to its
 * listener. collapsedIcon is shown when collapsed and expandedIcon when expanded.
 */
public class FeedItemHeaderViewModel {

	protected FragmentActivity context;

	protected View view;

	protected FindTool findTool = new FindTool();

	protected boolean expanded = false;

	private FeedingPlanHeaderViewModelListener listener;

	private Drawable collapsedIcon = null;

	private Drawable expandedIcon = null;

	public void setContext(FragmentActivity context) {
		this.context = context;
	}

	public void setListener(FeedingPlanHeaderViewModelListener listener) {
		this.listener = listener;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void init() {
		findTool.setContext(view);
		view.setOnLongClickListener(headerOnLongClickListener);
		view.setOnClickListener(headerOnClickListener);
		// init resets the state to collapsed, so a caller that wants an expanded start calls
		// setExpanded after init.
		expanded = false;
	}

	public void setExpanded(boolean expanded) {
		// Changes only the state and the icon, without telling the listener; expand and collapse
		// add that callback.
		this.expanded = expanded;
		displayIcon();
	}

	/**
	 * Expand header
	 */
	public void expand() {
		setExpanded(true);
		listener.onHeaderExpand();
	}

	/**
	 * Collapse header
	 */
	public void collapse() {
		setExpanded(false);
		listener.onHeaderCollapse();
	}

	public void setTitleText(CharSequence string) {
		findTool.textView(R.id.textView2).setText(string);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void displayIcon() {
		if (expanded) {
			// setBackground exists only from API 16, so older devices fall back to the deprecated
			// setBackgroundDrawable. A null icon, the default until its setter is called, clears
			// the background.
			if (Build.VERSION.SDK_INT < 16)
				findTool.view(R.id.view1).setBackgroundDrawable(expandedIcon);
			else
				findTool.view(R.id.view1).setBackground(expandedIcon);
		} else {
			if (Build.VERSION.SDK_INT < 16)
				findTool.view(R.id.view1).setBackgroundDrawable(collapsedIcon);
			else
				findTool.view(R.id.view1).setBackground(collapsedIcon);
		}
	}

	private OnLongClickListener headerOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			// The listener's result decides whether the long click is consumed.
			return listener.onHeaderLongClick();
		}
	};

	private OnClickListener headerOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The listener must be set before the first click, since both branches call it.
			if (expanded)
				collapse();
			else
				expand();
		}
	};

	public void setCollapsedIcon(Drawable collapsedIcon) {
		this.collapsedIcon = collapsedIcon;
	};

	public void setExpandedIcon(Drawable expandedIcon) {
		this.expandedIcon = expandedIcon;
	};

}
