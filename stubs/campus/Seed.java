package campus;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Seed data of the campus server stand-in, read from the classpath resource /campus/seed.json
 * (stubs/campus/seed.json). Field names follow the JSON; dates in it are relative (see its _comment).
 */
final class Seed {
	Term term;
	List<Building> buildings = new ArrayList<Building>();
	List<Category> categories = new ArrayList<Category>();
	List<Course> courses = new ArrayList<Course>();
	Map<String, List<String>> plans;
	List<Klass> classes = new ArrayList<Klass>();
	List<User> users = new ArrayList<User>();
	List<Section> timetable = new ArrayList<Section>();
	List<Section> electives = new ArrayList<Section>();
	List<Exam> exams = new ArrayList<Exam>();
	List<Grade> grades = new ArrayList<Grade>();
	List<Fee> fees = new ArrayList<Fee>();
	List<Notice> notices = new ArrayList<Notice>();
	List<Group> groups = new ArrayList<Group>();
	List<Block> blacklist = new ArrayList<Block>();
	List<Request> friendRequests = new ArrayList<Request>();
	List<Message> messages = new ArrayList<Message>();
	List<Scene> scenery = new ArrayList<Scene>();

	static final class Term { int weeksBefore, firstWeek, lastWeek; String level; }
	static final class Building { String code, name; List<String> rooms; }
	static final class Category { String code, name; double required; List<Category> subs = new ArrayList<Category>(); }
	static final class Course { String code, name, en, abbr, cat, sub; double credit; }
	static final class Klass { String id, key, name, major, majorName; }
	static final class User {
		String id, name, password;
		int type;
		@SerializedName("class") String klass = "";
	}
	static final class Section {
		@SerializedName("class") String klass = "";
		String course, teacher, room, section, office = "", officeRoom = "";
		int day, slot, from, to, parity;
		List<String> chosen = new ArrayList<String>(), notChosen = new ArrayList<String>();
	}
	static final class Exam {
		@SerializedName("class") String klass;
		String course, teacher, time, room;
		int weekOffset, day, minutes;
	}
	static final class Grade {
		String user, course, teacher;
		int term, kind;
		double usual, usualPct;
		boolean passFail, pass;
		@SerializedName("final") double finalScore;
	}
	static final class Fee { String user, name, purpose, course; int type, term, day; double amount; }
	static final class Notice { String to, text; int from, until; }
	static final class Group { String owner, name; List<String> members = new ArrayList<String>(); }
	static final class Block { String user, blocked; }
	static final class Request { String from, to, group; }
	static final class Message { String from, to, text; int toType, minutes; }
	static final class Scene { String name, color; }

	static Seed load() {
		InputStream in = Seed.class.getResourceAsStream("/campus/seed.json");
		if (in == null)
			throw new IllegalStateException("/campus/seed.json is not on the classpath");
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read /campus/seed.json", e);
		}
	}

	User user(String id) {
		for (User u : users)
			if (u.id.equals(id)) return u;
		return null;
	}

	Klass klass(String keyOrId) {
		for (Klass k : classes)
			if (k.key.equals(keyOrId) || k.id.equals(keyOrId)) return k;
		return null;
	}

	Course course(String code) {
		for (Course c : courses)
			if (c.code.equals(code)) return c;
		return null;
	}

	Category category(String code) {
		for (Category c : categories) {
			if (c.code.equals(code)) return c;
			for (Category s : c.subs)
				if (s.code.equals(code)) return s;
		}
		return null;
	}

	String name(String userId) {
		User u = user(userId);
		return u == null ? "" : u.name;
	}
}
