/*
 * Shows the details of a reminder opened from its notification. It reads the Reminder parcel under
 * "data" (put there by ReminderReceiver) and parses its JSON string both as a Schedule and as an
 * Exam. Gson ignores keys a class lacks, so both parses succeed, and the Exam's examDate decides
 * which set of fields fills the title, date, time, place and professor views. Any exception, such
 * as missing extras, is printed and leaves the layout unfilled.
 */
package vn.evrero.uismobie.reminder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Date;

import evrero.uis.core.AppUtils;

import vn.evrero.uismobie.R;
import vn.evrero.uismobie.model.Exam;
import vn.evrero.uismobie.model.Schedule;

public class ActivityReminder extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		
		try {
			Reminder reminder = getIntent().getExtras().getParcelable("data");
			// A class reminder carries its Schedule as a JSON string.
			Schedule schedule = new Gson().fromJson(reminder.data, Schedule.class);
			
			TextView textViewTitle = (TextView) findViewById(R.id.title);
			TextView textViewDate = (TextView) findViewById(R.id.date);
			TextView textViewTime = (TextView) findViewById(R.id.time);
			TextView textViewPlace = (TextView) findViewById(R.id.place);
			TextView textViewProfessor = (TextView) findViewById(R.id.professor);

			// An exam reminder (ExamScheduleManager) carries an Exam, which has an ExamDate: its
			// screen shows the exam's name, date, time and campus.
			Exam exam = new Gson().fromJson(reminder.data, Exam.class);
			// A non-null examDate selects the exam layout. The return skips the schedule fields,
			// and the professor view keeps its layout text.
			if (exam.examDate != null) {
				textViewTitle.setText(exam.curriculumName);
				textViewDate.setText(exam.getExamDate());
				textViewTime.setText(exam.getExamTime());
				textViewPlace.setText(exam.campus);
				return;
			}
			
			textViewTitle.setText(schedule.name);
			// The date comes from the reminder's own trigger time in milliseconds, not from the
			// schedule.
			textViewDate.setText(AppUtils.DEFAULT_DATE_FORMAT_SHORT.format(new Date(reminder.time)));
			textViewTime.setText(schedule.beginTime + " - " + schedule.endTime);
			// The place joins the campus and the room number behind a label.
			textViewPlace.setText(schedule.campus + ", ph\u00f2ng " + schedule.room);
			// Html.fromHtml interprets the tags, so the professor's name appears italic after the
			// label.
			textViewProfessor.setText(Html.fromHtml("Gi\u1ea3ng vi\u00ean: <i>" + schedule.professor + "<i>"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
