/*
 * Edits one Paddock passed in through the "paddock" intent extra. The name, area and rotation
 * toggle are filled from it, the area can be measured on a map in MeasureAreaActivity, and save()
 * validates the form and stores it through EntityManager before closing. Across recreation the
 * paddock is kept by serializing it into the saved-state bundle, so onCreate reads the intent only
 * on a fresh start. A rowId of 0 marks a paddock with no stored row yet; it decides the title and
 * whether map data is written back at once.
 */
package com.valvaro.grass2milk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PaddockActivity extends SherlockFragmentActivity {

	private EntityManager entityManager = new EntityManager(this);
	private FindTool f = new FindTool(this);
	/**
	 * Request code that onActivityResult uses to recognise the measure-area result.
	 */
	private static int MEASURE_AREA = 0;
	private Paddock paddock;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("paddock", paddock);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		paddock = (Paddock) savedInstanceState.getSerializable("paddock");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paddock);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On recreation the views restore their own text and onRestoreInstanceState supplies the
		// paddock, so the intent is read and displayed only the first time.
		if (savedInstanceState == null) {
			paddock = (Paddock) getIntent().getSerializableExtra("paddock");
			display();
		}
		
		f.scrollView(R.id.scrollView).requestFocus();
	}

	/**
	 * Sends the current map data and the name typed so far, even if not yet saved, to the
	 * measuring screen.
	 */
	public void measureArea(View view) {
		Intent intent = new Intent(this, MeasureAreaActivity.class);
		intent.putExtra("mapData", paddock.mapData);
		intent.putExtra("name", f.editText(R.id.editText1).getText().toString());
		startActivityForResult(intent, MEASURE_AREA);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Map data is taken from any returned intent, even when the result is not OK. It is stored
		// at once only for a paddock that already has a row; a new paddock keeps it in memory
		// until save.
		if (requestCode == MEASURE_AREA && intent != null) {
			paddock.mapData = intent.getByteArrayExtra("mapData");
			if(paddock.rowId != 0) entityManager.save(paddock);	
		}
		
		// The area changes only on RESULT_OK, defaulting to 0 if the extra is absent.
		if (requestCode == MEASURE_AREA && resultCode == RESULT_OK) {
			paddock.area = intent.getDoubleExtra("area", 0);
			displayArea();
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_paddock, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_save:
			save();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	private void showMsg(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
	}
	
	private void displayArea() {
		// US symbols keep the decimal point as '.', which Double.parseDouble in save can read
		// back. The pattern shows one to four decimals, e.g. 2.5 as "2.5" and 1.23456 as "1.2346".
		f.editText(R.id.editText2).setText(new DecimalFormat("0.0###", DecimalFormatSymbols.getInstance(Locale.US)).format(paddock.area));
	}

	private void display() {
		// New paddocks start with the rotation toggle on.
		if (paddock.rowId == 0) {
			setTitle("Add Paddock");
			f.toggleButton(R.id.toggleButton1).setChecked(true);
		} else {
			setTitle("Edit Paddock");
			f.editText(R.id.editText1).setText(paddock.name);
			displayArea();
			// inRotation is stored as the string "True" or "False", not a boolean.
			f.toggleButton(R.id.toggleButton1).setChecked(paddock.inRotation.equals("True"));
		}
	}

	/**
	 * Checks run in order: a non-empty name, a parseable area, then an area above zero. The first
	 * failure shows a message and returns with nothing saved and the screen still open.
	 */
	private void save() {
		paddock.name = f.editText(R.id.editText1).getText().toString();
		if(TextUtils.isEmpty(paddock.name)){
			showMsg("Please enter the paddock name.");
			return;
		}
		try{
			paddock.area = Double.parseDouble(f.editText(R.id.editText2).getText().toString());
		}catch(NumberFormatException e){
			showMsg("Please enter the area.");
			return;
		}
		
		if(paddock.area <= 0){
			showMsg("Please enter an area greater than zero.");
			return;
		}
		
		if(f.toggleButton(R.id.toggleButton1).isChecked()){
			paddock.inRotation = "True";
		}else{
			paddock.inRotation = "False";
		}
		
		entityManager.save(paddock);
		finish();
	}
}
