/*
 * Lets the user pick which scenes are shown as hot scenes. Loading fetches the user's current hot
 * scenes with getUserAutomationList(0), then all scenes with getAutomationList(0), and keeps the
 * unchosen ones as candidates. Both lists share one RecyclerView: a title row, the chosen scenes,
 * a separator row, then the candidates. Each scene row's button moves that scene between the
 * lists, and adding stops once three are chosen. The confirm button passes the chosen scene ids to
 * removeAutomations; on success it posts AutomationEvent(2, null) and closes the screen.
 */
package com.elralio.smarthome.ui.home;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.ClickThrottle;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.event.automation.AutomationEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HotScenesConfigActivity extends BaseStackActivity {

	private TitleView titleView;
	private View emptyView;
	private PtrLayout refreshLayout;
	private RecyclerView recyclerView;
	private HotSceneAdapter adapter;

	private Activity activity;

	/**
	 * The adapter maps positions straight onto these two lists, so each change to them must be
	 * paired with a notify call.
	 */
	private List<AutomationBean> selectedScenes = new ArrayList<>();  // 常用场景
	private List<AutomationBean> candidateScenes = new ArrayList<>();  // 可选场景
	/**
	 * Set by pull-to-refresh so that loadScenes skips the loading dialog; loadScenes resets it at
	 * once.
	 */
	private boolean refreshing = false;


	@Override
	public boolean isTranslucentSupported() {
		return true;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_all_record;
	}
	@Override
	protected View getStatusBarPaddingView() {
		return titleView;
	}

	@Override
	protected void initView() {
		activity = this;

		titleView = findViewById(R.id.title_view);
		titleView.setTitle("设置常用场景")
				.setRightButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveHotScenes();
					}
				})
				.attachActivity(this);

		emptyView = findViewById(R.id.layout_nodata);

		recyclerView = findViewById(R.id.rv_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new HotSceneAdapter();
		recyclerView.setAdapter(adapter);

		refreshLayout = findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				loadScenes();
			}
		});

		loadScenes();
	}

	@Override
	public void onClickView(View v) {

	}

	// 保存当前的常用场景
	private void saveHotScenes() {
		DialogManager.showLoading(activity, "get_data");
		List<String> sceneIdList = new ArrayList<>();
		for (AutomationBean scene : selectedScenes) {
			sceneIdList.add(scene.sceneId);
		}
		// A failure only shows the message and keeps the screen open, so the selection can be
		// confirmed again.
		AutomationApi.getInstance().removeAutomations(sceneIdList, new ResultCallback<Object>() {
			@Override
			public void onSuccess(Object bean) {
				DialogManager.dismissDialog(activity, "get_data");
				EventBus.getDefault().post(new AutomationEvent(2, null));
				finish();
			}

			@Override
			public void onFailure(int code, String message) {
				DialogManager.dismissDialog(activity, "get_data");
				ToastUtil.showToast(message);
			}
		});
	}

	// 获取常用场景列表
	private void loadScenes() {
		if (!refreshing) {
			DialogManager.showLoading(activity, "get_data");
		}
		refreshing = false;
		// The full scene list is requested only after the user's list succeeds, because its ids
		// are needed to form the difference. A failure at either step dismisses the dialog and
		// stops the refresh indicator, leaving the old lists in place.
		AutomationApi.getInstance().getUserAutomationList(0, new ResultCallback<AutomationListBean>() {
			@Override
			public void onSuccess(final AutomationListBean bean) {
				// 当前所有常用场景
				final List<AutomationBean> currentScenes = bean.getScenes();
				// Example: current ids {S1, S3} and all scenes {S1, S2, S3} leave S2 as the only
				// candidate.
				final HashSet<String> currentScenesMap = new HashSet<>();
				for (AutomationBean scene : currentScenes) {
					currentScenesMap.add(scene.sceneId);
				}
				// 获取所有场景，然后求差集得到候选场景
				AutomationApi.getInstance().getAutomationList(0, new ResultCallback<AutomationListBean>() {
					@Override
					public void onSuccess(AutomationListBean bean) {
						List<AutomationBean> allScenes = bean.getScenes();
						// This local list shadows the field; updateSceneLists copies its contents
						// into the field.
						List<AutomationBean> candidateScenes = new ArrayList<>();
						for (AutomationBean scene : allScenes) {
							if (!currentScenesMap.contains(scene.sceneId)) {
								candidateScenes.add(scene);
							}
						}
						updateSceneLists(currentScenes, candidateScenes);
						DialogManager.dismissDialog(activity, "get_data");
						refreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(int code, String message) {
						DialogManager.dismissDialog(activity, "get_data");
						ToastUtil.showToast(message);
						refreshLayout.setRefreshing(false);
					}
				});
			}

			@Override
			public void onFailure(int code, String message) {
				DialogManager.dismissDialog(activity, "get_data");
				ToastUtil.showToast(message);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	// 更新常用场景显示列表
	private void updateSceneLists(List<AutomationBean> currentScenes, List<AutomationBean> candidateScenes) {
		this.selectedScenes.clear();
		this.candidateScenes.clear();
		this.selectedScenes.addAll(currentScenes);
		this.candidateScenes.addAll(candidateScenes);
		adapter.notifyDataSetChanged();

		// The adapter never reports fewer than two rows, so the empty view is used when both lists
		// are empty.
		if (selectedScenes.size() <= 0 && this.candidateScenes.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Positions: 0 is the title (type 1), 1 to n are the n chosen scenes, n+1 is the separator
	 * (type 2), and candidates start at n+2. With n = 1 and m = 2 that gives title 0, chosen 1,
	 * separator 2 and candidates 3–4, five rows in all.
	 */
	class HotSceneAdapter extends RecyclerView.Adapter<HotSceneViewHolder> {

		/**
		 * Taps that come within the throttle interval of the previous accepted tap are dropped.
		 */
		private ClickThrottle clickGuard = new ClickThrottle();

		@Override
		public HotSceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			if (viewType == 0) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_hot_config, parent, false);
				HotSceneViewHolder viewHolder = new HotSceneViewHolder(view);
				viewHolder.operateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickGuard.isWithinInterval()) {
							return;
						} else {
							clickGuard.markTime();
						}
						// The position is the tag stored at bind time. The notifyItemRangeChanged
						// calls below rebind the shifted rows so that their tags stay correct.
						int position = (int) v.getTag();
						// Removing: row p is chosen scene p - 1. It is appended to the candidates,
						// so the row moves to the last position. With n = 1 and m = 2, tapping row
						// 1 moves it to 4, and the separator moves to 1.
						if (position < selectedScenes.size() + 1) {
							AutomationBean scene = selectedScenes.get(position - 1);
							selectedScenes.remove(position - 1);
							candidateScenes.add(scene);
							notifyItemMoved(position, getItemCount() - 1);
							notifyItemRangeChanged(position, getItemCount());
						} else {
							if (selectedScenes.size() < 3) {
								// Adding: row p is candidate p - n - 2 and lands at the new chosen
								// size. With n = 1 and m = 2, tapping row 4 takes candidate 1 and
								// moves it to 2, just above the separator, which is now at 3.
								AutomationBean scene = candidateScenes.get(position - selectedScenes.size() - 2);
								candidateScenes.remove(position - selectedScenes.size() - 2);
								selectedScenes.add(scene);
								notifyItemMoved(position, selectedScenes.size());
								notifyItemRangeChanged(selectedScenes.size(), getItemCount());
								// Half a second later the list scrolls back to the top, where the
								// chosen section is.
								recyclerView.postDelayed(new Runnable() {
									@Override
									public void run() {
										recyclerView.scrollToPosition(0);
									}
								}, 500);
							} else {
								// Three scenes are already chosen; onBindViewHolder also hides the
								// add button at this limit.
								ToastUtil.showToast("超过数量上限");
							}
						}
					}
				});
				return viewHolder;
			} else if (viewType == 1) {
				// The title row is built in code, 50 dp tall with 20 dp of left padding. Its
				// holder's view fields stay null, which is harmless because only device rows are
				// bound.
				TextView textView = new TextView(parent.getContext());
				textView.setLayoutParams(new RecyclerView.LayoutParams(
						RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(parent.getContext(), 50)));
				textView.setPadding(DensityUtil.dpToPx(parent.getContext(), 20), 0, 0, 0);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextSize(15);
				textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.text_title));
				textView.setBackgroundResource(R.color.white);
				textView.setText("常用场景");
				return new HotSceneViewHolder(textView);
			} else {
				View view = new View(parent.getContext());
				view.setLayoutParams(new RecyclerView.LayoutParams(
						RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(parent.getContext(), 16)));
				return new HotSceneViewHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(@NonNull HotSceneViewHolder holder, int position) {
			if (getItemViewType(position) == 0) {
				AutomationBean scene;
				if (position < selectedScenes.size() + 1) {
					scene = selectedScenes.get(position - 1);
					holder.operateButton.setImageResource(R.mipmap.icon_config_delete);
					holder.operateButton.setVisibility(View.VISIBLE);
				} else {
					scene = candidateScenes.get(position - selectedScenes.size() - 2);
					holder.operateButton.setImageResource(R.mipmap.icon_config_add);
					// INVISIBLE keeps the row's layout unchanged while the add button is hidden at
					// the limit.
					if (selectedScenes.size() >= 3) {
						holder.operateButton.setVisibility(View.INVISIBLE);
					} else {
						holder.operateButton.setVisibility(View.VISIBLE);
					}
				}
				// The click listener reads this position back to locate the scene in one of the
				// two lists.
				holder.operateButton.setTag(position);
				holder.nameText.setText(scene.name);
				// A non-empty icon is loaded with GlideUtil; otherwise the default scene image is
				// set, which also replaces any image left over from a recycled row.
				if (!TextUtils.isEmpty(scene.icon)) {
					GlideUtil.loadImage(holder.iconImage.getContext(), scene.icon, holder.iconImage, null);
				} else {
					holder.iconImage.setImageResource(R.mipmap.image_scene_default);
				}
			}
		}

		@Override
		public int getItemCount() {
			// The two extra rows are the title and the separator.
			return selectedScenes.size() + candidateScenes.size() + 2;
		}

		// 0 为标题，常用场景之后为分隔，其余为场景条目
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 1;
			}
			// The separator follows the last chosen scene, so its position shifts whenever the
			// selection changes.
			if (position == selectedScenes.size() + 1) {
				return 2;
			}
			return 0;
		}
	}

	class HotSceneViewHolder extends RecyclerView.ViewHolder {

		private TextView nameText;
		private ImageView iconImage;
		private ImageView operateButton;

		/**
		 * For the title and separator views these lookups return null; only scene rows use the
		 * fields.
		 */
		HotSceneViewHolder(View itemView) {
			super(itemView);

			nameText = itemView.findViewById(R.id.tv_name);
			iconImage = itemView.findViewById(R.id.iv_icon);
			operateButton = itemView.findViewById(R.id.btn_operate);
		}
	}
}
