/*
 * Shows a floating, non-focusable overlay in the top-right corner that lists commodities on trial
 * with their remaining seconds. The constructor builds the window settings, inflates the layout,
 * attaches the adapter and adds the view to the given WindowManager. It then starts a one-second
 * Timer whose task runs its work on the UI thread through post. Each tick counts down trialList
 * and ends a trial through PluginController when it runs out. addTrial, removeData and the adapter
 * all work on that same list.
 */
package com.lantevik.plugin.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevik.plugin.CommodityInfo;
import com.lantevik.plugin.PluginController;
import com.lantevik.plugin.PluginController.TrialEndRunnable;
import com.lantevik.plugin.center.crack.terrariapaid.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class TrialCoolDownView extends LinearLayout {
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Entries are matched by commodityId, so addTrial leaves at most one entry per id.
	 */
	public Vector<CommodityInfo> trialList = new Vector<CommodityInfo>();
	public TrialItemAdapter trialAdapter = new TrialItemAdapter();

	public TrialCoolDownView(Context context, WindowManager windowManager) {
		super(context);
		this.context = context;
		this.windowManager = windowManager;
		initView();
	}

	@SuppressLint("RtlHardcoded")
	private void initView() {
		// On the first call layoutParams is still null, so the window settings are built here;
		// FLAG_NOT_FOCUSABLE lets input reach the windows behind the overlay.
		if (layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams();
			layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.format = PixelFormat.TRANSLUCENT;
			layoutParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
		}

		inflate(getContext(), R.layout.f_trial, this);
		ListView trialListView = findViewById(R.id.trial_list);
		trialListView.setAdapter(trialAdapter);
		// Because the view adds itself to the window manager here, constructing it is enough to
		// show it.
		windowManager.addView(this, layoutParams);
		
		// Every second, count down the running trials and end the first one that expires
		Timer timer = new Timer();
		// The first tick comes one second after construction and then one comes every second. The
		// Timer thread only posts, so trialList is read and changed on the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						boolean needNotify = false;
						
						if (!trialList.isEmpty()) {
							for (CommodityInfo commodity : trialList) {
								// A countdown of 3 becomes 2 and then 1 over two ticks, and the
								// third tick takes the branch below; countdowns of 0 or less are
								// skipped.
								if (commodity.countdown > 1) {
									commodity.countdown--;
									needNotify = true;
								} else if (commodity.countdown == 1) {
									// Clearing countdown and inTrial before notifying makes the
									// adapter show the end label for this entry.
									commodity.countdown = 0;
									PluginController controller = PluginController.getInstance();
									commodity.inTrial = false;
									if (controller.handler != null) {
										// TrialEndRunnable is posted only when the controller has
										// a handler; the plugin manager call below runs either
										// way.
										controller.handler.post(new TrialEndRunnable(controller, commodity));
									}
									Bundle bundle = new Bundle();
									bundle.putString("Commodityid", commodity.commodityId);
									new StringBuilder("  trialEnd\u8bd5\u73a9\u3002\u3002\u3002   ").append(commodity.commodityId);
									controller.plugin.getPluginManager().call(controller.plugin, controller.plugin.getPluginName(), 10, bundle);
									// Only one trial ends per tick; a later entry that has also
									// reached 1 ends on the next tick.
									break;
								}
							}
						}
						
						if (needNotify) {
							trialAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Any entry with the same commodityId is dropped first, so adding it again moves it to the end
	 * with the new object's countdown.
	 */
	public void addTrial(CommodityInfo commodity) {
		if (!trialList.isEmpty()) {
			CommodityInfo existing = null;
			for (CommodityInfo tr : trialList) {
				if (tr.commodityId.equals(commodity.commodityId)) {
					existing = tr;
					break;
				}
			}
			if (existing != null) {
				trialList.remove(existing);
			}
		}
		trialList.add(commodity);
		new StringBuilder().append(trialList.size()).append(" ... size ");
		trialAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes the first entry whose commodityId matches; with no match the list stays unchanged,
	 * but the adapter is still refreshed.
	 */
	public void removeData(CommodityInfo commodity) {
		if (!trialList.isEmpty()) {
			CommodityInfo existing = null;
			for (CommodityInfo tr : trialList) {
				if (tr.commodityId.equals(commodity.commodityId)) {
					existing = tr;
					break;
				}
			}
			if (existing != null) {
				trialList.remove(existing);
			}
		}
		trialAdapter.notifyDataSetChanged();
	}

	/**
	 * Lists the commodities on trial with their remaining seconds.
	 */
	final class TrialItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return trialList.size();
		}

		@Override
		public Object getItem(int position) {
			return trialList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they shift when an entry is removed.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows store their TextViews in a ViewHolder tag, and reused rows read the tag
			// back instead of looking the views up again.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.f_trial_item, null);
				holder = new ViewHolder();
				holder.nameView = convertView.findViewById(R.id.trial_name);
				holder.progressView = convertView.findViewById(R.id.trial_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommodityInfo info = (CommodityInfo) getItem(position);
			String s = context.getString(R.string.tv1_format, info.name);
			holder.nameView.setText(s);
			// A positive countdown shows the seconds left; zero or less shows a fixed end label.
			if (info.countdown > 0) {
				holder.progressView.setText(String.valueOf(info.countdown));
			} else {
				holder.progressView.setText("试玩结束");
			}

			return convertView;
		}

		final class ViewHolder {
			TextView nameView;
			TextView progressView;
		}
	}
}
