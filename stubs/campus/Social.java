package campus;

import com.renberia.app.pdncuteduapp.data.CDNContact;
import com.renberia.app.pdncuteduapp.data.CDNContactAdd;
import com.renberia.app.pdncuteduapp.data.CDNContactQP;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNMsg;
import com.renberia.app.pdncuteduapp.data.CDNMsgQP;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The campus server's people side: address books (class nodes with their students and teachers), own groups,
 * friend requests, blacklists and messages with per-user deliveries. State starts from the seed and changes
 * with what clients post; callers hold the Campus lock.
 */
final class Social {
	private final Seed seed;

	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private int groupSeq = 1000;
	private final Map<Integer, CDNContactAdd> requests = new LinkedHashMap<Integer, CDNContactAdd>();
	private int requestSeq;
	private final Map<String, Set<String>> blocked = new HashMap<String, Set<String>>();
	private final List<CDNMsg> messages = new ArrayList<CDNMsg>();
	private int messageSeq;
	private final Map<String, List<Delivery>> inbox = new HashMap<String, List<Delivery>>();
	private final Map<String, Integer> inboxSeq = new HashMap<String, Integer>();

	private static final class Group {
		int id;
		String owner, name;
		List<String> members = new ArrayList<String>();
	}

	private static final class Delivery {
		CDNMsg msg;
		boolean fetched;
	}

	Social(Campus campus) {
		this.seed = campus.seed;
		for (Seed.Group g : seed.groups) {
			Group x = newGroup(g.owner, g.name);
			x.members.addAll(g.members);
		}
		for (Seed.Block b : seed.blacklist)
			blockedBy(b.user).add(b.blocked);
		for (Seed.Request r : seed.friendRequests) {
			CDNContactAdd a = new CDNContactAdd();
			a.m_FromUserID = r.from;
			Group g = groupNamed(r.from, r.group);
			a.m_GroupID = g == null ? 0 : g.id;
			a.m_ToUserID = r.to;
			request(a);
		}
		for (Seed.Message m : seed.messages) {
			Seed.User from = seed.user(m.from);
			CDNMsg x = new CDNMsg();
			x.m_FromUserID = from.id;
			x.m_FromUserName = from.name;
			x.m_FromUserType = from.type;
			x.m_MsgContent = Base64.getEncoder().encodeToString(m.text.getBytes(StandardCharsets.UTF_8));
			x.m_ToUserType = m.toType;
			x.m_ToUserID = m.to;
			x.m_ToUserKey = m.toType == 3 ? m.to : "";
			x.m_ToUserName = m.toType == 3 ? seed.klass(m.to).name : seed.name(m.to);
			send(x, wallNow() + m.minutes * 60L);
		}
	}

	Object answer(int id, String json) {
		switch (id) {
		case 4609:
		case 4610: return contacts(Codec.read(json, CDNLoginQP.class).m_ID);
		case 4611: return groupsOf(Codec.read(json, CDNContactQP.class).m_UserID);
		case 4625: return createGroup(Codec.read(json, CDNContactQP.class));
		case 4626: return deleteGroup(Codec.read(json, CDNContactQP.class));
		case 4627: return renameGroup(Codec.read(json, CDNContactQP.class));
		case 4641: return addMember(Codec.read(json, CDNContactQP.class));
		case 4642: return removeMember(Codec.read(json, CDNContactQP.class));
		case 4865: return requestsOf(Codec.read(json, CDNLoginQP.class).m_ID);
		case 4866: return request(Codec.read(json, CDNContactAdd.class));
		case 4867: return answerRequest(Codec.read(json, CDNContactAdd.class));
		case 4868: return deleteRequest(Codec.read(json, CDNContactAdd.class));
		case 4881: return blacklist(Codec.read(json, CDNLoginQP.class).m_ID);
		case 4882: return block(Codec.read(json, CDNContactQP.class));
		case 4883: return unblock(Codec.read(json, CDNContactQP.class));
		case 4353: return load(Codec.read(json, CDNMsgQP.class));
		case 4354: return send(json);
		case 4355: return acknowledge(Codec.read(json, CDNMsgQP.class));
		default: return null;
		}
	}

