/*
 * Download manager screen over the shared DownloadService.list. On create, an empty queue is
 * refilled from the database with unfinished rows, and then the first downloading or waiting entry
 * is started by sending DownloadService an intent with its position, ids and completed size.
 * Tapping a row switches it between pause and wait, and choosing wait restarts the queue. Checked
 * rows collect in the static shangManDownloadList, and the delete button sets
 * DownloadService.state to delete and starts the service. The public static handler receives
 * messages: 0 ends a delete, clears the selection and restarts the queue, and every message
 * redraws the list.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallanix.shangman.data.DBbean.shangManDownload;
import com.rallanix.shangman.data.shangManDownloadDaoImpl;

import java.util.ArrayList;
import java.util.List;

//下载管理：点击一项暂停或继续，勾选后删除
public class DownloadTable extends Activity implements OnItemClickListener, OnClickListener{
	/**
	 * Holds objects taken from DownloadService.list whose delFlag is set; it is emptied only by
	 * message 0 on the handler.
	 */
	public static List<shangManDownload> shangManDownloadList = new ArrayList<shangManDownload>();//选中要删除的
	public static Handler handler;
	shangManDownloadDaoImpl smdd;
	BaseAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadtable);
		smdd = new shangManDownloadDaoImpl(this);
		//队列为空时从数据库读取未完成的
		if (DownloadService.list.size() == 0) {
			for (shangManDownload smd : smdd.getDownloadList())
				if (!smd.getState().equals("finish"))
					DownloadService.list.add(smd);
		}
		ListView downloadItem = (ListView)findViewById(R.id.download_Item);
		adapter = new DownloadAdapter();
		downloadItem.setAdapter(adapter);
		downloadItem.setOnItemClickListener(this);
		findViewById(R.id.download_delete).setOnClickListener(this);
		// The handler is replaced on each onCreate, so messages reach the newest instance of this
		// screen.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				//0为删除完成
				if (msg.what == 0) {
					shangManDownloadList.clear();
					// The service state is moved off delete before the queue starts again.
					DownloadService.state = DownloadService.STATE_PAUSE;
					startDownload();
				}
				adapter.notifyDataSetChanged();
			}
		};
		startDownload();
	}
	//开始下载队列中正在下载的或第一个等待的
	void startDownload() {
		// A row already downloading wins over waiting ones. For example, states [pause, wait,
		// wait] pick index 1, and [wait, downloading] also picks index 1.
		int position = find("downloading");
		if (position == -1)
			position = find("wait");
		if (position == -1)
			return;
		shangManDownload smd = DownloadService.list.get(position);
		// The state is written both in memory and in the database, so a later refill from the
		// database sees it.
		smd.setState("downloading");
		smdd.updateState(smd.getId(), "downloading");
		Intent it = new Intent(this, DownloadService.class);
		it.putExtra("state", DownloadService.STATE_DOWNLOADING);
		it.putExtra("position", position);
		it.putExtra("id", smd.getId());
		it.putExtra("cid", smd.getCid());
		it.putExtra("completesize", smd.getComepletesize());
		startService(it);
	}
	int find(String state) {
		for (int i = 0; i < DownloadService.list.size(); i++)
			if (DownloadService.list.get(i).getState().equals(state))
				return i;
		return -1;
	}
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		shangManDownload smd = DownloadService.list.get(arg2);
		// Pausing changes only the state; no intent is sent to the service here.
		if (smd.getState().equals("downloading")) {
			smd.setState("pause");
			smdd.updateState(smd.getId(), "pause");
		} else if (!smd.getState().equals("finish")) {
			smd.setState("wait");
			smdd.updateState(smd.getId(), "wait");
			startDownload();
		}
		adapter.notifyDataSetChanged();
	}
	//删除勾选的章节
	public void onClick(View v) {
		// With nothing checked, a toast is shown and the service is not touched.
		if (shangManDownloadList.size() == 0) {
			Toast.makeText(this, "请选择要删除的章节", Toast.LENGTH_SHORT).show();
			return;
		}
		DownloadService.state = DownloadService.STATE_DELETE;
		startService(new Intent(this, DownloadService.class));
	}
	class DownloadAdapter extends BaseAdapter{
		public int getCount() {
			return DownloadService.list.size();
		}
		public Object getItem(int position) {
			return DownloadService.list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.downloadtable_item, null);
			final shangManDownload smd = DownloadService.list.get(position);
			String state = smd.getState();
			((TextView)convertView.findViewById(R.id.download_name)).setText(smd.getBname()+" "+smd.getCname());
			((TextView)convertView.findViewById(R.id.download_state)).setText((state.equals("wait") ? "等待" : state.equals("downloading") ? "下载中" : state.equals("pause") ? "暂停" : "完成")
					+"  "+smd.getComepletesize()+"/"+smd.getSize());
			final CheckBox check = (CheckBox)convertView.findViewById(R.id.download_check);
			// The box is set from the row's delFlag because convertView is reused. The listener is
			// attached again on every bind so that it acts on this row's smd.
			check.setChecked(smd.isDelFlag());
			check.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					smd.setDelFlag(check.isChecked());
					if (check.isChecked())
						shangManDownloadList.add(smd);
					else
						shangManDownloadList.remove(smd);
				}
			});
			return convertView;
		}
	}
}
