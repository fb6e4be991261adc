package appserver;

// SKELETON: to be written. Accounts of the app server stand-in: signup, login, account_info.
public class Accounts {
	public String answer(String action, String request) { throw new UnsupportedOperationException("TODO"); }
}
