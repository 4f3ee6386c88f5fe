/*
 * Runs the start program on the example actions file and checks that its console output tells the
 * expected story in order.
 */
package com.quasanex.talkingmeerkatlite;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theReadmesStartAnswersTheExampleActions() throws Exception {
		// System.out and the actions property are global, so both are restored in finally even
		// when the run throws.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setProperty("actions", "examples/actions.txt");
		System.setOut(new PrintStream(printed, true));
		try {
			new Start().start();
		} finally {
			System.setOut(console);
			System.clearProperty("actions");
		}
		String shown = printed.toString();
		int at = 0;
		for (String expected : new String[] { "activity: Splash", "activity: TalkingNewActivity",
				"animation: action 0", "server got registration", "frames in", "> press btnHelp", "dialog: Exit",
				"> press exit", "animation: action 7", "sound: sniff, looping", "> speak", "animation: action 2",
				"sound: recording", "Meerkats.waw", "screenshot:", "dialog: Do you want to exit?",
				"the app is closed" }) {
			// Each expected piece is searched from where the previous one was found, so the pieces
			// must appear in this order.
			at = shown.indexOf(expected, at);
			assertTrue(expected + " in\n" + shown, at >= 0);
		}
	}
}