	static long wallNow() {
		return Instant.now().getEpochSecond() + Campus.UTC8;
	}

	// ---- address book

	List<String> students(Seed.Klass k) {
		List<String> list = new ArrayList<String>();
		for (Seed.User u : seed.users)
			if (u.type == 1 && k.key.equals(u.klass)) list.add(u.id);
		return list;
	}

	List<String> teachers(Seed.Klass k) {
		Set<String> set = new LinkedHashSet<String>();
		for (Seed.Section s : seed.timetable)
			if (s.klass.equals(k.key)) set.add(s.teacher);
		return new ArrayList<String>(set);
	}

	/** 4609/4610: the class nodes of the user (students: own class; teachers: classes taught) with their people. */
	private List<CDNContact> contacts(String userId) {
		List<CDNContact> list = new ArrayList<CDNContact>();
		Seed.User u = seed.user(userId);
		if (u == null) return list;
		for (Seed.Klass k : seed.classes) {
			if (u.type == 1 ? !k.key.equals(u.klass) : !teachers(k).contains(u.id)) continue;
			list.add(node(k.id, k.key, k.name, "", "", 3));
			for (String s : students(k))
				if (!s.equals(u.id)) list.add(person(s, k.id, k.key));
			for (String t : teachers(k))
				if (!t.equals(u.id)) list.add(person(t, k.id, k.key));
		}
		return list;
	}

	private static CDNContact node(String id, String key, String name, String pid, String pkey, int type) {
		CDNContact c = new CDNContact();
		c.m_ID = id;
		c.m_Key = key;
		c.m_Name = name;
		c.m_PID = pid;
		c.m_PKey = pkey;
		c.m_Type = type;
		return c;
	}

	private CDNContact person(String userId, String pid, String pkey) {
		Seed.User u = seed.user(userId);
		return node(u.id, u.id, u.name, pid, pkey, u.type);
	}

	// ---- groups

	private Group newGroup(String owner, String name) {
		Group g = new Group();
		g.id = ++groupSeq;
		g.owner = owner;
		g.name = name;
		groups.put(g.id, g);
		return g;
	}

	private Group groupNamed(String owner, String name) {
		for (Group g : groups.values())
			if (g.owner.equals(owner) && g.name.equals(name)) return g;
		return null;
	}

