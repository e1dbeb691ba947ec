/*
 * Shows the latest comments on one work, whose id comes from the intent. An ismAsyncTask fetches
 * the comment JSON, builds a commentItem for each entry and downloads each poster's face image
 * into faces at the same index; initEnd then adds the items to the adapter's array. getView pairs
 * an item with the face at the same position and renders the message as HTML, and imgGetter turns
 * emoticon img tags into local drawables.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//作品的评论列表
public class Comment extends Activity{
	ArrayList<commentItem> dataArray = new ArrayList<commentItem>();
	/**
	 * Indexed in step with dataArray. Faces must be added in the same order as the items, or
	 * getView shows the wrong face beside a comment.
	 */
	List<Bitmap> faces = new ArrayList<Bitmap>();
	ArrayAdapter<commentItem> adapter;
	//表情图片<img src=".../aN.gif">显示为Util.images中的表情
	Html.ImageGetter imgGetter = new Html.ImageGetter(){
		public Drawable getDrawable(String source){
			try{
				// The number is read between the last "a" and the four-character extension; for
				// example, a source ending "a12.gif" gives 12, which is then used as an index into
				// Util.images.
				Drawable drawable = getResources().getDrawable(Util.images[Integer.parseInt(source.substring(source.lastIndexOf("a")+1, source.length()-4))]);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}catch(Exception e){
				// A non-numeric name or an index outside Util.images ends here, so that tag gets
				// no local drawable.
				return null;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		ListView commentList = (ListView)findViewById(R.id.comment_Item);
		adapter = new CommentAdapter();
		commentList.setAdapter(adapter);
		//与Input发表评论后删除的缓存是同一地址
		final String url = "http://api.comicportal.example/member/comment_controller/latest_comment_list/?idtype=cartoon"
				+"&id="+getIntent().getStringExtra("id")+"&prepage=1";
		new ismAsyncTask(this).execute(new Util.activityLoad(){
			List<commentItem> list = new ArrayList<commentItem>();
			public void onCancel() {
				finish();
			}
			public void initLoad() {
				try{
					JSONObject jsonObject = new JSONObject(JSONProvider.getJSONData(url));
					// Only the exact string "true" gets parsed; any other result leaves the list
					// empty.
					if (jsonObject.getString("result").equals("true")) {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							// A source value of 1 is labelled as the Android client, and any other
							// value as the web. dateline is read as an int and formatted by
							// Util.dateFormat.
							list.add(new commentItem(item.getString("face_url"), Util.dateFormat(item.getInt("dateline")),
									item.getString("name"), item.getString("message"), item.getInt("source")==1?"来自:android客户端":"来自网页"));
							// One image request per comment, made inside the loop, so every face
							// is fetched before initEnd shows any row.
							faces.add(Util.getHTTPIMG(item.getString("face_url")));
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			public void initEnd() {
				dataArray.addAll(list);
				adapter.notifyDataSetChanged();
			}
		});
	}
	class CommentAdapter extends ArrayAdapter<commentItem>{
		CommentAdapter() {
			super(Comment.this, 0, dataArray);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.comment_item, null);
				viewCache = new ViewCache(convertView);
				// The ViewCache is stored as the tag, so a recycled row reuses its child views
				// instead of looking them up again.
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache)convertView.getTag();
			}
			commentItem item = getItem(position);
			viewCache.getImageView(null).setImageBitmap(faces.get(position));
			viewCache.gettextUser().setText(item.getuser());
			viewCache.gettextDateLine().setText(item.getdateline());
			viewCache.gettextMessage().setText(Html.fromHtml(item.getmessage(), imgGetter, null));
			viewCache.gettextSource().setText(item.getsource());
			return convertView;
		}
	}
}
