/*
 * Holds one day's opening hours from JSON: a day index, a 24-hour flag and a list of intervals.
 * getDayOfWeek turns the index into a Calendar day constant so that isToday can compare it with
 * the current date.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class DailyOpeningHours implements Serializable {

	public int getDayOfWeek() {
		// Day 0 is Monday through day 6 Sunday, while Calendar counts Sunday as 1, so 0 maps to 2
		// and 6 maps to 1.
		switch (this.day) {
			case 0:
				// Monday
				return 2;
			case 1:
				// Tuesday
				return 3;
			case 2:
				// Wednesday
				return 4;
			case 3:
				// Thursday
				return 5;
			case 4:
				// Friday
				return 6;
			case 5:
				// Saturday
				return 7;
			case 6:
				// Sunday
				return 1;
		}
		// Any index outside 0 to 6 gives -1, which never equals a Calendar day, so isToday returns
		// false.
		return -1;
	}

	public ArrayList<Interval> getOpeningHours() {
		return this.openingHours;
	}

	public boolean is24Hours() {
		return this.markedAs24;
	}

	public boolean isToday() {
		// Calendar.getInstance uses the device's default time zone and locale to decide the
		// current day.
		return getDayOfWeek() == Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	@SerializedName("day")
	private int day;

	@SerializedName("mark_as_24")
	private boolean markedAs24;

	@SerializedName("opening_hours")
	private ArrayList<Interval> openingHours;
}
