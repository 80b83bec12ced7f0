package campus;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renberia.app.pdncuteduapp.data.CDNClass;
import com.renberia.app.pdncuteduapp.data.CDNCost;
import com.renberia.app.pdncuteduapp.data.CDNExam;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNPlan;
import com.renberia.app.pdncuteduapp.data.CDNPoint;
import com.renberia.app.pdncuteduapp.data.CDNRoom;
import com.renberia.app.pdncuteduapp.data.CDNRoomQP;
import com.renberia.app.pdncuteduapp.data.CDNSubject;
import com.renberia.app.pdncuteduapp.data.CDPPushDev;
import com.renberia.app.pdncuteduapp.data.CDPPushMsg;
import com.renberia.app.pdncuteduapp.data.CDWSceneImage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the campus server answers, computed from the seed and from what clients sent: the term, login,
 * timetables, exams, grades, fees, plan, points, course selection, rooms, scenery and push notices here;
 * contacts, groups, friend requests, blacklist and messages in {@link Social}. Not thread-safe by itself:
 * CampusServer calls {@link #answer} under this object's lock.
 */
final class Campus {
	/** The chat and exam screens subtract 8 h from m_MsgTime / m_KSSJ: those carry UTC+8 wall time. */
	static final long UTC8 = 8 * 3600;

	final Seed seed;
	final ZoneId zone = ZoneId.systemDefault();
	final long started;
	final LocalDate termStart;
	final int year;
	final String season;
	final int currentWeek;
	final Social social;
	String baseUrl = "";

	private final Map<String, CDPPushDev> devices = new LinkedHashMap<String, CDPPushDev>();
	private int deviceSeq;

	Campus(Seed seed) {
		this.seed = seed;
		started = Instant.now().getEpochSecond();
		LocalDate today = LocalDate.now(zone);
		termStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(seed.term.weeksBefore);
		year = today.getYear();
		int month = today.getMonthValue();
		season = month >= 2 && month <= 7 ? "S" : "A";
		currentWeek = seed.term.weeksBefore + seed.term.firstWeek;
		social = new Social(this);
	}

	/** The reply object (or list) for a net id, or null when the id is unknown. */
	Object answer(int id, String json) {
		switch (id) {
		case 17: return global();
		case 257: return login(Codec.read(json, CDNLogin.class));
		case 12305: return device(Codec.read(json, CDPPushDev.class));
		case 12306: return notices(json);
		case 785: return schedule(Codec.read(json, CDNLoginQP.class), false);
		case 786: return schedule(Codec.read(json, CDNLoginQP.class), true);
		case 817: return exams(Codec.read(json, CDNLoginQP.class), false);
		case 818: return exams(Codec.read(json, CDNLoginQP.class), true);
		case 772: return grades(Codec.read(json, CDNLoginQP.class));
		case 773: return fees(Codec.read(json, CDNLoginQP.class));
		case 774: return plan(Codec.read(json, CDNLoginQP.class));
		case 775: return points(Codec.read(json, CDNLoginQP.class));
		case 769: return selection(Codec.read(json, CDNLoginQP.class));
		case 530: return buildings();
		case 529: return rooms(Codec.read(json, CDNRoomQP.class));
		case 8209: return scenery();
		default: return social.answer(id, json);
		}
	}

	// ---- term, login, device, push

	long termStartSeconds() {
		return termStart.atStartOfDay(zone).toEpochSecond();
	}

	private CDNGlobalEdu global() {
		CDNGlobalEdu g = new CDNGlobalEdu();
		g.m_KSRQ = termStartSeconds();
		g.m_JXJB = seed.term.level;
		g.m_JXND = year;
		g.m_KSZ = seed.term.firstWeek;
		g.m_JSZ = seed.term.lastWeek;
		g.m_VerMinIOS = 1;
		g.m_VerMaxIOS = 1;
		g.m_VerMinAndroid = 1;
		g.m_VerMaxAndroid = 1;
		return g;
	}

	private CDNLogin login(CDNLogin q) {
		CDNLogin r = new CDNLogin();
		r.m_LoginID = q.m_LoginID == null ? "" : q.m_LoginID;
		Seed.User u = seed.user(r.m_LoginID);
		if (u == null || q.m_LoginPsw == null || !md5(u.password).equalsIgnoreCase(q.m_LoginPsw))
			return r;		// m_UserID stays "0": refused
		r.m_UserID = u.id;
		r.m_UserType = u.type;
		r.m_Name = u.name;
		Seed.Klass k = seed.klass(u.klass);
		r.m_BMBM = k == null ? "" : k.key;
		r.m_ZBMBM = k == null ? "" : k.major;
		return r;
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02X", x & 0xff));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	String deviceUser(String token) {
		CDPPushDev d = devices.get(token);
		return d == null ? null : d.m_UserID == null ? "" : d.m_UserID;
	}

	private CDPPushDev device(CDPPushDev q) {
		String token = q.m_DevToken == null ? "" : q.m_DevToken;
		CDPPushDev d = devices.get(token);
		if (d == null) {
			d = new CDPPushDev();
			d.m_PushDevID = ++deviceSeq;
			d.m_DevToken = token;
			devices.put(token, d);
		}
		d.m_DevType = q.m_DevType;
		d.m_DevName = q.m_DevName == null ? "" : q.m_DevName;
		d.m_DevTime = Instant.now().getEpochSecond();
		if (q.m_UserID != null && !q.m_UserID.isEmpty()) {
			d.m_UserID = q.m_UserID;
			d.m_UserType = q.m_UserType;
		}
		return d;
	}

	/** 12306: the notices for the asking device's user (or its m_UserID), and those for everyone, current now. */
	private List<CDPPushMsg> notices(String json) {
		String user = "", token = "";
		if (json != null && !json.isEmpty()) {
			JsonElement e = JsonParser.parseString(json);
			if (e.isJsonObject()) {
				JsonObject o = e.getAsJsonObject();
				user = text(o, "m_UserID");
				if (user.isEmpty()) user = text(o, "m_ID");
				token = text(o, "m_DevToken");
			}
		}
		if (user.isEmpty() && devices.containsKey(token))
			user = devices.get(token).m_UserID;
		long now = Instant.now().getEpochSecond();
		List<CDPPushMsg> list = new ArrayList<CDPPushMsg>();
		for (int i = 0; i < seed.notices.size(); i++) {
			Seed.Notice n = seed.notices.get(i);
			long start = started + n.from * 60L, end = started + n.until * 60L;
			String to = n.to == null ? "" : n.to;
			if (start > now || end < now || !(to.isEmpty() || to.equals(user))) continue;
			CDPPushMsg m = new CDPPushMsg();
			m.m_PushListID = i + 1;
			m.m_PushTime = start;
			m.m_PushMsgID = i + 1;
			m.m_StartTime = start;
			m.m_EndTime = end;
			m.m_MsgContent = n.text;
			m.m_UserID = to;
			Seed.User u = seed.user(to);
			m.m_UserType = u == null ? 0 : u.type;
			list.add(m);
		}
		return list;
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	// ---- terms and timetable

	/** {ND, JB} of the term k terms before the current one (k = 0 current, -1 the one before …). */
	String[] term(int k) {
		int nd = year;
		String jb = season;
		for (int i = 0; i < -k; i++) {
			if (jb.equals("A")) {
				jb = "S";
			} else {
				jb = "A";
				nd--;
			}
		}
		return new String[] { String.valueOf(nd), jb };
	}

	/** A request names the current term when its year and level (or season) match, or leaves them empty. */
	boolean thisTerm(int nd, String jb) {
		return (nd == 0 || nd == year)
				&& (jb == null || jb.isEmpty() || jb.equals(seed.term.level) || jb.equals(season));
	}

	List<Seed.Section> studentSections(Seed.User u) {
		List<Seed.Section> list = new ArrayList<Seed.Section>();
		if (u == null || u.type != 1) return list;
		for (Seed.Section s : seed.timetable)
			if (s.klass.equals(u.klass)) list.add(s);
		for (Seed.Section s : seed.electives)
			if (s.chosen.contains(u.id)) list.add(s);
		return list;
	}

	List<Seed.Section> teacherSections(String id) {
		List<Seed.Section> list = new ArrayList<Seed.Section>();
		for (Seed.Section s : seed.timetable)
			if (s.teacher.equals(id)) list.add(s);
		for (Seed.Section s : seed.electives)
			if (s.teacher.equals(id)) list.add(s);
		return list;
	}

	private List<CDNClass> schedule(CDNLoginQP q, boolean teacher) {
		List<CDNClass> list = new ArrayList<CDNClass>();
		if (!thisTerm(q.m_ND, q.m_JB)) return list;
		Seed.User u = seed.user(q.m_ID);
		List<Seed.Section> sections = teacher ? teacherSections(q.m_ID) : studentSections(u);
		for (Seed.Section s : sections) {
			Seed.Course c = seed.course(s.course);
			CDNClass x = new CDNClass();
			x.m_KCBM = c.code;
			x.m_KCMC = c.name;
			x.m_HBBZ = s.section;
			x.m_JSBBM = s.teacher;
			x.m_JSMC = s.room;
			x.m_JSBH = s.teacher;
			x.m_JSXM = seed.name(s.teacher);
			x.m_SKXQ = s.day;
			x.m_SKDY = s.slot;
			x.m_DSZ = s.parity;
			x.m_KSZ = s.from;
			x.m_JSZ = s.to;
			x.m_DYSJ = s.office;
			x.m_DYDD = s.officeRoom;
			list.add(x);
		}
		return list;
	}

	static boolean inWeek(Seed.Section s, int week) {
		if (week < s.from || week > s.to) return false;
		return s.parity == 0 || (s.parity == 1 && week % 2 == 1) || (s.parity == 2 && week % 2 == 0);
	}

	// ---- exams, grades, fees

	private List<CDNExam> exams(CDNLoginQP q, boolean teacher) {
		List<CDNExam> list = new ArrayList<CDNExam>();
		if (!thisTerm(q.m_ND, q.m_JB)) return list;
		Seed.User u = seed.user(q.m_ID);
		if (u == null) return list;
		for (int i = 0; i < seed.exams.size(); i++) {
			Seed.Exam e = seed.exams.get(i);
			if (teacher ? !e.teacher.equals(u.id) : !e.klass.equals(u.klass)) continue;
			int week = Math.max(seed.term.firstWeek, Math.min(seed.term.lastWeek, currentWeek + e.weekOffset));
			LocalDate day = termStart.plusDays((week - seed.term.firstWeek) * 7L + e.day - 1);
			long at = day.atTime(LocalTime.parse(e.time)).atZone(zone).toEpochSecond();
			Seed.Course c = seed.course(e.course);
			CDNExam x = new CDNExam();
			x.m_XH1 = "KS" + (i + 1);
			x.m_KCBM = c.code;
			x.m_KCMC = c.name;
			x.m_JSBM = e.teacher;
			x.m_JSMC = e.room;
			x.m_JSBH = e.teacher;
			x.m_JSXM = seed.name(e.teacher);
			x.m_KSSJ = at + UTC8;
			x.m_ZC = week;
			x.m_XQ = e.day;
			x.m_CD = e.minutes;
			x.m_ND = year;
			x.m_JB = season;
			x.m_FLAG = 1;
			list.add(x);
		}
		return list;
	}

	/** The total (or pass 1 / fail 0) of a grade: usual and final score weighted by usualPct. */
	static double total(Seed.Grade g) {
		if (g.passFail) return g.pass ? 1 : 0;
		return Math.round(g.usual * g.usualPct / 100 + g.finalScore * (100 - g.usualPct) / 100);
	}

	static boolean passed(Seed.Grade g) {
		return g.passFail ? g.pass : total(g) >= 60;
	}

	List<Seed.Grade> gradesOf(String user) {
		List<Seed.Grade> list = new ArrayList<Seed.Grade>();
		for (Seed.Grade g : seed.grades)
			if (g.user.equals(user)) list.add(g);
		return list;
	}

	private List<CDNExam> grades(CDNLoginQP q) {
		List<CDNExam> list = new ArrayList<CDNExam>();
		int i = 0;
		for (Seed.Grade g : seed.grades) {
			i++;
			if (!g.user.equals(q.m_ID)) continue;
			Seed.Course c = seed.course(g.course);
			String[] t = term(g.term);
			CDNExam x = new CDNExam();
			x.m_XH1 = "CJ" + i;
			x.m_KCBM = c.code;
			x.m_KCMC = c.name;
			x.m_JSBM = g.teacher;
			x.m_JSBH = g.teacher;
			x.m_JSXM = seed.name(g.teacher);
			x.m_ND = Integer.parseInt(t[0]);
			x.m_JB = t[1];
			x.m_JFZ = g.passFail ? 0 : 1;
			x.m_PSCJ = g.passFail ? 0 : g.usual;
			x.m_QMCJ = g.passFail ? total(g) : g.finalScore;
			x.m_PSBFB = g.passFail ? 0 : (int) g.usualPct;
			x.m_ZP = total(g);
			x.m_KSXZ = g.kind == 2 ? 4 : 0;		// as SubjectScoreActivity reads it: 0 正常, 4 补考
			x.m_XF = c.credit;
			x.m_FLAG = 1;
			list.add(x);
		}
		return list;
	}

	private List<CDNCost> fees(CDNLoginQP q) {
		List<CDNCost> list = new ArrayList<CDNCost>();
		int i = 0;
		for (Seed.Fee f : seed.fees) {
			i++;
			if (!f.user.equals(q.m_ID)) continue;
			String[] t = term(f.term);
			Seed.Course c = f.course == null || f.course.isEmpty() ? null : seed.course(f.course);
			CDNCost x = new CDNCost();
			x.m_XH = "JF" + i;
			x.m_ND = Integer.parseInt(t[0]);
			x.m_JB = t[1];
			x.m_MC = f.name;
			x.m_JE = f.amount;
			x.m_Type = f.type;
			x.m_XZ = f.type == 1 || f.type == 3 ? 1 : 0;
			x.m_YT = f.purpose;
			x.m_KCBM = c == null ? "" : c.code;
			x.m_KCMC = c == null ? "" : c.name;
			x.m_SJ = termStart.plusDays(f.day).atTime(9, 0).atZone(zone).toEpochSecond();
			list.add(x);
		}
		return list;
	}

	// ---- plan, points, selection

	/** The attempt that counts for a course: a passed one before a failed one, then the higher total. */
	private Seed.Grade best(String user, String course) {
		Seed.Grade b = null;
		for (Seed.Grade g : gradesOf(user)) {
			if (!g.course.equals(course)) continue;
			if (b == null || (passed(g) && !passed(b)) || (passed(g) == passed(b) && total(g) > total(b)))
				b = g;
		}
		return b;
	}

	private boolean enrolled(Seed.User u, String course) {
		for (Seed.Section s : studentSections(u))
			if (s.course.equals(course)) return true;
		return false;
	}

	private List<CDNPlan> plan(CDNLoginQP q) {
		List<CDNPlan> list = new ArrayList<CDNPlan>();
		Seed.User u = seed.user(q.m_ID);
		Seed.Klass k = u == null ? null : seed.klass(u.klass);
		if (k == null || seed.plans == null || !seed.plans.containsKey(k.major)) return list;
		List<String> codes = seed.plans.get(k.major);
		for (Seed.Category cat : seed.categories) {
			List<CDNPlan> courses = new ArrayList<CDNPlan>();
			for (String code : codes) {
				Seed.Course c = seed.course(code);
				if (!c.cat.equals(cat.code)) continue;
				Seed.Grade g = best(u.id, code);
				boolean now = enrolled(u, code);
				CDNPlan x = row(cat, seed.category(c.sub), "kc");
				x.m_KCBM = c.code;
				x.m_KCMC = c.name;
				x.m_XF = c.credit;
				x.m_ZDLXF = c.credit;
				x.m_YHDXF = g != null && passed(g) ? c.credit : 0;
				x.m_QQXF = c.credit - x.m_YHDXF;
				x.m_YXKXF = g != null || now ? c.credit : 0;
				x.m_BFZCJ = g != null && !g.passFail ? score(total(g)) : "";
				x.m_LFZCJ = g != null && g.passFail ? (g.pass ? "通过" : "不通过") : "";
				x.m_BZ = g != null && passed(g) ? "已通过" : now ? "在修" : g != null ? "未通过" : "未修";
				courses.add(x);
			}
			list.add(sum(row(cat, null, "hz"), cat, courses, null));
			for (Seed.Category sub : cat.subs)
				list.add(sum(row(cat, sub, "hz"), sub, courses, sub.code));
			list.addAll(courses);
		}
		for (int i = 0; i < list.size(); i++)
			list.get(i).m_BZSX = i + 1;
		return list;
	}

	private static CDNPlan row(Seed.Category cat, Seed.Category sub, String tag) {
		CDNPlan x = new CDNPlan();
		x.m_KCDLBM = cat.code;
		x.m_KCDLMC = cat.name;
		x.m_KCLBBM = sub == null ? "" : sub.code;
		x.m_KCLBMC = sub == null ? "" : sub.name;
		x.m_TAG = tag;
		return x;
	}

	/** An "hz" row: the requirement, and the credits earned / taken by the kc rows it covers. */
	private static CDNPlan sum(CDNPlan x, Seed.Category req, List<CDNPlan> courses, String sub) {
		double earned = 0, taken = 0;
		for (CDNPlan c : courses) {
			if (sub != null && !sub.equals(c.m_KCLBBM)) continue;
			earned += c.m_YHDXF;
			taken += c.m_YXKXF;
		}
		x.m_ZDLXF = req.required;
		x.m_YHDXF = earned;
		x.m_QQXF = Math.max(0, req.required - earned);
		x.m_YXKXF = taken;
		x.m_BZ = earned >= req.required ? "已达到要求" : "未达到要求";
		return x;
	}

	static String score(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.1f", d);
	}

	private List<CDNPoint> points(CDNLoginQP q) {
		List<CDNPoint> list = new ArrayList<CDNPoint>();
		Seed.User u = seed.user(q.m_ID);
		if (u == null || u.type != 1) return list;
		List<String> done = new ArrayList<String>();
		double weighted = 0, credits = 0;
		for (Seed.Grade g0 : gradesOf(u.id)) {
			if (done.contains(g0.course)) continue;
			done.add(g0.course);
			Seed.Grade g = best(u.id, g0.course);
			Seed.Course c = seed.course(g.course);
			CDNPoint x = point(c);
			if (g.passFail) {
				x.m_CJ = g.pass ? "通过" : "不通过";
			} else {
				x.m_CJ = score(total(g));
				x.m_CJJD = x.m_CJ;
				weighted += total(g) * c.credit;
				credits += c.credit;
			}
			x.m_BZ = g.kind == 2 ? "补考" : g.kind == 3 ? "重修" : "";
			list.add(x);
		}
		for (Seed.Section s : studentSections(u)) {
			if (done.contains(s.course)) continue;
			done.add(s.course);
			CDNPoint x = point(seed.course(s.course));
			x.m_BZ = "在修";
			list.add(x);
		}
		CDNPoint t = new CDNPoint();
		t.m_KCMC = "绩点分总计";
		t.m_XF = credits;
		t.m_CJJD = String.format(Locale.ROOT, "%.2f", credits == 0 ? 0 : weighted / credits);
		list.add(t);
		return list;
	}

	private CDNPoint point(Seed.Course c) {
		CDNPoint x = new CDNPoint();
		x.m_KCBM = c.code;
		x.m_KCMC = c.name;
		Seed.Category cat = seed.category(c.cat);
		x.m_KCDLMC = cat == null ? "" : cat.name;
		x.m_XF = c.credit;
		return x;
	}

	private List<CDNSubject> selection(CDNLoginQP q) {
		List<CDNSubject> list = new ArrayList<CDNSubject>();
		if (!thisTerm(q.m_ND, q.m_JB)) return list;
		Seed.User u = seed.user(q.m_ID);
		if (u == null) return list;
		if (u.type == 2) {
			for (Seed.Section s : teacherSections(u.id))
				list.add(subject(s, 1, s.klass.isEmpty() ? "选修" : "必修"));
			return list;
		}
		for (Seed.Section s : seed.timetable)
			if (s.klass.equals(u.klass)) list.add(subject(s, 1, "必修"));
		for (Seed.Section s : seed.electives) {
			if (s.chosen.contains(u.id)) list.add(subject(s, 1, "选修"));
			else if (s.notChosen.contains(u.id)) list.add(subject(s, 0, "选修，未中签"));
		}
		return list;
	}

	private CDNSubject subject(Seed.Section s, int chosen, String note) {
		Seed.Course c = seed.course(s.course);
		Seed.Category cat = seed.category(c.cat), sub = seed.category(c.sub);
		Seed.Klass k = seed.klass(s.klass);
		CDNSubject x = new CDNSubject();
		x.m_KCBM = c.code;
		x.m_KCMC = c.name;
		x.m_HBBZ = s.section;
		x.m_HBBZMC = k == null ? "公共选修课" : k.name;
		x.m_JSBBM = s.teacher;
		x.m_JSMC = s.room;
		x.m_JSBH = s.teacher;
		x.m_JSXM = seed.name(s.teacher);
		x.m_SKXQ = s.day;
		x.m_SKDY = s.slot;
		x.m_DSZ = s.parity;
		x.m_KSZ = s.from;
		x.m_JSZ = s.to;
		x.m_DYSJ = s.office;
		x.m_DYDD = s.officeRoom;
		x.m_ZXBZ = chosen;
		x.m_ZXBBZ = note;
		x.m_KCYWMC = c.en;
		x.m_KCXZBM = c.abbr;
		x.m_XF = c.credit;
		x.m_KCDLBM = cat.code;
		x.m_KCDLMC = cat.name;
		x.m_KCLBBM = sub.code;
		x.m_KCLBMC = sub.name;
		return x;
	}

	// ---- rooms and scenery

	private List<CDNRoom> buildings() {
		List<CDNRoom> list = new ArrayList<CDNRoom>();
		for (Seed.Building b : seed.buildings) {
			CDNRoom r = new CDNRoom();
			r.m_JSFQBM = b.code;
			r.m_JSFQMC = b.name;
			list.add(r);
		}
		return list;
	}

	private List<CDNRoom> rooms(CDNRoomQP q) {
		List<CDNRoom> list = new ArrayList<CDNRoom>();
		boolean term = thisTerm(q.m_ND, q.m_JB);
		for (Seed.Building b : seed.buildings) {
			if (!b.code.equals(q.m_JSFQBM)) continue;
			for (int i = 0; i < b.rooms.size(); i++) {
				CDNRoom r = new CDNRoom();
				r.m_JSBM = b.code + "-" + (i + 1);
				r.m_JSMC = b.rooms.get(i);
				r.m_JSFQBM = b.code;
				r.m_JSFQMC = b.name;
				r.m_ZYZT = occupancy(r.m_JSMC, q.m_ZC, term);
				list.add(r);
			}
		}
		return list;
	}

	/** 49 flags, day d (Mon = 1) × slot s at (d-1)*7 + s-1: '1' when a class uses the room then in that week. */
	private String occupancy(String room, int week, boolean term) {
		char[] z = new char[49];
		Arrays.fill(z, '0');
		List<Seed.Section> all = new ArrayList<Seed.Section>(seed.timetable);
		for (Seed.Section s : seed.electives)
			if (!s.chosen.isEmpty()) all.add(s);
		for (Seed.Section s : term ? all : new ArrayList<Seed.Section>()) {
			if (!room.equals(s.room) || !inWeek(s, week)) continue;
			if (s.day == 0 && s.slot == 0) {
				for (int d = 1; d <= 7; d++)
					for (int slot = 1; slot <= 6; slot++)
						z[(d - 1) * 7 + slot - 1] = '1';
			} else if (s.day >= 1 && s.day <= 7 && s.slot >= 1 && s.slot <= 7) {
				z[(s.day - 1) * 7 + s.slot - 1] = '1';
			}
		}
		return new String(z);
	}

	private List<CDWSceneImage> scenery() {
		List<CDWSceneImage> list = new ArrayList<CDWSceneImage>();
		for (int i = 0; i < seed.scenery.size(); i++) {
			CDWSceneImage x = new CDWSceneImage();
			x.m_SceneImageID = i + 1;
			x.m_Name = seed.scenery.get(i).name;
			x.m_Url = baseUrl + CampusServer.SCENE_PATH + (i + 1) + ".png";
			list.add(x);
		}
		return list;
	}
}
