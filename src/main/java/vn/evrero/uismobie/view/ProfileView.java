/*
 * Compound view for the signed-in student's profile summary. Every constructor inflates
 * view_profile into this layout, caches the text views and wires the map button and university
 * name to their activities. The owner must call loadInfo to fill the text from UniversityManager
 * and UserManager; until then the views show whatever the layout holds. setClickViewListener lets
 * the owner handle taps on the clickView area.
 */
package vn.evrero.uismobie.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import evrero.uis.core.manager.UniversityManager;
import evrero.uis.core.model.University;

import vn.evrero.uismobie.ActivityMap;
import vn.evrero.uismobie.ActivityUniversityDetail;
import vn.evrero.uismobie.R;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.User;

public class ProfileView extends LinearLayout {

	private TextView mStudentIdView;
	private TextView mStudentNameView;
	private TextView mUniversityView;
	private TextView mSpecView;
	private TextView mClassView;

	public ProfileView(Context context) {
		super(context);
		initialize(context);
	}

	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	/**
	 * All three constructors route here, so the view is set up the same way whether it is built in
	 * code or from XML.
	 */
	private void initialize(Context context) {
		// Inflating with this as the root attaches the layout's children directly, which lets the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_profile, this);

		mStudentIdView = (TextView) findViewById(R.id.studentId);
		mStudentNameView = (TextView) findViewById(R.id.studentName);
		mUniversityView = (TextView) findViewById(R.id.university);
		mSpecView = (TextView) findViewById(R.id.spec);
		mClassView = (TextView) findViewById(R.id.className);
		
		findViewById(R.id.openMap).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view's context is fetched at click time to start the map activity.
				getContext().startActivity(new Intent(getContext(), ActivityMap.class));
			}
		});

		// The university name opens its detail page the same way.
		mUniversityView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), ActivityUniversityDetail.class));
			}
		});
		
		
	}

	public void setClickViewListener(OnClickListener listener) {
		findViewById(R.id.clickView).setOnClickListener(listener);
	}
	
	/**
	 * Every field is cleared first, so values from an earlier call don't linger when the
	 * university or user is now null.
	 */
	public void loadInfo() {
		mStudentIdView.setText("");
		mStudentNameView.setText("");
		mUniversityView.setText("");
		mSpecView.setText("");
		mClassView.setText("");

		University university = UniversityManager.getUniversity();
		User user = UserManager.getUser();

		if (university != null) {
			mUniversityView.setText(university.name);
		}

		// With no user, the four student fields stay blank while the university name can still
		// show.
		if (user != null) {
			mStudentIdView.setText(user.studentId);
			mStudentNameView.setText(user.studentName);
			mSpecView.setText(user.specialized);
			mClassView.setText(user.className);
		}
	}

}
