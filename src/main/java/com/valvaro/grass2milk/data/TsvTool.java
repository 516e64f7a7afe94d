package com.valvaro.grass2milk.data;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TsvTool {
	public Context context;
	public TsvTool(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns one array of tab-separated fields per line. A missing or unreadable asset gives an
	 * empty list.
	 */
	public ArrayList<String[]> parse(String filename) {
		ArrayList<String[]> result = new ArrayList<String[]>();
    	// Load the rows from the TSV asset
    	AssetManager am = context.getAssets();
    	InputStream is;
    	try {
    		is = am.open(filename);
    		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    		
    		// Split each line on tabs; a read error keeps the rows read so far
    		try {
    			String line;
			    while ((line = reader.readLine()) != null) {
			    	result.add(line.split("\\t"));
			    }
    		} catch (IOException e) {    			
    		} finally {
    			try {
    				is.close();
    			} catch (IOException e){}
    		}
    	} catch (IOException e) {    		
    	}
    	return result;
	}

}
