package com.valvaro.grass2milk.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * we implement methods for getting information about the device display
 * that are independent of the android api version
 * 
 *
 */
public class DisplayTool {
	
	/**
	 * Used only to reach its WindowManager; each call reads the display anew, so results match the
	 * display at call time.
	 */
	private Activity activity;

	/**
	 * constructor
	 * @param activity the activity
	 */
	public DisplayTool(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * @return the display width
	 */
    @SuppressLint("NewApi")
    public int getWidth(){Display display; int width;
        WindowManager wm = activity.getWindowManager();
        // Display.getSize exists from API 13 on; older versions only have getWidth, hence the
        // split and the NewApi suppression.
        if (Build.VERSION.SDK_INT>=13)
        {Point size = new Point();
        display = wm.getDefaultDisplay();
        display.getSize(size); width=size.x;}
        else {display = wm.getDefaultDisplay(); width= display.getWidth();}
        return width;
    }
    
	/**
	 * @return the display height
	 */
    @SuppressLint("NewApi")
    public int getHeight(){Display display; int height;
         WindowManager wm = activity.getWindowManager();
         // Same split as getWidth; from API 13 on, the height comes from getSize.
         if (Build.VERSION.SDK_INT>=13)
        {Point size = new Point();
        display = wm.getDefaultDisplay();
        display.getSize(size); height=size.y;}
         else {display = wm.getDefaultDisplay(); height= display.getHeight();}
         return height;
    }
    
}
