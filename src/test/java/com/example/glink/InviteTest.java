/*
 * Checks the Invite screen under Robolectric. Clicking the invite button must start a chooser that
 * wraps a send intent, and that intent's text must equal the text the screen shows. Clicking the
 * close button must finish the activity.
 */
package com.example.glink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garlatra.glink.R;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@Test
	public void offersTheInvitationThroughAChooserAndCloses() {
		Invite invite = Robolectric.buildActivity(Invite.class).setup().get();
		invite.findViewById(R.id.cmdinvite).performClick();
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser holds the real share request in its EXTRA_INTENT extra, so the send action
		// and its text are checked one level down.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = ((TextView) invite.findViewById(R.id.invite_text)).getText().toString();
		assertTrue(text.contains("Home Contact Book"));
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		invite.findViewById(R.id.cmd_invite_close).performClick();
		assertTrue(invite.isFinishing());
	}
}
