/*
 * Turns the locally stored course tables into flat lists of lesson maps with keys name, time,
 * teacher, place, score, day, no and sno. The constructor snapshots two stored JSON strings and
 * the student number: an older per-slot format, and a newer one under "course". toOldCourseJson
 * rewrites the older format into a 7-day by 5-slot layout, where each slot is null or an array of
 * lesson objects. getMergedCourseList reads that result alongside the newer cache to decide which
 * old lessons to keep. getCourseList flattens the older format directly, without the newer cache.
 */
package com.torberia.schedule.data;

import android.content.Context;
import android.util.Log;

import com.torberia.mainlogin.StuInfoStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCache {

	/**
	 * All three are read once in the constructor, so later writes to the stores are not seen by
	 * this instance; sno is copied into every map the list methods return.
	 */
	private String sno, oldCourseJson, newCourseJson;

	/**
	 * The course strings come back empty when never saved, and parsing an empty string throws
	 * JSONException in the methods below.
	 */
	public CourseCache(Context context) {

		ScheduleStore scheduleStore = new ScheduleStore(context);
		oldCourseJson = scheduleStore.getCourse();
		newCourseJson = scheduleStore.getCourseData();

		StuInfoStore dataStore = new StuInfoStore(context);
		sno = dataStore.getStuInfo().getSno();

	}

	/**
	 * Builds {"oldcourse": [day0..day6]}, where each day has 5 slots. A JSONException outside the
	 * per-lesson try blocks ends the whole build before "oldcourse" is put, so the result is then
	 * "{}". That covers a missing cname1 or cdetail1, or fewer than 7 days.
	 */
	public String toOldCourseJson() {
		JSONObject cache = new JSONObject();
		JSONArray course = new JSONArray();

		try {
			for (int i = 0; i < 7; i++) {
				JSONArray oneDayCourse = new JSONArray();
				JSONArray oldcache;

				// The stored string is parsed again for every day, and day i must be the object at
				// index i.
				oldcache = new JSONArray(oldCourseJson);
				JSONObject oneDayCache = oldcache.getJSONObject(i);

				for (int n = 0; n < 5; n++) {
					// Slot values c1 to c5 are read through toString and parsed again, so each
					// must serialize to a JSON object.
					JSONObject oldcacheoneDay = new JSONObject(oneDayCache
							.get("c" + (n + 1)).toString());
					if (oldcacheoneDay.getString("cname1").equals("")) {
						oneDayCourse.put(null);
					} else {
						JSONArray oneCourse = new JSONArray();

						JSONObject lesson1 = new JSONObject();
						lesson1.put("name", oldcacheoneDay.getString("cname1")
								.trim());

						String cdetail1 = oldcacheoneDay.getString("cdetail1");

						try {
							// cdetail1 is a comma list of period text, teacher and an optional
							// place. For "第1-16周,X老师,A101" the time runs from "第" up to but not
							// including "周", giving "第1-16", and "周" is appended. Teacher becomes
							// "X" and place becomes "A101". If "第" or "周" is missing, substring
							// gets -1 and throws.
							lesson1.put(
									"time",
									cdetail1.split("\\,")[0]
											.substring(
													cdetail1.split("\\,")[0]
															.indexOf("第"),
													cdetail1.split("\\,")[0]
															.indexOf("周"))
											+ "周");
							lesson1.put("teacher",
									cdetail1.split("\\,")[1]
											.replace("老师", "").trim());
							// With only two fields there is no place, so an empty string is stored
							// instead of indexing past the array.
							if (cdetail1.split("\\,").length == 2) {
								lesson1.put("place", "");
							} else {
								lesson1.put("place", cdetail1.split("\\,")[2]
										.trim());
							}
						} catch (Exception e) {
							// Any parse failure, such as fewer than two comma fields, overwrites
							// time, teacher and place with fixed fallback values and keeps the
							// name.
							Log.i("lesson1", "异常处理");
							lesson1.put("time", "第01-20周");
							lesson1.put("teacher", "");
							lesson1.put("place", "");
						}

						lesson1.put("score", "");
						oneCourse.put(lesson1);

						// The raw text is checked for cname2 before getString, so a slot without a
						// second course does not throw and abort the whole build.
						if (oldcacheoneDay.toString().contains("cname2")
								&& !oldcacheoneDay.getString("cname2")
										.equals("")) {
							JSONObject lesson2 = new JSONObject();

							String[] temp = null;
							int nums = 1;
							// 含有“)”时，cdetail2 中还带有其它课程
							if (!oldcacheoneDay.getString("cdetail2").contains(
									")")) {
								// Without ")", cdetail2 describes only the cname2 lesson and is
								// parsed exactly like cdetail1.
								try {
									lesson2.put("name", oldcacheoneDay
											.getString("cname2").trim());
									lesson2.put(
											"time",
											oldcacheoneDay
													.getString("cdetail2")
													.split("\\,")[0]
													.substring(
															oldcacheoneDay
																	.getString(
																			"cdetail2")
																	.split(
																			"\\,")[0]
																	.indexOf(
																			"第"),
															oldcacheoneDay
																	.getString(
																			"cdetail2")
																	.split(
																			"\\,")[0]
																	.indexOf(
																			"周"))
													+ "周");
									lesson2.put(
											"teacher",
											oldcacheoneDay
													.getString("cdetail2")
													.split("\\,")[1]
													.replace("老师", "").trim());
									if (oldcacheoneDay.getString("cdetail2")
											.split("\\,").length == 2) {
										lesson2.put("place", "");
									} else {

										lesson2.put(
												"place",
												oldcacheoneDay
														.getString("cdetail2")
														.split("\\,")[2].trim());
									}
								} catch (Exception e) {
									Log.i("lesson2", "异常处理");
									lesson2.put("name", oldcacheoneDay
											.getString("cname2").trim());
									lesson2.put("time", "第01-20周");
									lesson2.put("teacher", "");
									lesson2.put("place", "");

								}
								lesson2.put("score", "");
								oneCourse.put(lesson2);

							} else {
								try {
									// Piece 0 is the cname2 detail, and each later piece is
									// "name(detail". For "第1-8周,X老师,A1)Lab(第9-16周,Y老师,B2" the
									// split gives two pieces, so nums is 2 and one extra lesson,
									// Lab, is parsed below. A trailing ")" adds no piece, because
									// String.split drops trailing empty strings.
									nums = oldcacheoneDay.getString("cdetail2")
											.split("\\)").length;
									temp = oldcacheoneDay.getString("cdetail2")
											.split("\\)");
									lesson2.put("name", oldcacheoneDay
											.getString("cname2").trim());
									String detail2 = temp[0];
									lesson2.put(
											"time",
											detail2.split("\\,")[0]
													.substring(
															detail2.split("\\,")[0]
																	.indexOf("第"),
															temp[0].split("\\,")[0]
																	.indexOf("周"))
													+ "周");
									lesson2.put("teacher",
											detail2.split("\\,")[1].replace(
													"老师", ""));
									if (temp[0].split("\\,").length == 2) {
										lesson2.put("place", "");

									} else {
										lesson2.put("place",
												detail2.split("\\,")[2]);

									}
								} catch (Exception e) {
									Log.i("lesson2", "异常处理");
									lesson2.put("name", oldcacheoneDay
											.getString("cname2").trim());
									lesson2.put("time", "第01-20周");
									lesson2.put("teacher", "");
									lesson2.put("place", "");

								}
								lesson2.put("score", "");
								oneCourse.put(lesson2);
								// Each extra piece splits on "(" into name and detail, and detail
								// follows the same comma rules. Here all spaces are removed from
								// the name, not only the ends.
								for (int i2 = 1; i2 < nums; i2++) {
									JSONObject lesson = new JSONObject();
									try {
										lesson.put(
												"name",
												temp[i2].split("\\(")[0]
														.replaceAll("\\ ", ""));
										String detail = temp[i2].split("\\(")[1];
										lesson.put(
												"time",
												detail.split("\\,")[0]
														.substring(
																detail
																		.split("\\,")[0]
																		.indexOf("第"),
																detail
																		.split("\\,")[0]
																		.indexOf("周"))
														+ "周");
										lesson.put(
												"teacher",
												detail.split("\\,")[1].replace(
														"老师", "").trim());

										if (detail.split("\\,").length == 2) {
											lesson.put("place", "");

										} else {
											lesson.put("place",
													detail.split("\\,")[2]);
										}
										lesson.put("score", "");

										oneCourse.put(lesson);
									} catch (Exception e) {
										// A malformed extra piece is logged and dropped with no
										// fallback entry; lessons already in the slot stay.
										Log.i("lesson", "异常处理");
										e.printStackTrace();
									}

								}
							}
						}

						oneDayCourse.put(oneCourse);
					}
				}

				course.put(oneDayCourse);
			}
			cache.put("oldcourse", course);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The caller gets a string, so getMergedCourseList parses it again. Slots written as null
		// come back as JSONObject.NULL, whose toString is "null".
		return cache.toString();
	}

	/**
	 * Day is 0 to 6 and no is 0 to 4, both taken from the loop indexes. Unlike toOldCourseJson,
	 * cdetail2 is always split on ")".
	 */
	public List<Map<String, String>> getCourseList() {
		JSONArray oldcache;
		List<Map<String, String>> mergecache = new ArrayList<Map<String, String>>();

		for (int i = 0; i < 7; i++) {
			try {
				oldcache = new JSONArray(oldCourseJson);
				JSONObject oneDayCache = oldcache.getJSONObject(i);
				for (int n = 0; n < 5; n++) {
					JSONObject oldcacheoneDay = new JSONObject(oneDayCache
							.get("c" + (n + 1)).toString());

					if (!oldcacheoneDay.getString("cname1").equals("")) {
						Map<String, String> lesson1 = new HashMap<String, String>();
						lesson1.put("name", oldcacheoneDay.getString("cname1")
								.trim());
						try {
							String cdetail1 = oldcacheoneDay
									.getString("cdetail1");
							lesson1.put(
									"time",
									cdetail1.split("\\,")[0]
											.substring(
													cdetail1.split("\\,")[0]
															.indexOf("第"),
													cdetail1.split("\\,")[0]
															.indexOf("周"))
											+ "周");
							lesson1.put("teacher",
									cdetail1.split("\\,")[1]
											.replace("老师", "").trim());
							if (cdetail1.split("\\,").length == 2) {
								lesson1.put("place", "");
							} else {

								lesson1.put("place", cdetail1.split("\\,")[2]
										.trim());

							}
						} catch (Exception e) {
							Log.i("lesson1", "异常处理");
							lesson1.put("time", "第01-20周");
							lesson1.put("teacher", "");
							lesson1.put("place", "");

						}
						lesson1.put("score", "");
						lesson1.put("day", String.valueOf(i));
						lesson1.put("no", String.valueOf(n));
						lesson1.put("sno", sno);
						mergecache.add(lesson1);
						if (oldcacheoneDay.toString().contains("cname2")
								&& !oldcacheoneDay.getString("cname2")
										.equals("")) {

							Map<String, String> lesson2 = new HashMap<String, String>();
							String[] temp = null;
							// If reading cdetail2 throws, nums stays 1 and temp stays null, so the
							// extra-lesson loop never indexes into temp.
							int nums = 1;
							try {
								nums = oldcacheoneDay.getString("cdetail2")
										.split("\\)").length;
								temp = oldcacheoneDay.getString("cdetail2")
										.split("\\)");

								lesson2.put("name", oldcacheoneDay
										.getString("cname2").trim());

								String detail2 = temp[0];
								lesson2.put("name", oldcacheoneDay
										.getString("cname2").trim());
								lesson2.put(
										"time",
										detail2.split("\\,")[0]
												.substring(
														detail2.split("\\,")[0]
																.indexOf("第"),
														temp[0].split(",")[0]
																.indexOf("周"))
												+ "周");
								lesson2.put("teacher",
										detail2.split("\\,")[1]
												.replace("老师", "").trim());

								if (temp[0].split("\\,").length == 2) {
									lesson2.put("place", "");

								} else {
									lesson2.put("place", detail2.split("\\,")[2]);

								}

							} catch (Exception e) {
								Log.i("lesson2", "异常处理");
								lesson2.put("name", oldcacheoneDay
										.getString("cname2").trim());
								lesson2.put("time", "第01-20周");
								lesson2.put("teacher", "");
								lesson2.put("place", "");

							}
							lesson2.put("score", "");
							lesson2.put("day", String.valueOf(i));
							lesson2.put("no", String.valueOf(n));
							lesson2.put("sno", sno);
							mergecache.add(lesson2);

							// Extra lessons use the same "name(detail" handling, but names are
							// only trimmed. Each carries the same day and no as the slot's first
							// lesson.
							for (int i2 = 1; i2 < nums; i2++) {
								Map<String, String> lesson = new HashMap<String, String>();
								try {

									lesson.put("name", temp[i2].split("\\(")[0]
											.trim());
									String detail = temp[i2].split("\\(")[1];
									lesson.put(
											"time",
											detail.split("\\,")[0]
													.substring(
															detail.split(
																	"\\,")[0]
																	.indexOf("第"),
															detail.split(
																	"\\,")[0]
																	.indexOf("周"))
													+ "周");
									lesson.put(
											"teacher",
											detail.split("\\,")[1].replace("老师",
													"").trim());

									if (detail.split("\\,").length == 2) {
										lesson.put("place", "");

									} else {
										lesson.put("place",
												detail.split("\\,")[2]);

									}
									lesson.put("score", "");
									lesson.put("day", String.valueOf(i));
									lesson.put("no", String.valueOf(n));
									lesson.put("sno", sno);
									mergecache.add(lesson);

								} catch (Exception e) {
									Log.i("lesson", "异常处理");
									e.printStackTrace();
								}
							}

						}

					}
				}

			} catch (JSONException e) {

				e.printStackTrace();
				// Stops at the first malformed day instead of skipping it; entries added before
				// the failure stay in the list.
				break;
			}
		}

		return mergecache;
	}

	/**
	 * Returns only lessons taken from the older cache, chosen slot by slot against the newer
	 * cache's "course" array. The newer cache's lessons are compared but never copied into the
	 * result. An empty newer slot adds every old lesson of that slot, and a slot with lessons on
	 * both sides adds at most one.
	 */
	public List<Map<String, String>> getMergedCourseList() {

		String oldcache = toOldCourseJson();
		String newcache = newCourseJson;

		List<Map<String, String>> mergecache = new ArrayList<Map<String, String>>();

		JSONObject cache, coursecache;
		JSONArray oldcache1, newcache1;
		JSONArray record1;
		JSONArray record2;
		JSONArray record3;
		JSONArray record4;

		JSONObject lesson1, lesson2;
		try {
			// A parse failure here, or a missing "oldcourse" or "course" key below, reaches the
			// catch before any entry exists, so an empty list comes back.
			cache = new JSONObject(oldcache);
			coursecache = new JSONObject(newcache);
			Log.i("旧版本缓存", oldcache);
			Log.i("新版本缓存", newcache);
			oldcache1 = cache.getJSONArray("oldcourse");
			newcache1 = coursecache.getJSONArray("course");

			for (int i = 0; i < 7; i++) {

				// Each cache needs 7 days of at least 5 slots. A shorter one throws, ending the
				// merge with the entries gathered so far.
				record1 = oldcache1.getJSONArray(i);
				record2 = newcache1.getJSONArray(i);

				for (int n = 0; n < 5; n++) {
					// 新版本该节无课时，补入旧版本缓存的课程//
					if (record2.get(n).toString().equals("null")) {

						if (record1.get(n).toString().equals("null")) {
						} else {

							record3 = record1.getJSONArray(n);
							Log.i("旧版本缓存添加", record3.toString());
							for (int num = 0; num < record3.length(); num++) {
								Map<String, String> lesson = new HashMap<String, String>();

								lesson1 = record3.getJSONObject(num);
								lesson.put("name", lesson1.getString("name"));
								lesson.put("time", lesson1.getString("time"));
								lesson.put("teacher",
										lesson1.getString("teacher"));
								lesson.put("place", lesson1.getString("place"));
								lesson.put("score", lesson1.getString("score"));
								lesson.put("day", String.valueOf(i));
								lesson.put("no", String.valueOf(n));
								lesson.put("sno", sno);
								mergecache.add(lesson);
							}
						}
					} else {

						// 获取新版本缓存中结果//
						record3 = record2.getJSONArray(n);

						// An old slot with no lessons adds nothing, even when the newer slot has
						// lessons.
						if (record1.get(n).toString().equals("null")) {

						} else {

							// 补入第一门名称不在新版本中的旧版本课程//
							record4 = record1.getJSONArray(n);
							// Only the first countnum entries of each side are compared. For old
							// [A, B, C] and new [A, D], countnum is 2: A is found, B is not, so B
							// is added and C is never checked.
							int countnum = Math.min(record4.length(), record3.length());

							for (int i1 = 0; i1 < countnum; i1++) {
								lesson1 = record4.getJSONObject(i1);
								boolean flag = false;
								// Names must match exactly; toOldCourseJson has already trimmed
								// the old names.
								for (int i2 = 0; i2 < countnum; i2++) {
									lesson2 = record3.getJSONObject(i2);

									if (lesson1.getString("name").equals(
											lesson2.getString("name"))) {
										flag = true;
										break;
									}
								}

								if (!flag) {
									Log.i("比较：旧版本缓存添加", lesson1.toString());
									Map<String, String> lesson = new HashMap<String, String>();
									lesson.put("name",
											lesson1.getString("name"));
									lesson.put("time",
											lesson1.getString("time"));
									lesson.put("teacher",
											lesson1.getString("teacher"));
									lesson.put("place", lesson1.getString("place"));
									lesson.put("score",
											lesson1.getString("score"));
									lesson.put("day", String.valueOf(i));
									lesson.put("no", String.valueOf(n));
									lesson.put("sno", sno);
									mergecache.add(lesson);
									// This break limits each slot to one added old lesson.
									break;
								}
							}

						}

					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mergecache;
	}

}
