/*
 * Stand-in for the family-site web service that the app calls (the real one can't be had here).
 * A plain JDK HTTP server on 127.0.0.1 that answers every call of shared/site-service.md from its
 * own in-memory state: accounts, sites with their members, persons, couples, albums, photos and an
 * activity log. Every change shows in later answers and raises the site's version.
 *
 * Start: java stubs/site/sitestub/SiteStub.java <port> stubs/site/sample-site.txt
 * then run the app with the system property tribal_url=http://127.0.0.1:<port>/
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class SiteStub {

	static class Account {
		String memberId, email, password, key, name;
	}

	static class Member {
		String memberId, email, name, pid = "-1", bio;
		int role;
	}

	static class Person {
		int id, gender, alive, father = -1, mother = -1;
		String first, middle, last, birthdate = "0000-00-00", deathdate = "0000-00-00";
		String birthplace = "", deathplace = "", birthquay = "0", deathquay = "0", email = "";
	}

	static class Photo {
		int id, album;
		byte[] bytes;
		String caption = "", photoyear, uploadedate;
		List<Integer> tags = new ArrayList<>();
	}

	static class Activity {
		String date, info, itemId, memberName, activityType;
	}

	static class Site {
		String userid, title, messageTitle = "", messageBody = "";
		int memberModel, showMessage, version = 1, nextPerson = 1;
		String changeDate = LocalDate.now().toString();
		List<Member> members = new ArrayList<>();
		Map<Integer, Person> persons = new TreeMap<>();
		List<int[]> couples = new ArrayList<>();
		List<int[]> siblingPairs = new ArrayList<>();
		Map<Integer, String> albums = new TreeMap<>();
		Map<Integer, Photo> photos = new TreeMap<>();
		List<Activity> log = new ArrayList<>();
	}

	private final HttpServer server;
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Site> sites = new LinkedHashMap<>();
	private int nextPhoto = 1, nextMember = 1000;

	public SiteStub(int port, Path data) throws IOException {
		load(data);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Replaces the whole state with the one in the data file. */
	public synchronized void load(Path data) throws IOException {
		accounts.clear();
		sites.clear();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			switch (f[0]) {
			case "account":
				Account a = new Account();
				a.memberId = f[1];
				a.email = f[2];
				a.password = f[3];
				a.key = f[4];
				a.name = f[5];
				accounts.add(a);
				break;
			case "site":
				Site s = new Site();
				s.userid = f[1];
				s.title = f[2];
				s.memberModel = Integer.parseInt(f[3]);
				s.showMessage = Integer.parseInt(f[4]);
				s.messageTitle = f[5];
				s.messageBody = f[6];
				s.albums.put(1, "Default album");
				sites.put(s.userid, s);
				break;
			case "member":
				Account owner = account(f[2]);
				Member m = new Member();
				m.memberId = f[2];
				m.role = Integer.parseInt(f[3]);
				m.pid = f[4];
				m.email = owner.email;
				m.name = owner.name;
				sites.get(f[1]).members.add(m);
				break;
			case "person":
				Site site = sites.get(f[1]);
				Person p = new Person();
				p.id = Integer.parseInt(f[2]);
				p.first = f[3];
				p.middle = f[4];
				p.last = f[5];
				p.gender = Integer.parseInt(f[6]);
				p.alive = Integer.parseInt(f[7]);
				p.birthdate = f[8];
				p.deathdate = f[9];
				p.birthplace = f[10];
				p.deathplace = f[11];
				p.father = Integer.parseInt(f[12]);
				p.mother = Integer.parseInt(f[13]);
				site.persons.put(p.id, p);
				site.nextPerson = Math.max(site.nextPerson, p.id + 1);
				break;
			case "couple":
				sites.get(f[1]).couples.add(new int[] { Integer.parseInt(f[2]), Integer.parseInt(f[3]) });
				break;
			default:
				throw new IOException("Unknown line: " + line);
			}
		}
	}

	private Account account(String memberId) {
		for (Account a : accounts) {
			if (a.memberId.equals(memberId)) {
				return a;
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		int status = 200;
		byte[] answer;
		String type = "text/html";
		synchronized (this) {
			try {
				if (path.equals("/tribe/ajaxss")) {
					Object result = call(q);
					String version = q.containsKey("userid") && sites.containsKey(q.get("userid"))
							? String.valueOf(sites.get(q.get("userid")).version) : "0";
					if (result instanceof Refusal) {
						status = 403;
						result = map("result", 0, "reasonText", ((Refusal) result).reason);
					}
					answer = json(map("version", version, "result", result)).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/upload/photo.php") && exchange.getRequestMethod().equals("POST")) {
					answer = upload(q, exchange.getRequestHeaders().getFirst("Content-Type"), body);
				} else if (path.equals("/images/gallery-icon.png")) {
					answer = galleryIcon();
					type = "image/png";
				} else {
					answer = photoFile(path);
					type = "image/jpeg";
				}
			} catch (RuntimeException e) {
				status = 400;
				answer = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
			}
		}
		if (answer == null) {
			status = 404;
			answer = "Not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	static class Refusal {
		final String reason;

		Refusal(String reason) {
			this.reason = reason;
		}
	}

	private Object call(Map<String, String> q) {
		int action = Integer.parseInt(q.get("action"));
		if (action == 4) {
			for (Account a : accounts) {
				if (a.email.equalsIgnoreCase(q.getOrDefault("email", ""))) {
					if (a.password.equals(q.get("password"))) {
						return map("result", 1, "key", a.key, "memberid", a.memberId);
					}
					return map("result", 0, "reasonText", "The password is wrong.");
				}
			}
			return map("result", 0, "reasonText", "No account has this email.");
		}
		Account me = account(q.getOrDefault("mid", ""));
		if (me == null || !me.key.equals(q.get("key"))) {
			return new Refusal("Please sign in again.");
		}
		if (action == 5) {
			List<Object> userdatas = new ArrayList<>();
			for (Site s : sites.values()) {
				Member m = member(s, me.memberId);
				if (m != null) {
					userdatas.add(map("userid", s.userid, "title", s.title, "clansize", s.persons.size(),
							"nbphotos", s.photos.size(), "changedate", s.changeDate, "role", m.role,
							"version", s.version));
				}
			}
			return map("userdatas", userdatas);
		}
		Site s = sites.get(q.getOrDefault("userid", ""));
		Member m = s == null ? null : member(s, me.memberId);
		if (m == null || (m.role < 0 && action != 6)) {
			return new Refusal("You are not a member of this site.");
		}
		switch (action) {
		case 1:
			return map("result", birthdays(s));
		case 2:
			return personDetails(s, person(s, q.get("pid")));
		case 3:
			List<Object> albums = new ArrayList<>();
			for (Map.Entry<Integer, String> album : s.albums.entrySet()) {
				List<Object> photos = new ArrayList<>();
				int cover = 0;
				for (Photo photo : s.photos.values()) {
					if (photo.album == album.getKey()) {
						photos.add(photoJson(s, photo));
						cover = photo.id;
					}
				}
				albums.add(map("id", album.getKey(), "title", album.getValue(), "coverphotoid", cover, "photos", photos));
			}
			return map("Albums", albums);
		case 6:
			return map("role", m.role, "title", s.title, "membermodel", s.memberModel, "showmessage",
					s.showMessage, "messagetitle", s.messageTitle, "messagebody", s.messageBody);
		case 7:
			int pid = Integer.parseInt(q.get("pid"));
			List<Object> photos = new ArrayList<>();
			for (Photo photo : s.photos.values()) {
				if (photo.tags.contains(pid)) {
					photos.add(photoJson(s, photo));
				}
			}
			return map("Photos", photos);
		case 10:
			return map("pid", addPerson(s, me, q));
		case 11:
			deleteLink(s, me, q);
			return map();
		case 12:
			Person renamed = person(s, q.get("pid"));
			renamed.first = q.get("fname");
			renamed.middle = q.getOrDefault("mname", "");
			renamed.last = q.get("lname");
			changed(s, me.name, "Renamed " + name(renamed), renamed.id, "person");
			return map();
		case 13:
			Person p = person(s, q.get("pid"));
			p.alive = Integer.parseInt(q.get("alive"));
			if (q.containsKey("dobirth")) {
				p.birthdate = q.get("dobirth");
				p.birthquay = q.getOrDefault("birthquay", "0");
			}
			p.birthplace = q.getOrDefault("pobirth", p.birthplace);
			if (q.containsKey("dodeath")) {
				p.deathdate = q.get("dodeath");
				p.deathquay = q.getOrDefault("deathquay", "0");
			}
			p.deathplace = q.getOrDefault("podeath", p.deathplace);
			changed(s, me.name, "Updated " + name(p), p.id, "person");
			return map();
		case 15:
			Photo gone = s.photos.remove(Integer.parseInt(q.get("photoid")));
			changed(s, me.name, "Deleted a photo", gone.id, "photo");
			return map();
		case 18:
			Photo tagged = s.photos.get(Integer.parseInt(q.get("photoid")));
			tagged.tags.clear();
			for (int i = 0; q.containsKey("pid" + i); i++) {
				tagged.tags.add(Integer.parseInt(q.get("pid" + i)));
			}
			changed(s, me.name, "Tagged a photo", tagged.id, "photo");
			return map();
		case 19:
			List<Object> members = new ArrayList<>();
			for (Member each : s.members) {
				Map<String, Object> row = map("memberId", each.memberId, "email", each.email, "role", each.role,
						"name", each.name, "pid", each.pid);
				if (each.bio != null) {
					row.put("bio", each.bio);
				}
				members.add(row);
			}
			return map("members", members);
		case 20:
			return map("activitylog", activityLog(s));
		case 21:
			invite(s, me, q);
			return map();
		case 22:
			me.name = q.get("name");
			me.email = q.get("email");
			me.password = q.get("password");
			for (Site each : sites.values()) {
				Member mine = member(each, me.memberId);
				if (mine != null) {
					mine.name = me.name;
					mine.email = me.email;
				}
			}
			changed(s, me.name, "Changed the account settings", me.memberId, "account");
			return map();
		case 24:
			return map("names", namesList(s));
		case 23:
			return map("thekey", me.password.equals(q.get("token")) ? me.key : "");
		default:
			throw new IllegalArgumentException("action " + action);
		}
	}

	private static Member member(Site s, String memberId) {
		for (Member m : s.members) {
			if (m.memberId.equals(memberId)) {
				return m;
			}
		}
		return null;
	}

	private static Person person(Site s, String pid) {
		Person p = s.persons.get(Integer.parseInt(pid));
		if (p == null) {
			throw new IllegalArgumentException("no person " + pid);
		}
		return p;
	}

	private static void changed(Site s, String memberName, String info, Object itemId, String type) {
		s.version++;
		s.changeDate = LocalDate.now().toString();
		Activity a = new Activity();
		a.date = s.changeDate;
		a.info = info;
		a.itemId = String.valueOf(itemId);
		a.memberName = memberName;
		a.activityType = type;
		s.log.add(a);
	}

	private static String name(Person p) {
		return (p.first + " " + p.last).trim();
	}

	private static String year(String date) {
		String y = date.substring(0, 4);
		return y.equals("0000") ? "0" : String.valueOf(Integer.parseInt(y));
	}

	private static String years(Person p) {
		String by = year(p.birthdate), dy = year(p.deathdate);
		if (!dy.equals("0")) {
			return (by.equals("0") ? "" : by) + "-" + dy;
		}
		return by.equals("0") ? "" : "b." + by;
	}

	private static List<Object> birthdays(Site s) {
		MonthDay today = MonthDay.now();
		List<Person> living = new ArrayList<>();
		for (Person p : s.persons.values()) {
			if (p.alive == 1 && !p.birthdate.substring(5, 7).equals("00") && !p.birthdate.substring(8).equals("00")) {
				living.add(p);
			}
		}
		// next birthday first: those still to come this year, then those of next year
		living.sort(Comparator.comparing((Person p) -> monthDay(p).isBefore(today))
				.thenComparing(SiteStub::monthDay));
		List<Object> result = new ArrayList<>();
		for (Person p : living) {
			result.add(map("photoid", profilePhoto(s, p), "by", year(p.birthdate), "fullname", name(p), "id", p.id,
					"birthdate", p.birthdate));
		}
		return result;
	}

	private static MonthDay monthDay(Person p) {
		return MonthDay.of(Integer.parseInt(p.birthdate.substring(5, 7)), Integer.parseInt(p.birthdate.substring(8)));
	}

	private static int profilePhoto(Site s, Person p) {
		for (Photo photo : s.photos.values()) {
			if (photo.tags.contains(p.id)) {
				return photo.id;
			}
		}
		return -1;
	}

	private static List<Object> namesList(Site s) {
		List<Person> all = new ArrayList<>(s.persons.values());
		all.sort(Comparator.comparing((Person p) -> p.last.toLowerCase()).thenComparing(p -> p.first.toLowerCase()));
		List<Object> names = new ArrayList<>();
		for (Person p : all) {
			names.add(map("id", p.id, "first", p.first, "last", p.last, "gender", p.gender, "alive", p.alive, "by",
					year(p.birthdate), "dy", year(p.deathdate)));
		}
		return names;
	}

	private static Map<String, Object> row(Site s, int id, String title, String emptyName, int gender, int type,
			String params) {
		Person p = s.persons.get(id);
		return map("id", p == null ? -1 : id, "title", title, "name", p == null ? emptyName : name(p), "info",
				p == null ? "" : years(p), "gender", p == null ? gender : p.gender, "type", type, "params", params);
	}

	private static boolean siblings(Site s, Person a, Person b) {
		if (a.id == b.id) {
			return false;
		}
		if ((a.father != -1 && a.father == b.father) || (a.mother != -1 && a.mother == b.mother)) {
			return true;
		}
		for (int[] pair : s.siblingPairs) {
			if ((pair[0] == a.id && pair[1] == b.id) || (pair[0] == b.id && pair[1] == a.id)) {
				return true;
			}
		}
		return false;
	}

	private static int spouseOf(int[] couple, int pid) {
		return couple[0] == pid ? couple[1] : couple[1] == pid ? couple[0] : -1;
	}

	private Object personDetails(Site s, Person p) {
		List<Object> parents = new ArrayList<>();
		parents.add(row(s, p.father, "Father", "Add Father", 1, 0, "rel=father"));
		parents.add(row(s, p.mother, "Mother", "Add Mother", 0, 1, "rel=mother"));
		for (int gender = 1; gender >= 0; gender--) {
			for (Person other : s.persons.values()) {
				if (other.gender == gender && siblings(s, p, other)) {
					parents.add(row(s, other.id, gender == 1 ? "Brother" : "Sister", "", gender, 3 - gender, "rel=sibling"));
				}
			}
		}
		parents.add(row(s, -1, "Brother", "", 1, 2, "rel=brother"));
		parents.add(row(s, -1, "Sister", "", 0, 3, "rel=sister"));
		List<Object> partners = new ArrayList<>();
		for (int[] couple : s.couples) {
			int spouse = spouseOf(couple, p.id);
			if (spouse == -1) {
				continue;
			}
			List<Object> group = new ArrayList<>();
			group.add(row(s, spouse, "Spouse", "", 0, 4, "rel=spouse"));
			for (int gender = 1; gender >= 0; gender--) {
				for (Person child : s.persons.values()) {
					boolean ofCouple = (child.father == p.id && child.mother == spouse)
							|| (child.mother == p.id && child.father == spouse);
					if (child.gender == gender && ofCouple) {
						group.add(row(s, child.id, gender == 1 ? "Son" : "Daughter", "", gender, 6 - gender,
								"rel=child&with=" + spouse));
					}
				}
			}
			group.add(row(s, -1, "Son", "", 1, 5, "rel=son&with=" + spouse));
			group.add(row(s, -1, "Daughter", "", 0, 6, "rel=daughter&with=" + spouse));
			partners.add(map("spouseAndChildren", group));
		}
		List<Object> last = new ArrayList<>();
		last.add(row(s, -1, "Spouse", "", 0, 4, "rel=spouse"));
		partners.add(map("spouseAndChildren", last));
		return map("firstname", p.first, "middlename", p.middle, "lastname", p.last, "gender", p.gender, "alive",
				p.alive, "birthdate", p.birthdate, "deathdate", p.deathdate, "birthplace", p.birthplace,
				"deathplace", p.deathplace, "birthquay", p.birthquay, "deathquay", p.deathquay, "email", p.email,
				"photoid", profilePhoto(s, p), "editParentsandsiblings", parents, "editPartners", partners);
	}

	private int addPerson(Site s, Account me, Map<String, String> q) {
		Person p;
		if (q.containsKey("newId")) {
			p = person(s, q.get("newId"));
		} else {
			p = new Person();
			p.id = s.nextPerson++;
			p.gender = Integer.parseInt(q.get("gender"));
			p.alive = 1;
			p.first = q.get("fname");
			p.middle = q.getOrDefault("mname", "");
			p.last = q.get("lname");
			s.persons.put(p.id, p);
		}
		String rel = q.getOrDefault("rel", "");
		Person root = q.getOrDefault("pid", "-1").equals("-1") || rel.isEmpty() ? null : person(s, q.get("pid"));
		if (root != null) {
			switch (rel) {
			case "father":
			case "mother":
				if (rel.equals("father")) {
					root.father = p.id;
				} else {
					root.mother = p.id;
				}
				if (root.father != -1 && root.mother != -1 && !couple(s, root.father, root.mother)) {
					s.couples.add(new int[] { root.father, root.mother });
				}
				break;
			case "brother":
			case "sister":
				if (root.father == -1 && root.mother == -1) {
					s.siblingPairs.add(new int[] { root.id, p.id });
				} else {
					p.father = root.father;
					p.mother = root.mother;
				}
				break;
			case "spouse":
				s.couples.add(new int[] { root.id, p.id });
				break;
			case "son":
			case "daughter":
				int other = Integer.parseInt(q.get("with"));
				if (root.gender == 1) {
					p.father = root.id;
					p.mother = other;
				} else {
					p.mother = root.id;
					p.father = other;
				}
				break;
			default:
				throw new IllegalArgumentException("rel " + rel);
			}
		}
		changed(s, me.name, "Added " + name(p) + (root == null ? "" : " as " + rel + " of " + name(root)), p.id,
				"person");
		return p.id;
	}

	private static boolean couple(Site s, int a, int b) {
		for (int[] c : s.couples) {
			if (spouseOf(c, a) == b) {
				return true;
			}
		}
		return false;
	}

	private void deleteLink(Site s, Account me, Map<String, String> q) {
		Person p = person(s, q.get("pid"));
		if (!q.containsKey("rootpid")) {
			s.persons.remove(p.id);
			for (Person other : s.persons.values()) {
				other.father = other.father == p.id ? -1 : other.father;
				other.mother = other.mother == p.id ? -1 : other.mother;
			}
			s.couples.removeIf(c -> spouseOf(c, p.id) != -1);
			s.siblingPairs.removeIf(c -> spouseOf(c, p.id) != -1);
			for (Photo photo : s.photos.values()) {
				photo.tags.remove(Integer.valueOf(p.id));
			}
			changed(s, me.name, "Deleted " + name(p), p.id, "person");
			return;
		}
		Person root = person(s, q.get("rootpid"));
		switch (Integer.parseInt(q.get("relationship"))) {
		case 0:
			root.father = -1;
			break;
		case 1:
			root.mother = -1;
			break;
		case 2:
		case 3:
			p.father = p.father == root.father ? -1 : p.father;
			p.mother = p.mother == root.mother ? -1 : p.mother;
			s.siblingPairs.removeIf(c -> spouseOf(c, p.id) == root.id);
			break;
		case 4:
			s.couples.removeIf(c -> spouseOf(c, p.id) == root.id);
			break;
		default:
			p.father = p.father == root.id ? -1 : p.father;
			p.mother = p.mother == root.id ? -1 : p.mother;
		}
		changed(s, me.name, "Unlinked " + name(p) + " from " + name(root), root.id, "person");
	}

	private void invite(Site s, Account me, Map<String, String> q) {
		Member m = null;
		for (Member each : s.members) {
			if (each.email.equalsIgnoreCase(q.get("email"))) {
				m = each;
			}
		}
		if (m == null) {
			m = new Member();
			m.memberId = String.valueOf(nextMember++);
			m.email = q.get("email");
			s.members.add(m);
		}
		m.name = q.get("name");
		m.role = Integer.parseInt(q.get("role"));
		m.pid = q.getOrDefault("pid", "-1");
		changed(s, me.name, (m.role == -1 ? "Denied " : "Invited ") + m.name, m.memberId, "member");
	}

	private static List<Object> activityLog(Site s) {
		Map<String, List<Object>> byDate = new TreeMap<>(Comparator.reverseOrder());
		for (int i = s.log.size() - 1; i >= 0; i--) {
			Activity a = s.log.get(i);
			byDate.computeIfAbsent(a.date, d -> new ArrayList<>()).add(map("info", a.info, "itemId", a.itemId,
					"memberName", a.memberName, "activityType", a.activityType));
		}
		List<Object> log = new ArrayList<>();
		for (Map.Entry<String, List<Object>> day : byDate.entrySet()) {
			log.add(map("date", day.getKey(), "activities", day.getValue()));
		}
		return log;
	}

	private static Map<String, Object> photoJson(Site s, Photo photo) {
		List<Object> persons = new ArrayList<>();
		StringBuilder names = new StringBuilder();
		for (int pid : photo.tags) {
			Person p = s.persons.get(pid);
			persons.add(map("pid", pid, "name", name(p)));
			names.append(names.length() == 0 ? "" : ", ").append(name(p));
		}
		return map("id", photo.id, "names", names.toString(), "photoyear", photo.photoyear, "uploadedate",
				photo.uploadedate, "caption", photo.caption, "photopersons", persons);
	}

	private byte[] upload(Map<String, String> q, String contentType, byte[] body) {
		Site s = sites.get(q.get("userid"));
		Matcher boundary = Pattern.compile("boundary=(.+)").matcher(contentType == null ? "" : contentType);
		if (s == null || !boundary.find()) {
			return null;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"file_to_upload_01\"");
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n--" + boundary.group(1).trim(), start);
		if (part < 0 || start < 4 || end < 0) {
			return null;
		}
		Photo photo = new Photo();
		photo.id = nextPhoto++;
		photo.bytes = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
		photo.album = q.getOrDefault("albumid", "0").equals("0") ? s.albums.keySet().iterator().next()
				: Integer.parseInt(q.get("albumid"));
		photo.caption = q.getOrDefault("caption", "");
		photo.uploadedate = LocalDate.now().toString();
		photo.photoyear = String.valueOf(LocalDate.now().getYear());
		// the app sends pid, pid2, pid3, ... for however many tags it has
		for (int i = 1; q.containsKey(i == 1 ? "pid" : "pid" + i); i++) {
			int pid = Integer.parseInt(q.get(i == 1 ? "pid" : "pid" + i));
			if (s.persons.containsKey(pid)) {
				photo.tags.add(pid);
			}
		}
		s.photos.put(photo.id, photo);
		changed(s, "", "Added a photo", photo.id, "photo");
		return "OK".getBytes(StandardCharsets.UTF_8);
	}

	private byte[] photoFile(String path) {
		Matcher m = Pattern.compile("^/tpphotos/.*/([^/_]+)_(\\d+)\\.jpg$").matcher(path);
		if (!m.find() || !sites.containsKey(m.group(1))) {
			return null;
		}
		Photo photo = sites.get(m.group(1)).photos.get(Integer.parseInt(m.group(2)));
		return photo == null ? null : photo.bytes;
	}

	private static byte[] galleryIcon() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x1565C0));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder b = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				b.append(b.length() > 1 ? "," : "").append(json(item));
			}
			return b.append(']').toString();
		}
		if (value instanceof Number) {
			return value.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(value).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		SiteStub stub = new SiteStub(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Family-site stand-in on http://127.0.0.1:" + stub.port() + "/");
	}
}
