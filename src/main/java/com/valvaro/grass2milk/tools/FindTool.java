package com.valvaro.grass2milk.tools;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

/**
 * this class is a wrapper method for the findViewById method in android
 * 
 * it finds views in regard to a view or an activity context
 * 
 *
 */
public class FindTool {

	/**
	 * Used only while no view context is set; the view context always takes priority.
	 */
	private Activity activity;
	/**
	 * When non-null, every finder searches below this view instead of the activity.
	 */
	private View view;

	/**
	 * constructor for activity context
	 * @param activity the activity context
	 */
	public FindTool(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * constructor for view context
	 * @param view the view context
	 */
	public FindTool(View view) {
		// The activity stays null here, so setContext(null) later makes every finder throw
		// NullPointerException.
		this.view = view;
	}

	/**
	 * constructor for empty context
	 */
	public FindTool() {
		
	}

	/**
	 * sets the view context, e.g. to a list item on a list view
	 *  
	 * @param vw the view to search in
	 * @return the FindTool
	 */
	public FindTool setContext(View vw) {
		// Passing null makes lookups fall back to the activity. Returns this, so new
		// FindTool(activity).setContext(row).textView(id) works in one chain.
		this.view = vw;
		return this;
	}

	/**
	 * find a seek bar by id
	 * @param id the id
	 * @return the seek bar
	 */
	public SeekBar seekBar(int id) {
        // A missing id gives null, which casts fine; an id of another widget type throws
        // ClassCastException. All finders below follow this pattern.
        if (view == null) {
        	return (SeekBar)activity.findViewById(id);
        } else {
        	return (SeekBar)view.findViewById(id);
        }
	}
	
	/**
	 * find a edit text by id
	 * @param id the id
	 * @return the edit text
	 */
	public EditText editText(int id) {
        if (view == null) {
        	return (EditText)activity.findViewById(id);
        } else {
        	return (EditText)view.findViewById(id);
        }
	}
	
	/**
	 * find a text view by id
	 * @param id the id
	 * @return the text view
	 */
	public TextView textView(int id) {
        if (view == null) {
        	return (TextView)activity.findViewById(id);
        } else {
        	return (TextView)view.findViewById(id);
        }
	}

	/**
	 * find a view flipper by id
	 * @param id the id
	 * @return the view flipper
	 */
	public ViewFlipper viewFlipper(int id) {
        if (view == null) {
        	return (ViewFlipper)activity.findViewById(id);
        } else {
        	return (ViewFlipper)view.findViewById(id);
        }
	}

	
	/**
	 * find a spinner by id
	 * @param id the id
	 * @return the spinner
	 */
	public Spinner spinner(int id) {
        if (view == null) {
        	return (Spinner)activity.findViewById(id);
        } else {
        	return (Spinner)view.findViewById(id);
        }
	}

	/**
	 * find a scroll view by id
	 * @param id the id
	 * @return the scroll view
	 */
	public ScrollView scrollView(int id) {
        if (view == null) {
        	return (ScrollView)activity.findViewById(id);
        } else {
        	return (ScrollView)view.findViewById(id);
        }
	}
	
	/**
	 * find a check box by id
	 * @param id the id
	 * @return the check box
	 */
	public CheckBox checkBox(int id) {
        if (view == null) {
        	return (CheckBox)activity.findViewById(id);
        } else {
        	return (CheckBox)view.findViewById(id);
        }
	}

	/**
	 * find a button by id
	 * @param id the id
	 * @return the button
	 */
	public Button button(int id) {
        if (view == null) {
        	return (Button)activity.findViewById(id);
        } else {
        	return (Button)view.findViewById(id);
        }
	}
	
	/**
	 * find a toggle button by id
	 * @param id the id
	 * @return the toggle button
	 */
	public ToggleButton toggleButton(int id) {
        if (view == null) {
        	return (ToggleButton)activity.findViewById(id);
        } else {
        	return (ToggleButton)view.findViewById(id);
        }
	}
	
	/**
	 * find a linear layout by id
	 * @param id the id
	 * @return the linear layout
	 */
	public LinearLayout linearLayout(int id) {
        if (view == null) {
        	return (LinearLayout)activity.findViewById(id);
        } else {
        	return (LinearLayout)view.findViewById(id);
        }
	}
	
	/**
	 * find a relative layout by id
	 * @param id the id
	 * @return the relative layout
	 */
	public RelativeLayout relativeLayout(int id) {
        if (view == null) {
        	return (RelativeLayout)activity.findViewById(id);
        } else {
        	return (RelativeLayout)view.findViewById(id);
        }
	}
	
	/**
	 * find a image view by id
	 * @param id the id
	 * @return the image view
	 */
	public ImageView imageView(int id) {
        if (view == null) {
        	return (ImageView)activity.findViewById(id);
        } else {
        	return (ImageView)view.findViewById(id);
        }
	}
	
	/**
	 * find a view group by id
	 * @param id the id
	 * @return the view group
	 */
	public ViewGroup viewGroup(int id) {
        if (view == null) {
        	return (ViewGroup)activity.findViewById(id);
        } else {
        	return (ViewGroup)view.findViewById(id);
        }
	}

	/**
	 * find a view pager by id
	 * @param id the id
	 * @return the view pager
	 */
	public ViewPager viewPager(int id) {
        // The id must belong to the support library ViewPager, or the cast fails.
        if (view == null) {
        	return (ViewPager)activity.findViewById(id);
        } else {
        	return (ViewPager)view.findViewById(id);
        }
	}
	
	/**
	 * find a view by id
	 * @param id the id
	 * @return the view
	 */
	public View view(int id) {
        // Needs no specific type, so it works for any widget.
        if (view == null) {
        	return activity.findViewById(id);
        } else {
        	return view.findViewById(id);
        }
	}
	
	/**
	 * Null for the view-only and empty constructors, so callers needing a Context must construct
	 * with an activity.
	 */
	public Activity context() {
		return activity;
		
	}
}
