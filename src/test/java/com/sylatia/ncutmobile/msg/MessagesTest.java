package com.sylatia.ncutmobile.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNMsg;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.sylatia.ncutmobile.MainActivity;
import com.sylatia.ncutmobile.NewsActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.ChatMsgEntity;
import com.sylatia.util.MsgGroupTab;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@After
	public void stop() {
		// There is no @Before. Each test starts the server itself, and
		// conversationsGroupByPeerOrClassWithUnreadCounts runs without one, from stored
		// preferences only.
		AppHost.stopServer();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("course_info", Context.MODE_PRIVATE);
	}

	/** Logs out as Home's 退出登录 does, starts the app, logs in from the Messages tab, waits for the first poll and shows the Messages tab. */
	static MainActivity login(String user) {
		// friendmsg plus the user id is removed so that the wait below only succeeds once the
		// first poll after this login has written it again.
		prefs().edit().putString("loginuser", "").putBoolean("needLogin", true).remove("friendmsg" + user).commit();
		MainActivity main = AppHost.login(AppHost.launch(null).get(), R.id.radio_button1, user, "123456");
		assertNotNull(main);
		assertTrue(AppHost.idleUntil(() -> prefs().contains("friendmsg" + user), 10000));
		// Leaving and re-entering the Messages tab shows the list built from that poll.
		main.findViewById(R.id.radio_button0).performClick();
		main.findViewById(R.id.radio_button1).performClick();
		return main;
	}

	static Activity screen() {
		return MsgGroupTab.group.getLocalActivityManager().getCurrentActivity();
	}

	static boolean shows(String text) {
		return AppHost.idleUntil(() -> AppHost.screenText(screen()).contains(text), 5000);
	}

	static String badge(MainActivity main) {
		TextView unread = (TextView) main.findViewById(R.id.main_tab_unread_tv);
		return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
	}

	/** The conversation list's row (name, msg, num, id, type, key) with that name, or null. */
	@SuppressWarnings("unchecked")
	static HashMap<String, Object> row(String name) {
		ListView list = (ListView) screen().findViewById(R.id.contactlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((HashMap<String, Object>) list.getAdapter().getItem(i)).get("name")))
				return (HashMap<String, Object>) list.getAdapter().getItem(i);
		return null;
	}

	static Activity open(String name) {
		ListView list = (ListView) screen().findViewById(R.id.contactlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name")))
				list.performItemClick(null, i, i);
		return screen();
	}

	static void send(String text) {
		((EditText) screen().findViewById(R.id.et_sendmessage)).setText(text);
		screen().findViewById(R.id.btn_send).performClick();
	}

	/** The texts of the chat's bubbles. */
	static List<String> bubbles() {
		ListView list = (ListView) screen().findViewById(R.id.listview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((ChatMsgEntity) list.getAdapter().getItem(i)).getText());
		return texts;
	}

	/** The shown row of a list whose TextView textId reads text. */
	static View rowView(ViewGroup list, int textId, String text) {
		// Only rows currently laid out are searched, so a row scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null && text.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	/** Long-presses the bubble with that text and picks the item of the menu that opens. */
	static void bubbleMenu(String text, String item) {
		ListView list = (ListView) screen().findViewById(R.id.listview);
		assertTrue(AppHost.idleUntil(() -> rowView(list, R.id.tv_chatcontent, text) != null, 5000));
		rowView(list, R.id.tv_chatcontent, text).findViewById(R.id.tv_chatcontent).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			if (item.equals(menu.getListView().getAdapter().getItem(i).toString()))
				shadowOf(menu).clickOnItem(i);
	}

	static void titleMenu(String item) {
		screen().findViewById(R.id.buttonmenu).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.title_list);
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (item.equals(((ActionItem) items.getAdapter().getItem(i)).mTitle))
				items.performItemClick(null, i, i);
	}

	/** Expands the contact tree's first node (the class) and returns the shown row of that person. */
	static View person(String name) {
		ExpandableListView tree = (ExpandableListView) screen().findViewById(R.id.expandList);
		// Only the first node is expanded, so only people in that node can be found.
		tree.expandGroup(0);
		assertTrue(AppHost.idleUntil(() -> rowView(tree, R.id.childText, name) != null, 5000));
		return rowView(tree, R.id.childText, name);
	}

	/** Job 11/12: B's list shows A's message with its unread count and the badge; opening it clears them; the reply reaches A. */
	@Test
	public void messageReachesTheOtherUserAndTheReplyComesBack() {
		AppHost.startServer();
		MainActivity a = login("14001");
		assertTrue(shows("李四"));
		// The seed message from 李四 is unread, giving count 1 and badge "1".
		assertEquals(1, row("李四").get("num"));
		assertEquals("1", badge(a));
		open("李四");
		assertTrue(shows("张三，晚上一起去图书馆吗？"));
		send("好的，七点见");
		assertTrue(shows("好的，七点见"));

		MainActivity b = login("14002");
		assertTrue(shows("好的，七点见"));
		assertEquals(1, row("张三").get("num"));
		assertEquals("1", badge(b));
		assertTrue(open("张三") instanceof NewsActivity);
		assertTrue(shows("好的，七点见"));
		send("不见不散");
		assertTrue(shows("不见不散"));
		screen().findViewById(R.id.buttonback).performClick();
		assertTrue(screen() instanceof ContactListActivity);
		// Leaving the chat clears this peer's count and the badge.
		assertEquals(0, row("张三").get("num"));
		assertEquals("", badge(b));

		login("14001");
		assertTrue(shows("不见不散"));
		// 14001's count for 李四 is 1 again, from the reply.
		assertEquals(1, row("李四").get("num"));
	}

	/** Job 12: a message sent in the class's chat (with the class key) reaches each member in the class's conversation. */
	@Test
	public void classMessageReachesEveryMember() {
		AppHost.startServer();
		login("14001");
		open("计算机14-1班");
		assertTrue(shows("同学们好，本周三的程序设计基础改在科技楼B201上课。"));
		send("周五班会改到下午");
		assertTrue(shows("周五班会改到下午"));

		for (String member : new String[] { "14003", "t002" }) {
			login(member);
			assertTrue(member, shows("周五班会改到下午"));
			// Type "3" marks a class conversation.
			assertEquals("3", row("计算机14-1班").get("type"));
			open("计算机14-1班");
			assertTrue(shows("张三"));	// the sender's name shows in a class chat
			assertEquals(Arrays.asList("同学们好，本周三的程序设计基础改在科技楼B201上课。", "周五班会改到下午"), bubbles());
		}
	}

	/** Job 13: 发送消息 to two people picked in the contact tree; each send goes once to each of them. */
	@Test
	public void sendToSeveralChosenRecipients() {
		AppHost.startServer();
		login("14001");
		titleMenu("发送消息");
		screen().findViewById(R.id.addpersonbtn).performClick();
		assertTrue(screen() instanceof SendMsgSelectActivity);
		person("李四").findViewById(R.id.childCheckBox).performClick();
		person("王五").findViewById(R.id.childCheckBox).performClick();
		screen().findViewById(R.id.buttonback).performClick();
		assertTrue(screen() instanceof SendMsgActivity);
		assertTrue(shows("李四") && shows("王五"));
		send("明早八点集合");
		send("带上学生证");
		// After the sends, the screen returns to the list by itself.
		assertTrue(AppHost.idleUntil(() -> screen() instanceof ContactListActivity, 5000));
		assertTrue(shows("王五"));

		for (String[] u : new String[][] { { "14002", "张三" }, { "14003", "张三" } }) {
			login(u[0]);
			open(u[1]);
			assertTrue(shows("带上学生证"));
			List<String> got = bubbles();
			// The seed message is only in 14002's chat; for 14003 the remove does nothing. Sorting
			// drops the order of the two sends, and the assertion then shows each one arrived
			// exactly once.
			got.remove("张三，晚上一起去图书馆吗？");
			got.sort(null);
			assertEquals(u[0], Arrays.asList("带上学生证", "明早八点集合"), got);
		}
	}

	/** The picker shows the current choice ticked; unticking removes a recipient. */
	@Test
	public void pickerKeepsAndChangesTheChoice() {
		AppHost.startServer();
		login("14001");
		titleMenu("发送消息");
		screen().findViewById(R.id.addpersonbtn).performClick();
		person("李四").findViewById(R.id.childCheckBox).performClick();
		person("王五").findViewById(R.id.childCheckBox).performClick();
		screen().findViewById(R.id.buttonback).performClick();
		screen().findViewById(R.id.addpersonbtn).performClick();
		assertTrue(((android.widget.CheckBox) person("李四").findViewById(R.id.childCheckBox)).isChecked());
		person("李四").findViewById(R.id.childCheckBox).performClick();
		screen().findViewById(R.id.buttonback).performClick();
		// After unticking 李四, one recipient is left.
		assertEquals(1, ((ListView) screen().findViewById(R.id.sendmsglist)).getAdapter().getCount());
		assertTrue(shows("王五"));
	}

	/** Job 12: 转发 from a bubble's menu sends its text to the contact chosen in the tree. */
	@Test
	public void forwardSendsTheTextToTheChosenContact() {
		AppHost.startServer();
		login("14001");
		open("李四");
		bubbleMenu("张三，晚上一起去图书馆吗？", "转发");
		assertTrue(screen() instanceof ForwardActivity);
		person("王五").findViewById(R.id.addressbookchildsendmsgbtn).performClick();
		assertTrue(AppHost.idleUntil(() -> screen() instanceof ContactListActivity, 5000));
		assertEquals("张三，晚上一起去图书馆吗？", row("王五").get("msg"));

		login("14003");
		assertEquals("张三，晚上一起去图书馆吗？", row("张三").get("msg"));
	}

	/** Job 12: copy, delete and delete all from a bubble's menu. */
	@Test
	public void bubbleMenuCopiesAndDeletes() {
		AppHost.startServer();
		login("14001");
		open("李四");
		send("好的");
		assertTrue(shows("好的"));
		bubbleMenu("张三，晚上一起去图书馆吗？", "复制消息");
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("张三，晚上一起去图书馆吗？", clip.getPrimaryClip().getItemAt(0).getText().toString());
		bubbleMenu("张三，晚上一起去图书馆吗？", "删除消息");
		assertEquals(Arrays.asList("好的"), bubbles());
		// Stored contents are Base64, so the deleted text is looked for in encoded form after its
		// key in allmsg14001.
		assertFalse(prefs().getString("allmsg14001", "").contains("m_MsgContent\":\""
				+ Base64.getEncoder().encodeToString("张三，晚上一起去图书馆吗？".getBytes())));
		bubbleMenu("好的", "删除所有消息");
		assertEquals(0, bubbles().size());
		screen().findViewById(R.id.buttonback).performClick();
		// Deleting all messages removes the 李四 row but leaves other conversations.
		assertEquals(null, row("李四"));
		assertTrue(row("计算机14-1班") != null);
	}

	/** Job 11/15: the request shows in the target's list; 同意 answers it; the requester sees the answer and deletes it. */
	@Test
	public void friendRequestIsAnswered() {
		AppHost.startServer();
		login("14003");
		// The seed data holds a request from 孙七 to 14003.
		assertEquals("申请加您为好友", row("孙七").get("msg"));
		assertTrue(open("孙七") instanceof FriendActivity);
		assertTrue(shows("14101") && shows("孙七"));
		screen().findViewById(R.id.agree).performClick();
		assertTrue(AppHost.idleUntil(() -> screen() instanceof ContactListActivity, 5000));
		assertEquals(null, row("孙七"));

		login("14101");
		assertEquals("对方已同意", row("王五").get("msg"));
		// Agreeing added 王五 to 14101's stored contacts, under node 1002.
		assertTrue(prefs().getString("stdmsglist14101", "").contains("\"m_ID\":\"14003\",\"m_Key\":\"14003\",\"m_Name\":\"王五\",\"m_PID\":\"1002\""));
		open("王五");
		// An answer can't be answered again, so the agree button is hidden.
		assertEquals(View.GONE, screen().findViewById(R.id.agree).getVisibility());
		screen().findViewById(R.id.buttonback).performClick();
		assertTrue(AppHost.idleUntil(() -> screen() instanceof ContactListActivity, 5000));
		assertEquals(null, row("王五"));
	}

	/** The student sends the text to 张三 (14001) from his own device. */
	static void sendFrom(String id, String name, String text) {
		CDNMsg m = new CDNMsg();
		m.m_FromUserID = id;
		m.m_FromUserName = name;
		m.m_FromUserType = 1;
		m.m_MsgContent = Base64.getEncoder().encodeToString(text.getBytes());
		m.m_ToUserID = "14001";
		m.m_ToUserName = "张三";
		m.m_ToUserType = 1;
		// Posts straight to the server (event 4354) as the other student's device would, with
		// Base64 content. The replies are ignored, and the 300 ms settle lets the post finish.
		CDNet.postData(4354, new CDHttpPost.IHttpPostHandler() {
			public void getData(int eventid, String data) {}
			public void getNetError() {}
			public void getDataError() {}
		}, new ArrayList<CDNMsg>(Arrays.asList(m)));
		AppHost.settle(300);
	}

	/** Job 12: a send that fails gives the text back to send again. */
	@Test
	public void failedSendKeepsTheTextToSendAgain() {
		AppHost.startServer();
		login("14001");
		open("李四");
		// Nothing listens on port 1 at the loopback address, so the connection is refused.
		CDNet.m_ServerURL = "http://127.0.0.1:1/";	// the network fails
		send("好的");
		EditText box = (EditText) screen().findViewById(R.id.et_sendmessage);
		// The failed send puts the text back in the box, and the button can be clicked again.
		assertTrue(AppHost.idleUntil(() -> "好的".equals(box.getText().toString()), 5000));
		assertTrue(screen().findViewById(R.id.btn_send).isClickable());
		// The server address is restored before the retry.
		CDNet.m_ServerURL = AppHost.server.url();
		screen().findViewById(R.id.btn_send).performClick();
		assertTrue(shows("好的"));
	}

	/** Job 11: a main screen that is closed (logging in again opens a new one) stops polling. */
	@Test
	public void closedMainScreenStopsPolling() {
		AppHost.startServer();
		MainActivity a = login("14001");
		Instrumentation ins = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// The activity is finished and driven through pause, stop and destroy by hand, as when a
		// new login replaces it.
		a.finish();
		ins.callActivityOnPause(a);
		ins.callActivityOnStop(a);
		ins.callActivityOnDestroy(a);
		sendFrom("14003", "王五", "借我笔记");
		// Moving the clock forward lets any timed poll fire; two rounds of 10 s, with settles in
		// between, give it two chances.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppHost.settle(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppHost.settle(1000);
		// With no polling, the message was never stored for 14001.
		assertFalse(prefs().getString("allmsg14001", "").contains(Base64.getEncoder().encodeToString("借我笔记".getBytes())));
	}

	/** Job 11: while the app is open the polling fetches a new message, updates the badge and then the list. */
	@Test
	public void pollingFetchesNewMessagesWhileOpen() {
		AppHost.startServer();
		MainActivity a = login("14001");
		assertEquals("1", badge(a));
		sendFrom("14003", "王五", "借我笔记");
		// Right after the post the list does not show the message yet; it comes only with a poll.
		assertEquals(null, row("王五"));
		// The first 10 s step updates the badge (1 seed + 1 new = "2"), and the second updates the
		// list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(AppHost.idleUntil(() -> "2".equals(badge(a)), 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, row("王五").get("num"));
		assertEquals("借我笔记", row("王五").get("msg"));
	}

	/**
	 * The list's rules: one row per person (both directions) and one per class/group, latest first, with the
	 * last message and the unread count (unread, to me, from that peer); a chat clears only its peer's count.
	 */
	@Test
	public void conversationsGroupByPeerOrClassWithUnreadCounts() {
		// readflag 1 marks a message as read.
		String[][] msgs = {	// from, to, to type, text, readflag
				{ "14002", "14001", "1", "a", "0" }, { "14001", "14002", "1", "b", "0" }, { "t001", "101", "3", "c", "0" },
				{ "14003", "101", "3", "d", "0" }, { "14002", "14001", "1", "e", "0" }, { "14002", "14001", "1", "f", "1" },
				{ "14002", "1001", "4", "g", "0" }, { "t001", "14001", "2", "h", "0" } };
		StringBuilder json = new StringBuilder();
		HashMap<String, String> names = new HashMap<String, String>();
		names.put("14001", "张三");
		names.put("14002", "李四");
		names.put("14003", "王五");
		names.put("t001", "赵老师");
		names.put("101", "计算机14-1班");
		names.put("1001", "学习小组");
		for (int i = 0; i < msgs.length; i++) {
			String[] x = msgs[i];
			// m_MsgTime grows with the index, so later entries are newer. Ids starting with "t"
			// get m_FromUserType 2, and only type 3 messages carry a key.
			json.append(i == 0 ? "[" : ",").append("{\"m_MsgID\":" + (i + 1) + ",\"m_MsgTime\":" + (1700000000 + i)
					+ ",\"m_MsgContent\":\"" + Base64.getEncoder().encodeToString(x[3].getBytes()) + "\",\"m_FromUserID\":\""
					+ x[0] + "\",\"m_FromUserType\":" + (x[0].startsWith("t") ? 2 : 1) + ",\"m_FromUserName\":\""
					+ names.get(x[0]) + "\",\"m_ToUserID\":\"" + x[1] + "\",\"m_ToUserKey\":\"" + ("3".equals(x[2]) ? "JSJ1401" : "")
					+ "\",\"m_ToUserName\":\"" + names.get(x[1]) + "\",\"m_ToUserType\":" + x[2] + ",\"readflag\":" + x[4] + "}");
		}
		// The logged-in user and the message history are stored directly, so the list is built
		// without a server.
		prefs().edit().putString("loginuser", "[{\"m_UserID\":\"14001\",\"m_UserType\":1,\"m_Name\":\"张三\"}]")
				.putString("allmsg14001", json.append("]").toString()).commit();
		// tabindex 1 opens the Messages tab on launch.
		MainActivity main = AppHost.launch(new Intent().putExtra("tabindex", 1)).get();

		ListView list = (ListView) screen().findViewById(R.id.contactlist);
		// Latest first: h (8), g (7), f (6, the last with 李四), d (4). Counts: 赵老师 1 (h is to me
		// and unread); 李四 2 (a and e; b is mine, f is read); the group and the class 0, since g, c
		// and d are not addressed to me.
		String[][] rows = { { "赵老师", "t001", "2", "h", "1" }, { "学习小组", "1001", "4", "g", "0" },
				{ "李四", "14002", "1", "f", "2" }, { "计算机14-1班", "101", "3", "d", "0" } };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			HashMap<?, ?> r = (HashMap<?, ?>) list.getAdapter().getItem(i);
			assertEquals(Arrays.asList(rows[i]), Arrays.asList(r.get("name"), r.get("id"), r.get("type"), r.get("msg"),
					String.valueOf(r.get("num"))));
		}
		assertEquals("JSJ1401", row("计算机14-1班").get("key"));

		Intent chat = open("李四").getIntent();
		assertEquals(Arrays.asList("14002", "李四", "1"), Arrays.asList(chat.getStringExtra("mid"),
				chat.getStringExtra("name"), chat.getStringExtra("type")));
		// The chat holds both directions in time order.
		assertEquals(Arrays.asList("a", "b", "e", "f"), bubbles());
		screen().findViewById(R.id.buttonback).performClick();
		// Only the opened peer's count is cleared. 赵老师 keeps 1, which is what the badge shows.
		assertEquals(0, row("李四").get("num"));
		assertEquals(1, row("赵老师").get("num"));
		assertEquals("1", badge(main));
		open("计算机14-1班");
		// The class chat holds only the messages to the class id.
		assertEquals(Arrays.asList("c", "d"), bubbles());
	}

	/** A first message to someone (a chat opened as the address book opens it, no messages yet) is sent and shown. */
	@Test
	public void firstMessageInANewChat() {
		AppHost.startServer();
		login("14101");
		// The chat is started inside the Messages tab group with the extras the address book
		// passes, and with no earlier messages.
		Intent intent = new Intent(screen(), NewsActivity.class).putExtra("mid", "14001").putExtra("name", "张三")
				.putExtra("type", "1").putExtra("key", "14001");
		MsgGroupTab.group.setContentView(MsgGroupTab.group.getLocalActivityManager()
				.startActivity("NewsActivity", intent).getDecorView());
		send("你好，我是孙七");
		assertTrue(shows("你好，我是孙七"));
		assertEquals(Arrays.asList("你好，我是孙七"), bubbles());
		login("14001");
		// The message arrives as a new 孙七 row in 14001's list.
		assertEquals("你好，我是孙七", row("孙七").get("msg"));
	}
}
