package com.sylatia.ncutmobile.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNContact;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.sylatia.ncutmobile.MainActivity;
import com.sylatia.ncutmobile.NewsActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.MsgGroupTab;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void start() {
		// The assertions rely on the seed data each time (one group for 14001, an empty
		// blacklist), so the server is started before every test.
		AppHost.startServer();
	}

	@After
	public void stop() {
		AppHost.stopServer();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("course_info", Context.MODE_PRIVATE);
	}

	/** Logs out (what Home's 退出登录 stores) and logs the user in from the Messages tab. */
	static MainActivity login(String user) {
		// Clearing loginuser and setting needLogin makes the launch show the login form, so one
		// test can switch between users.
		prefs().edit().putString("loginuser", "").putBoolean("needLogin", true).commit();
		MainActivity main = AppHost.login(AppHost.launch(null).get(), R.id.radio_button1, user, "123456");
		assertTrue(user, main != null);
		return main;
	}

	/** Opens a Messages screen as a Home grid entry does (MsgGroupTab's activename; "" = the Messages list). */
	static Activity open(MainActivity main, String activename) {
		main.findViewById(R.id.radio_button0).performClick();
		// Written while the Home tab is shown, so that coming back to the Messages tab opens the
		// screen named here.
		prefs().edit().putString("activename", activename).commit();
		main.findViewById(R.id.radio_button1).performClick();
		return current();
	}

	static Activity current() {
		AppHost.settle(100);
		return MsgGroupTab.group.getLocalActivityManager().getCurrentActivity();
	}

	static String screen(Activity a) {
		return AppHost.screenText(a);
	}

	/** The list row on screen that shows the text. */
	static View row(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue(text + " in\n" + screen(a), v != null);
		// Callers look up buttons on this parent, so the button must sit in the same row layout as
		// the text.
		return (View) v.getParent();
	}

	static View find(View v, String text) {
		// EditText is skipped so that a search box holding the same text is not taken for a row.
		// After chat() types "王五" into searchEdit, only the result row matches.
		if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Types into the field, presses the button and waits for the screen to change. */
	static Activity type(Activity a, int field, String text, int button) {
		((EditText) a.findViewById(field)).setText(text);
		a.findViewById(button).performClick();
		// Waits up to 3000 ms for another activity. If the input is refused, the screen stays and
		// this returns the same activity only after the full wait, so refusals are checked with
		// click() and a toast instead.
		AppHost.idleUntil(() -> current() != a, 3000);
		return current();
	}

	static void click(View v) {
		v.performClick();
		AppHost.settle(300);
	}

	/** Expands the list's groups of that name (null: all). */
	static ExpandableListView expand(Activity a, int list, String name) {
		ExpandableListView l = (ExpandableListView) a.findViewById(list);
		for (int i = 0; i < l.getExpandableListAdapter().getGroupCount(); i++)
			if (name == null || name.equals(((CDNContact) l.getExpandableListAdapter().getGroup(i)).m_Name))
				l.expandGroup(i);
		AppHost.settle(100);
		return l;
	}

	/** Clicks the row of the Messages list that shows the text. */
	static Activity item(Activity list, String text) {
		ListView l = (ListView) list.findViewById(R.id.contactlist);
		View v = row(list, text);
		l.performItemClick(v, l.getPositionForView(v), 0);
		return current();
	}

	/** Opens the chat with a contact found by the address book's search. */
	static Activity chat(MainActivity main, String name) {
		Activity book = open(main, "AddressBookActivity");
		((EditText) book.findViewById(R.id.searchEdit)).setText(name);
		click(book.findViewById(R.id.btnsearch));
		click(row(book, name).findViewById(R.id.addressbookchildsendmsgbtn));
		return current();
	}

	/** Sends a chat message from the screen NewsActivity shows. */
	static void send(Activity chat, String text) {
		assertTrue(chat instanceof NewsActivity);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		click(chat.findViewById(R.id.btn_send));
	}

	/** 联系人: the class tree shows; the search finds a classmate; his send button opens the chat with him. */
	@Test
	public void addressBookSearchFindsClassmateAndOpensChat() {
		Activity book = open(login("14001"), "AddressBookActivity");
		assertTrue(book instanceof AddressBookActivity);
		String s = screen(book);
		// Groups start collapsed: class and group names are on screen, but members such as 王五 are
		// not.
		assertTrue(s, s.contains("计算机14-1班") && s.contains("学习小组") && !s.contains("王五"));
		ExpandableListAdapter tree = ((ExpandableListView) book.findViewById(R.id.expandList)).getExpandableListAdapter();
		assertEquals("学习小组", ((CDNContact) tree.getGroup(1)).m_Name);	// the group with its member
		assertEquals(1, tree.getChildrenCount(1));
		assertEquals("李四", ((CDNContact) tree.getChild(1, 0)).m_Name);

		((EditText) book.findViewById(R.id.searchEdit)).setText("王五");
		click(book.findViewById(R.id.btnsearch));
		s = screen(book);
		// After the search, the class header is followed only by the match, and 李四 and the group
		// are filtered out.
		assertTrue(s, s.contains("计算机14-1班\n") && s.contains("王五") && !s.contains("李四") && !s.contains("学习小组"));

		click(row(book, "王五").findViewById(R.id.addressbookchildsendmsgbtn));
		Activity chat = current();
		assertTrue(chat instanceof NewsActivity);
		assertEquals("14003", chat.getIntent().getStringExtra("mid"));
		// Type "1" is a chat with one person, and mid carries that contact's user id.
		assertEquals("1", chat.getIntent().getStringExtra("type"));
		assertEquals("王五", ((TextView) chat.findViewById(R.id.menutitle)).getText().toString());
	}

	/** The tree: class nodes are parents, their people (by m_PID/m_PKey) children; a teacher of two classes sees both. */
	@Test
	public void contactTreeHasEachClassWithItsPeople() {
		Activity book = open(login("t001"), "AddressBookActivity");
		ExpandableListAdapter tree = expand(book, R.id.expandList, null).getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < tree.getGroupCount(); g++) {
			sb.append(((CDNContact) tree.getGroup(g)).m_Name).append(':');
			for (int c = 0; c < tree.getChildrenCount(g); c++)
				sb.append(' ').append(((CDNContact) tree.getChild(g, c)).m_Name);
			sb.append('\n');
		}
		// t001 is in both classes, so 钱老师 is listed under each.
		assertEquals("计算机14-1班: 张三 李四 王五 钱老师\n电气14-1班: 孙七 钱老师\n", sb.toString());
	}

	/** 分组管理: create a group, rename it (a duplicate name refused), add a classmate, remove him, delete the group. */
	@Test
	public void groupCreatedRenamedMemberAddedRemovedDeleted() {
		Activity groups = open(login("14001"), "MyGroupActivity");
		assertTrue(groups instanceof MyGroupActivity);
		click(groups.findViewById(R.id.addgroup));
		groups = type(current(), R.id.groupname, "同学", R.id.addgroupbtn);
		assertTrue(screen(groups), groups instanceof MyGroupActivity && screen(groups).contains("同学"));

		click(row(groups, "同学").findViewById(R.id.updategroupbtn));
		Activity update = current();
		assertTrue(update instanceof UpdateGroupActivity);
		assertTrue(screen(update).contains("同学"));
		((EditText) update.findViewById(R.id.groupname)).setText("学习小组");
		click(update.findViewById(R.id.updategroupbtn));
		// Renaming to the seeded group's name is refused with a toast, and the update screen stays
		// open.
		assertEquals("该群组已存在", ShadowToast.getTextOfLatestToast());
		assertTrue(current() == update);
		groups = type(update, R.id.groupname, "好友", R.id.updategroupbtn);
		String s = screen(groups);
		assertTrue(s, s.contains("好友") && !s.contains("同学"));

		expand(groups, R.id.mygrouplist, "好友");
		click(row(groups, "添加成员"));
		Activity add = current();
		assertTrue(add instanceof AddGroupItemActivity);
		assertEquals("好友", ((TextView) add.findViewById(R.id.menutitle)).getText().toString());
		groups = type(add, R.id.itemname, "14003", R.id.addgroupitembutton);
		expand(groups, R.id.mygrouplist, "好友");
		s = screen(groups);
		// Screen order is the group with its 修改/删除 buttons, then each member with its 删除, then the
		// 添加成员 row last.
		assertTrue(s, s.contains("好友\n修改\n删除\n王五\n删除\n添加成员"));

		click(row(groups, "王五").findViewById(R.id.deletepersonbtn));
		// Expanded again because the assertion needs the members on screen after the list is
		// refreshed.
		expand(groups, R.id.mygrouplist, "好友");
		s = screen(groups);
		assertTrue(s, s.contains("好友\n修改\n删除\n添加成员") && !s.contains("王五"));

		click(row(groups, "好友").findViewById(R.id.deletgroupbtn));
		s = screen(groups);
		assertTrue(s, s.contains("学习小组") && !s.contains("好友"));
	}

	/** A new group's name must be given and differ from the names in the contacts; a refused name is not sent. */
	@Test
	public void newGroupNameMustBeGivenAndNew() {
		Activity groups = open(login("14001"), "MyGroupActivity");
		click(groups.findViewById(R.id.addgroup));
		Activity add = current();
		// A person's name (李四) is refused like a group name. This screen's toast differs from the
		// rename screen's 该群组已存在.
		String[][] cases = { { "", "请输入组名称" }, { "学习小组", "该组已存在" }, { "李四", "该组已存在" } };
		for (String[] c : cases) {
			((EditText) add.findViewById(R.id.groupname)).setText(c[0]);
			click(add.findViewById(R.id.addgroupbtn));
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertTrue(current() == add);
		}
		click(add.findViewById(R.id.buttonback));
		groups = current();
		// Only the seeded group remains, so none of the refused names was created.
		assertEquals(1, ((ExpandableListView) groups.findViewById(R.id.mygrouplist)).getExpandableListAdapter().getGroupCount());
	}

	/** Someone not in the contacts gets a friend request; he agrees in his Messages list and is in the group; a message to the group reaches him. */
	@Test
	public void friendRequestAgreedPutsUserInGroupWhichGetsGroupMessages() {
		Activity groups = open(login("14001"), "MyGroupActivity");
		expand(groups, R.id.mygrouplist, "学习小组");
		click(row(groups, "添加成员"));
		Activity add = current();
		((EditText) add.findViewById(R.id.itemname)).setText("14101");
		click(add.findViewById(R.id.addgroupitembutton));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("好友申请成功，等待对方确认", shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(current() instanceof MyGroupActivity);

		// The request shows in 14101's Messages list under the requester's name.
		Activity friend = item(open(login("14101"), ""), "张三");
		assertTrue(friend instanceof FriendActivity);
		click(friend.findViewById(R.id.agree));
		assertTrue(current() instanceof ContactListActivity);

		MainActivity main = login("14001");
		groups = open(main, "MyGroupActivity");
		expand(groups, R.id.mygrouplist, "学习小组");
		// After 同意, 孙七 is a member of 学习小组, listed after 李四.
		assertTrue(screen(groups), screen(groups).contains("学习小组\n修改\n删除\n李四\n删除\n孙七\n删除\n添加成员"));
		Activity book = open(main, "AddressBookActivity");
		click(row(book, "学习小组").findViewById(R.id.addressbooksendmsgbtn));
		send(current(), "明天开会");

		Activity list = open(login("14101"), "");
		assertTrue(screen(list), screen(list).contains("学习小组\n明天开会"));
	}

	/** 黑名单: an unknown number is refused; a blocked user's message does not arrive; once removed, messages arrive again. */
	@Test
	public void blockedSenderIsNotDeliveredUntilRemoved() {
		MainActivity main = login("14001");
		Activity black = open(main, "BurnNoticeActivity");
		ListView blacklist = (ListView) black.findViewById(R.id.burnnotice);
		((EditText) black.findViewById(R.id.burncontent)).setText("99999");
		click(black.findViewById(R.id.burnadd));
		// 99999 is no known user, so nothing is added.
		assertEquals(0, blacklist.getAdapter().getCount());
		((EditText) black.findViewById(R.id.burncontent)).setText("14002");
		click(black.findViewById(R.id.burnadd));
		assertTrue(screen(black), screen(black).contains("李四"));

		send(chat(login("14002"), "张三"), "第一条");
		main = login("14001");
		String s = screen(item(open(main, ""), "李四"));
		assertTrue(s, s.contains("李四") && !s.contains("第一条"));	// the chat with 李四 (the seed message only)
		black = open(main, "BurnNoticeActivity");
		click(row(black, "李四").findViewById(R.id.btndelete));
		assertFalse(screen(black), screen(black).contains("李四"));

		send(chat(login("14002"), "张三"), "第二条");
		s = screen(item(open(login("14001"), ""), "李四"));
		// Removing the block does not deliver 第一条 later; only messages sent afterwards arrive.
		assertTrue(s, s.contains("第二条") && !s.contains("第一条"));
	}

	/** 黑名单: a remove whose reply can't be read (an error page) keeps the row, says so and crashes nothing. */
	@Test
	public void unreadableRemoveReplyKeepsTheRow() throws Exception {
		Activity black = open(login("14001"), "BurnNoticeActivity");
		((EditText) black.findViewById(R.id.burncontent)).setText("14002");
		click(black.findViewById(R.id.burnadd));
		// Port 0 takes any free port. Every path answers 200 with an HTML page, so a reply arrives
		// but can't be read as data.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", x -> {
			byte[] page = "<html>load 100%</html>".getBytes();
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		broken.start();
		try {
			CDNet.m_ServerURL = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
			click(row(black, "李四").findViewById(R.id.btndelete));
			// The remove runs asynchronously, so the toast is polled for up to 5000 ms.
			assertTrue(AppHost.idleUntil(() -> "数据错误！".equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertTrue(screen(black), screen(black).contains("李四"));
		} finally {
			broken.stop(0);
		}
	}
}
