/*
 * Bridges the device's contacts provider and a remote sync service that exchanges contacts as
 * delimited and tagged strings. Incoming contacts arrive as a |-separated record, which ContactAdd
 * and ContactUpdate cut with split and write through ContentProviderOperation batches. Outgoing
 * data is built by readContacts and the GetContact* methods, which query ContactsContract rows and
 * wrap each value in markers. getRevisionNumber hashes a fixed rendering of a contact so a change
 * can be detected, and both write paths end by recomputing it. All provider access goes through
 * the Context given to the constructor, and most steps swallow their own exceptions so one bad
 * field does not stop the rest.
 */
package com.example.glink;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import garlatra.glink.R;

/**
 * Turns off lint's API-level checks for the whole class, so calls that need a newer Android
 * version than the minimum are not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class ConnectionUtils {
	public String AppToken = "Apptoken|123456";
	/**
	 * Supplies the content resolver for every query and batch, the resources for the default photo
	 * and the application id, and the argument for toasts, DatabaseHandler and Utils lookups. It
	 * is set once in the constructor and never replaced.
	 */
	private Context context;

	/**
	 * Keeps the given Context for as long as this object lives; an Activity passed here stays
	 * referenced for that whole time.
	 */
	public ConnectionUtils(Context c) {
		context = c;
	}

	/**
	 * Posts StrRequest to StrUrl as one form field named SyncStr and returns the response body as
	 * text. A failure while opening the connection or sending gives an empty string. A failure
	 * while reading gives the exception message instead, or an empty string if the message or the
	 * close also fails, so an error and a server reply both reach the caller as plain strings.
	 */
	public String SendRequest(String StrRequest, String StrUrl)
			throws IOException {
		InputStream in;
		StringBuffer sb;
		byte[] data;
		int size;
		try {
			URL url = new URL(StrUrl);
			URLConnection httpConnection = url.openConnection();
			// The cast needs an http or https URL; any other scheme throws ClassCastException,
			// which the catch below turns into an empty result.
			HttpURLConnection httppost = (HttpURLConnection) httpConnection;

			httppost.setDoInput(true);
			// Output must be enabled before getOutputStream is called, otherwise HttpURLConnection
			// refuses to hand out a request body stream.
			httppost.setDoOutput(true);
			httppost.setRequestMethod("POST");
			httppost.setRequestProperty("User-Agent",
					"Profile/MIDP-1.0 Confirguration/CLDC-1.0");
			httppost.setRequestProperty("Accept_Language", "en-US");
			httppost.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			DataOutputStream dos = new DataOutputStream(
					httppost.getOutputStream());
			// The body is exactly SyncStr= followed by the encoded text. URLEncoder turns spaces
			// into + and characters such as | and < into percent escapes, which matches the form
			// content type set above.
			dos.write(("SyncStr=" + URLEncoder.encode(StrRequest, "UTF-8"))
					.getBytes("UTF-8"));
			// Closing the stream ends the request body; the response is only requested after this
			// point.
			dos.close();

			in = httppost.getInputStream();

			// These buffers are declared outside the try so the read loop below can reach them;
			// they are always assigned when the first try ends normally.
			sb = new StringBuffer(255);
			data = new byte[256];
			size = 0;
		} catch (Exception err) {
			return "";
		}

		try {
			int l = 0;
			while (true) {
				// read fills data with up to 256 bytes and returns how many, or -1 at end of
				// stream, which ends the loop.
				l = in.read(data);
				if (-1 == l) {
					break;
				}
				sb.append(new String(data, 0, l, "UTF-8"));
				size += l;
			}
			in.close();

			return sb.toString();

		} catch (Exception err) {
			try {
				// getMessage can be null, and then toString throws, so the nested catch returns an
				// empty string instead of a message.
				String message = err.getMessage().toString();
				in.close();
				return message;
			} catch (Exception closeErr) {
				return "";
			}
		}
	};

	/**
	 * Creates a new device contact from a |-separated record and reports the outcome as
	 * uid,newId,revision,PersonID. All field inserts go into one batch whose first operation
	 * creates the raw contact, so the provider applies the batch as a unit or throws. On
	 * RemoteException or OperationApplicationException the result repeats uid in place of the new
	 * id and hashes whatever contact uid refers to.
	 */
	public String ContactAdd(String ContactStr, String uid, String PersonID,
			boolean IsChangedDevice) {
		// The emptiness test ignores the separators, so a record made only of | and spaces, such
		// as | | |, adds nothing and returns an empty string.
		String constr = ContactStr.replace("|", "");
		// In case Contact is empty we won't add contact
		if (constr.toString().trim().equals("")) {
			return "";
		} else { // Insert contact
			// Split contact elements
			Bitmap b = null;
			// Positions are fixed: 2 first name, 3 middle name, 4 last name, 5 prefix, 7 to 13
			// street, city, country, region, postal code, neighborhood and PO box, 14 emails, 15
			// phones, 16 website, 17 photo, 18 company, 19 job title, 20 note. split keeps empty
			// fields between separators, so a blank field does not shift the ones after it.
			String[] elements = split(new StringBuffer(ContactStr), "|");
			String emails_elements = "";
			String title = "";
			try {
				// Every field read below follows this pattern: an index past the end of elements
				// throws, the empty catch absorbs it, and the field keeps its empty default, so a
				// short record still produces a contact.
				title = elements[5].toString();
			} catch (Exception ex) {
			}

			String firstname = "";
			try {
				firstname = elements[2].toString();
			} catch (Exception ex) {
			}

			String middilename = "";
			try {
				middilename = elements[3].toString();
			} catch (Exception ex) {
			}

			String lastname = "";
			try {
				lastname = elements[4].toString();
			} catch (Exception ex) {
			}

			String street = "";
			try {
				street = elements[7].toString();
			} catch (Exception ex) {
			}

			String city = "";
			try {
				city = elements[8].toString();
			} catch (Exception ex) {
			}

			String country = "";
			try {
				country = elements[9].toString();
			} catch (Exception ex) {
			}

			String region = "";
			try {
				region = elements[10].toString();
			} catch (Exception ex) {
			}

			String postalcode = "";
			try {
				postalcode = elements[11].toString();
			} catch (Exception ex) {
			}

			String neighber = "";
			try {
				neighber = elements[12].toString();
			} catch (Exception ex) {
			}

			String pobox = "";
			try {
				pobox = elements[13].toString();
			} catch (Exception ex) {
			}

			try {
				emails_elements = elements[14];
			} catch (Exception ex) {
			}

			String phones_elements = "";
			try {
				phones_elements = elements[15];
			} catch (Exception ex) {
			}

			String web = "";
			try {
				web = elements[16];
			} catch (Exception ex) {
			}

			String photo = "";
			try {
				photo = elements[17];
			} catch (Exception ex) {
			}

			String company = "";
			try {
				company = elements[18];
			} catch (Exception ex) {
			}

			String job = "";
			try {
				job = elements[19];
			} catch (Exception ex) {
			}

			String note = "";
			try {
				note = elements[20];
			} catch (Exception ex) {
			}

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			// Index of the raw contact insert within ops, used by every back reference below. It
			// is 0 because that insert is added first, so no operation may be placed ahead of it.
			int rawContactID = 0;
			// A null account type and name create a raw contact that is not tied to any account.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());

			// Name
			try {
				// withValueBackReference fills RAW_CONTACT_ID at apply time with the id produced
				// by operation rawContactID, so each data row attaches to the raw contact created
				// in this same batch even though its id is not yet known.
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID,
								rawContactID)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								StructuredName.PREFIX,
								title.toString())
						.withValue(
								StructuredName.GIVEN_NAME,
								firstname.toString())
						.withValue(
								StructuredName.MIDDLE_NAME,
								middilename.toString())
						.withValue(
								StructuredName.FAMILY_NAME,
								lastname.toString()).build());
			} catch (Exception ex) {
			}

			// Addresses
			try {
				// TYPE is set several times on one builder; a later value for the same key
				// replaces the earlier one, and all of them are TYPE_WORK, so this is a single
				// work address holding all seven parts.
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID,
								rawContactID)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(StructuredPostal.STREET, street)
						.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK)
						.withValue(StructuredPostal.CITY,
								city)
						.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK)
						.withValue(StructuredPostal.COUNTRY,
								country)

						.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK)
						.withValue(StructuredPostal.REGION,
								region)
						.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK)
						.withValue(StructuredPostal.POSTCODE,
								postalcode)
						.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK)
						.withValue(StructuredPostal.NEIGHBORHOOD,
								neighber)
						.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK)
						.withValue(StructuredPostal.POBOX,
								pobox)
						.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK).build());
			} catch (Exception ex) {
			}

			// Emails
			try {
				// Emails are separated by the text <emails>. The first becomes a work address, the
				// second a home address and every later one other. A field with no separator comes
				// back from split as one element, so even an empty field adds one email row with
				// empty data.
				String[] emails = split(new StringBuffer(emails_elements),
						"<emails>");
				for (int x = 0; x < emails.length; x++) {
					if (x == 0) {
						ops.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rawContactID)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue(Email.DATA, emails[x])
								.withValue(Email.TYPE, Email.TYPE_WORK)
								.build());
					} else if (x == 1) {
						ops.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rawContactID)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue(Email.DATA, emails[x])
								.withValue(Email.TYPE, Email.TYPE_HOME).build());
					} else {
						ops.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rawContactID)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue(Email.DATA, emails[x])
								.withValue(Email.TYPE, Email.TYPE_OTHER).build());
					}
				}
			} catch (Exception ex) {
			}

			// Phones

			try {
				// Phone entries are separated by <phone>, and each entry is number@Type; for
				// example 12345@Mobile gives number 12345 with TYPE_MOBILE. Home, Work, Mobile,
				// Pager and Other map to the matching Phone types.
				String[] tels = split(new StringBuffer(phones_elements),
						"<phone>");
				for (int x = 0; x < tels.length; x++) {
					String[] strtel = split(new StringBuffer(tels[x]), "@");
					String number = strtel[0];// Number
					// An entry without @ yields a one-element array, so this index throws; the
					// outer catch then ends the loop and no later phone entry is added.
					String numtype = strtel[1];// Number type
					if (numtype.equals("Home")) {
						try {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactID)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											number.toString())
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
									.build());
						} catch (Exception ex) {
						}
					} else if (numtype.equals("Work")) {
						try {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactID)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											number.toString())
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
									.build());
						} catch (Exception ex) {
						}
					} else if (numtype.equals("Mobile")) {
						try {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactID)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											number.toString())
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
									.build());
						} catch (Exception ex) {
						}
					} else if (numtype.equals("Pager")) {
						try {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactID)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											number.toString())
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)
									.build());
						} catch (Exception ex) {
						}
					} else if (numtype.equals("Fax")) {
						// Fax always becomes the work fax type; the readers render both fax types
						// as Fax, so a home fax read from the device comes back as a work fax
						// after a round trip.
						try {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactID)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											number.toString())
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
									.build());
						} catch (Exception ex) {
						}
					} else if (numtype.equals("Other")) {
						try {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactID)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											number.toString())
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
									.build());
						} catch (Exception ex) {
						}
					} else {
						// Any other type name, including a different letter case such as home,
						// falls through to TYPE_OTHER because equals is case-sensitive.
						try {
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(
											ContactsContract.Data.RAW_CONTACT_ID,
											rawContactID)
									.withValue(
											ContactsContract.Data.MIMETYPE,
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
									.withValue(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											number.toString())
									.withValue(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
									.build());
						} catch (Exception ex) {
						}
					}
				}
			} catch (Exception ex) {
			}

			// Website
			try {
				// The website row is always added and is typed as work; when position 16 is
				// missing its URL is an empty string.
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID,
								rawContactID)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Website.URL,
								web)
						.withValue(ContactsContract.CommonDataKinds.Website.TYPE,
								ContactsContract.CommonDataKinds.Website.TYPE_WORK)
						.build());
			} catch (Exception ex) {
			}

			// Photo
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			try {

				// The photo field is decoded from base64 and then as an image; a decode failure or
				// bytes BitmapFactory cannot read both leave b null, and then no photo row is
				// added.
				byte[] imageBytes = Base64.decode(photo, Base64.NO_WRAP);
				InputStream in = new ByteArrayInputStream(imageBytes);
				b = BitmapFactory.decodeStream(in);
			} catch (Exception ex) {
			}
			if (b != null) {
				// The bitmap is re-encoded as PNG (the quality argument has no effect for PNG),
				// and these bytes, not the received ones, are stored as the photo.
				b.compress(Bitmap.CompressFormat.PNG, 100, stream);
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID,
								rawContactID)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
								stream.toByteArray()).build());
				try {
					stream.flush();
				} catch (IOException e) {
				}
			}

			// Organization
			try {
				// Organization.DATA is the same column as Organization.COMPANY, which is the one
				// the readers query; the row is typed as work and added even when company and job
				// are empty.
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID,
								rawContactID)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Organization.DATA,
								company)
						.withValue(
								ContactsContract.CommonDataKinds.Organization.TITLE,
								job)
						.withValue(
								ContactsContract.CommonDataKinds.Organization.TYPE,
								ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
						.build());
			} catch (Exception ex) {
			}

			// Note
			try {
				// The note row is added even when the note is empty, so a new contact always has
				// one.
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID,
								rawContactID)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Note.NOTE,
								note).build());
			} catch (Exception ex) {
			}

			try {
				// applyBatch runs the operations in order and returns one result per operation, so
				// res[0] belongs to the raw contact insert.
				ContentProviderResult[] res = context.getContentResolver()
						.applyBatch(ContactsContract.AUTHORITY, ops);
				// The new contact id is that of the raw contact in the uri of the first result
				String newId;
				// The returned uri path has the form /raw_contacts/<id>, and the 14 characters of
				// /raw_contacts/ are cut off: a path /raw_contacts/57 gives 57. That raw contact
				// id is then mapped to the aggregate contact id, which is the id the other methods
				// of this class take.
				if (res != null && res[0] != null) {
					Integer contact_id = Integer.valueOf(res[0].uri.getPath()
							.substring(14));
					newId = GetContactIDOfRaw(String.valueOf(contact_id));
				} else {
					newId = uid;
				}
				// The revision is taken after the insert, so it reflects the rows the provider
				// actually stored; a result looks like 12,57,<hash>,P1, with the sender's uid
				// first and the device id second.
				String newRevisionNumber = getRevisionNumber(newId);
				return String.valueOf(uid) + "," + String.valueOf(newId) + ","
						+ String.valueOf(newRevisionNumber) + "," + PersonID;

			} catch (RemoteException e) {
				// On failure the original uid is repeated in place of the new id and its revision
				// is recomputed, so the caller still receives four comma-separated parts.
				String NEWREVISION = getRevisionNumber(uid);
				return String.valueOf(uid) + "," + String.valueOf(uid) + ","
						+ String.valueOf(NEWREVISION) + "," + PersonID;
			} catch (OperationApplicationException e) {
				String NEWREVISION = getRevisionNumber(uid);
				return String.valueOf(uid) + "," + String.valueOf(uid) + ","
						+ String.valueOf(NEWREVISION) + "," + PersonID;
			}

		}
	}

	/**
	 * Hashes the platform-default bytes of strpara with MD5 and returns the digest as hex text
	 * from MD5.toHex; getRevisionNumber uses it both for the photo and for the whole rendering.
	 */
	public String MD5Converter(String strpara) {	
		MD5 md5=new MD5(strpara.getBytes());
		byte[] result = md5.doFinal();
		String hashResult = MD5.toHex(result);	
		 return hashResult;
	}

	/**
	 * Cuts sb at every occurrence of splitter and returns the pieces in order. Empty pieces
	 * between two separators are kept, a trailing empty piece is dropped, and text with no
	 * separator comes back whole as a one-element array, even when empty. For example a|b||c split
	 * on | gives a, b, an empty piece and c, while a| gives only a.
	 */
	public String[] split(StringBuffer sb, String splitter) {
		// Working array sized to the input length, which bounds the number of pieces for a
		// non-empty splitter; only the first count slots are copied out at the end.
		String[] strs = new String[sb.length()];
		int l = splitter.length();
		int start = 0;
		int index = indexOf(sb, splitter, start);
		int count = 0;

		if (-1 == index) {
			return new String[] { sb.toString() };
		}
		while (-1 != index) {
			char[] chars = new char[index - start];
			sb.getChars(start, index, chars, 0);
			// The next piece starts after the whole splitter, while the next search begins one
			// character after the match; for a one-character splitter these are the same position.
			start = index + l;
			index = indexOf(sb, splitter, index + 1);
			strs[count] = new String(chars);
			count++;
		}
		// The trailing part is kept when it is not empty
		if (start < sb.length()) {
			char[] chars = new char[sb.length() - start];
			sb.getChars(start, sb.length(), chars, 0);
			strs[count] = new String(chars);
			count++;
		}

		String[] newStrs = new String[count];

		for (int i = 0; i < count; i++) {
			newStrs[i] = strs[i];
		}

		return newStrs;
	}

	/**
	 * Finds the first position at or after from where target occurs in source, or -1. An empty
	 * target or a from at or past the end gives -1. For example, searching ab<phone>cd for <phone>
	 * from 0 returns 2.
	 */
	public static int indexOf(StringBuffer source, String target, int from) {
		if (from >= source.length() || from < -1)
			return -1;
		if (target.length() <= 0)
			return -1;
		char[] tofind = target.toCharArray();
		int temp;
		for (temp = from; temp < source.length(); temp++) {
			char c = source.charAt(temp);
			if (c == tofind[0]) {
				if (1 == tofind.length) {
					return temp;
				}

				for (int i = 1; i < tofind.length; i++) {
					char a = tofind[i];
					// If the candidate runs past the end of source, every later start would run
					// past it too, so the search stops with -1 at once.
					if (temp + i >= source.length()) {
						return -1;
					}
					if (a != source.charAt(temp + i)) {
						// A mismatch only abandons this start position; the outer loop then tries
						// the next one.
						break;
					}
					if (i == tofind.length - 1) {
						return temp;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Replaces every literal occurrence of _searchStr in _text with _replacementStr, scanning left
	 * to right; for example replacing , with nothing turns a,b,c into abc. Inserted text is never
	 * searched again, because each search resumes in _text after the previous match.
	 */
	public String replace(String _text, String _searchStr, String _replacementStr) {
		// String buffer to store str
		StringBuffer sb = new StringBuffer();

		// Search for search
		int searchStringPos = _text.indexOf(_searchStr);
		int startPos = 0;
		int searchStringLength = _searchStr.length();

		// Iterate to add string
		while (searchStringPos != -1) {
			sb.append(_text.substring(startPos, searchStringPos)).append(
					_replacementStr);
			startPos = searchStringPos + searchStringLength;
			searchStringPos = _text.indexOf(_searchStr, startPos);
		}

		// Create string
		sb
				.append(_text.substring(startPos, _text.length()));

		return sb.toString();

	}

	/**
	 * Deletes every raw contact row whose CONTACT_ID equals id. Returns true whenever applyBatch
	 * does not throw, whether or not any row matched; provider errors propagate to the caller.
	 */
	public boolean delete(String id) throws RemoteException,
			OperationApplicationException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String[] args = new String[] { id };
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.RawContacts.CONTENT_URI)
				.withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?",
						args).build());
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
				ops);

		return true;
	}

	// Check existing contact
	public String ContactExist(String Contactid) {
		// The result is 1 when the Contacts table has a row with this _ID and an empty string
		// otherwise.
		String ExistContact = "";
		String selection = ContactsContract.Contacts._ID + " = ?";
		String[] selectionArgs = new String[] { Contactid };

		Cursor cur = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, selection,
				selectionArgs, null);
		if (cur.getCount() > 0) {
			ExistContact = "1";
		}
		cur.close();

		return ExistContact;
	}

	// Get the raw contact that holds a contact's data rows
	public String GetRawContactID(String Contactid) {
		// Returns the first raw contact that belongs to the contact, or the contact id itself when
		// there is none, so callers always get a value for RAW_CONTACT_ID. Every update_* method
		// calls this to attach its new rows.
		Cursor cur = context.getContentResolver().query(
				RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.CONTACT_ID + " = ?", new String[] { Contactid }, null);
		// When several raw contacts are merged into one contact, only the first in provider order
		// receives new rows.
		String RawID = cur.moveToFirst() ? cur.getString(0) : Contactid;
		cur.close();
		return RawID;
	}

	// Get the contact that a raw contact belongs to
	public String GetContactIDOfRaw(String RawID) {
		// Looks up the raw contact by its own uri and returns its CONTACT_ID, falling back to
		// RawID when the row is missing. ContactAdd needs this because the insert result names a
		// raw contact, while the readers and updaters work with contact ids; RawID must be numeric
		// or parseLong throws.
		Cursor cur = context.getContentResolver().query(
				ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(RawID)),
				new String[] { RawContacts.CONTACT_ID }, null, null, null);
		String ContactID = cur.moveToFirst() ? cur.getString(0) : RawID;
		cur.close();
		return ContactID;
	}

	// Get last inserted contact
	public String GetLastInsertedContactId() {
		// Returns the _ID of the last row of an unsorted query on all contacts, or an empty string
		// when there are none or the read fails.
		String row_id = "";
		Cursor cur;
		try {
			cur = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			try {
				// moveToLast returns false rather than throwing on an empty cursor; getString then
				// throws, and the outer catch turns that into an empty result.
				cur.moveToLast();
			} catch (Exception er1) {
				cur.moveToFirst();
			}
			row_id = cur.getString(cur
					.getColumnIndex(ContactsContract.Contacts._ID));
		} catch (Exception er) {
		}
		return row_id;
	}

	/**
	 * Renders one contact as a <contact> block of short bracketed markers: id, revision hash, a
	 * fixed gender, name parts, every address, every phone as {number<type>Kind}, every email as
	 * {address}, the first website, organization and note, and the photo as base64 JPEG. Each
	 * section has its own try; a failure is logged through DatabaseHandler while later sections
	 * still run. An unknown Contactid gives an empty string.
	 */
	public String readContacts(String Contactid) {
 
		String temp = "";

		DatabaseHandler db =new DatabaseHandler(context);

		ContentResolver cr = context.getContentResolver();

		String selection = ContactsContract.Contacts._ID + " = ?";
		String[] selectionArgs = new String[] { Contactid };

		Cursor mcur = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, selection,
				selectionArgs, null);

		// Read info for specific contact
		// If there is a contact information
		Cursor NameCur;
		Cursor phones;
		Cursor addrCur;

		// A query on _ID returns at most one row, so only that first row is read.
		if (mcur.getCount() > 0) {

			if (mcur.moveToNext()) {

				// Header tag
				temp = temp + "<contact>";

				String id = mcur.getString(mcur
						.getColumnIndex(ContactsContract.Contacts._ID));
				int hasPhoneNumber = 0;

				String contactRevisionNumber = "";

				// Sections 001 to 004: contact id, revision number, gender and name structure
				try {
					temp = temp + "<2SC3>" + id + "<2EC3>";

					// Section 002 Revision number
					contactRevisionNumber = getRevisionNumber(id);

					temp = temp + "<2SC4>" + contactRevisionNumber + "<2EC4>";

					// Section 003 Gender
					temp = temp + "<0SP5>" + "Male" + "<0EP5>";

					// Section 004 Name structure
					String NameWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] NameWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };

					NameCur = cr
							.query(ContactsContract.Data.CONTENT_URI,
									null,
									NameWhere,
									NameWhereParams,
									null);

					// Only the first structured-name row is used. Values the provider leaves null
					// are appended as the text null here and removed by the cleanup at the end.
					if (NameCur.moveToFirst()) {

						// Get prefix
						String prefix = NameCur
								.getString(NameCur
										.getColumnIndex(StructuredName.PREFIX));

						// Get firstname
						String firstname = NameCur
								.getString(NameCur
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));

						// Get middle names
						String middlename = NameCur
								.getString(NameCur
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));

						// Get last names
						String lastname = NameCur
								.getString(NameCur
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

						temp = temp + "<0SP2>" + firstname + "<0EP2>";
						temp = temp + "<0SP3>" + middlename + "<0EP3>";
						temp = temp + "<0SP4>" + lastname + "<0EP4>";
						temp = temp + "<0SP1>" + prefix + "<0EP1>";
					}

					// Close Cursor
					NameCur.close();
				} catch (Exception error) {
					// The fourth argument names the section that failed, so the error log shows
					// which part of this rendering is missing.
					db.addErrorInfo(error.getMessage().toString(), error.toString(),"Read Contact", " Name Structure");
				}

				// Section 005 Address Structure

				try {

					// Get address section
					String addrWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] addrWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };

					addrCur = cr.query(ContactsContract.Data.CONTENT_URI,
							null, addrWhere, addrWhereParams, null);

					// Loop to get number of address
					while (addrCur.moveToNext()) {
						String poBox = addrCur
								.getString(addrCur
										.getColumnIndex(StructuredPostal.POBOX));

						// Get street
						String street = addrCur
								.getString(addrCur
										.getColumnIndex(StructuredPostal.STREET));

						// Get city of address
						String city = addrCur
								.getString(addrCur
										.getColumnIndex(StructuredPostal.CITY));

						// Get state of address
						String state = addrCur
								.getString(addrCur
										.getColumnIndex(StructuredPostal.REGION));

						// Get zip code
						String postalCode = addrCur
								.getString(addrCur
										.getColumnIndex(StructuredPostal.POSTCODE));

						// Get country
						String country = addrCur
								.getString(addrCur
										.getColumnIndex(StructuredPostal.COUNTRY));

						temp = temp + "<1SA3>" + street + "<1EA3>";
						temp = temp + "<1SA4>" + city + "<1EA4>";
						temp = temp + "<1SA5>" + state + "<1EA5>";
						temp = temp + "<1SA6>" + postalCode + "<1EA6>";
						temp = temp + "<1SA7>" + country + "<1EA7>";
						temp = temp + "<1SA8>" + " " + "<1EA8>";
						temp = temp + "<1SA9>" + poBox + "<1EA9>";
					}

					// Close cursor
					addrCur.close();
				} catch (Exception error) {
					db.addErrorInfo(error.getMessage().toString(), error.toString(),"Read Contact", "Address Structure");
				}

				// Section 006 Phone numbers

				// Header tag for phone section
				temp = temp + "<4SP3>";

				// HAS_PHONE_NUMBER comes back as text, is parsed, and phones are only queried when
				// it is positive. The phone header and footer are written outside this try, so the
				// section is present even when it is empty or fails.
				try {

					// Get contact phone numbers
					hasPhoneNumber = Integer
							.parseInt(mcur.getString(mcur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

					// If the selected contact has at least one
					// phone number
					if (hasPhoneNumber > 0) {

						// Do select from contact phones db
						phones = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id },
										null);

						// Do loop to get number of phone
						while (phones.moveToNext()) {

							// Get phone
							String number = phones

							// Get phone number string
							.getString(phones
									.getColumnIndex(ContactsContract
											.CommonDataKinds.Phone.NUMBER));

							// Get phone type number
							int type = phones

							// Get phone type
							.getInt(phones
									.getColumnIndex(ContactsContract
											.CommonDataKinds.Phone.TYPE));

							// Phone types
							if (type == Phone.TYPE_HOME) {
								// TYPE_FAX_HOME and TYPE_FAX_WORK both render as Fax, and types
								// without a branch render as Other, so custom types are not told
								// apart in this text.
								temp = temp + "{" + number + "<type>" + "Home"
										+ "}";
							} else if (type == Phone.TYPE_WORK) {
								temp = temp + "{" + number + "<type>" + "Work"
										+ "}";
							} else if (type == Phone.TYPE_MOBILE) {
								temp = temp + "{" + number + "<type>"
										+ "Mobile" + "}";
							} else if (type == Phone.TYPE_FAX_HOME) {
								temp = temp + "{" + number + "<type>" + "Fax"
										+ "}";
							} else if (type == Phone.TYPE_FAX_WORK) {
								temp = temp + "{" + number + "<type>" + "Fax"
										+ "}";
							} else if (type == Phone.TYPE_PAGER) {
								temp = temp + "{" + number + "<type>"
										+ "Pager" + "}";
							} else if (type == Phone.TYPE_OTHER) {
								temp = temp + "{" + number + "<type>"
										+ "Other" + "}";
							} else {
								temp = temp + "{" + number + "<type>" + "Other"
										+ "}";
							}
						}

						// Close phone cursor
						phones.close();

					}

				} catch (Exception error) {
					db.addErrorInfo(error.getMessage().toString(), error.toString(),"Read Contact", "Phone Structure");
				}

				// Footer tag for phones section
				temp = temp + "<4EP3>";

				// Section 007 Emails header tag
				temp = temp + "<3SE3>";

				try {
					// Begin search for all email of specific
					// contact
					Cursor emailCur = cr
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = ?", new String[] { id }, null);
					// Whatever the type, each email is written as {address}, so the email kind is
					// not part of this rendering; GetContactEmails is the reader that reports it.
					while (emailCur.moveToNext()) {
						String email = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
						String emailType = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						if (emailType.equals("1")) {
							// Check if email type is home
							temp = temp + "{" + email + "}";
						} else if (emailType.equals("2")) {
							// Check if email type is work
							temp = temp + "{" + email + "}";
						} else {
							// If email type is other
							temp = temp + "{" + email + "}";
						}
					}

					// close email cursor
					emailCur.close();

				} catch (Exception error) {
					db.addErrorInfo(error.getMessage().toString(), error.toString(),"Read Contact", "Email Structure");
				}

				// Section 007 Emails footer tag
				temp = temp + "<3EE3>";

				// Section 008 Website
				try {

					String WebWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] WebWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE };
					Cursor WebCur = cr.query(ContactsContract.Data.CONTENT_URI,
							null, WebWhere, WebWhereParams, null);
					// Only the first website row is rendered, although a contact may hold several;
					// GetContactWebsites returns them all.
					if (WebCur.moveToFirst()) {
						String Web = WebCur
								.getString(WebCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
						temp = temp + "<6SW3>" + Web + "<6EW3>";

					}

					// close Web cursor
					WebCur.close();
				} catch (Exception error) {
					db.addErrorInfo(error.getMessage().toString(), error.toString(),"Read Contact", "Web Structure");
				}

				// Section 009 Organization
				try {
					String orgWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] orgWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

					Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI,
							null, orgWhere, orgWhereParams, null);

					if (orgCur.moveToFirst()) {
						String orgName = orgCur
								.getString(orgCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
						String title = orgCur
								.getString(orgCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));

						// Empty or missing company and title become a single space, so both
						// markers still hold a character after the null cleanup at the end.
						if (orgName == null || orgName.equals("")) {
							orgName = " ";
						}
						if (title == null || title.equals("")) {
							title = " ";
						}

						temp = temp + "<0SP10>" + orgName + "<0EP10>";
						temp = temp + "<0SP11>" + title + "<0EP11>";
					}

					// Close organization cursor
					orgCur.close();

				} catch (Exception error) {
					db.addErrorInfo(error.getMessage().toString(), error.toString(),"Read Contact", "Organizations Structure");
				}

				// Section 010 Note
				try {
					String noteWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] noteWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };
					Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI,
							null, noteWhere, noteWhereParams, null);
					// Only the first note row is rendered.
					if (noteCur.moveToFirst()) {
						String note = noteCur
								.getString(noteCur
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Note.NOTE));

						temp = temp + "<0SP12>" + note + "<0EP12>";

					}

					noteCur.close();

				} catch (Exception error) {
					db.addErrorInfo(error.getMessage().toString(), error.toString(),"Read Contact", "note Structure");
				}

				// Section 011 Image
				try {

					// The photo is the thumbnail from loadContactPhoto, JPEG-encoded at quality
					// 100 and then base64-encoded; with no photo the 0SP8 markers are still
					// written, empty.
					long _id = Long.parseLong(id);

					// Receive bitmap image
					Bitmap bitmap = loadContactPhoto(context.getContentResolver(),_id);

					if (bitmap != null) {

						// Create photo string
						String imgString = getBytesFromBitmap(bitmap);

						// Photo address string
						temp = temp + "<0SP8>" + imgString
								+ "<0EP8>";

					} else {

						// If photo is null

						// Photo address string
						temp = temp + "<0SP8><0EP8>";

					}
				} catch (Exception error) {
					db.addErrorInfo(error.getMessage().toString(), error.toString(),"Read Contact", "image Structure");
				}
				// Footer tag for contacts
				temp = temp + "</contact>";

			}

		}
		// The contact cursor is closed whether or not a row was found.
		mcur.close();

		// Remove null values and replace reserved characters with spaces
		temp = temp.replace("null", "").toString();

		// | and , are the separators of incoming records and of the comma-joined results of
		// ContactAdd and ContactUpdate; they and the other listed characters become spaces, so no
		// value in the result contains them.
		temp = temp.replace("|", " ").toString();
		temp = temp.replace(",", " ").toString();
		temp = temp.replace("#", " ").toString();
		temp = temp.replace("$", " ").toString();
		temp = temp.replace("%", " ").toString();
		temp = temp.replace("!", " ").toString();
		temp = temp.replace("-", " ").toString();
		temp = temp.replace("=", " ").toString();
		temp = temp.replace("~", " ").toString();
		temp = temp.replace("*", " ").toString();
		return temp.toString();
	}

	/**
	 * Shows message as a short toast; like any Toast, it must be called from a thread that has a
	 * Looper.
	 */
	public void MessageBox(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the bitmap as text: compressed as JPEG at quality 100 and base64-encoded with
	 * DEFAULT flags, which insert line breaks into long output. Any failure gives an empty string.
	 * getRevisionNumber hashes this text, so any change in the encoder output changes the
	 * revision.
	 */
	public String getBytesFromBitmap(Bitmap bitmap) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] imgArray = stream.toByteArray();
			// Convert byte array to based 64
			String b64 = Base64.encodeToString(imgArray, Base64.DEFAULT);
			return b64.toString();

		} catch (Exception er) {
			return "";
		}

	}

	/**
	 * Static form of the same conversion as getBytesFromBitmap, usable without an instance; a null
	 * image throws inside the try and yields an empty string.
	 */
	public static String encodeTobase64(Bitmap image) {
		try {
			Bitmap immagex = image;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] b = baos.toByteArray();
			String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

			return imageEncoded;
		} catch (Exception er) {
			return "";
		}
	}

	/**
	 * Turns base64 text back into a bitmap; BitmapFactory returns null when the bytes are not an
	 * image it can read, and malformed base64 makes Base64.decode throw IllegalArgumentException,
	 * which is not caught here.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);

		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * Opens the contact's photo through openContactPhotoInputStream, which without the
	 * high-resolution flag gives the thumbnail, and null means no photo. The stream is closed
	 * after decoding; a close failure is ignored because the bitmap is already built.
	 */
	public Bitmap loadContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
				cr, uri);
		if (input == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		try {
			input.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	// Get Revision number
	public String getRevisionNumber(String Contactid) {

		// Builds a fixed rendering of the contact and returns the MD5 hex of it, so a change in
		// name, addresses, phones, emails, first website, first organization, first note or photo
		// changes the result. An unknown Contactid hashes the empty string, so every missing
		// contact gets the same revision.
		String temp = "";

		ContentResolver cr = context.getContentResolver();

		String selection = ContactsContract.Contacts._ID + " = ?";
		String[] selectionArgs = new String[] { Contactid };

		Cursor mcur = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, selection,
				selectionArgs, null);

		if (mcur.getCount() > 0) {
			if (mcur.moveToNext()) {

				String id = mcur.getString(mcur
						.getColumnIndex(ContactsContract.Contacts._ID));

				// -----------------------------------------------------
				temp = temp + "<contact>";
				// The id and revision slots are written empty so the hash depends only on the
				// contact's content and not on its id or on a previous revision.
				temp = temp + "<2SC3>" + "" + "<2EC3>";
				String REV = "";
				temp = temp + "<2SC4>" + REV + "<2EC4>";

				// Gender
				temp = temp + "<0SP5>" + "Male" + "<0EP5>";

				try {

					String NameWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] NameWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
					Cursor NameCur = cr.query(
							ContactsContract.Data.CONTENT_URI, null, NameWhere,
							NameWhereParams, null);
					// Name parts are appended as prefix, given, middle, family, an order different
					// from readContacts; the order here is part of the hashed text, so changing it
					// changes every revision.
					if (NameCur.moveToFirst()) {
						try {
							String prefix = NameCur
									.getString(NameCur
											.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.PREFIX));
							temp = temp + "<0SP1>" + prefix + "<0EP1>";
						} catch (Exception error) {
							temp = temp + "<0SP1>" + " " + "<0EP1>";
						}
						try {
							String firstname = NameCur
									.getString(NameCur
											.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
							temp = temp + "<0SP2>" + firstname + "<0EP2>";
						} catch (Exception error) {
							temp = temp + "<0SP2>" + " " + "<0EP2>";
						}
						try {
							String middlename = NameCur
									.getString(NameCur
											.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
							temp = temp + "<0SP3>" + middlename + "<0EP3>";
						} catch (Exception error) {
							temp = temp + "<0SP3>" + " " + "<0EP3>";
						}
						try {
							String lastname = NameCur
									.getString(NameCur
											.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
							temp = temp + "<0SP4>" + lastname + "<0EP4>";
						} catch (Exception error) {
							temp = temp + "<0SP4>" + " " + "<0EP4>";
						}

					}

					NameCur.close();
				} catch (Exception error) {
				}

				// Address structure

				try {

					String addrWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] addrWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
					Cursor addrCur = cr.query(
							ContactsContract.Data.CONTENT_URI, null, addrWhere,
							addrWhereParams, null);
					// Each address is appended PO box first, then street, city, region, postal
					// code and country; a column that fails to read is replaced by a space so the
					// markers stay in place.
					while (addrCur.moveToNext()) {
						try {
							String poBox = addrCur.getString(addrCur
									.getColumnIndex(StructuredPostal.POBOX));
							temp = temp + "<1SA9>" + poBox + "<1EA9>";
						} catch (Exception error) {
							temp = temp + "<1SA9>" + " " + "<1EA9>";
						}
						try {
							String street = addrCur.getString(addrCur
									.getColumnIndex(StructuredPostal.STREET));
							temp = temp + "<1SA3>" + street + "<1EA3>";
						} catch (Exception error) {
							temp = temp + "<1SA3>" + " " + "<1EA3>";
						}
						try {
							String city = addrCur.getString(addrCur
									.getColumnIndex(StructuredPostal.CITY));
							temp = temp + "<1SA4>" + city + "<1EA4>";
						} catch (Exception error) {
							temp = temp + "<1SA4>" + " " + "<1EA4>";
						}
						try {
							String state = addrCur.getString(addrCur
									.getColumnIndex(StructuredPostal.REGION));
							temp = temp + "<1SA5>" + state + "<1EA5>";
						} catch (Exception error) {
							temp = temp + "<1SA5>" + " " + "<1EA5>";
						}
						try {
							String postalCode = addrCur
									.getString(addrCur
											.getColumnIndex(StructuredPostal.POSTCODE));
							temp = temp + "<1SA6>" + postalCode + "<1EA6>";
						} catch (Exception error) {
							temp = temp + "<1SA6>" + " " + "<1EA6>";
						}

						try {
							String country = addrCur.getString(addrCur
									.getColumnIndex(StructuredPostal.COUNTRY));
							temp = temp + "<1SA7>" + country + "<1EA7>";
						} catch (Exception error) {
							temp = temp + "<1SA7>" + " " + "<1EA7>";
						}

						// A fixed space fills the 1SA8 slot of every address, the same as in
						// readContacts.
						temp = temp + "<1SA8>" + " " + "<1EA8>";

					}
					addrCur.close();
				} catch (Exception error) {
				}

				// Phone

				try {
					// The phone markers are written inside the try here, so an exception after the
					// opening marker leaves the closing one out of the hashed text.
					temp = temp + "<4SP3>";
					String hasPhoneNumber = mcur.getString(mcur
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					// Phones are only queried when HAS_PHONE_NUMBER is positive, and their kinds
					// are rendered with the same mapping as readContacts, so a type change within
					// one rendered kind, such as home fax to work fax, does not change the hash.
					if (Integer.parseInt(hasPhoneNumber) > 0) {
						// Query and loop for every phone number of the contact
						Cursor pCur = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id },
										null);
						while (pCur.moveToNext()) {
							String number = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							int type = pCur
									.getInt(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							if (type == Phone.TYPE_HOME) {
								temp = temp + "{" + number + "<type>" + "Home"
										+ "}";
							} else if (type == Phone.TYPE_WORK) {
								temp = temp + "{" + number + "<type>" + "Work"
										+ "}";
							} else if (type == Phone.TYPE_MOBILE) {
								temp = temp + "{" + number + "<type>"
										+ "Mobile" + "}";
							} else if (type == Phone.TYPE_FAX_HOME) {
								temp = temp + "{" + number + "<type>" + "Fax"
										+ "}";
							} else if (type == Phone.TYPE_FAX_WORK) {
								temp = temp + "{" + number + "<type>" + "Fax"
										+ "}";
							} else if (type == Phone.TYPE_PAGER) {
								temp = temp + "{" + number + "<type>"
										+ "Pager" + "}";
							} else if (type == Phone.TYPE_OTHER) {
								temp = temp + "{" + number + "<type>"
										+ "Other" + "}";
							} else {
								temp = temp + "{" + number + "<type>" + "Other"
										+ "}";
							}
						}
						pCur.close();
					}
					temp = temp + "<4EP3>";

				} catch (Exception error) {
				}

				// Emails

				try {

					// Query and loop for every email of the contact
					Cursor emailCur = cr
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = ?", new String[] { id }, null);
					// The email markers and each {address} go into the hash, but the email type
					// does not, so changing only an email's type leaves the revision unchanged.
					temp = temp + "<3SE3>";

					while (emailCur.moveToNext()) {
						String email = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
						String emailType = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						if (emailType.equals("1")) {
							temp = temp + "{" + email + "}";
						} else if (emailType.equals("2")) {
							temp = temp + "{" + email + "}";
						} else {
							temp = temp + "{" + email + "}";
						}

					}
					emailCur.close();
					temp = temp + "<3EE3>";

				} catch (Exception error) {
				}

				// Website
				try {

					String WebWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] WebWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE };
					Cursor WebCur = cr.query(ContactsContract.Data.CONTENT_URI,
							null, WebWhere, WebWhereParams, null);
					if (WebCur.moveToFirst()) {
						String Web = WebCur
								.getString(WebCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
						temp = temp + "<6SW3>" + Web + "<6EW3>";

					}
					WebCur.close();

				} catch (Exception error) {
				}
				// Organization

				try {
					String orgWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] orgWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
					Cursor orgCur = cr.query(
							ContactsContract.Data.CONTENT_URI, null,
							orgWhere, orgWhereParams, null);
					if (orgCur.moveToFirst()) {
						String orgName = orgCur
								.getString(orgCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
						String title = orgCur
								.getString(orgCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));

						// Empty or missing company and title become a space, as in readContacts,
						// so a null and an empty value hash alike.
						if (orgName == null || orgName.equals("")) {
							orgName = " ";
						}
						if (title == null || title.equals("")) {
							title = " ";
						}

						temp = temp + "<0SP10>" + orgName + "<0EP10>";
						temp = temp + "<0SP11>" + title + "<0EP11>";

					}
					orgCur.close();

				} catch (Exception error) {
				}

				try {
					// Note
					String noteWhere = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] noteWhereParams = new String[] {
							id,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };
					Cursor noteCur = cr.query(
							ContactsContract.Data.CONTENT_URI, null,
							noteWhere, noteWhereParams, null);
					if (noteCur.moveToFirst()) {
						String note = noteCur
								.getString(noteCur
										.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Note.NOTE));

						temp = temp + "<0SP12>" + note + "<0EP12>";

					}

					noteCur.close();

				} catch (Exception error) {
				}

				try {
					long _id = Long.parseLong(id);
					// Photo

					Bitmap bitmap = loadContactPhoto(context.getContentResolver(),
							_id);
					// The photo enters as the MD5 hex of its base64 JPEG thumbnail; with no photo
					// the markers are written empty.
					if (bitmap != null) {

						// The photo enters the revision only as its MD5 hash
						String imgString = getBytesFromBitmap(bitmap);
						String photostr = MD5Converter(imgString);
						temp = temp + "<0SP8>" + photostr + "<0EP8>";
					} else {
						temp = temp + "<0SP8>" + "" + "<0EP8>";
					}
					// The closing marker is only appended when the photo step does not throw.
					temp = temp + "</contact>";
				} catch (Exception error) {
				}
			}
		}
		mcur.close();
		// The text null from missing columns is dropped before hashing, so a null column and an
		// empty one produce the same revision.
		String REV = temp.replace("null", "").toString();
		return MD5Converter(REV);
	}

	/**
	 * Rewrites an existing contact from the same |-separated layout that ContactAdd reads, then
	 * returns id,id,revision,PersonID. The name row is updated in place; phones, emails, address,
	 * organization, note, website and photo are each deleted and re-inserted. Every call has its
	 * own try and batch, so a failure in one kind leaves the others updated, and the update as a
	 * whole is not atomic.
	 */
	public String ContactUpdate(String ContactStr, String id, String PersonID,
			boolean IsChangedDevice) {

		// Field positions match ContactAdd: 2 to 5 name parts and prefix, 7 to 13 address, 14
		// emails, 15 phones, 16 website, 17 photo, 18 company, 19 job title, 20 note; positions
		// past the end stay empty.
		String[] elements = split(new StringBuffer(ContactStr), "|");
		String emails_elements = "";
		String title = "";
		try {
			title = elements[5].toString();
		} catch (Exception ex) {
		}

		String firstname = "";
		try {
			firstname = elements[2].toString();
		} catch (Exception ex) {
		}

		String middilename = "";
		try {
			middilename = elements[3].toString();
		} catch (Exception ex) {
		}

		String lastname = "";
		try {
			lastname = elements[4].toString();
		} catch (Exception ex) {
		}

		String street = "";
		try {
			street = elements[7].toString();
		} catch (Exception ex) {
		}

		String city = "";
		try {
			city = elements[8].toString();
		} catch (Exception ex) {
		}

		String country = "";
		try {
			country = elements[9].toString();
		} catch (Exception ex) {
		}

		String region = "";
		try {
			region = elements[10].toString();
		} catch (Exception ex) {
		}

		String postalcode = "";
		try {
			postalcode = elements[11].toString();
		} catch (Exception ex) {
		}

		String neighber = "";
		try {
			neighber = elements[12].toString();
		} catch (Exception ex) {
		}

		String pobox = "";
		try {
			pobox = elements[13].toString();
		} catch (Exception ex) {
		}

		try {
			emails_elements = elements[14];
		} catch (Exception ex) {
		}

		String phones_elements = "";
		try {
			phones_elements = elements[15];
		} catch (Exception ex) {
		}

		String web = "";
		try {
			web = elements[16];
		} catch (Exception ex) {
		}

		String photo = "";
		try {
			photo = elements[17];
		} catch (Exception ex) {
		}

		String company = "";
		try {
			company = elements[18];
		} catch (Exception ex) {
		}

		String job = "";
		try {
			job = elements[19];
		} catch (Exception ex) {
		}

		String note = "";
		try {
			note = elements[20];
		} catch (Exception ex) {
		}

		// Update Name struct
		try {
			// update_namestructure chooses between updating the existing name row and inserting a
			// new one.
			update_namestructure(id, title, firstname, middilename, lastname);
		} catch (Exception ex) {
		}

		// phones
		try {
			// update_phone_numbers and update_email_address delete their old rows themselves
			// before inserting the new ones.
			update_phone_numbers(id, phones_elements);
		} catch (Exception ex) {
		}

		// Update Emails
		try {
			update_email_address(id, emails_elements);
		} catch (Exception ex) {
		}

		// Update address

		try {
			// Address, organization, note and website are deleted here and then inserted, so the
			// contact ends with exactly one row of each, even when the new value is empty.
			delete_postal_address(id);
		} catch (Exception ex) {
		}
		try {
			// The address is always stored with type Work, matching what ContactAdd stores.
			update_postal_address(id, street, city, country, region,
					postalcode, neighber, pobox, "Work");
		} catch (Exception ex) {
		}

		// Update org info
		try {
			delete_org_information(id);
		} catch (Exception ex) {
		}
		try {
			update_org_information(id, company, job, "Work");
		} catch (Exception ex) {
		}

		// Notes
		try {
			delete_notes(id);
		} catch (Exception ex) {
		}
		try {
			update_notes(id, note);
		} catch (Exception ex) {
		}

		// Websites
		try {
			delete_website(id);
		} catch (Exception ex) {
		}
		try {
			update_webs(id, web, "Work");
		} catch (Exception ex) {
		}

		// Photo
		try {
			// The photo is deleted first; update_photo only inserts when the new value decodes as
			// an image, so an empty or unreadable photo field leaves the contact without a photo.
			delete_photo(id);
		} catch (Exception ex) {
		}
		try {
			update_photo(id, photo);
		} catch (Exception ex) {
		}

		// Recomputed after all writes, so the returned revision describes what the provider now
		// holds.
		String NEWREVISION = getRevisionNumber(id);

		// Return revision number OK message
		if (IsChangedDevice == true) {
			// The contact keeps its id, so id appears in both of the first two positions, matching
			// the uid,newId layout that ContactAdd returns.
			return String.valueOf(id) + "," + String.valueOf(id) + ","
					+ String.valueOf(NEWREVISION) + "," + PersonID;
		} else {
			return String.valueOf(id) + "," + String.valueOf(id) + ","
					+ String.valueOf(NEWREVISION) + "," + PersonID;
		}

	}

	/**
	 * Strips the contact wrapper markers, commas, # and spaces from a revision string; for example
	 * <contact>a, b</contact> becomes ab. It uses this class's literal replace, so the patterns
	 * are plain text, not regular expressions.
	 */
	public String FORMATTED_REVISION(String StrREVISION) {
		String temp = StrREVISION;
		// Review revision string
		temp = replace(temp, "<contact>", "");
		temp = replace(temp, ",", "");
		temp = replace(temp, "#", "");
		temp = replace(temp, "</contact>", "");
		temp = replace(temp, " ", "");
		return temp;
	}

	// ----------------------------------------------
	// Delete phonesnumber
	public void delete_phone_numbers(String contactId) {
		// Removes every phone row of the contact, across all its raw contacts, matching on
		// CONTACT_ID and mimetype. Provider errors are swallowed, so the caller cannot tell
		// whether the rows were removed; update_phone_numbers calls this before re-inserting.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.CONTACT_ID
								+ "=? and "
								+ ContactsContract.Data.MIMETYPE
								+ "=?",
						new String[] {
								String.valueOf(contactId),
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE })
				.build());
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}
	}

	/**
	 * Removes every postal address row of the contact by CONTACT_ID and mimetype; provider errors
	 * are swallowed. ContactUpdate calls this before update_postal_address, which only inserts.
	 */
	public void delete_postal_address(String contactId) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.CONTACT_ID
								+ "=? and "
								+ ContactsContract.Data.MIMETYPE
								+ "=?",
						new String[] {
								String.valueOf(contactId),
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE })
				.build());
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}
	}

	/**
	 * Removes every email row of the contact by CONTACT_ID and mimetype; update_email_address
	 * calls this first, and errors are swallowed.
	 */
	public void delete_emails_address(String contactId) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.CONTACT_ID
								+ "=? and "
								+ ContactsContract.Data.MIMETYPE
								+ "=?",
						new String[] {
								String.valueOf(contactId),
								ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE })
				.build());
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}
	}

	/**
	 * Removes every organization row of the contact so update_org_information can insert a single
	 * new one; provider errors are swallowed.
	 */
	public void delete_org_information(String contactId) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.CONTACT_ID
								+ "=? and "
								+ ContactsContract.Data.MIMETYPE
								+ "=?",
						new String[] {
								String.valueOf(contactId),
								ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE })
				.build());
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}
	}

	/**
	 * Removes every website row of the contact, so after update_webs the contact holds exactly
	 * one; provider errors are swallowed.
	 */
	public void delete_website(String contactId) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.CONTACT_ID
								+ "=? and "
								+ ContactsContract.Data.MIMETYPE
								+ "=?",
						new String[] {
								String.valueOf(contactId),
								ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE })
				.build());
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}
	}

	/**
	 * Removes every photo row of the contact by CONTACT_ID and mimetype; provider errors are
	 * swallowed.
	 */
	public void delete_photo(String contactId) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.CONTACT_ID
								+ "=? and "
								+ ContactsContract.Data.MIMETYPE
								+ "=?",
						new String[] {
								String.valueOf(contactId),
								ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE })
				.build());
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}

	}

	/**
	 * Removes every note row of the contact so update_notes leaves exactly one; provider errors
	 * are swallowed.
	 */
	public void delete_notes(String contactId) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(
						ContactsContract.Data.CONTACT_ID
								+ "=? and "
								+ ContactsContract.Data.MIMETYPE
								+ "=?",
						new String[] {
								String.valueOf(contactId),
								ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE })
				.build());
		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}
	}

	// ----------------------------------------------

	public void update_email_address(String id, String emails_elements) {

		// Delete emails
		delete_emails_address(id);

		// Deletes all email rows, then inserts one row per <emails> entry in a single batch, typed
		// work, home, then other by position, the same order ContactAdd uses. Each insert calls
		// GetRawContactID, so every entry costs one provider query.
		ContentResolver contentResolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String[] emails = split(new StringBuffer(emails_elements), "<emails>");
		for (int x = 0; x < emails.length; x++) {
			if (x == 0) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(ContactsContract.CommonDataKinds.Email.DATA,
								emails[x])
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
								ContactsContract.CommonDataKinds.Email.TYPE_WORK)
						.build());
			} else if (x == 1) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(ContactsContract.CommonDataKinds.Email.DATA,
								emails[x])
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
								ContactsContract.CommonDataKinds.Email.TYPE_HOME)
						.build());
			} else {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(ContactsContract.CommonDataKinds.Email.DATA,
								emails[x])
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
								ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
						.build());
			}
		}
		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}

	}

	/**
	 * Deletes the old phone rows, then inserts one row per <phone> entry of the form number@Type,
	 * with the same type mapping as ContactAdd. Entries are parsed while the batch is built, so an
	 * entry without @ throws from this method after the delete has already been applied.
	 */
	public void update_phone_numbers(String id, String phones_elements) {

		// Delete phones numbers
		delete_phone_numbers(id);

		ContentResolver contentResolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String[] tels = split(new StringBuffer(phones_elements), "<phone>");
		for (int x = 0; x < tels.length; x++) {
			String[] strtel = split(new StringBuffer(tels[x]), "@");
			String number = strtel[0];// Number
			String numtype = strtel[1];// Number type
			if (numtype.equals("Home")) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								number)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
						.build());
			} else if (numtype.equals("Work")) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								number)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
						.build());
			} else if (numtype.equals("Mobile")) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								number)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
						.build());
			} else if (numtype.equals("Pager")) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								number)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)
						.build());
			} else if (numtype.equals("Fax")) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								number)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
						.build());
			} else if (numtype.equals("Other")) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								number)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
						.build());

			} else {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								number)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
						.build());
			}
		}
		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}

	}

	/**
	 * Inserts one postal row; Type Home, Work or Other picks the matching StructuredPostal type
	 * and any other text is stored as Other. It does not remove existing addresses, which is why
	 * ContactUpdate calls delete_postal_address first.
	 */
	public void update_postal_address(String id, String street, String city,
			String country, String region, String postalcode,
			String neighber, String pobox, String Type) {

		ContentResolver contentResolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		if (Type.equals("Home")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.STREET,
							street)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.CITY,
							city)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
							country)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.REGION,
							region)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
							postalcode)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
							neighber)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
							pobox)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
					.build());

		} else if (Type.equals("Work")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.STREET,
							street)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.CITY,
							city)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
							country)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.REGION,
							region)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
							postalcode)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
							neighber)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
							pobox)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
					.build());

		} else if (Type.equals("Other")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.STREET,
							street)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.CITY,
							city)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
							country)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.REGION,
							region)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
							postalcode)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
							neighber)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
							pobox)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
					.build());

		} else {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.STREET,
							street)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.CITY,
							city)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
							country)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.REGION,
							region)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
							postalcode)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
							neighber)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
							pobox)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
					.build());

		}
		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}

	}

	/**
	 * Inserts one organization row; Work gives TYPE_WORK and every other Type gives TYPE_OTHER.
	 * company goes into Organization.DATA, the same column as Organization.COMPANY that the
	 * readers query.
	 */
	public void update_org_information(String id, String company,
			String jobtitle, String Type) {
		ContentResolver contentResolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		if (Type.equals("Work")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.Organization.DATA,
							company)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TITLE,
							jobtitle)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.build());
		} else if (Type.equals("Other")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.Organization.DATA,
							company)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TITLE,
							jobtitle)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_OTHER)
					.build());
		} else {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.Organization.DATA,
							company)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TITLE,
							jobtitle)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_OTHER)
					.build());
		}
		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}

	}

	/**
	 * Inserts one note row without removing old ones, which is why ContactUpdate calls
	 * delete_notes first; an empty note still creates a row.
	 */
	public void update_notes(String id, String note) {
		ContentResolver contentResolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
				.withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
				.build());
		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}
	}

	/**
	 * Decodes img as base64 with DEFAULT flags, re-encodes the image as JPEG at quality 100,
	 * unlike the PNG that ContactAdd stores, and inserts it as the contact photo.
	 */
	public void update_photo(String id, String img) {
		ContentResolver contentResolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap b = null;
		try {
			byte[] imageBytes = Base64.decode(img, Base64.DEFAULT);
			InputStream in = new ByteArrayInputStream(imageBytes);
			b = BitmapFactory.decodeStream(in);
		} catch (Exception ex) {
		}
		// With no readable image ops stays empty, and applying an empty batch changes nothing.
		if (b != null) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.Photo.PHOTO,
							stream.toByteArray())
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
					.build());
			try {
				stream.flush();
			} catch (IOException e) {
			}
		}

		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}

	}

	/**
	 * Inserts one website row; Home, Work or Other pick the matching Website type and any other
	 * text is stored as Other. Existing websites are kept, so ContactUpdate deletes them first.
	 */
	public void update_webs(String id, String website, String Type) {
		ContentResolver contentResolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		if (Type.equals("Home")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.Website.URL,
							website)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Website.TYPE,
							ContactsContract.CommonDataKinds.Website.TYPE_HOME)
					.build());
		} else if (Type.equals("Work")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.Website.URL,
							website)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Website.TYPE,
							ContactsContract.CommonDataKinds.Website.TYPE_WORK)
					.build());
		} else if (Type.equals("Other")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.Website.URL,
							website)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Website.TYPE,
							ContactsContract.CommonDataKinds.Website.TYPE_OTHER)
					.build());
		} else {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.Website.URL,
							website)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Website.TYPE,
							ContactsContract.CommonDataKinds.Website.TYPE_OTHER)
					.build());
		}

		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {

		}

	}

	/**
	 * Updates every structured-name row of the contact in place when one exists, otherwise inserts
	 * one on the contact's raw contact. The update reuses the same where clause and parameters as
	 * the count query, so the decision and the write cover the same rows.
	 */
	public void update_namestructure(String id, String title, String firstname,
			String middilename, String lastname) {
		ContentResolver contentResolver = context.getContentResolver();
		String where = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] nameparam = new String[] { id,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
				null, where, nameparam, null);
		int tcount = cursor.getCount();
		if (tcount > 0) {
			ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(where, nameparam)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PREFIX,
							title)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
							firstname)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
							middilename)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
							lastname).build());
			try {
				context.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
			} catch (Exception e) {

			}
		} else {
			// The insert branch only runs when the contact has no name row at all; prefix, given,
			// middle and family names are set on the raw contact from GetRawContactID.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, GetRawContactID(id))
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PREFIX,
							title)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PREFIX,
							title)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
							firstname)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
							middilename)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
							lastname).build());

			try {
				contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (RemoteException | OperationApplicationException e) {

			}
		}

	}

	// Get the id of the last contact
	public String GetInsertedID() {
		// Returns the _ID of the last row of an unsorted query on all contacts, or an empty string
		// when there are none.
		String ID = "";
		ContentResolver cr = context.getContentResolver();

		Cursor cur;
		cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				null);
		if (cur.getCount() > 0) {

			cur.moveToLast();
			// Get ContactID
			ID = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

		}
		cur.close();
		if (ID.equals("")) {
			return ID;
		}

		// The parse and re-format keep the value as plain decimal text and throw
		// NumberFormatException if the id is not an integer.
		int val = Integer.parseInt(ID);
		return String.valueOf(val);

	}

	// List all contact ids, each with an empty revision number
	public String GetUID_REV() {

		// Lists every contact as id followed by a comma and |, with the revision part left empty;
		// contacts 3 and 7 give 3,|7,|. A null cursor or no contacts gives an empty string.
		String UID_REV = "";
		ContentResolver cr = context.getContentResolver();
		String id = "";
		Cursor cur;
		cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				null);
		if (cur == null) {
		} else {
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {

					id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));

					String UIDs = id;
					String REVs = "";
					// Main delimiter for each contact
					UID_REV = UID_REV + UIDs + "," + REVs + "|";

				}

			}
			cur.close();

		}
		return UID_REV.toString();
	}

	/**
	 * Concatenates, for every contact, its GetContactMaster block inside a per-contact marker
	 * pair. Each contact costs a revision hash and a photo encode, so the time grows with both the
	 * number of contacts and their photo sizes.
	 */
	public String GetContactID_REVISION_NUMBERS() {

		String _return = "";
		ContentResolver cr = context.getContentResolver();
		String id = "";
		Cursor cur;
		cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				null);
		if (cur == null) {
		} else {
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {

					id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));

					// Main delimiter for each contact
					_return = _return + "<GARLATRA_UID_REVISION>";

					_return = _return + GetContactMaster(id);

					_return = _return + "</GARLATRA_UID_REVISION>";

				}

			}
			cur.close();

		}
		return _return.toString();

	}

	/**
	 * Walks every contact and calls delete on its id, one batch per contact; the first provider
	 * error propagates to the caller and stops the loop.
	 */
	public void DeleteAllContacts() throws RemoteException,
			OperationApplicationException {
		ContentResolver cr = context.getContentResolver();
		String id = "";
		Cursor cur;
		cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				null);
		if (cur == null) {
		} else {
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String UID = id;
					delete(UID);
				}
			}
			cur.close();
		}
	}

	/**
	 * Returns the number of contacts as decimal text, or 0 when the query returns null.
	 */
	public String CountContacts() {
		ContentResolver cr = context.getContentResolver();
		long total = 0;
		Cursor cur;
		cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				null);
		if (cur != null) {
			total = cur.getCount();
			cur.close();
		}
		return String.valueOf(total);
	}

	/**
	 * Returns Build.ID, the build label of the installed system image, which every device on the
	 * same build shares.
	 */
	public String GetDeviceID() {
		String DID = Build.ID.toString();
		return DID;
	}

	/**
	 * Returns Build.DEVICE, the hardware device name reported by the system.
	 */
	public String GetDeviceName() {
		String DNAME = Build.DEVICE.toString();
		return DNAME;
	}


	/**
	 * Unlike loadContactPhoto, never returns null for a missing photo: it falls back to the
	 * contact_b drawable so a view always has an image to show.
	 */
	public Bitmap GetContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(cr, uri);
		if (input == null) {
			return BitmapFactory.decodeResource((context).getResources(),
					R.drawable.contact_b);
		}
		return BitmapFactory.decodeStream(input);
	}

	/**
	 * Combines the first organization row into one label: company/title when both are present,
	 * whichever one is present otherwise, and an empty string when neither is; company X with
	 * title Y gives X/Y.
	 */
	public String GetContactCompany_Jobtitle(long contact_id) {
		ContentResolver cr = context.getContentResolver();
		String companyAndTitle = "";
		String orgName = "";
		String title = "";
		// Organization

		String id = String.valueOf(contact_id);
		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[] { id,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

		Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
				orgWhere, orgWhereParams, null);

		if (orgCur.moveToFirst()) {
			orgName = orgCur
					.getString(orgCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
			title = orgCur
					.getString(orgCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
		}

		orgCur.close();

		if (orgName != null && !orgName.equals("")) {

			// A null title counts the same as an empty one here, so the label is just the company.
			if (title == null) {
				companyAndTitle = orgName;
			} else {
				if (!title.equals("")) {
					companyAndTitle = orgName + "/" + title;
				} else {
					companyAndTitle = orgName;
				}
			}
		} else {
			if (title != null && !title.equals("")) {
				companyAndTitle = title;
			} else {
				companyAndTitle = "";
			}
		}
		return companyAndTitle;
	}

	/**
	 * Returns DISPLAY_NAME for the contact id, or null when no contact has it.
	 */
	public String GetContactName(ContentResolver cr, String Contactid) {

		String selection = ContactsContract.Contacts._ID + " = ?";
		String[] selectionArgs = new String[] { Contactid };
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				selection, selectionArgs, null);

		String displayName = null;
		if (cur.moveToFirst()) {
			displayName = cur.getString(cur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		}
		return displayName;
	}

	/**
	 * Both dates use dd/MM/yyyy, and the account counts as expired only when the expiry day is
	 * strictly before today, so an expiry equal to today is still active. Text that does not parse
	 * in that format throws ParseException to the caller.
	 */
	public boolean IsAccountExpired(String expireDate) throws ParseException {
		boolean result;
		if (expireDate.toString().trim().equals("")) {
			// No expire date is treated as expired
			result = true;
		} else {
			String startDateS = GetCurrentDate();
			String endDateS = expireDate;
			String formatString = "dd/MM/yyyy";
			SimpleDateFormat df = new SimpleDateFormat(formatString);
			Date date1 = df.parse(endDateS);
			Date date2 = df.parse(startDateS);
			// Is Expired
			if (date1.before(date2)) {
				result = true;
			} else {
				// Not expire
				result = false;
			}
		}

		return result;
	}

	/**
	 * Formats the current day in the device's default time zone as dd/MM/yyyy, the format
	 * IsAccountExpired parses.
	 */
	public String GetCurrentDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return sdf.format(cal.getTime());
	}

	// Send SMS
	public boolean SendSMS(Context context, String phoneNo, String sms) {
		// Hands the text to the default SmsManager with no sent or delivery intents, so true only
		// means the call did not throw, not that the message was delivered. The context parameter
		// hides the field and is only used for the toasts.
		boolean SendStatus = false;
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(phoneNo, null, sms, null, null);

			Toast.makeText(context.getApplicationContext(), "SMS Sent!",
					Toast.LENGTH_LONG).show();
			SendStatus = true;
		} catch (Exception e) {
			Toast.makeText(context.getApplicationContext(),
					"SMS faild, please try again later!", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
			SendStatus = false;
		}
		return SendStatus;
	}

	/**
	 * Sends a GET to global.AppUrl with the person id stored under PID, the application id
	 * resource and fixed payment parameters as a query string, and on success stores the returned
	 * expiry under EXPIREDATE. The call is asynchronous: this method returns before the response,
	 * and the handlers run later.
	 */
	public void rechargeAccountInformation(final Context ctx) {
		try {
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			 String userId=Utils.INSTANCE.getData(ctx, "PID");
			params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("Person_Id", userId));
			params.add(new BasicNameValuePair("Payment_Status", "done"));
			params.add(new BasicNameValuePair("Duration", "7"));
			params.add(new BasicNameValuePair("Application_Id", ctx
					.getResources().getString(R.string.application_id)));
			params.add(new BasicNameValuePair("apimode", "1"));
			// URLEncodedUtils.format joins the pairs as name=value with & between them, each part
			// encoded as UTF-8.
			String paramString = URLEncodedUtils.format(params, "utf-8");
			String url = String.valueOf(global.AppUrl);
			// paramString is appended with no separator, so global.AppUrl must already end where
			// the query string begins.
			url += paramString;
			// The query string carries the key, so only the base url is logged
			Log.i("Link.................", "" + global.AppUrl);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					System.out.println(response);
					String statusmessage = "", edate = "";
					try {
						JSONObject obj = new JSONObject(response);
						// Return code 103 carries an expiry date; any other code leaves the date
						// empty, and a response that is not valid JSON leaves both message and
						// date empty.
						if (obj.getString("return").equals("103")) {
							statusmessage = obj.getString("message");
							edate = obj.getString("edate");
						} else {
							statusmessage = obj.getString("message");
							edate = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when parsing failed, so a bad response overwrites any earlier
					// expiry with an empty string.
					Utils.INSTANCE.saveDate(ctx, "EXPIREDATE", edate);
					Toast.makeText(ctx, statusmessage.toString(),
							Toast.LENGTH_LONG).show();
				}

				// On a network or HTTP error only a toast is shown and EXPIREDATE keeps its
				// previous value.
				@Override
				public void onFailure(Throwable error) {
					Toast.makeText(ctx, "Failed recharge account",
							Toast.LENGTH_LONG).show();
					error.printStackTrace();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the same request as rechargeAccountInformation, but the handler keeps none of the
	 * fields it reads, so the observable effects are the request itself and the response printed
	 * to standard output.
	 */
	public void SpeedTest(final Context ctx) {
		try {

			List<NameValuePair> params = new LinkedList<NameValuePair>();
			String userId=Utils.INSTANCE.getData(ctx, "PID");
			params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("Person_Id", userId));
			params.add(new BasicNameValuePair("Payment_Status", "done"));
			params.add(new BasicNameValuePair("Duration", "7"));
			params.add(new BasicNameValuePair("Application_Id", ctx
					.getResources().getString(R.string.application_id)));
			params.add(new BasicNameValuePair("apimode", "1"));
			String paramString = URLEncodedUtils.format(params, "utf-8");
			String url = String.valueOf(global.AppUrl);
			url += paramString;
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					System.out.println(response);
					try {
						JSONObject obj = new JSONObject(response);
						if (obj.getString("return").equals("103")) {
							obj.getString("message");
							obj.getString("edate");
						} else {
							obj.getString("message");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					error.printStackTrace();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes one error record through DatabaseHandler.addErrorInfo with the same four arguments
	 * readContacts passes, and swallows any failure so logging never throws to the caller.
	 */
	public void ErrorlogDB(String msg, String str, String type, String errin) {
		try {
			DatabaseHandler db = new DatabaseHandler(context);
			db.addErrorInfo(msg, str, type, errin);
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the summary block for one contact: person id from the PID preference, contact id,
	 * revision hash, a fixed gender and the base64 photo. The revision and photo are computed
	 * before checking that the contact exists, so an unknown numeric id still runs both and
	 * returns an empty string.
	 */
	public String GetContactMaster(String Contactid) {
		String _return = "";
		String person_id = Utils.INSTANCE.getData(context, "PID");
		String selection = ContactsContract.Contacts._ID + " = ?";
		String[] selectionArgs = new String[] { Contactid };
		Cursor cur = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, selection,
				selectionArgs, null);

		String id = "";

		String ContactRev = getRevisionNumber(Contactid);

		// A non-numeric Contactid makes the photo lookup throw NumberFormatException out of this
		// method.
		String ContactPhoto = GetContactPhotoString(Contactid);

		if (cur.moveToFirst()) {

			id = cur.getString(cur
					.getColumnIndex(ContactsContract.Contacts._ID));

			_return = _return + "<GARLATRA_PERSONID>" + person_id
					+ "</GARLATRA_PERSONID>";
			_return = _return + "<GARLATRA_CONTACTID>" + id
					+ "</GARLATRA_CONTACTID>";
			_return = _return + "<GARLATRA_REV>" + ContactRev + "</GARLATRA_REV>";
			_return = _return + "<GARLATRA_GENDER>Male</GARLATRA_GENDER>";
			_return = _return + "<GARLATRA_CONTACT_PHOTO>" + ContactPhoto
					+ "</GARLATRA_CONTACT_PHOTO>";

		}

		cur.close();

		return _return;
	}

	/**
	 * Returns the first name row as first, middle, last and prefix markers, or an empty string
	 * when the contact has no name row. Null columns appear as the text null because this method
	 * does no cleanup.
	 */
	public String GetContactInfo(String Contactid) {
		String _return = "";
		ContentResolver cr = context.getContentResolver();

		// Get person name section
		String NameWhere = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] NameWhereParams = new String[] { Contactid,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };

		Cursor NameCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
				NameWhere, NameWhereParams, null);
		if (NameCur.moveToFirst()) {

			// Get prefix
			String prefix = NameCur.getString(NameCur
					.getColumnIndex(StructuredName.PREFIX));

			// Get firstname
			String firstname = NameCur
					.getString(NameCur
							.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));

			// Get middle names
			String middlename = NameCur
					.getString(NameCur
							.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));

			// Get last names
			String lastname = NameCur
					.getString(NameCur
							.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

			// Get person name string
			_return = _return + "<GARLATRA_FIRSTNAME>" + firstname
					+ "</GARLATRA_FIRSTNAME>";
			_return = _return + "<GARLATRA_MIDDLENAME>" + middlename
					+ "</GARLATRA_MIDDLENAME>";
			_return = _return + "<GARLATRA_LASTNAME>" + lastname
					+ "</GARLATRA_LASTNAME>";
			_return = _return + "<GARLATRA_PREFIX>" + prefix + "</GARLATRA_PREFIX>";
		}
		NameCur.close();

		return _return;

	}

	/**
	 * Returns every address inside one pair of address markers, present even when there are no
	 * rows; the addresses follow each other without a per-address wrapper, and null columns appear
	 * as the text null.
	 */
	public String GetContactAddress(String Contactid) {

		String _return = "<GARLATRA_ADDRESS>";
		ContentResolver cr = context.getContentResolver();

		String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] addrWhereParams = new String[] { Contactid,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };

		Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
				addrWhere, addrWhereParams, null);

		// Read info for specific contact

		while (addrCur.moveToNext()) {
			String poBox = addrCur.getString(addrCur
					.getColumnIndex(StructuredPostal.POBOX));

			// Get street
			String street = addrCur.getString(addrCur
					.getColumnIndex(StructuredPostal.STREET));

			// Get city of address
			String city = addrCur.getString(addrCur
					.getColumnIndex(StructuredPostal.CITY));

			// Get state of address
			String state = addrCur.getString(addrCur
					.getColumnIndex(StructuredPostal.REGION));

			// Get zip code
			String postalCode = addrCur.getString(addrCur
					.getColumnIndex(StructuredPostal.POSTCODE));

			// Get country
			String country = addrCur.getString(addrCur
					.getColumnIndex(StructuredPostal.COUNTRY));

			_return = _return + "<GARLATRA_STREET>" + street + "</GARLATRA_STREET>";
			_return = _return + "<GARLATRA_CITY>" + city + "</GARLATRA_CITY>";
			_return = _return + "<GARLATRA_STATE>" + state + "</GARLATRA_STATE>";
			_return = _return + "<GARLATRA_POSTALCODE>" + postalCode + "</GARLATRA_POSTALCODE>";
			_return = _return + "<GARLATRA_COUNTRY>" + country + "</GARLATRA_COUNTRY>";
			_return = _return + "<GARLATRA_POBOX>" + poBox + "</GARLATRA_POBOX>";

		}
		addrCur.close();

		return _return + "</GARLATRA_ADDRESS>";

	}

	/**
	 * Returns every phone inside a wrapper, each as a number and a kind name. The kind mapping is
	 * the same as readContacts: both fax types become Fax and unknown types become Other.
	 */
	public String GetContactPhones(String Contactid) {
		String _return = "<GARLATRA_PHONES>";
		ContentResolver cr = context.getContentResolver();

		Cursor pCur = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { Contactid }, null);

		while (pCur.moveToNext()) {
			String number = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			int type = pCur
					.getInt(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			_return = _return + "<GARLATRA_PHONE_ADDRESS>";

			String pType = "";
			if (type == Phone.TYPE_HOME) {
				pType = "Home";
				_return = _return + "<GARLATRA_PHONE>" + number
						+ "</GARLATRA_PHONE><GARLATRA_PHONE_TYPE>" + pType
						+ "</GARLATRA_PHONE_TYPE>";
			} else if (type == Phone.TYPE_WORK) {

				pType = "Work";
				_return = _return + "<GARLATRA_PHONE>" + number
						+ "</GARLATRA_PHONE><GARLATRA_PHONE_TYPE>" + pType
						+ "</GARLATRA_PHONE_TYPE>";

			} else if (type == Phone.TYPE_MOBILE) {

				pType = "Mobile";
				_return = _return + "<GARLATRA_PHONE>" + number
						+ "</GARLATRA_PHONE><GARLATRA_PHONE_TYPE>" + pType
						+ "</GARLATRA_PHONE_TYPE>";

			} else if (type == Phone.TYPE_FAX_HOME) {

				pType = "Fax";
				_return = _return + "<GARLATRA_PHONE>" + number
						+ "</GARLATRA_PHONE><GARLATRA_PHONE_TYPE>" + pType
						+ "</GARLATRA_PHONE_TYPE>";

			} else if (type == Phone.TYPE_FAX_WORK) {

				pType = "Fax";
				_return = _return + "<GARLATRA_PHONE>" + number
						+ "</GARLATRA_PHONE><GARLATRA_PHONE_TYPE>" + pType
						+ "</GARLATRA_PHONE_TYPE>";

			} else if (type == Phone.TYPE_PAGER) {

				pType = "Pager";
				_return = _return + "<GARLATRA_PHONE>" + number
						+ "</GARLATRA_PHONE><GARLATRA_PHONE_TYPE>" + pType
						+ "</GARLATRA_PHONE_TYPE>";

			} else if (type == Phone.TYPE_OTHER) {

				pType = "Other";
				_return = _return + "<GARLATRA_PHONE>" + number
						+ "</GARLATRA_PHONE><GARLATRA_PHONE_TYPE>" + pType
						+ "</GARLATRA_PHONE_TYPE>";

			} else {

				pType = "Other";
				_return = _return + "<GARLATRA_PHONE>" + number
						+ "</GARLATRA_PHONE><GARLATRA_PHONE_TYPE>" + pType
						+ "</GARLATRA_PHONE_TYPE>";

			}
			_return = _return + "</GARLATRA_PHONE_ADDRESS>";
		}
		pCur.close();

		_return = _return + "</GARLATRA_PHONES>";

		return _return;
	}

	/**
	 * Returns every email inside a wrapper with a kind name. Email.TYPE is read as text, so it is
	 * compared with the decimal form of TYPE_HOME (1) and TYPE_WORK (2), and everything else
	 * becomes Other.
	 */
	public String GetContactEmails(String Contactid) {
		String _return = "<GARLATRA_EMAILS>";
		ContentResolver cr = context.getContentResolver();

		Cursor emailCur = cr.query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
				new String[] { Contactid }, null);

		while (emailCur.moveToNext()) {
			String email = emailCur
					.getString(emailCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
			String emailType = emailCur
					.getString(emailCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
			_return = _return + "<GARLATRA_EMAIL_ADDRESS>";
			if (emailType.equals("1")) {
				// Check if email type is home
				emailType = "Home";
				_return = _return + "<GARLATRA_EMAIL>" + email
						+ "</GARLATRA_EMAIL><GARLATRA_EMAIL_TYPE>" + emailType
						+ "</GARLATRA_EMAIL_TYPE>";
			} else if (emailType.equals("2")) {
				// Check if email type is work
				emailType = "Work";
				_return = _return + "<GARLATRA_EMAIL>" + email
						+ "</GARLATRA_EMAIL><GARLATRA_EMAIL_TYPE>" + emailType
						+ "</GARLATRA_EMAIL_TYPE>";
			} else {
				// If email type is other
				emailType = "Other";
				_return = _return + "<GARLATRA_EMAIL>" + email
						+ "</GARLATRA_EMAIL><GARLATRA_EMAIL_TYPE>" + emailType
						+ "</GARLATRA_EMAIL_TYPE>";
			}
			_return = _return + "</GARLATRA_EMAIL_ADDRESS>";
		}
		// close email cursor
		emailCur.close();

		_return = _return + "</GARLATRA_EMAILS>";

		return _return;
	}

	/**
	 * Returns every website row of the contact, each in its own marker pair, or an empty string
	 * when there are none, with no outer wrapper.
	 */
	public String GetContactWebsites(String Contactid) {
		String _return = "";
		ContentResolver cr = context.getContentResolver();

		String WebWhere = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] WebWhereParams = new String[] { Contactid,
				ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE };
		Cursor WebCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
				WebWhere, WebWhereParams, null);
		while (WebCur.moveToNext()) {
			String Web = WebCur
					.getString(WebCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
			_return = _return + "<GARLATRA_WEBSITE>" + Web
					+ "</GARLATRA_WEBSITE>";

		}
		WebCur.close();
		return _return;

	}

	/**
	 * Returns the first organization row's company and title inside an organization wrapper; with
	 * no row only the empty wrapper is returned.
	 */
	public String GetContactOrgnization(String Contactid) {
		String _return = "<GARLATRA_ORG>";
		ContentResolver cr = context.getContentResolver();

		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[] {
				Contactid,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

		Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
				orgWhere, orgWhereParams, null);

		if (orgCur.moveToFirst()) {
			String orgName = orgCur
					.getString(orgCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
			String title = orgCur
					.getString(orgCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
			_return = _return + "<GARLATRA_ORG_NAME>" + orgName
					+ "</GARLATRA_ORG_NAME>";
			_return = _return + "<GARLATRA_TITLE_NAME>" + title
					+ "</GARLATRA_TITLE_NAME>";
		}

		// Close organization cursor
		orgCur.close();

		return _return + "</GARLATRA_ORG>";

	}

	/**
	 * Returns the first note of the contact in a marker pair, or an empty string when there is
	 * none.
	 */
	public String GetContactNote(String Contactid) {
		String _return = "";
		ContentResolver cr = context.getContentResolver();
		// Note
		String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] noteWhereParams = new String[] { Contactid,
				ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };
		Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
				noteWhere, noteWhereParams, null);

		if (noteCur.moveToFirst()) {

			String note = noteCur
					.getString(noteCur
							.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Note.NOTE));
			_return = _return + "<GARLATRA_NOTE>" + note + "</GARLATRA_NOTE>";

		}

		noteCur.close();
		return _return;

	}

	/**
	 * Returns the thumbnail photo as base64 JPEG text, or an empty string when the contact has no
	 * photo; Contactid must be numeric or parseLong throws.
	 */
	public String GetContactPhotoString(String Contactid) {

		String _return = "";

		long _id = Long.parseLong(Contactid);
		Bitmap bitmap = loadContactPhoto(context.getContentResolver(), _id);
		if (bitmap != null) {
			_return = getBytesFromBitmap(bitmap);
		}

		return _return;

	}



}
