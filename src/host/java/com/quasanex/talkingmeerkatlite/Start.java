/*
 * Runs the app's start (Host) under Robolectric: mvn test -Dtest=Start -Dactions=<file or
 * actions separated by ';'>. Not part of the app.
 */
package com.quasanex.talkingmeerkatlite;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		String actions = System.getProperty("actions", "");
		List<String> lines = new File(actions).isFile() ? Files.readAllLines(new File(actions).toPath())
				: Arrays.asList(actions.split(";"));
		Host host = new Host(System.out);
		host.start(Files.createTempDirectory("frames").toFile());
		for (String line : lines) {
			host.act(line);
		}
		host.close();
	}
}
