package com.rallanix.shangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallanix.shangman.weibo.CommentActivity;

import org.junit.Test;

/** Writing comments from Input and from Opus (weibo.CommentActivity), and reading them in Comment. */
public class CommentTest extends AppCase {
	static final String LONG = "这一话的打斗场面画得真是太精彩了"; // its url is longer than a file name may be

	@Test
	public void commentsFromInputAndOpusAreListedInComment() {
		login(false);
		Opus o = opus("5"); // no comments yet: no comment bar
		View bar = o.findViewById(R.id.pinglunContent);
		assertEquals(View.GONE, bar.getVisibility());

		// the reader's 评论 opens Input (it reads Opus's statics): text, an emoticon from the grid, text
		ismRead r = ReaderTest.firstChapter("5");
		ReaderTest.menu(r, 1);
		Intent input = next(r);
		assertEquals(Input.class.getName(), input.getComponent().getClassName());
		Input in = open(Input.class, input);
		click(in, R.id.fasong);
		assertEquals("请填写内容", toast());
		assertFalse(in.isFinishing());
		EditText edit = (EditText) in.findViewById(R.id.edit);
		edit.append("打斗场面");
		click(in, R.id.face);
		GridView faces = (GridView) in.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, faces.getVisibility());
		faces.performItemClick(faces.getAdapter().getView(3, null, faces), 3, 3);
		assertEquals("打斗场面" + Util.txtToImg(3, in), text(in, R.id.edit));
		assertEquals(View.GONE, faces.getVisibility());
		edit.append("太燃了");
		click(in, R.id.fasong);
		assertEquals("发送成功", toast());
		assertTrue(in.isFinishing());
		// 刷新 reads the comic's details again: the bar shows with the first comment
		click(o, R.id.opus_reload);
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals("1", text(o, R.id.num_pinglun));

		// Opus's own button (weibo.CommentActivity)
		click(o, R.id.pinglun_fabiao);
		Intent write = next(o);
		assertEquals(CommentActivity.class.getName(), write.getComponent().getClassName());
		assertTrue(write.getStringExtra("opusurl").contains("publish_comment_apply?uid=2001&id=5&"));
		CommentActivity c = open(CommentActivity.class, write);
		click(c, R.id.weibo_send);
		assertEquals("请填写内容", toast());
		assertFalse(c.isFinishing());
		((TextView) c.findViewById(R.id.weibo_edit)).setText(LONG);
		click(c, R.id.weibo_send);
		assertEquals("发送成功", toast());
		assertTrue(c.isFinishing());
		click(o, R.id.opus_reload);
		waitFor(() -> texts(OpusTest.comments(o)).contains(LONG));
		assertEquals("2", text(o, R.id.num_pinglun));

		// Comment, opened from Input's button, lists both: newest first, the emoticon as an image
		in = open(Input.class);
		click(in, R.id.ib);
		Intent list = next(in);
		assertEquals(Comment.class.getName(), list.getComponent().getClassName());
		assertEquals("5", list.getStringExtra("id"));
		Comment cm = open(Comment.class, list);
		ListView rows = (ListView) cm.findViewById(R.id.comment_Item);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("reader|" + LONG + "|来自:android客户端|", texts(rows.getAdapter().getView(0, null, rows)).replaceAll("\\|[-0-9: ]+\\|", "|"));
		View row = rows.getAdapter().getView(1, null, rows);
		CharSequence msg = ((TextView) row.findViewById(R.id.message)).getText();
		ImageSpan[] img = ((Spanned) msg).getSpans(0, msg.length(), ImageSpan.class);
		assertEquals(1, img.length);
		assertEquals("打斗场面", msg.subSequence(0, ((Spanned) msg).getSpanStart(img[0])).toString());
		assertTrue(msg.toString().endsWith("太燃了"));
		assertFalse(msg.toString().contains("img"));
		assertTrue(((BitmapDrawable) img[0].getDrawable()).getBitmap().sameAs(((BitmapDrawable) cm.getDrawable(Util.images[3])).getBitmap()));
		assertEquals("reader|", texts(row.findViewById(R.id.user)));
		// Opus reads the same first page under its own host: the cleared cache shows both there too
		String onOpus = texts(OpusTest.comments(opus("5")));
		assertTrue(onOpus, onOpus.contains(LONG) && onOpus.contains("太燃了"));

		// the server out of reach: Input says so and stays open with the text
		server.stop();
		in = open(Input.class);
		((EditText) in.findViewById(R.id.edit)).setText("离线");
		click(in, R.id.fasong);
		assertEquals("发送失败", toast());
		assertFalse(in.isFinishing());
	}
}
