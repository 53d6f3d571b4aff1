// Stand-in for Google Calendar's public holiday feeds (http://www.google.com/calendar/feeds/<id>/public/full-noattendees), which can't be had: a small HTTP server on 127.0.0.1 that the host reaches through the JVM's http.proxyHost/http.proxyPort and that works out each calendar's holidays by rule.
package com.google.calendar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves Google Calendar-style holiday feeds for exactly two calendars, Japan's and the US's, by
 * working out each holiday from a rule rather than reading published data. handle() checks the
 * calendar id, the path and that start-min and start-max are present, and answers 404 if any is
 * wrong. feed() builds every holiday for the years one before start-min's year to one after
 * start-max's year, keeps those from start-min up to but not including start-max, and stops after
 * max-results entries, or 25 if none is given. Because only the current rules are applied, dates
 * before 2020 and one-off changes, such as Japan's holidays moved in 2021, differ from the real
 * calendars.
 */
public class HolidayFeedServer implements HttpHandler {

	private static final String JAPAN = "ja.japanese#holiday@group.v.calendar.google.com";
	private static final String USA = "en.usa#holiday@group.v.calendar.google.com";

	private HolidayFeedServer() {
	}

	/** Answers the feed's paths (/calendar/feeds/...) on the given server. */
	public static void addTo(HttpServer server) {
		server.createContext("/calendar/feeds/", new HolidayFeedServer());
	}

	/**
	 * GET /calendar/feeds/<URL-encoded calendar id>/public/full-noattendees?start-min=&start-max=
	 * &alt=json-in-script&callback=&max-results=: the calendar's holidays from start-min up to
	 * start-max (exclusive) as JSONP, one entry a day with its title and gd$when startTime/endTime.
	 */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getRawPath().split("/");
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String id = path.length == 6 ? URLDecoder.decode(path[3], "UTF-8") : "";
		int code = 200;
		String body;
		if (!(JAPAN.equals(id) || USA.equals(id)) || !"public".equals(path[4]) || !"full-noattendees".equals(path[5])
				|| !query.containsKey("start-min") || !query.containsKey("start-max")) {
			code = 404;
			body = "Not found";
		} else {
			try {
				body = feed(id, day(query.get("start-min")), day(query.get("start-max")),
						query.containsKey("max-results") ? Integer.parseInt(query.get("max-results")) : 25);
			} catch (RuntimeException e) {
				code = 400;
				body = "Bad request: " + e.getMessage();
			}
			String callback = query.get("callback");
			if (code == 200 && "json-in-script".equals(query.get("alt")) && callback != null) {
				body = callback + "(" + body + ");";
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", (code == 200 ? "text/javascript" : "text/plain") + "; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The UTC midnight of the date that an RFC 3339 date or date-time starts with. */
	private static Calendar day(String rfc3339) {
		Calendar day = utc();
		day.set(Integer.parseInt(rfc3339.substring(0, 4)), Integer.parseInt(rfc3339.substring(5, 7)) - 1,
				Integer.parseInt(rfc3339.substring(8, 10)));
		return day;
	}

	private static Calendar utc() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		return cal;
	}

	private static String feed(String id, Calendar min, Calendar max, int maxResults) {
		TreeMap<Calendar, String> holidays = new TreeMap<Calendar, String>();
		for (int year = min.get(Calendar.YEAR) - 1; year <= max.get(Calendar.YEAR) + 1; year++) {
			if (JAPAN.equals(id)) {
				japan(year, holidays);
			} else {
				usa(year, holidays);
			}
		}
		try {
			JSONArray entries = new JSONArray();
			for (Map.Entry<Calendar, String> holiday : holidays.subMap(min, max).entrySet()) {
				if (entries.length() == maxResults) {
					break;
				}
				Calendar next = (Calendar) holiday.getKey().clone();
				next.add(Calendar.DAY_OF_MONTH, 1);
				JSONObject when = new JSONObject().put("startTime", date(holiday.getKey())).put("endTime", date(next));
				entries.put(new JSONObject().put("title", holiday.getValue()).put("gd$when", new JSONArray().put(when)));
			}
			JSONObject feed = new JSONObject().put("id", id).put("entry", entries);
			return new JSONObject().put("version", "1.0").put("encoding", "UTF-8").put("feed", feed).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String date(Calendar day) {
		return String.format("%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH));
	}

	private static Calendar fixed(int year, int month, int day) {
		Calendar cal = utc();
		cal.set(year, month, day);
		return cal;
	}

	/** The nth (1..5; -1 for the last) dayOfWeek of the month. */
	private static Calendar nth(int year, int month, int n, int dayOfWeek) {
		Calendar cal = fixed(year, month, 1);
		if (n < 0) {
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - dayOfWeek + 7) % 7));
		} else {
			cal.add(Calendar.DAY_OF_MONTH, (dayOfWeek - cal.get(Calendar.DAY_OF_WEEK) + 7) % 7 + (n - 1) * 7);
		}
		return cal;
	}

	/**
	 * Japan's national holidays under the rules in force since 2020, with the equinox days by the
	 * usual formula (1980-2099), the substitute holiday after one on a Sunday and the citizens'
	 * holiday between two holidays.
	 */
	private static void japan(int year, Map<Calendar, String> holidays) {
		int y = year - 1980;
		Map<Calendar, String> days = new TreeMap<Calendar, String>();
		days.put(fixed(year, Calendar.JANUARY, 1), "元日");
		days.put(nth(year, Calendar.JANUARY, 2, Calendar.MONDAY), "成人の日");
		days.put(fixed(year, Calendar.FEBRUARY, 11), "建国記念の日");
		days.put(fixed(year, Calendar.FEBRUARY, 23), "天皇誕生日");
		days.put(fixed(year, Calendar.MARCH, (int) (20.8431 + 0.242194 * y) - y / 4), "春分の日");
		days.put(fixed(year, Calendar.APRIL, 29), "昭和の日");
		days.put(fixed(year, Calendar.MAY, 3), "憲法記念日");
		days.put(fixed(year, Calendar.MAY, 4), "みどりの日");
		days.put(fixed(year, Calendar.MAY, 5), "こどもの日");
		days.put(nth(year, Calendar.JULY, 3, Calendar.MONDAY), "海の日");
		days.put(fixed(year, Calendar.AUGUST, 11), "山の日");
		days.put(nth(year, Calendar.SEPTEMBER, 3, Calendar.MONDAY), "敬老の日");
		days.put(fixed(year, Calendar.SEPTEMBER, (int) (23.2488 + 0.242194 * y) - y / 4), "秋分の日");
		days.put(nth(year, Calendar.OCTOBER, 2, Calendar.MONDAY), "スポーツの日");
		days.put(fixed(year, Calendar.NOVEMBER, 3), "文化の日");
		days.put(fixed(year, Calendar.NOVEMBER, 23), "勤労感謝の日");
		List<Calendar> named = new ArrayList<Calendar>(days.keySet());
		for (Calendar day : named) {
			Calendar next = (Calendar) day.clone();
			next.add(Calendar.DAY_OF_MONTH, 1);
			Calendar after = (Calendar) next.clone();
			after.add(Calendar.DAY_OF_MONTH, 1);
			if (!days.containsKey(next) && days.containsKey(after)) {
				days.put(next, "国民の休日");
			}
		}
		for (Calendar day : named) {
			if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				Calendar substitute = (Calendar) day.clone();
				while (days.containsKey(substitute)) {
					substitute.add(Calendar.DAY_OF_MONTH, 1);
				}
				days.put(substitute, "振替休日");
			}
		}
		holidays.putAll(days);
	}

