/*
 * Reads and writes small JSON state files, with paths relative to the working directory, through
 * one shared Jackson ObjectMapper. It also converts between Hik's offset times and Date.
 */
package org.misatra.systems.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.misatra.systems.core.model.exceptions.ValidationFailedException;

/**
 * The JSON files this base server keeps in its working directory, and Hik's ISO-8601 times.
 */
public class LanUtils {

	public static final String MICRO_LAN_JSON = "micro_lan.json";
	public static final String USER_PROMPTS_JSON = "user_prompts.json";

	/**
	 * A configured ObjectMapper is thread-safe for reads and writes, so one static instance serves
	 * every call.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Returns null when the file does not exist.
	 */
	public static <T> T readFromJsonFile(String file, Class<T> type) throws IOException {
		File jsonFile = new File(file);
		return jsonFile.exists() ? MAPPER.readValue(jsonFile, type) : null;
	}

	/**
	 * Replaces any existing file of that name.
	 */
	public static void writeToJsonFile(Object object, String file) throws IOException {
		MAPPER.writeValue(new File(file), object);
	}

	/**
	 * Produces text such as "ValidationFailedException: microlan.identifier is not set"; a null
	 * message appears as null.
	 */
	public static String getFormattedMessage(Exception e) {
		return e.getClass().getSimpleName() + ": " + e.getMessage();
	}

	/**
	 * Parses a Hik time such as 2026-12-01T08:30:00+03:00.
	 */
	public static Date fromIsoToDateHIK(String isoDate) throws ValidationFailedException {
		try {
			// The offset is required: 08:30 at +03:00 gives 05:30 UTC, and a space-separated time
			// with no offset is refused.
			return Date.from(OffsetDateTime.parse(isoDate).toInstant());
		} catch (DateTimeParseException e) {
			// The parse cause is dropped; only the input text reaches the message.
			throw new ValidationFailedException("Not an ISO-8601 time with offset: " + isoDate);
		}
	}

	/**
	 * Formats the date in this machine's time zone, with its offset.
	 */
	public static String getIsoFormatDate(Date date) {
		// XXX writes the offset as +03:00, or Z at UTC, and OffsetDateTime.parse accepts both.
		// Milliseconds are dropped, so only whole-second dates round-trip as equal. A new
		// formatter is created on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date);
	}

}
