/*
 * Shows the class timetable as swipeable day pages and lets the user share the visible day as
 * text. update() fetches schedule weeks through ApiHelper.getSchedule into ScheduleManager, but
 * only when the manager has no calendar days, and then loadViews() takes the manager's default
 * holder and sets up the pager. The calendar button swaps in the holder for a picked date. The
 * share button turns the page currently in view into text. The hosting activity must implement
 * IActivityTask, whose progress view is shown while fetching and hidden in loadViews().
 */
package vn.evrero.uismobie.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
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
import vn.evrero.uismobie.manager.ScheduleManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.IActivityTask;
import vn.evrero.uismobie.model.Schedule;
import vn.evrero.uismobie.model.ScheduleDate;
import vn.evrero.uismobie.model.User;

public class FragmentSchedule extends Fragment
{
	/**
	 * Null until loadViews() or a picked date sets it, and while it is null the share button does
	 * nothing.
	 */
	private ScheduleDate.Holder mCurrentHolder;
	private IActivityTask mActivityTask;

	private ViewPager mViewPager;
	private LayoutInflater mInflater;

	public static FragmentSchedule newInstance()
	{
		FragmentSchedule fragment = new FragmentSchedule();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	public FragmentSchedule()
	{
	}

	private void update()
	{
		// An empty calendar array is the signal to fetch. With cached days the pager is built
		// straight from ScheduleManager. With no user and no cache nothing happens.
		if (ScheduleManager.getCalendars().length == 0)
		{
			User user = UserManager.getUser();
			if (user != null)
			{
				mActivityTask.getProgressView().show();
				ApiHelper.getSchedule(getActivity(), user.studentId, user.token, new CallBack<DataHolder>()
				{
					@Override
					public void onResponse(DataHolder data) throws Exception
					{
						if (data != null)
						{
							ScheduleManager.update(getActivity(), data.scheduleWeeks);
						}

						// loadViews() runs after a null reply as well, which hides the progress
						// view shown above.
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
		// The share button reads the page from mCurrentHolder, so it must hold the holder that
		// the pager shows (set here and when a date is picked).
		mCurrentHolder = ScheduleManager.getDateHolder();
		// Without a holder the pager is left untouched, but the progress view is still hidden.
		if (mCurrentHolder != null)
		{
			mViewPager.setAdapter(new ScheduleAdapter(mCurrentHolder));
			mViewPager.setCurrentItem(mCurrentHolder.currentIndex);
		}
		mActivityTask.getProgressView().hide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInflater = inflater;
		mActivityTask = (IActivityTask) getActivity();

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		rootView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					if (mCurrentHolder != null)
					{
						// The pager's current index selects the day, which holds only while the
						// pager shows pages built from this same holder.
						ScheduleDate<Schedule> date = mCurrentHolder.data.get(mViewPager.getCurrentItem());
						User user = UserManager.getUser();
						// A day with classes shares a heading plus one line per class giving
						// period, times, subject, campus and room. A null or empty day shares one
						// sentence saying the class has no lessons that day.
						if (date.getData() != null && date.getData().size() > 0)
						{
							String shareText = "Lịch học " + AppUtils.getDayOfWeek(date.getIndex()) + " - " +
									AppUtils.DEFAULT_DATE_FORMAT_SHORT.format(new Date(date.getTime())) +
									" Lớp " + user.className + ":";

							for (Schedule s : date.getData())
							{
								shareText += "\n- " + s.periodName + ", Từ " + s.beginTime + " đến " + s.endTime + ": " + s.name + " tại " + s.campus + ", phòng " + s.room + ".";
							}

							DNUtility.share(getActivity(), shareText);
						}
						else
						{
							String shareText = "Lớp " + user.className + " không có lịch học vào " + AppUtils.getDayOfWeek(date.getIndex()) + " - " +
									AppUtils.DEFAULT_DATE_FORMAT_SHORT.format(new Date(date.getTime())) + ".";
							DNUtility.share(getActivity(), shareText);
						}
					}
				}
				catch (Exception e)
				{
					// Any exception, including a null user when className is read, is printed, and
					// nothing is shared.
					e.printStackTrace();
				}
			}
		});
		rootView.findViewById(R.id.calendar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					if (ScheduleManager.getCalendars().length == 0)
					{
						DNUtility.showToast(getActivity(), "Không có ngày để chọn!");
					}
					else
					{
						// The picker opens on today, and only days from
						// ScheduleManager.getCalendars() can be chosen. Unlike the selectable
						// days, none are highlighted.
						Calendar calendar = Calendar.getInstance();
						DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
							{
								try
								{
									// The chained assignment updates mCurrentHolder and the local
									// holder together. Picker months start at zero, so month index
									// 2 with day 5 becomes "5/3/<year> 00:00:00", which is parsed
									// to that day's midnight for getDateHolder.
									ScheduleDate.Holder holder = mCurrentHolder = ScheduleManager.getDateHolder(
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

						dialog.setSelectableDays(ScheduleManager.getCalendars());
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
	 * Row adapter for one day's ListView. A null list gives zero rows, so getView only runs on a
	 * non-null list, and each call inflates a fresh row.
	 */
	private class Adapter extends BaseAdapter
	{
		public ArrayList<Schedule> schedules;

		public Adapter(ArrayList<Schedule> schedules)
		{
			this.schedules = schedules;
		}

		@Override
		public int getCount()
		{
			return schedules != null ? schedules.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return schedules != null ? schedules.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			View itemView = mInflater.inflate(R.layout.cell_schedule, null);
			final Schedule s = schedules.get(position);

			TextView name = (TextView) itemView.findViewById(R.id.name);
			TextView time = (TextView) itemView.findViewById(R.id.time);
			TextView place = (TextView) itemView.findViewById(R.id.place);
			TextView professor = (TextView) itemView.findViewById(R.id.professor);

			name.setText(s.name + " (" + s.credits + " tín chỉ)");
			// Html.fromHtml turns the <u> tags into underlines on the begin and end times only.
			time.setText(Html.fromHtml(s.periodName + ", Từ <u>" + s.beginTime + "</u> đến <u>" + s.endTime + "</u>"));
			place.setText(s.campus + ", Phòng: " + s.room);
			professor.setText("Giảng viên: " + s.professor);

			return itemView;
		}
	}

	public class ScheduleAdapter extends PagerAdapter
	{
		private ScheduleDate.Holder holder;
		/**
		 * Pages built so far, keyed by position. Each new ScheduleAdapter starts with an empty
		 * cache, so picking a date rebuilds every page.
		 */
		private HashMap<Integer, View> views;

		public ScheduleAdapter(ScheduleDate.Holder holder)
		{
			this.holder = holder;
			this.views = new HashMap<Integer, View>();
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
			View itemView;
			// Pages are built once and reused from the cache
			if (views.containsKey(position))
			{
				// destroyItem only detaches a page, so a cached view has no parent when it is
				// added back below.
				itemView = views.get(position);
			}
			else
			{
				itemView = mInflater.inflate(R.layout.cell_schedule_date, null);
				final ScheduleDate<Schedule> s = holder.data.get(position);

				TextView dayOfWeek = (TextView) itemView.findViewById(R.id.dayOfWeek);
				TextView date = (TextView) itemView.findViewById(R.id.date);
				ListView listView = (ListView) itemView.findViewById(R.id.listView);

				dayOfWeek.setText(AppUtils.getDayOfWeek(s.getIndex()));
				date.setText(AppUtils.DEFAULT_DATE_FORMAT_SHORT.format(new Date(s.getTime())));

				int color = Color.WHITE;
				// Null and empty lists both show the empty label on white. Otherwise the first
				// class's colour string, parsed by Color.parseColor, tints the page background.
				if (s.getData() == null || s.getData().size() == 0)
				{
					itemView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
				}
				else
				{
					Schedule schedule = s.getData().get(0);
					color = Color.parseColor(schedule.getColor());
				}
				listView.setAdapter(new Adapter(s.getData()));
				itemView.findViewById(R.id.background).setBackgroundColor(color);

				views.put(position, itemView);
			}

			container.addView(itemView, 0);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the page from the container but keeps it in views for reuse.
			container.removeView((View) object);
		}
	}
}