	/** The US federal holidays, each on a Saturday also observed on the Friday before and on a Sunday on the Monday after. */
	private static void usa(int year, Map<Calendar, String> holidays) {
		Map<Calendar, String> days = new TreeMap<Calendar, String>();
		days.put(fixed(year, Calendar.JANUARY, 1), "New Year's Day");
		days.put(nth(year, Calendar.JANUARY, 3, Calendar.MONDAY), "Martin Luther King Jr. Day");
		days.put(nth(year, Calendar.FEBRUARY, 3, Calendar.MONDAY), "Presidents' Day");
		days.put(nth(year, Calendar.MAY, -1, Calendar.MONDAY), "Memorial Day");
		days.put(fixed(year, Calendar.JUNE, 19), "Juneteenth");
		days.put(fixed(year, Calendar.JULY, 4), "Independence Day");
		days.put(nth(year, Calendar.SEPTEMBER, 1, Calendar.MONDAY), "Labor Day");
		days.put(nth(year, Calendar.OCTOBER, 2, Calendar.MONDAY), "Columbus Day");
		days.put(fixed(year, Calendar.NOVEMBER, 11), "Veterans Day");
		days.put(nth(year, Calendar.NOVEMBER, 4, Calendar.THURSDAY), "Thanksgiving Day");
		days.put(fixed(year, Calendar.DECEMBER, 25), "Christmas Day");
		for (Map.Entry<Calendar, String> day : new ArrayList<Map.Entry<Calendar, String>>(days.entrySet())) {
			int dayOfWeek = day.getKey().get(Calendar.DAY_OF_WEEK);
			if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
				Calendar observed = (Calendar) day.getKey().clone();
				observed.add(Calendar.DAY_OF_MONTH, dayOfWeek == Calendar.SATURDAY ? -1 : 1);
				days.put(observed, day.getValue() + " (observed)");
			}
		}
		holidays.putAll(days);
	}
}
