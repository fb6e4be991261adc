/*
 * STAND-IN part of the app's vendor server (see AppServer): contact backup (a=contact_sync) and
 * restore (a=contact_restore). Contacts are kept per person id under their phone contact id, as the
 * 21 fields that ConnectionUtils.ContactAdd reads; sessions are handed out at the Device step.
 */
package appserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactSync {
	// tags of ConnectionUtils.readContacts, in the order of the fields 0 to 20 (emails, phones: null)
	private static final String[] TAGS = { "2SC3", "2SC4", "0SP2", "0SP3", "0SP4", "0SP1", "0SP5", "1SA3", "1SA4",
			"1SA7", "1SA5", "1SA6", "1SA8", "1SA9", null, null, "6SW3", "0SP8", "0SP10", "0SP11", "0SP12" };
	private final Map<String, Map<String, String[]>> mContacts = new HashMap<String, Map<String, String[]>>();
	private final Map<String, String> mSessions = new HashMap<String, String>();
	private int mNextSession = 1;

	public synchronized String answer(String action, String request) {
		String[] fields = request.split("\\|", -1);
		boolean sync = action.equals("contact_sync");
		if (fields[0].equals("Apptoken") && fields[1].equals("123456")) {
			return "200#" + mNextSession++;
		}
		if (fields[0].equals("Device")) {
			String session = String.valueOf(mNextSession++);
			mSessions.put(session, fields[1]);
			return "201#" + session + "#" + held(fields[1]).size();
		}
		int sessionField = fields[0].equals("Sync_contact") ? 5 : 4;
		String personId = mSessions.get(fields[sessionField]);
		if (personId == null) {
			return "400";
		}
		Map<String, String[]> held = held(personId);
		if (sync && fields[0].equals("Contacts")) {
			List<String> wanted = new ArrayList<String>();
			for (int i = 5; i < fields.length; i++) {
				String[] idRev = fields[i].split(",", -1);
				if (!idRev[0].isEmpty() && (!held.containsKey(idRev[0]) || !held.get(idRev[0])[1].equals(idRev[1]))) {
					wanted.add(idRev[0]);
				}
			}
			return wanted.isEmpty() ? "401" : String.join(",", wanted);
		}
		if (sync && fields[0].equals("Sync_contact")) {
			for (String contact : fields[6].split("</contact>")) {
				String[] kept = parse(contact);
				if (!kept[0].isEmpty()) {
					held.put(kept[0], kept);
				}
			}
			return "401";
		}
		if (!sync && fields[0].equals("Restore")) {
			Set<String> onPhone = new HashSet<String>();
			for (int i = 5; i < fields.length; i++) {
				onPhone.add(fields[i].split(",", -1)[0]);
			}
			List<String> missing = new ArrayList<String>();
			for (String[] contact : held.values()) {
				if (!onPhone.contains(contact[0])) {
					missing.add(String.join("|", contact));
				}
			}
			return missing.isEmpty() ? "401" : String.join("$", missing);
		}
		if (!sync && fields[0].equals("Restored")) {
			// each result of ContactAdd / ContactUpdate: old id, new id, new revision, person id
			for (String restored : fields[5].split("\\$")) {
				String[] ids = restored.split(",", -1);
				String[] contact = ids.length == 4 ? held.remove(ids[0]) : null;
				if (contact != null) {
					contact[0] = ids[1];
					contact[1] = ids[2];
					held.put(ids[1], contact);
				}
			}
			return "401";
		}
		return "400";
	}

	private Map<String, String[]> held(String personId) {
		return mContacts.computeIfAbsent(personId, k -> new LinkedHashMap<String, String[]>());
	}

	/** One contact as readContacts writes it, turned into the fields of ContactAdd. */
	private static String[] parse(String contact) {
		String[] kept = new String[TAGS.length];
		for (int i = 0; i < TAGS.length; i++) {
			kept[i] = TAGS[i] == null ? "" : between(contact, "<" + TAGS[i] + ">", "<" + TAGS[i].replaceFirst("S", "E") + ">");
		}
		// emails {a}{b} join with <emails>; phones {number<type>Type} become number@Type joined with <phone>
		kept[14] = list(between(contact, "<3SE3>", "<3EE3>"), "<emails>");
		kept[15] = list(between(contact, "<4SP3>", "<4EP3>"), "<phone>").replace("<type>", "@");
		return kept;
	}

	private static String list(String braced, String joiner) {
		List<String> items = new ArrayList<String>();
		for (String item : braced.split("}")) {
			if (item.startsWith("{")) {
				items.add(item.substring(1));
			}
		}
		return String.join(joiner, items);
	}

	private static String between(String text, String open, String close) {
		int start = text.indexOf(open);
		int end = start < 0 ? -1 : text.indexOf(close, start);
		return end < 0 ? "" : text.substring(start + open.length(), end);
	}
}
