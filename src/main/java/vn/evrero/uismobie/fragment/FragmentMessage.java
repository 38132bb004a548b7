/*
 * Lists the signed-in user's messages in a pull-to-refresh RecyclerView grouped under headers, and
 * opens a detail screen when one is tapped. update() fetches messages through
 * ApiHelper.getMessages, validates each one and installs a new RecyclerAdapter over mDataRow. It
 * runs once from onCreateView and again on every swipe refresh. The view's progress callbacks go
 * to the hosting activity's progress view, so that activity must implement IActivityTask.
 */
package vn.evrero.uismobie.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dn.library.utility.task.CallBack;
import dn.library.utility.view.RefreshRecyclerView;
import dn.library.utility.view.model.IGroupItem;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.RecyclerAdapter;
import dn.library.utility.view.model.RecyclerType;

import java.util.ArrayList;

import vn.evrero.uismobie.ActivityMessageDetail;
import vn.evrero.uismobie.R;
import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.IActivityTask;
import vn.evrero.uismobie.model.Message;
import vn.evrero.uismobie.model.User;

public class FragmentMessage extends Fragment
{
	private RefreshRecyclerView mRecyclerView;
	private IActivityTask mActivityTask;

	/**
	 * Rows read by the current adapter. It is null until the first reply and becomes a new list on
	 * each reply.
	 */
	private ArrayList<Message> mDataRow;

	public static FragmentMessage newInstance()
	{
		FragmentMessage fragment = new FragmentMessage();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	public FragmentMessage()
	{
	}

	/**
	 * mDataRow is replaced when the reply arrives, just before the new adapter is set. The adapter
	 * reads the field rather than a captured copy, so until then the list shown keeps its rows.
	 */
	private void update()
	{
		User user = UserManager.getUser();
		// With no user nothing is requested, and no adapter is set.
		if (user != null)
		{
			mRecyclerView.prepare();
			ApiHelper.getMessages(getActivity(), user.studentId, user.token, new CallBack<DataHolder>()
			{
				@Override
				public void onResponse(DataHolder data) throws Exception
				{
					mDataRow = new ArrayList<>();
					if (data != null)
					{
						// Each message is validated before it is added. A null reply leaves an
						// empty list, so the new adapter shows no rows.
						for (Message m : data.messages)
						{
							m.validate();
							mDataRow.add(m);
						}
					}

					mRecyclerView.setAdapter(new RecyclerAdapter(getActivity(), RecyclerType.VERTICAL)
					{
						@Override
						public IGroupItem getItemAt(int position)
						{
							return mDataRow.get(position);
						}

						@Override
						public int getItemCount()
						{
							return mDataRow.size();
						}

						@Override
						public int getHeaderViewLayout()
						{
							return R.layout.cell_header_light;
						}

						@Override
						public int getItemViewLayout(int position)
						{
							return R.layout.cell_message;
						}

						@Override
						public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
						{
							super.onBindHeaderViewHolder(holder, position);
							((TextView) holder.itemView.findViewById(R.id.dn_container)).setText(mDataRow.get(position).getGroup());
						}

						@Override
						public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
						{
							final Message message = mDataRow.get(position);
							TextView sender = (TextView) holder.itemView.findViewById(R.id.sender);
							TextView title = (TextView) holder.itemView.findViewById(R.id.title);
							TextView time = (TextView) holder.itemView.findViewById(R.id.time);
							sender.setText(message.sender);
							title.setText(message.subject);
							time.setText(message.created);

							// Messages with read equal to 1 are drawn with muted grey text, the others
							// with the layout's text colour.
							if (message.read == 1)
							{
								int color = Color.parseColor("#b8b8c8");
								sender.setTextColor(color);
								title.setTextColor(color);
								time.setTextColor(color);
							}
							else
							{
								int color = getResources().getColor(R.color.app_text);
								sender.setTextColor(color);
								title.setTextColor(color);
								time.setTextColor(color);
							}

							holder.itemView.requestLayout();
							holder.itemView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// The message travels to the detail screen as an intent extra,
									// so Message must be a type putExtra accepts, Serializable or
									// Parcelable.
									Intent intent = new Intent(getActivity(), ActivityMessageDetail.class);
									intent.putExtra("message", message);
									startActivity(intent);

									// The row is marked read locally, after the detail screen is
									// started. The list is then redrawn so this row is bound again
									// with the grey colour.
									message.read = 1;
									mRecyclerView.notifyDataSetChanged();
								}
							});

							super.onBindViewHolder(holder, position);
						}
					});
					// Stops the refresh indicator once the new adapter is in place.
					mRecyclerView.hideRefresh();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_message, container, false);
		mRecyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.recyclerView);
		mActivityTask = (IActivityTask) getActivity();

		// Forwards RefreshRecyclerView's progress callbacks to the activity's shared progress
		// view.
		mRecyclerView.setProgressListener(new IProgressListener()
		{
			@Override
			public void show()
			{
				mActivityTask.getProgressView().show();
			}

			@Override
			public void hide()
			{
				mActivityTask.getProgressView().hide();
			}
		});

		// Each swipe reruns update(), which replaces the whole adapter rather than adding rows.
		mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				update();
			}
		});

		update();

		return rootView;
	}
}
