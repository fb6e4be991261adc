package appserver;

// SKELETON: to be written. Contacts of the app server stand-in: contact_sync and contact_restore.
public class ContactSync {
	public String answer(String action, String request) { throw new UnsupportedOperationException("TODO"); }
}
