/*
 * Shows exam days as swipeable day pages, each listing that day's exams with name, time and
 * campus. On creation, update() either fetches exam terms through ApiHelper.getExamSchedule into
 * ExamScheduleManager or, when the manager already has calendar days, goes straight to
 * loadViews(). loadViews() copies the manager's map into mMap and opens the week around today. The
 * calendar button later rebuilds the pager for a picked date from that same mMap, so it relies on
 * loadViews() having run.
 */
package vn.evrero.uismobie.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import dn.library.utility.DNUtility;
import dn.library.utility.task.CallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import evrero.uis.core.AppUtils;

import vn.evrero.uismobie.R;
import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.manager.ExamScheduleManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.Exam;
import vn.evrero.uismobie.model.IActivityTask;
import vn.evrero.uismobie.model.ScheduleDate;
import vn.evrero.uismobie.model.User;

public class FragmentExamSchedule extends Fragment
{
	/**
	 * Exam days keyed by a long, taken from ExamScheduleManager.getDataHolder() in loadViews();
	 * the date picker reads it again, and it is still null there if no load has finished.
	 */
	private HashMap<Long, ScheduleDate> mMap;
	private IActivityTask mActivityTask;

	private ViewPager mViewPager;
	private LayoutInflater mInflater;

	public static FragmentExamSchedule newInstance()
	{
		FragmentExamSchedule fragment = new FragmentExamSchedule();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	public FragmentExamSchedule()
	{
	}

	/**
	 * An empty calendar array is taken to mean nothing is loaded yet, so only then is the server
	 * asked. With no user and no cached days nothing runs: no progress is shown and the pager gets
	 * no adapter.
	 */
	private void update()
	{
		if (ExamScheduleManager.getCalendars().length == 0)
		{
			User user = UserManager.getUser();
			if (user != null)
			{
				mActivityTask.getProgressView().show();
				ApiHelper.getExamSchedule(getActivity(), user.studentId, user.token, 1, new CallBack<DataHolder>()
				{
					@Override
					public void onResponse(DataHolder data) throws Exception
					{
						if (data != null)
						{
							// loadViews() runs after a null reply too, so the progress view shown
							// just above is hidden either way.
							ExamScheduleManager.update(getActivity(), data.examTerms);
						}

						loadViews();
					}
				});
			}
		}
		else
		{
			loadViews();
		}
	}

	private void loadViews()
	{
		mMap = ExamScheduleManager.getDataHolder();
		if (mMap != null)
		{
			try
			{
				Calendar calendar = Calendar.getInstance();
				// Truncates now to midnight by formatting only the date part, appending a zero
				// time and parsing with the full format. A mid-afternoon moment becomes 00:00:00
				// of the same day, matching how picked dates are parsed below.
				calendar.setTimeInMillis(AppUtils.DEFAULT_DATE_FORMAT_FULL.parse(AppUtils.DEFAULT_DATE_FORMAT_SHORT.format(calendar.getTime()) +
						" 00:00:00").getTime());
				// getWeek gives the pages and the index of the current day, and the pager opens on
				// that index. A parse or lookup failure is only printed, leaving the pager as it
				// was.
				ScheduleDate.Holder holder = ScheduleDate.getWeek(mMap, calendar.getTimeInMillis());
				mViewPager.setAdapter(new ScheduleAdapter(holder));
				mViewPager.setCurrentItem(holder.currentIndex);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// This is outside the null check, so the progress view is hidden even when the manager has
		// no data.
		mActivityTask.getProgressView().hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInflater = inflater;
		mActivityTask = (IActivityTask) getActivity();

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_exam_schedule, container, false);
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		rootView.findViewById(R.id.calendar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Calendar[] calendars = ExamScheduleManager.getCalendars();
					if (calendars.length == 0)
					{
						DNUtility.showToast(getActivity(), "Không có ngày để chọn!");
					}
					else
					{
						// The picker opens on today, but only the loaded exam days can be chosen,
						// and they are also highlighted.
						Calendar calendar = Calendar.getInstance();

						DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
							{
								try
								{
									ScheduleDate.Holder holder = ScheduleDate.getWeek(mMap,
											AppUtils.DEFAULT_DATE_FORMAT_FULL.parse(day + "/" + (month + 1) + "/" + year + " 00:00:00").getTime());
									mViewPager.setAdapter(new ScheduleAdapter(holder));
									mViewPager.setCurrentItem(holder.currentIndex);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

						dialog.setCancelText("Đóng");
						dialog.setOkText("Chọn");

						dialog.setSelectableDays(calendars != null ? calendars : new Calendar[] {});
						dialog.setHighlightedDays(calendars != null ? calendars : new Calendar[] {});
						dialog.show(getActivity().getFragmentManager(), "Chọn ngày");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		update();

		return rootView;
	}

	/**
	 * Row adapter for one day's ListView. A null list counts as zero rows, so getView only runs
	 * when exams is non-null.
	 */
	private class Adapter extends BaseAdapter
	{
		public ArrayList<Exam> exams;

		public Adapter(ArrayList<Exam> exams)
		{
			this.exams = exams;
		}

		@Override
		public int getCount()
		{
			return exams != null ? exams.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return exams != null ? exams.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// A new row is inflated on every call, and the recycled view argument is ignored.
			View itemView = mInflater.inflate(R.layout.cell_exam_schedule, null);
			final Exam s = exams.get(position);

			TextView name = (TextView) itemView.findViewById(R.id.name);
			TextView time = (TextView) itemView.findViewById(R.id.time);
			TextView place = (TextView) itemView.findViewById(R.id.place);

			name.setText(s.curriculumName);
			time.setText(s.examTime);
			place.setText(s.campus);

			return itemView;
		}
	}

	/**
	 * One page per entry in holder.data. Each page is its own key object, which isViewFromObject
	 * compares by identity.
	 */
	public class ScheduleAdapter extends PagerAdapter
	{
		private ScheduleDate.Holder holder;

		public ScheduleAdapter(ScheduleDate.Holder holder)
		{
			this.holder = holder;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			return view == obj;
		}

		@Override
		public int getCount()
		{
			return holder == null ? 0 : holder.data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View itemView = mInflater.inflate(R.layout.cell_schedule_date, null);
			final ScheduleDate<Exam> s = holder.data.get(position);

			TextView dayOfWeek = (TextView) itemView.findViewById(R.id.dayOfWeek);
			TextView date = (TextView) itemView.findViewById(R.id.date);
			ListView listView = (ListView) itemView.findViewById(R.id.listView);

			dayOfWeek.setText(AppUtils.getDayOfWeek(s.getIndex()));
			date.setText(AppUtils.DEFAULT_DATE_FORMAT_SHORT.format(new Date(s.getTime())));
			((TextView) itemView.findViewById(R.id.empty)).setText("Không có lịch thi");

			// Only a null exam list shows the empty label. Any non-null list, even an empty one,
			// gets the tinted background instead.
			if (s.getData() == null)
			{
				itemView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
			}
			else
			{
				itemView.setBackgroundColor(Color.parseColor("#FDF1BF"));
			}
			listView.setAdapter(new Adapter(s.getData()));
			container.addView(itemView, 0);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The view is only detached here, and a page that comes back is inflated afresh by
			// instantiateItem.
			container.removeView((View) object);
		}
	}
}
