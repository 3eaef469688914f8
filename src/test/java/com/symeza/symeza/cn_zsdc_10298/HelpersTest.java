/*
 * Plain JUnit checks that run without the Android runtime. The first runs the two ORMLite config
 * mains as child JVMs in a temporary directory and loads what they wrote under res/raw. It
 * compares the common-address file with the one in src/main/res/raw, ignoring the generated-on
 * line, and checks the favorite-place field order. The second sets fixed default time zones,
 * checks DateUtil's GMT text and time format, then restores the previous zone.
 */
package com.symeza.symeza.cn_zsdc_10298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.DatabaseTableConfigLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Plain Java helpers: the ORMLite config-file mains and the time zone text.
 */
public class HelpersTest {

	@Test
	public void configMainsWriteTheFilesOrmLiteReadsAndTheShippedOneIsTheFirstMainsOutput() throws Exception {
		File work = Files.createTempDirectory("config").toFile();
		File raw = new File(work, "res/raw");
		assertTrue(raw.mkdirs());
		for (String main : new String[] { "CommonAddressDBConfigUtil", "FavoritePlaceDBConfigUtil" }) {
			// The child JVM reuses this test's classpath and runs in work, so the mains write into
			// work/res/raw; inheritIO shows their output, and exit code 0 is required.
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), main).directory(work).inheritIO().start();
			assertEquals(0, process.waitFor());
		}
		File common = new File(raw, "commonaddress_db_config.txt");
		List<DatabaseTableConfig<?>> configs = DatabaseTableConfigLoader
				.loadDatabaseConfigFromReader(new BufferedReader(new FileReader(common)));
		assertEquals(1, configs.size());
		assertEquals("commonaddressdata", configs.get(0).getTableName());
		// Four fields are expected: the generated id, placeName, province and city.
		assertEquals(4, configs.get(0).getFieldConfigs().size());
		assertEquals(withoutDate(new File("src/main/res/raw/commonaddress_db_config.txt")), withoutDate(common));
		assertEquals("placeName", DatabaseTableConfigLoader.loadDatabaseConfigFromReader(new BufferedReader(
				new FileReader(new File(raw, "favoriteplace_db_config.txt")))).get(0).getFieldConfigs().get(1).getFieldName());
	}

	@Test
	public void timezoneTextCarriesTheSignOfTheWholeHourOffset() {
		TimeZone saved = TimeZone.getDefault();
		try {
			// Whole-hour offsets print without minutes or a leading zero: +08:00 gives GMT+8, UTC
			// gives GMT+0, -05:00 gives GMT-5.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
			assertEquals("GMT+8", DateUtil.getTimezoneWithGMT());
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			assertEquals("GMT+0", DateUtil.getTimezoneWithGMT());
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
			assertEquals("GMT-5", DateUtil.getTimezoneWithGMT());
			assertTrue(DateUtil.getGMTTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		} finally {
			// Restoring the saved default keeps later tests in the same JVM from seeing the
			// changed zone.
			TimeZone.setDefault(saved);
		}
	}

	private static List<String> withoutDate(File file) throws Exception {
		// Drops the generated-on header, so files written at different times compare equal.
		return Files.readAllLines(file.toPath()).stream().filter(line -> !line.startsWith("# generated on"))
				.collect(Collectors.toList());
	}
}
