/*
 * Keeps a circle list adapter in step with EventBus events. Leaving a circle removes its row, and
 * logging out empties the list. An edited circle replaces its row, and a pin change redraws the
 * row or moves it to the top. setQuickAdapter must supply the view and adapter before onStart
 * registers this object, because every handler dereferences the adapter; onStop unregisters it.
 * Handlers run on the main thread in posting order and find rows through findPositionById.
 */
package com.ralrenex.mobile.service;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.NamePair;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.view.MustRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专用于处理圈子列表组件的交互界面管理的事件访问
 */
public final class CircleListHandler
{
	/**
	 * Used only to scroll to the top after a circle is pinned.
	 */
	private MustRecyclerView recyclerView;
	private BaseQuickAdapter adapter;

	/**
	 * 根据被点击的圈子的ID查找该项在集合中的位置(0开始),未找到返回-1
	 */
	private int findPositionById (String id)
	{
		final int counts = adapter.getItemCount();
		int location = -1;
		// The scan has no early exit, so when ids repeat the last matching row wins; null rows are
		// skipped.
		for (int i = 0;i < counts;i++) {
			CircleEntity entity = (CircleEntity) adapter.getItem(i);
			if (entity != null && TextUtils.equals(entity.id,id)) {
				location = i;
			}
		}
		return location;
	}

	/**
	 * 响应退出圈子操作
	 * @param event
	 */

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onExitCircleEvent (EventDevice<String> event)
	{
		// EventBus matches subscribers by the EventDevice class alone, so every handler here
		// receives every EventDevice post, and the action check is what filters them.
		if (event.action == EventDevice.EventActions.ACTION_EXIT_CIRCLE) {
			int location = findPositionById(event.data);
			if (location > -1) {
				adapter.remove(location);
			}
		}
	}

	/**
	 * 响应退出登录操作
	 * @param event
	 */

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onExitLoginEvent (EventDevice event)
	{
		if (event.action == EventDevice.EventActions.ACTION_EXIT_LOGIN) {
			adapter.replaceData(new ArrayList<CircleEntity>());
		}
	}

	public void onStart ()
	{
		EventBus.getDefault().register(this);
	}

	public void onStop ()
	{
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 响应更新圈子数据操作
	 * @param event
	 */

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onUpdateCircleEvent (EventDevice<CircleEntity> event)
	{
		if (event.action == EventDevice.EventActions.ACTION_UPDATE_CIRCLE) {
			// The incoming entity replaces the stored one whole, not field by field.
			int location = findPositionById(event.data.id);
			if (location > -1) {
				adapter.setData(location,event.data);
			}
		}
	}

	/**
	 * 圈子置顶变更
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onUpdateCircleTopEvent (EventDevice<NamePair> event)
	{
		if (event.action == EventDevice.EventActions.ACTION_CIRCLE_TOP_UPDATE) {
			// The pair carries the circle id in first and the new stick value as a numeric string
			// in second; Integer.parseInt throws NumberFormatException on any other text.
			int location = findPositionById(event.data.first);
			String top = event.data.second;
			// 如果存在这个圈子
			if (location > -1) {
				//获取该圈子实体
				CircleEntity entity = (CircleEntity)adapter.getItem(location);
				// 设置圈子新的状态
				entity.stick = Integer.parseInt(top);
				// The stick field is already set, so a value matching neither case changes the
				// entity but does not redraw the row.
				switch (Integer.parseInt(top)){
					//取消置顶仅更新该圈子
					case CircleEntity.STICK_NO:
						adapter.setData(location,entity);
						break;
					//圈子置顶操作将该圈子移动到第一个
					case CircleEntity.STICK_YES:
						// Example: a circle at position 3 is removed and reinserted at 0, the rows
						// that were at 0 to 2 shift down by one, and the list scrolls to the top;
						// a circle already at 0 is only redrawn.
						if(location != 0){
							adapter.remove(location);
							adapter.addData(0,entity);
							recyclerView.smoothMoveToPosition(0);
						} else {
							adapter.setData(location,entity);
						}
						break;
				}
			}
		}
	}

	/**
	 * 设置适配器
	 * @param adapter
	 */
	public void setQuickAdapter (MustRecyclerView recyclerView,BaseQuickAdapter adapter)
	{
		this.recyclerView = recyclerView;
		this.adapter = adapter;
	}
}
