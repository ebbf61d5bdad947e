/*
 * Settings screen for the periodic update notification. A switch turns it on or off, and a radio
 * group picks how often it repeats. On create it reads the saved on/off flag and choice index from
 * NotificationPreference, and only when the flag is on does it show the group and check the
 * matching button. Switch changes write the flag and show or hide the group. Radio clicks write
 * both the index (0 to 4) and the interval in milliseconds, and onStop reads the index again to
 * re-check its button. A large native ad is also placed in a banner container.
 */
package com.rennelia.sharefile.softwareupdate;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.notification.NotificationPreference;

import engine.app.adshandler.AHandler;

public class SoftwareUpdateSetting extends AppCompatActivity {

	private LinearLayout adsbanner;
	private Toolbar toolbar;

	private SwitchCompat toggleButton;
	/**
	 * The index each button stores: radioButton1 stores 0, radioButton stores 1, and radioButton2
	 * to radioButton4 store 2 to 4.
	 */
	private RadioButton radioButton, radioButton1, radioButton2, radioButton3, radioButton4;
	private RadioGroup radioGroup;
	private NotificationPreference preference;
	/**
	 * Last index read from the preference; it is refreshed only in onCreate, when the switch turns
	 * on, and in onStop, never by a radio click.
	 */
	private int valRadio;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_update_setting);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getApplicationContext().getResources().getString(R.string.settings));
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		adsbanner = (LinearLayout) findViewById(R.id.adsbannerswsetting);
		adsbanner.addView(AHandler.getInstance().getNativeLarge(SoftwareUpdateSetting.this));


		preference = new NotificationPreference(SoftwareUpdateSetting.this);

		toggleButton = (SwitchCompat) findViewById(R.id.toggleButton);

		radioButton1= (RadioButton) findViewById(R.id.radioButton1);
		radioButton= (RadioButton) findViewById(R.id.radioButton);
		radioButton2= (RadioButton) findViewById(R.id.radioButton2);
		radioButton3= (RadioButton) findViewById(R.id.radioButton3);
		radioButton4= (RadioButton) findViewById(R.id.radioButton4);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		boolean preval = preference.isKeyChecked();

		// An index outside 0 to 4 matches no branch and leaves every button unchecked.
		if (preval) {
			radioGroup.setVisibility(View.VISIBLE);
			valRadio = preference.getRadioSelected();
			System.out.println("ActivitySetting here is RadioButton "+valRadio);
			if (valRadio==0) {
				radioButton1.setChecked(true);
			} else if(valRadio==1) {
				radioButton.setChecked(true);
			}
			else if(valRadio==2) {
				radioButton2.setChecked(true);
			}
			else if(valRadio==3) {
				radioButton3.setChecked(true);
			}
			else if(valRadio==4) {
				radioButton4.setChecked(true);
			}

		}

		// The switch is set before its listener is attached, so restoring the saved state does not
		// fire the listener and write the preference back.
		toggleButton.setChecked(preval);
		System.out.println("ActivitySetting here is preference value "+preval);

		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Turning on writes only the flag and re-checks the saved index; it writes no
				// interval, so the last saved service time stays in effect.
				if(isChecked){
					preference.setKeyChecked(true);
					radioGroup.setVisibility(View.VISIBLE);

					valRadio = preference.getRadioSelected();
					System.out.println("ActivitySetting here is RadioButton "+valRadio);
					if (valRadio==0) {
						radioButton1.setChecked(true);
					} else if(valRadio==1) {
						radioButton.setChecked(true);
					}
					else if(valRadio==2) {
						radioButton2.setChecked(true);
					}
					else if(valRadio==3) {
						radioButton3.setChecked(true);
					}
					else if(valRadio==4) {
						radioButton4.setChecked(true);
					}


					System.out.println("JunkNotification Services Start");
					System.out.println("ActivitySetting here is charsequence if "+ toggleButton.getText()+"   "+ isChecked);
				} else
				{
					// INVISIBLE keeps the group's space in the layout, and turning off leaves the
					// saved index and interval untouched.
					radioGroup.setVisibility(View.INVISIBLE);
					preference.setKeyChecked(false);
					System.out.println("ActivitySetting here is charsequence else "+ toggleButton.getText()+"    "+ isChecked);
					System.out.println("JunkNotification Services Stop");
				}

			}
		});

		// Click listeners are used instead of a check listener, so setChecked calls made in code
		// never write the preference; only a user tap does.
		radioButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preference.setRadioSelected(0);
				// 24L*60*60*1*1000 = 86,400,000 ms, one day.
				preference.setServiceTime(24L*60*60*1*1000);
			}
		});

		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preference.setRadioSelected(1);
				// Two days: 172,800,000 ms.
				preference.setServiceTime(24L*60*60*2*1000);
			}
		});

		radioButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preference.setRadioSelected(2);
				// Five days: 432,000,000 ms.
				preference.setServiceTime(24L*60*60*5*1000);
			}
		});

		radioButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preference.setRadioSelected(3);
				// Fifteen days: 1,296,000,000 ms.
				preference.setServiceTime(24L*60*60*15*1000);


			}
		});


		radioButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preference.setRadioSelected(4);
				// Thirty days is 2,592,000,000 ms, which is above the int maximum of
				// 2,147,483,647, so the leading 24L keeps the whole product in long arithmetic.
				preference.setServiceTime(24L*60*60*30*1000);

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow closes the screen; the item is still passed to the superclass.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Radio clicks write the preference but not valRadio, so the saved choice is read again.
		valRadio = preference.getRadioSelected();
		if (valRadio==0) {
			radioButton1.setChecked(true);
		} else if(valRadio==1) {
			radioButton.setChecked(true);
		}
		else if(valRadio==2) {
			radioButton2.setChecked(true);
		}
		else if(valRadio==3) {
			radioButton3.setChecked(true);
		}
		else if(valRadio==4) {
			radioButton4.setChecked(true);
		}

		// The interval is read here only to log it.
		long val = preference.getServiceTime();
		System.out.println("notification preference value "+val+" radioButton value "+preference.getRadioSelected());
	}
}