	private Group group(String id) {
		try {
			return groups.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	private static CDNContact groupNode(Group g) {
		String id = String.valueOf(g.id);
		return node(id, id, g.name, "", "", 4);
	}

	private CDNContact member(Group g, String userId) {
		String id = String.valueOf(g.id);
		return person(userId, id, id);
	}

	private List<CDNContact> groupsOf(String userId) {
		List<CDNContact> list = new ArrayList<CDNContact>();
		for (Group g : groups.values()) {
			if (!g.owner.equals(userId)) continue;
			list.add(groupNode(g));
			for (String m : g.members)
				list.add(member(g, m));
		}
		return list;
	}

	private CDNContact createGroup(CDNContactQP q) {
		if (seed.user(q.m_UserID) == null || q.m_Name == null || q.m_Name.isEmpty()) return new CDNContact();
		return groupNode(newGroup(q.m_UserID, q.m_Name));
	}

	private CDNContact deleteGroup(CDNContactQP q) {
		Group g = group(q.m_ID);
		if (g == null || !owns(g, q.m_UserID)) return new CDNContact();
		groups.remove(g.id);
		return groupNode(g);
	}

	private CDNContact renameGroup(CDNContactQP q) {
		Group g = group(q.m_ID);
		if (g == null || !owns(g, q.m_UserID) || q.m_Name == null || q.m_Name.isEmpty()) return new CDNContact();
		g.name = q.m_Name;
		return groupNode(g);
	}

	private static boolean owns(Group g, String userId) {
		return userId == null || userId.isEmpty() || g.owner.equals(userId);
	}

	/** 4641: the person (m_ID) joins the group m_PID; the reply is the member row. */
	private CDNContact addMember(CDNContactQP q) {
		Group g = group(q.m_PID.isEmpty() ? q.m_PKey : q.m_PID);
		if (g == null || seed.user(q.m_ID) == null) return new CDNContact();
		if (!g.members.contains(q.m_ID) && !g.owner.equals(q.m_ID)) g.members.add(q.m_ID);
		return member(g, q.m_ID);
	}

	/** 4642: the person (m_ID) leaves the group m_PID; the reply is the removed member row. */
	private CDNContact removeMember(CDNContactQP q) {
		Group g = group(q.m_PID.isEmpty() ? q.m_PKey : q.m_PID);
		if (g == null || !g.members.remove(q.m_ID)) return new CDNContact();
		return member(g, q.m_ID);
	}

	// ---- friend requests

	/** 4865: the requests the user made (until deleted) and those waiting for the user's answer. */
	private List<CDNContactAdd> requestsOf(String userId) {
		List<CDNContactAdd> list = new ArrayList<CDNContactAdd>();
		for (CDNContactAdd a : requests.values())
			if (a.m_FromUserID.equals(userId) || (a.m_ToUserID.equals(userId) && a.m_AddFlag == 0)) list.add(a);
		return list;
	}

	/** 4866: stores a request to an existing other user (id 0 when there is none); one pending request per pair. */
	private CDNContactAdd request(CDNContactAdd q) {
		Seed.User from = seed.user(q.m_FromUserID), to = seed.user(q.m_ToUserID);
		if (from == null || to == null || from == to) {
			q.m_ContactAddID = 0;
			return q;
		}
		for (CDNContactAdd a : requests.values())
			if (a.m_AddFlag == 0 && a.m_FromUserID.equals(from.id) && a.m_ToUserID.equals(to.id)) return a;
		CDNContactAdd a = new CDNContactAdd();
		a.m_ContactAddID = ++requestSeq;
		a.m_FromUserID = from.id;
		a.m_FromUserName = from.name;
		a.m_FromUserType = from.type;
		a.m_ToUserID = to.id;
		a.m_ToUserName = to.name;
		a.m_ToUserType = to.type;
		a.m_GroupID = q.m_GroupID;
		a.m_AddTime = Instant.now().getEpochSecond();
		a.m_AddFlag = 0;
		requests.put(a.m_ContactAddID, a);
		return a;
	}

	/** 4867: m_AddFlag 1 agrees (the target joins the requester's group m_GroupID), 2 refuses. */
	private CDNContactAdd answerRequest(CDNContactAdd q) {
		CDNContactAdd a = requests.get(q.m_ContactAddID);
		if (a == null) return q;
		if (a.m_AddFlag == 0 && (q.m_AddFlag == 1 || q.m_AddFlag == 2)) {
			a.m_AddFlag = q.m_AddFlag;
			Group g = groups.get(a.m_GroupID);
			if (a.m_AddFlag == 1 && g != null && !g.members.contains(a.m_ToUserID)) g.members.add(a.m_ToUserID);
		}
		return a;
	}

	private CDNContactAdd deleteRequest(CDNContactAdd q) {
		CDNContactAdd a = requests.remove(q.m_ContactAddID);
		return a == null ? q : a;
	}

	// ---- blacklist

	private Set<String> blockedBy(String userId) {
		Set<String> set = blocked.get(userId);
		if (set == null) blocked.put(userId, set = new LinkedHashSet<String>());
		return set;
	}

	private List<CDNContact> blacklist(String userId) {
		List<CDNContact> list = new ArrayList<CDNContact>();
		for (String id : blockedBy(userId))
			list.add(person(id, "", ""));
		return list;
	}

	/** 4882: blocks the user m_ID for m_UserID; m_ID "" in the reply when there is no such other user. */
	private CDNContact block(CDNContactQP q) {
		Seed.User u = seed.user(q.m_ID);
		if (u == null || u.id.equals(q.m_UserID) || seed.user(q.m_UserID) == null) return new CDNContact();
		blockedBy(q.m_UserID).add(u.id);
		return person(u.id, "", "");
	}

	private CDNContact unblock(CDNContactQP q) {
		blockedBy(q.m_UserID).remove(q.m_ID);
		Seed.User u = seed.user(q.m_ID);
		return u == null ? node(q.m_ID, q.m_ID, "", "", "", q.m_Type) : person(u.id, "", "");
	}

	// ---- messages

	private List<CDNMsg> send(String json) {
		List<CDNMsg> list = new ArrayList<CDNMsg>();
		if (json == null || json.isEmpty()) return list;
		CDNMsg[] sent = json.trim().startsWith("[")
				? Codec.read(json, CDNMsg[].class)
				: new CDNMsg[] { Codec.read(json, CDNMsg.class) };
		for (CDNMsg m : sent)
			if (m != null) list.add(send(m, wallNow()));
		return list;
	}

	/** Stores one message and delivers a copy to each recipient that has not blocked the sender. */
	private CDNMsg send(CDNMsg q, long time) {
		CDNMsg m = copy(q);
		m.m_MsgID = ++messageSeq;
		m.m_MsgTime = time;
		m.m_MsgToID = 0;
		Seed.User from = seed.user(m.m_FromUserID);
		if (from != null && m.m_FromUserName.isEmpty()) m.m_FromUserName = from.name;
		List<String> to = new ArrayList<String>();
		if (m.m_ToUserType == 3) {
			Seed.Klass k = seed.klass(m.m_ToUserKey);
			if (k != null) {
				m.m_ToUserID = k.id;
				m.m_ToUserKey = k.key;
				if (m.m_ToUserName.isEmpty()) m.m_ToUserName = k.name;
				to.addAll(students(k));
				to.addAll(teachers(k));
			}
		} else if (m.m_ToUserType == 4) {
			Group g = group(m.m_ToUserID);
			if (g != null) {
				m.m_ToUserKey = String.valueOf(g.id);
				if (m.m_ToUserName.isEmpty()) m.m_ToUserName = g.name;
				to.add(g.owner);
				to.addAll(g.members);
			}
		} else if (seed.user(m.m_ToUserID) != null) {
			if (m.m_ToUserName.isEmpty()) m.m_ToUserName = seed.name(m.m_ToUserID);
			to.add(m.m_ToUserID);
		}
		messages.add(m);
		for (String user : new LinkedHashSet<String>(to)) {
			if (user.equals(m.m_FromUserID) || blockedBy(user).contains(m.m_FromUserID)) continue;
			Delivery d = new Delivery();
			d.msg = copy(m);
			Integer n = inboxSeq.get(user);
			d.msg.m_MsgToID = n == null ? 1 : n + 1;
			inboxSeq.put(user, d.msg.m_MsgToID);
			inbox(user).add(d);
		}
		return copy(m);
	}

	private List<Delivery> inbox(String user) {
		List<Delivery> list = inbox.get(user);
		if (list == null) inbox.put(user, list = new ArrayList<Delivery>());
		return list;
	}

	/** 4353: the user's deliveries not acknowledged yet. */
	private List<CDNMsg> load(CDNMsgQP q) {
		List<CDNMsg> list = new ArrayList<CDNMsg>();
		for (Delivery d : inbox(q.m_UserID))
			if (!d.fetched) list.add(copy(d.msg));
		return list;
	}

	/** 4355: marks the user's deliveries up to m_ToID as fetched. */
	private CDNMsgQP acknowledge(CDNMsgQP q) {
		for (Delivery d : inbox(q.m_UserID))
			if (d.msg.m_MsgToID <= q.m_ToID) d.fetched = true;
		return q;
	}

	private static CDNMsg copy(CDNMsg q) {
		CDNMsg m = new CDNMsg();
		m.m_MsgID = q.m_MsgID;
		m.m_MsgTime = q.m_MsgTime;
		m.m_MsgContent = q.m_MsgContent == null ? "" : q.m_MsgContent;
		m.m_FromUserID = q.m_FromUserID == null ? "" : q.m_FromUserID;
		m.m_FromUserType = q.m_FromUserType;
		m.m_FromUserName = q.m_FromUserName == null ? "" : q.m_FromUserName;
		m.m_MsgToID = q.m_MsgToID;
		m.m_ToUserID = q.m_ToUserID == null ? "" : q.m_ToUserID;
		m.m_ToUserKey = q.m_ToUserKey == null ? "" : q.m_ToUserKey;
		m.m_ToUserName = q.m_ToUserName == null ? "" : q.m_ToUserName;
		m.m_ToUserType = q.m_ToUserType;
		m.m_MsgType = q.m_MsgType;
		return m;
	}
}
