/*
 * A background service that downloads chapter pictures one chapter at a time, working through the
 * static list it shares with DownloadTable. onStartCommand takes the task fields from the intent
 * and, if no pool thread is busy, runs downloadImages on the pool. downloadImages copies those
 * fields into loadData, gets the chapter's picture URLs from smdd or the web, and downloads the
 * pictures from completesize onward while saving progress. It then posts to the service handler,
 * where case 0 drops finished entries and case 1 handles stop and delete, reports failures and
 * starts the next "downloading" or "wait" entry.
 */
package com.rallanix.shangman;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.rallanix.shangman.data.DBbean.shangManDownload;
import com.rallanix.shangman.data.shangManDownloadDaoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class DownloadService extends Service{
	/**
	 * These fields hold the task to run next and are written by onStartCommand and the handler.
	 * initData copies them into loadData at the start of each run.
	 */
	int position,id,cid,completesize;
	String json;
	Handler handler;
	public static List<shangManDownload> list=new ArrayList<shangManDownload>();
	public static final String STARTSERVICE="com.rallanix.shangman.service";
	public static final int STATE_DOWNLOADING=1;
	public static final int STATE_PAUSE=2;
	public static final int STATE_FINISH=3;
	public static final int STATE_DELETE=4;
	public static final int STATE_STOP=100;
	/**
	 * downloadImages rechecks this static flag while it works, so setting STOP, DELETE or PAUSE
	 * ends its loop or its fetch retries.
	 */
	public static int state;
	shangManDownloadDaoImpl smdd;
	private BlockingQueue<Runnable> que;
	private ThreadPoolExecutor tpc;
	/**
	 * Set to -1 when the picture list cannot be fetched. Handler case 1 shows a toast and resets
	 * it to 0.
	 */
	private int exceptionstate=0;	
	LoadData loadData=null;
	class LoadData{
		int position;
		int id;
		int cid;
		int completesize;
	}
	@Override
	public IBinder onBind(Intent arg0) {
		System.out.println("onBind");
		return null;
	}
	@Override
	public void onCreate() {
		smdd=new shangManDownloadDaoImpl(getApplication());
		que= new LinkedBlockingQueue<Runnable>();
		// The queue is an unbounded LinkedBlockingQueue, so the pool never grows past its 2 core
		// threads.
		tpc = new ThreadPoolExecutor(2,5,60,TimeUnit.SECONDS,que);
		handler=new Handler()
	    {
	        public void handleMessage(Message msg)
	        {
	              switch(msg.what)
	              {
	              // The list may change during the 2-second delay before this message arrives (a
	              // delete, or another chapter started), so the finished entry is found by its state.
	              case 0:
	            	    //移除已完成的任务，然后继续执行case 1。
	            	    for(int i=list.size()-1;i>=0;i--)
	            	    	if(list.get(i).getState().equals("finish"))
	            	    	{
	            	    		// Removing an entry before the current one shifts it left, so
	            	    		// position is decremented to keep pointing at the same chapter.
	            	    		// For example, with position 3, removing index 1 makes it 2.
	            	    		list.remove(i);
	            	    		if(i<loadData.position)
	            	    			loadData.position--;
	            	    	}
	  				    // There is no break here, so case 1 runs next and picks the following
	  				    // task.
	  				    DownloadTable.handler.sendEmptyMessage(1);
	              case 1:
	   				 	if(state==STATE_STOP)
	   				 	{
	   				 		System.out.println("服务停止前");
							stopSelf();
	   				 		System.out.println("服务停止后");
	   				 	}
	              		if(state==STATE_DELETE)
	        			{
	        				// The entries selected in DownloadTable.shangManDownloadList are
	        				// removed from the queue, delete flags are cleared on the rest, the
	        				// rows are deleted from the database and DownloadTable is notified
	        				// with message 0.
	        				for(int i=0;i<DownloadTable.shangManDownloadList.size();i++)
	        				{
	        					list.remove(DownloadTable.shangManDownloadList.get(i));
	        				}
	        				if(list!=null&&list.size()>0)
	        				{
	        					for(int i=0;i<list.size();i++)
	        					{
	        						list.get(i).setDelFlag(false);
	        					}
	        				}
	        				smdd.deleteData(DownloadTable.shangManDownloadList);
	        				DownloadTable.handler.sendEmptyMessage(0);
	        			}
	              		//出现异常
	              		if(exceptionstate==-1)
	              		{
	              		    exceptionstate=0;
	              		    Toast.makeText(getApplication(), "本章节下载失败", Toast.LENGTH_SHORT).show();
	              		}
	              		// A new chapter starts only when no pool thread is busy. state is set to
	              		// PAUSE first and stays PAUSE if no candidate is found.
	              		if(tpc.getActiveCount()==0)
	              		{
	              			state=STATE_PAUSE;
		              		boolean tempFlag=false;
		              		if(list!=null&&list.size()>0){
		              			for(int i=0;i<list.size();i++)
			              		{
			              			// An entry already marked "downloading" is resumed in
			              			// preference to any "wait" entry.
			              			if(list.get(i).getState().equals("downloading"))//列表中有正在下载
			              			{
			              				tempFlag=true;
			              				// The task fields are set before execute so that initData
			              				// in the new run copies this entry.
			              				position=i;
			              				id=list.get(i).getId();
				            			cid=list.get(i).getCid();
				            			completesize=list.get(i).getComepletesize();
			              				state=STATE_DOWNLOADING;
			              				smdd.updateState(list.get(i).getId(), "downloading");
			              				tpc.execute(new Runnable(){
				            				public void run(){
				            					downloadImages();
				            				}
			                			});
			              				break;
			              			}			              			
			              		}
		              			if(!tempFlag)//没有正在下载的
		              			{
		              				for(int i=0;i<list.size();i++)
			              			{
			              				// The first "wait" entry in list order is started and
			              				// marked "downloading" both in memory and in the database.
			              				if(list.get(i).getState().equals("wait"))
			              				{
			              					position=i;
				            				id=list.get(i).getId();
				            				cid=list.get(i).getCid();
				            				completesize=list.get(i).getComepletesize();
			              					state=STATE_DOWNLOADING;
			              					list.get(i).setState("downloading");
			              					smdd.updateState(list.get(i).getId(), "downloading");
			              					tpc.execute(new Runnable(){
					            				public void run(){
					            					downloadImages();
					            				}
				                			});
			              					break;
			              				}
			              			}
		              			}
		              		}	              		
	              		}
					   break;
	              }
	              super.handleMessage(msg);
	          }
	    };
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Task fields come from the intent only when it carries a "state" extra and the state is
		// not FINISH. Otherwise the previous values are kept.
		if(intent!=null&&state!=STATE_FINISH&&intent.getIntExtra("state", -1)!=-1)
		{
			position=intent.getIntExtra("position", -1);
			id=intent.getIntExtra("id", -1);
			cid=intent.getIntExtra("cid", -1);
			completesize=intent.getIntExtra("completesize", -1);
		}
		if(tpc.getActiveCount()==0)//线程全部为空闲状态才去执行下载操作
		{
			System.out.println("准备下载"+state);
			if(state==STATE_DELETE)
			{
				for(int i=0;i<DownloadTable.shangManDownloadList.size();i++)
				{
					list.remove(DownloadTable.shangManDownloadList.get(i));
				}
				if(list!=null&&list.size()>0)
				{
					for(int i=0;i<list.size();i++)
					{
						list.get(i).setDelFlag(false);
					}
				}
				smdd.deleteData(DownloadTable.shangManDownloadList);
				DownloadTable.handler.sendEmptyMessage(0);
			}
			if(list!=null&&list.size()>0&&(state!=STATE_DELETE)&&(state!=STATE_FINISH))
			{
				System.out.println("准备完成");
				// loadData is created on the first start and reused afterwards. initData
				// overwrites its fields at the start of every run.
				if(loadData!=null)
				{
					tpc.execute(new Runnable(){
	    				public void run(){
	    					downloadImages();
	    				}
					});
				}
				else
				{
					loadData=new LoadData();
					tpc.execute(new Runnable(){
	    				public void run(){
	    					downloadImages();
	    				}
					});
				}			
				
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	private void initData()
	{
		loadData.position=position;
		loadData.id=id;
		loadData.cid=cid;
		loadData.completesize=completesize;
	}
	public void downloadImages()
	{
		// initData must run first so that loadData reflects the latest position and cid.
		initData();
		state=STATE_DOWNLOADING;
		// smdd caches each chapter's picture URLs by cid. A null or empty result means they must
		// be fetched.
		List<String> mhList=smdd.getUrl(loadData.cid);
		if(mhList==null||mhList.size()<1)//还未读取过
		{
			try{
				System.out.println("读取网络");
				json=JSONProvider.getJSONData("http://api.comics.example/comic/comic_controller/get_comic_chapter_piclist/?cid="+list.get(loadData.position).getCid());
				// This retries without limit while the reply is null, and stops once state leaves
				// DOWNLOADING.
				while(json==null&&state==STATE_DOWNLOADING)
				{
					System.out.println("获取文件失败，重新获取"+list.get(loadData.position).getCid());
					json=JSONProvider.getJSONData("http://api.comics.example/comic/comic_controller/get_comic_chapter_piclist/?cid="+list.get(loadData.position).getCid());
				}
			  
				JSONArray mhArray=new JSONArray(json);
				if(mhArray!=null&&mhArray.length()>0)
				{
					mhList=new ArrayList<String>();
					StringBuffer urls=new StringBuffer();
					for(int i=0;i<mhArray.length();i++)	
					{
						mhList.add(mhArray.getJSONObject(i).getString("pic"));
						urls.append(mhArray.getJSONObject(i).getString("pic")+",");
					}
					// The URLs are joined with commas and the trailing comma is removed. For
					// example, pics a and b give "a,b," and then "a,b".
					urls.deleteCharAt(urls.lastIndexOf(","));
					smdd.updateUrl(loadData.cid, urls.toString());
				}
			}
			catch(Exception e)
			{
				try {
					// If the first fetch or parse throws, a second attempt uses
					// getJSONDataFromWeb. If that also fails, the chapter is marked as failed
					// through exceptionstate.
					json=JSONProvider.getJSONDataFromWeb("http://api.comics.example/comic/comic_controller/get_comic_chapter_piclist/?cid="+list.get(loadData.position).getCid());
					JSONArray mhArray=new JSONArray(json);
					if(mhArray!=null&&mhArray.length()>0)
					{
						mhList=new ArrayList<String>();
						StringBuffer urls=new StringBuffer();
						for(int i=0;i<mhArray.length();i++)	
						{
							mhList.add(mhArray.getJSONObject(i).getString("pic"));
							urls.append(mhArray.getJSONObject(i).getString("pic")+",");
						}
						urls.deleteCharAt(urls.lastIndexOf(","));
						smdd.updateUrl(loadData.cid, urls.toString());
					}
				} catch (Exception e2) {
					exceptionstate=-1;
				}
			}
		}
		// Starting at completesize skips pictures already downloaded. With completesize 5, the
		// loop resumes at mhList index 5.
		int i=loadData.completesize;
	    if(exceptionstate==0)
	    {
	    	while(loadData.position<list.size()&&(i<mhList.size()))
	    	{
	    		if(list.get(loadData.position).getState().equals("downloading")&&state!=STATE_DELETE)
	    		{
	    			// When getMHIMG returns false, i does not advance, so the same picture is
	    			// retried on the next pass.
	    			if(Util.getMHIMG(mhList.get(i)))
	    			{
	    				loadData.completesize=loadData.completesize+1;	    				
	    				list.get(loadData.position).setComepletesize(loadData.completesize);
	    				if(state!=STATE_STOP)
	    				{
	    					// Progress updates to the table are suppressed while stopping.
	    					DownloadTable.handler.sendEmptyMessage(1);
	    				}
	    				i++;
	    			}	    			
	    		}	    		
	    		else
	    		{
	    			System.out.println("break");
	    			// The loop ends when the entry is no longer "downloading" or a delete is
	    			// requested. PAUSE is set unless a DELETE or STOP state must be kept.
	    			if((state!=STATE_DELETE)&&(state!=STATE_STOP))//不是删除或停止时
	    			{
	    				state=STATE_PAUSE;
	    			}
	    			break;
	    		}
	    	}
	    	// Progress is saved whether the loop ran out of pictures or broke off.
	    	smdd.updateCompletePages(loadData.id, loadData.completesize);
	    	if(loadData.completesize>=list.get(loadData.position).getSize())
	    	{
	    		// STOP is remembered here so it survives the temporary switch to FINISH.
	    		boolean stop=false;
	    		if(state==STATE_STOP)
	    		{
	    			stop=true;
	    		}
	    		state=STATE_FINISH;
	    		list.get(loadData.position).setState("finish");			    			
				// A positive id is the database row. Otherwise the row is looked up by cid.
				if(list.get(loadData.position).getId()>0)
				{
					smdd.updateState(list.get(loadData.position).getId(), "finish");
				}
				else  //加入队列但是还未加入下载列表时，更新完成状态
				{
					int temp=smdd.searchId(list.get(loadData.position).getCid());
					if(temp!=-1)//数据存在
					{
						smdd.updateState(temp, "finish");
					}
				}
    			if(stop)
	    		{
    				state=STATE_STOP;
	    		}
	    		if(state!=STATE_STOP)
				{
					// The 2-second delayed message 0 lets the handler remove the finished entry.
					// When stopping, message 1 is sent at once instead.
					handler.sendEmptyMessageDelayed(0, 2000);
				}
	    		else
	    		{
	    			handler.sendEmptyMessage(1);
	    		}
			}
	    	else
	    	{
	    		handler.sendEmptyMessage(1);
	    	}
	    }
	    else if(state!=STATE_STOP){//出现异常
    		// After a failed fetch the entry is paused and saved, and message 1 lets the handler
    		// show the toast and move on.
    		list.get(loadData.position).setState("pause");
    		state=STATE_PAUSE;
    		smdd.updateState(list.get(loadData.position).getId(), list.get(loadData.position).getState());
    		handler.sendEmptyMessage(1);
    	}else
    	{
    		handler.sendEmptyMessage(1);
    	}
	}
}
