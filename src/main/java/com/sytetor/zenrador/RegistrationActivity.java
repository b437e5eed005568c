/*
 * Collects a gender and an MM-DD-YYYY birthday, checks them, and saves them through UserPrefs with
 * a registered flag. It then feeds the saved values into AdWhirlTargeting. On any failed check,
 * onAccept shows a toast and keeps the screen open. onCreate fills the form back in from saved
 * preferences. Both methods read the birthday with the "EEE MMM dd HH:mm:ss zzz yyyy" US pattern,
 * which is the layout Date.toString writes, so storage and reading must stay in step.
 */
package com.sytetor.zenrador;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.AdWhirlTargeting.Gender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RegistrationActivity extends Activity
{
	/**
	 * These views are bound in onCreate, and onAccept relies on that having run first.
	 */
	private RadioButton maleRadio = null;
	private RadioButton femaleRadio = null;
	private EditText birthdayEditText = null;

	public void onAccept(View view)
	{
		String birthdayStr = birthdayEditText.getText().toString();

		if( !maleRadio.isChecked() && !femaleRadio.isChecked() )
		{
			Toast.makeText(this, "You must select a gender.", Toast.LENGTH_SHORT).show();
		}
		else if( !birthdayStr.matches("\\d{2}\\-\\d{2}\\-\\d{4}") )
		{
			Toast.makeText(this, "Birthday must be in the form MM-DD-YYYY", Toast.LENGTH_SHORT).show();
		}
		else
		{
			SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
			// The regex checks only the shape of the text, so non-lenient parsing is needed to
			// reject impossible dates such as 02-30-2000 instead of rolling them into March.
			df.setLenient(false);
			Date d = null;
			try
			{
				d = df.parse(birthdayStr);
			}
			catch(ParseException e)
			{
				Toast.makeText(this, "Birthday must be in the form MM-DD-YYYY", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Date today = new Date();
			// January 1st, 1900 (month is zero-based)
			Date oldestAllowed = new Date(0, 0, 1);
			
			// before() and after() are strict, so 01-01-1900 itself is accepted. Today's date also
			// passes, because it parses to midnight, which is not after now.
			if( d.before(oldestAllowed) || d.after(today) )
			{
				Toast.makeText(this, "Invalid birthday, birthday can not be in the future or before 1900.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if( maleRadio.isChecked() )
					UserPrefs.setGender(getApplicationContext(), UserGender.Male);
				else
					UserPrefs.setGender(getApplicationContext(), UserGender.Female);
				
				// Save user's birthday and registered flag.
				Context context = getApplicationContext();
				// This stores text such as "Mon Jan 01 00:00:00 GMT 1990", which the read-back
				// pattern below parses.
				String birthdayValue = d.toString();
				SharedPreferences.Editor birthdayEditor = UserPrefs.getPreferences(context).edit();
				birthdayEditor.putString("birthday", birthdayValue);
				birthdayEditor.commit();
				
				SharedPreferences prefs = UserPrefs.getPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("registered", true);
				editor.commit();
				
				// Targeting is built from the values read back out of preferences, not from the
				// form fields.
				if( UserPrefs.isRegistered(getApplicationContext()) )
				{
					if( UserPrefs.getGender(getApplicationContext()) == UserGender.Male )
						AdWhirlTargeting.setGender(Gender.MALE);
					else
						AdWhirlTargeting.setGender(Gender.FEMALE);
		
					GregorianCalendar cal = new GregorianCalendar();
					SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
					try
					{
						// If parsing fails, the birth date targeting stays unset, but the activity
						// still finishes.
						cal.setTime( sdf.parse(UserPrefs.getBirthday(getApplicationContext())) );
						AdWhirlTargeting.setBirthDate(cal);
					}
					catch(ParseException e) {}
				}
				
				finish();
			}
		}
	}

	/**
	 * Nothing is saved, so the registered flag keeps its earlier value.
	 */
	public void onCancel(View view)
	{
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_layout);

		maleRadio = (RadioButton) findViewById(R.id.male_rb);
		femaleRadio = (RadioButton) findViewById(R.id.female_rb);
		birthdayEditText = (EditText) findViewById(R.id.birthday_et);

		// Set defaults.
		if( UserPrefs.isRegistered(getApplicationContext()) )
		{
			if( UserPrefs.isRegistered(getApplicationContext()) )
			{
				if( UserPrefs.getGender(getApplicationContext()) == UserGender.Male )
				{
					femaleRadio.setChecked(false);
					maleRadio.setChecked(true);
				}
				else
				{
					maleRadio.setChecked(false);
					femaleRadio.setChecked(true);
				}

				SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
				try
				{
					Date date = sdf.parse(UserPrefs.getBirthday(getApplicationContext()));
					
					@SuppressWarnings("deprecation")
					String birthday = String.format("%02d-%02d-%04d", date.getMonth() + 1, date.getDate(), date.getYear()+1900); // Month is zero-based, returned year is year-1900
					birthdayEditText.setText(birthday);
				}
				catch(ParseException e) {}
			}
		}
	}
}
