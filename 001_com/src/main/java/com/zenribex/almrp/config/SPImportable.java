/*
 * Holds the settings of one schedulable import (name, flags, schedule fields, identifiers and the
 * last import's info) and keeps a snapshot of them so it can report unsaved changes. An item is
 * built from arguments, copied from another item, or read from XML, and each path ends by taking
 * the snapshot. writeToXml takes it again after writing, so isDirty reports only changes made
 * since the item was loaded or last written. Setters and compound reads lock on the item itself,
 * while update and equals lock two items together. The schedule fields feed sort keys, display
 * text and a six-field cron expression built by fetchCronExpression.
 */
package com.zenribex.almrp.config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class SPImportable extends SPUUIDConfigItem {
	
	/**
	 * Snapshot of each data field, taken by syncOriginalValues. isDirty compares the live fields
	 * below against these.
	 */
	private volatile String originalName;
	private boolean originalEnabled;
	private boolean originalFullImport;
	private boolean originalDiscovered;
	
	private volatile String originalFrequency;
	private volatile Date originalStartTime;
	private volatile Integer originalEveryHour;
	private volatile String originalDays;
	private volatile Integer originalOnThisDay;
	private volatile String originalOnTheFrequency;
	private volatile String originalDay;
	private volatile String originalMonths;	
	
	private volatile String originalUuid;
	private volatile String originalCxnUuid;
	private volatile String originalServerUuid;
	private volatile SPImportInfo originalLastImportInfo;
	
	//Data
	private volatile String name = null;
	private boolean enabled = false;
	private boolean fullImport = false;
	private boolean discovered = false;	
	
	private volatile String frequency = null;
	private volatile Date startTime = null;
	private volatile Integer everyHour = null;
	private volatile String days = null;
	private volatile Integer onThisDay = null;
	private volatile String onTheFrequency = null;
	private volatile String day = null;
	private volatile String months = null;	
	
	private volatile String uuid = null;
	private volatile String cxnUuid = null;
	private volatile String serverUuid = null;
	private volatile SPImportInfo  lastImportInfo = null;
	
	/**
	 * Stores the arguments as given, with no checks, then snapshots them so a freshly built item
	 * starts out not dirty.
	 */
	public SPImportable(String name, boolean enabled, boolean fullImport, boolean discovered,
			String frequency, Date startTime, Integer everyHour, String days, Integer onThisDay, String onTheFrequency, String day, String months,
			String uuid, String cxnUuid, String serverUuid, SPImportInfo lastImportInfo) {
		this.name = name;
		this.enabled = enabled;
		this.fullImport = fullImport;
		this.discovered = discovered;
		
		this.frequency = frequency;
		this.startTime = startTime;
		this.everyHour = everyHour;
		this.days = days;
		this.onThisDay = onThisDay;
		this.onTheFrequency = onTheFrequency;
		this.day = day;
		this.months = months;
		
		this.uuid = uuid;
		this.cxnUuid = cxnUuid;
		this.serverUuid = serverUuid;
		this.lastImportInfo = lastImportInfo;

		// Set our original data values - used to detect when we are dirty
		syncOriginalValues();
	}

	/**
	 * Only the source is locked, because the new object is not yet visible to other threads; the
	 * snapshot then makes the copy start clean.
	 */
	public SPImportable(SPImportable importable) {
		synchronized(importable) {
			updateImpl(importable);
		}

		// Set our original data values - used to detect when we are dirty
		syncOriginalValues();
	}
	
	/**
	 * Consumes events until the end tag named by getXmlElementName. Elements it does not recognise
	 * are skipped, and missing elements leave the field at its default of null or false. Element
	 * names match those written by writeToXml, including "connectionUuid" for cxnUuid.
	 */
	public SPImportable(XMLStreamReader reader) throws XMLStreamException {
		boolean done = false;
		while (reader.hasNext() && !done) {
			reader.next();
			if (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
				if (reader.getLocalName().equals("name")) {
					name = readXmlElementString(reader, "name");
				} else if (reader.getLocalName().equals("enabled")) {
					enabled = readXmlElementBooleanNotNull(reader, "enabled");
				} else if (reader.getLocalName().equals("fullImport")) {
					fullImport = readXmlElementBooleanNotNull(reader, "fullImport");
				} else if (reader.getLocalName().equals("discovered")) {
					discovered = readXmlElementBooleanNotNull(reader, "discovered");
				} else if (reader.getLocalName().equals("frequency")) {
					frequency = readXmlElementString(reader, "frequency");
				} else if (reader.getLocalName().equals("startTime")) {
					startTime = readXmlElementDate(reader, "startTime");
				} else if (reader.getLocalName().equals("everyHour")) {
					everyHour = readXmlElementInteger(reader, "everyHour");
				} else if (reader.getLocalName().equals("days")) {
					days = readXmlElementString(reader, "days");
				} else if (reader.getLocalName().equals("onThisDay")) {
					onThisDay = readXmlElementInteger(reader, "onThisDay");
				} else if (reader.getLocalName().equals("onTheFrequency")) {
					onTheFrequency = readXmlElementString(reader, "onTheFrequency");
				} else if (reader.getLocalName().equals("day")) {
					day = readXmlElementString(reader, "day");
				} else if (reader.getLocalName().equals("months")) {
					months = readXmlElementString(reader, "months");
				} else if (reader.getLocalName().equals("uuid")) {
					uuid = readXmlElementString(reader, "uuid");
				} else if (reader.getLocalName().equals("connectionUuid")) {
					cxnUuid = readXmlElementString(reader, "connectionUuid");
				} else if (reader.getLocalName().equals("serverUuid")) {
					serverUuid = readXmlElementString(reader, "serverUuid");
				} else if (reader.getLocalName().equals("lastImportInfo")) {
					// Every start tag inside lastImportInfo hands the reader to SPImportInfo,
					// which parses it in place. The loop stops at lastImportInfo's own end tag, so
					// the empty element written for a null value leaves lastImportInfo null.
					boolean lastImportInfoDone = false;
					while (reader.hasNext() && !lastImportInfoDone) {
						reader.next();
						if (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
							lastImportInfo = new SPImportInfo(reader);
						} else if ((reader.getEventType() == XMLStreamConstants.END_ELEMENT) && reader.getLocalName().equals("lastImportInfo")) {
							lastImportInfoDone = true;
						}
					}
				}

			} else if ((reader.getEventType() == XMLStreamConstants.END_ELEMENT) && (reader.getLocalName().equals(getXmlElementName()))) {
				done = true;
			}
		}

		// Set our original data values - used to detect when we are dirty
		syncOriginalValues();
	}

	//Getters
	@Override
	public String getInternalId() {
		// Joins serverUuid and uuid with "__", writing a null part as empty text. For example,
		// "S1" and "U7" give "S1__U7", and two nulls give "__". Both parts are read under one lock
		// so they come from the same state.
		final StringBuilder sb = new StringBuilder();
		synchronized(this) {
			if (this.serverUuid != null) {
				sb.append(this.serverUuid);
			}
			sb.append("__");
			if (this.uuid != null) {
				sb.append(this.uuid);
			}
		}
		return sb.toString();
	}	
		
	public final String getName() {
		return name;
	}
	
	public final boolean getEnabled() {
		return enabled;
	}

	public final boolean getFullImport() {
		return fullImport;
	}
	
	public final boolean getDiscovered() {
		return discovered;
	}
	
	public final String getFrequency() {
		return frequency;
	}

	public final Date getStartTime() {
		return startTime;
	}

	public final Integer getEveryHour() {
		return everyHour;
	}

	public final String getDays() {
		return days;
	}

	public final Integer getOnThisDay() {
		return onThisDay;
	}

	public final String getOnTheFrequency() {
		return onTheFrequency;
	}

	public final String getDay() {
		return day;
	}

	public final String getMonths() {
		return months;
	}
	
	@Override
	public String getUuid() {
		return uuid;
	}
	
	public final String getCxnUuid() {
		return cxnUuid;
	}
	
	public final String getServerUuid() {
		return serverUuid;
	}
	
	public final SPImportInfo getLastImportInfo() {
		return lastImportInfo;
	}
	
	//Setters <Synchronized>
	public final void setName(String name) {
		// Setters do not touch the snapshot, so each change makes isDirty true until the next
		// syncOriginalValues.
		synchronized(this) {
			this.name = name;
		}
	}	
	
	public final void setEnabled(boolean enabled) {
		synchronized(this) {
			this.enabled = enabled;
		}
	}
	
	public final void setFullImport(boolean fullImport) {
		synchronized(this) {
			this.fullImport = fullImport;
		}
	}
	
	public final void setDiscovered(boolean discovered) {
		synchronized(this) {
			this.discovered = discovered;
		}
	}
	
	public final void setFrequency(String frequency) {
		synchronized(this) {
			this.frequency = frequency;
		}
	}
	
	public final void setStartTime(Date startTime) {
		synchronized(this) {
			this.startTime = startTime;
		}
	}
	
	public final void setEveryHour(Integer everyHour) {
		synchronized(this) {
			this.everyHour = everyHour;
		}
	}
	
	public final void setDays(String days) {
		synchronized(this) {
			this.days = days;
		}
	}

	public final void setOnThisDay(Integer onThisDay) {
		synchronized(this) {
			this.onThisDay = onThisDay;
		}
	}
	
	public final void setOnTheFrequency(String onTheFrequency) {
		synchronized(this) {
			this.onTheFrequency = onTheFrequency;
		}
	}
	
	public final void setDay(String day) {
		synchronized(this) {
			this.day = day;
		}
	}
	
	public final void setMonths(String months) {
		synchronized(this) {
			this.months = months;
		}
	}

	public final void setUuid(String uuid) {
		synchronized(this) {
			this.uuid = uuid;
		}
	}
	
	public final void setCxnUuid(String cxnUuid) {
		synchronized(this) {
			this.cxnUuid = cxnUuid;
		}
	}
	
	public final void setServerUuid(String serverUuid) {
		synchronized(this) {
			this.serverUuid = serverUuid;
		}
	}
	
	public final void setLastImportInfo(SPImportInfo lastImportInfo) {
		synchronized(this) {
			this.lastImportInfo = lastImportInfo;
		}
	}
	
	/**
	 * Copying an item onto itself is skipped. Otherwise the copy runs while holding the monitors
	 * returned by lockFirst and lockSecond, so neither item changes partway through.
	 */
	public void update(SPImportable importable) {
		if (this != importable) {
			synchronized(lockFirst(importable)) {
				synchronized(lockSecond(importable)) {			
					updateImpl(importable);
				}
			}
		}
	}
	
	public final String getLastImportDateSortString() {
		// Returns NO_DATE_SORT_KEY when there is no import info or its date is null, so undated
		// items sort before dated ones.
		String lastImportDateSortString = NO_DATE_SORT_KEY;
		synchronized(this) {
			if (this.lastImportInfo != null) {
				lastImportDateSortString = formatDateAsSortString(this.lastImportInfo.getImportDate());
			}
		}		
		return lastImportDateSortString;
	}
	
	public final String getLastImportDateLongString() {
		// Returns null when there is no import info or no import date.
		String lastImportDateLongString = NO_DATE_LONG_STRING;
		synchronized(this) {
			if (this.lastImportInfo != null) {
				lastImportDateLongString = formatDateAsLongString(this.lastImportInfo.getImportDate());
			}
		}		
		return lastImportDateLongString;
	}
	
	public static String formatDateAsSortString(Date d) {
		String dateSortString = NO_DATE_SORT_KEY;
		if (d != null) {
			// The pattern gives 14 digits, year first, on a 24-hour clock, so plain string order
			// matches time order. A new formatter is made on each call.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			dateSortString = formatter.format(d);
		}
		return dateSortString;
	}
	
	public static String formatDateAsLongString(Date d) {
		String longDateString = NO_DATE_LONG_STRING;
		if (d != null) {
			// Uses a 12-hour clock with an AM/PM marker and an unpadded month, so these strings do
			// not sort by time.
			SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yyyy hh:mm:ss a");
			longDateString = formatter.format(d);
		}
		return longDateString;
	}

	public Calendar getStartTimeAsCalendar() {
		// Each call returns a fresh Calendar, so callers may change it freely. With no start time
		// it falls back to 1:00 AM today, keeping the current seconds and milliseconds.
		final Calendar c = Calendar.getInstance();
		synchronized(this) {
			if (this.startTime != null) {
				c.setTime(this.startTime);
			} else {
				c.set(Calendar.HOUR, 1);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.AM_PM, Calendar.AM);		
			}
		}
		return c;
	}

	public int getFrequencySortKey() {
		int sortKey = 0;
		synchronized(this) {
			sortKey = sortKeyFromFrequency(this.frequency);
		}
		return sortKey;
	}
	
	public static int sortKeyFromFrequency(String frequency) {
		// Gives 1 to 4 for "Manually", "Daily", "Weekly" and "Monthly", and 0 for null or any
		// other text. A null frequency therefore gets 0, even though getFrequencyDisplayString
		// shows it as "Manually".
		int sortKey = 0; 
		if (frequency != null) {
			if (frequency.equals("Manually")) {
				sortKey = 1;
			} else if (frequency.equals("Daily")) {
				sortKey = 2;
			} else if (frequency.equals("Weekly")) {
				sortKey = 3;
			} else if (frequency.equals("Monthly")) {
				sortKey = 4;
			}	
		}
		
		return sortKey;
	}
	
	/**
	 * Fourteen zeros, the same length as a formatted sort string, so it sorts before every real
	 * date.
	 */
	public final static String NO_DATE_SORT_KEY = "00000000000000";
	private final static String NO_DATE_LONG_STRING = null;
	
	//Sync Helpers
	private void updateImpl(SPImportable importable) {
		// Copies references, not contents, so this item and the source end up sharing the same
		// Date and SPImportInfo objects.
		this.name = importable.name;		
		this.enabled = importable.enabled;
		this.fullImport = importable.fullImport;
		this.discovered = importable.discovered;
		
		this.frequency = importable.frequency;
		this.startTime = importable.startTime;
		this.everyHour = importable.everyHour;
		this.days = importable.days;
		this.onThisDay = importable.onThisDay;
		this.onTheFrequency = importable.onTheFrequency;
		this.day = importable.day;
		this.months = importable.months;	
		
		this.uuid = importable.uuid;
		this.cxnUuid = importable.cxnUuid;
		this.serverUuid = importable.serverUuid;
		this.lastImportInfo = importable.lastImportInfo;
	}

	@Override
	protected void syncOriginalValues() {
		this.originalName = this.name;
		this.originalEnabled = this.enabled;
		this.originalFullImport = this.fullImport;
		this.originalDiscovered = this.discovered;
		
		this.originalFrequency = this.frequency;
		this.originalStartTime = this.startTime;
		this.originalEveryHour = this.everyHour;
		this.originalDays = this.days;
		this.originalOnThisDay = this.onThisDay;
		this.originalOnTheFrequency = this.onTheFrequency;
		this.originalDay = this.day;
		this.originalMonths = this.months;
		
		this.originalUuid = this.uuid;
		this.originalCxnUuid = this.cxnUuid;
		this.originalServerUuid = this.serverUuid;
		this.originalLastImportInfo = this.lastImportInfo;
	}

	@Override
	protected boolean isDirty(boolean deep) {
		boolean dirty = false;
		synchronized(this) {
			// Objects.equals treats two nulls as equal, so a field that stays null never counts as
			// a change.
			dirty = (
				!Objects.equals(originalName, name) ||
				originalEnabled != enabled ||
				originalFullImport != fullImport ||
				originalDiscovered != discovered ||
				
				!Objects.equals(originalFrequency, frequency) ||
				!Objects.equals(originalStartTime, startTime) ||
				!Objects.equals(originalEveryHour, everyHour) ||
				!Objects.equals(originalDays, days) ||
				!Objects.equals(originalOnThisDay, onThisDay) ||
				!Objects.equals(originalOnTheFrequency, onTheFrequency) ||
				!Objects.equals(originalDay, day) ||
				!Objects.equals(originalMonths, months) ||
				
				!Objects.equals(originalUuid, uuid) ||
				!Objects.equals(originalCxnUuid, cxnUuid) ||
				!Objects.equals(originalServerUuid, serverUuid) ||
				!Objects.equals(originalLastImportInfo, lastImportInfo)
			);

			// The deep check asks lastImportInfo for its own dirty state, and does so only when
			// every field here still matches its snapshot.
			if (!dirty) {
				if (deep) {
					if (lastImportInfo != null) {
						if (lastImportInfo.isDirty(deep)) {
							dirty = true;
						}
					}
				}
			}
		}
		return dirty;
	}	
	
	@Override
	protected void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
		synchronized(this) {
			writer.writeStartElement(getXmlElementName());
			writeXmlElementString(writer, "name", name);
			writeXmlElementValue(writer, "enabled", enabled);
			writeXmlElementValue(writer, "fullImport", fullImport);
			writeXmlElementValue(writer, "discovered", discovered);
			
			writeXmlElementString(writer, "frequency", frequency);
			writeXmlElementDate(writer, "startTime", startTime);
			writeXmlElementValue(writer, "everyHour", everyHour);
			writeXmlElementString(writer, "days", days);
			writeXmlElementValue(writer, "onThisDay", onThisDay);
			writeXmlElementString(writer, "onTheFrequency", onTheFrequency);
			writeXmlElementString(writer, "day", day);
			writeXmlElementString(writer, "months", months);
			
			writeXmlElementString(writer, "uuid", uuid);
			writeXmlElementString(writer, "connectionUuid", cxnUuid);
			writeXmlElementString(writer, "serverUuid", serverUuid);
			
			// A null lastImportInfo is written as an empty element, so the reader still sees a
			// lastImportInfo start and end tag and leaves the value null.
			if (lastImportInfo == null) {
				writer.writeEmptyElement("lastImportInfo");
			} else {
				writer.writeStartElement("lastImportInfo");
				lastImportInfo.writeToXml(writer);
				writer.writeEndElement();
			}

			writer.writeEndElement();		
			
			// Now we are no longer dirty so sync original values
			syncOriginalValues();
		}
	}
	
	@Override
	public boolean equals(Object thatObj) {
		boolean equals = false;
		
		if (thatObj == null) {
			equals = false;
		} else if (this == thatObj) {
			equals = true;
		} else if (!(thatObj instanceof SPImportable)) {
			equals = false;
		} else {
			// Compares only the current data, not the snapshot. Any two SPImportable objects with
			// matching data are equal, whatever their concrete class.
			synchronized(lockFirst(thatObj)) {
				synchronized(lockSecond(thatObj)) {
					final SPImportable that = (SPImportable) thatObj;
					equals = (
							Objects.equals(name, that.name) &&
							enabled == that.enabled &&
							fullImport == that.fullImport &&
							discovered == that.discovered &&

							Objects.equals(frequency, that.frequency) &&
							Objects.equals(startTime, that.startTime) &&
							Objects.equals(everyHour, that.everyHour) &&
							Objects.equals(days, that.days) &&
							Objects.equals(onThisDay, that.onThisDay) &&
							Objects.equals(onTheFrequency, that.onTheFrequency) &&
							Objects.equals(day, that.day) &&
							Objects.equals(months, that.months) &&
							
	                        Objects.equals(uuid, that.uuid) &&
	                        Objects.equals(cxnUuid, that.cxnUuid) &&
	                        Objects.equals(serverUuid, that.serverUuid) &&
	                        Objects.equals(lastImportInfo, that.lastImportInfo)
					);
				}
			}
		}
		
		return equals;
	}
	
	protected abstract String getXmlElementName(); 
	
	public abstract String fetchAdapterBeanName();
	
	public final boolean importedRecently() {
		
		boolean importedRecently = false;
		// The date is copied under the lock and compared outside it. The item counts as imported
		// recently when the gap is at most the window, one hour (3,600,000 ms) by default. An
		// import date later than now gives a negative gap, so it also counts.
		final Date nowDate = new Date();
		Date lastImportDate = null;
		synchronized(this) {
			if (lastImportInfo != null) {
				if (lastImportInfo.getImportDate() != null) {
					lastImportDate = lastImportInfo.getImportDate();
				}
			}
		}
			
		if (lastImportDate != null) {			
			if ((nowDate.getTime() - lastImportDate.getTime()) <= this.getRecentlyInMilliseconds()) {
				importedRecently = true;
			}
		}
				
		return importedRecently;
	}
	
	public boolean skipRecentImports() {
		return false;
	}
	
	public final String getRecentlyDisplayString() {
		// With the default window, 3,600,000 ms becomes "60 minutes". A subclass that overrides
		// getRecentlyInMilliseconds changes both this text and importedRecently.
		return TimeUnit.MILLISECONDS.toMinutes(this.getRecentlyInMilliseconds()) + " minutes";
	}
	
	protected long getRecentlyInMilliseconds() {
		return 1000*60*60;
	}
	
	public final String getFrequencyDisplayString() {
		String frequencyDisplay = frequency;
		if (frequencyDisplay == null) {
			frequencyDisplay = "Manually";
		}
		return frequencyDisplay;
	}	
	
	
	public final String getSettingsDisplayString() {
		// Returns an empty string when the frequency is null or is not Daily, Weekly or Monthly
		// (for example "Manually"). Times use a 12-hour clock, for example "At 02:30 PM".
		String settings = "";
		synchronized(this) {
			if (frequency != null) {
				SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("hh:mm a");
				if (frequency.equals("Daily")) {
					if (startTime != null) {
						final String startTimeHourMinute = hourMinuteFormat.format(startTime);
						settings = String.format("At %s", startTimeHourMinute);
					} else {
						// A daily item with no start time repeats by hours, for example everyHour
						// 6 gives "Every 6 hours".
						settings = String.format("Every %d hours", everyHour);
					}
				} else if (frequency.equals("Weekly")) {
					final String startTimeHourMinute = hourMinuteFormat.format(startTime);
					// Days and months are shown as stored; a null months value is shown as "[]"
					// instead.
					settings = String.format("At %s on %s", startTimeHourMinute, days);
				} else if (frequency.equals("Monthly")) {
					final String startTimeHourMinute = hourMinuteFormat.format(startTime);
					String monthsDisplay = months;
					if (monthsDisplay == null) {
						monthsDisplay = "[]";
					}
					// With no ordinal this gives, for example, "At 02:30 PM on this day 15 of [1,
					// 6]". With one it gives "At 02:30 PM on the Second MON in [1, 6]".
					if (onTheFrequency == null) {
						settings = String.format("At %s on this day %d of %s", startTimeHourMinute, onThisDay, monthsDisplay);
					} else {
						settings = String.format("At %s on the %s %s in %s", startTimeHourMinute, onTheFrequency, day, monthsDisplay);
					}
				}
			}
		}
		return settings;
	}



	/**
	 * Builds a cron string with six fields: seconds, minutes, hours, day of month, month and day
	 * of week. Seconds are always 0, and minute and hour come from startTime on a 24-hour clock.
	 * Exactly one of the day-of-month and day-of-week fields carries a value and the other gets
	 * "?". A frequency other than the three handled ones returns null.
	 */
	public String fetchCronExpression() {
		
		String exp = null;
		synchronized(this) {
		
			if (frequency.equals("Daily")) {

				if (startTime != null) {
					final Calendar calendar = Calendar.getInstance();
					calendar.setTime(startTime);

					// A start time of 14:30 gives "0 30 14 * * ?", which fires daily at that time.
					exp = "0 ";
					exp = exp + Integer.toString(calendar.get(Calendar.MINUTE));
					exp = exp + " ";
					exp = exp + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
					exp = exp + " * * ?";
				} else {
					// start time is null, and we are every x hours
					exp = "0 0 */";
					exp = exp + Integer.toString(everyHour);
					exp = exp + " * * ?";
				}
				
			} else if (frequency.equals("Weekly")) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime(startTime);

				exp = "0 ";
				exp = exp + Integer.toString(calendar.get(Calendar.MINUTE));
				exp = exp + " ";
				exp = exp + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
				exp = exp + " ?";
				exp = exp + " * ";
				// Brackets and spaces are stripped from the stored days, so "[MON, WED]" becomes
				// "MON,WED". At 14:30 the result is "0 30 14 ? * MON,WED".
				String tempDays = days;
				tempDays = tempDays.replace("[", "");
				tempDays = tempDays.replace("]", "");
				tempDays = tempDays.replace(" ", "");
				exp = exp + tempDays;
			} else if (frequency.equals("Monthly")) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime(startTime);

				exp = "0 ";
				exp = exp + Integer.toString(calendar.get(Calendar.MINUTE));
				exp = exp + " ";
				exp = exp + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
				String dayOfWeekExp = "";
				// With no ordinal, onThisDay fills the day-of-month field, for example 15, and the
				// day-of-week field ends as "?".
				if (onTheFrequency == null) {
					exp = exp + " ";
					exp = exp + Integer.toString(onThisDay);
					exp = exp + " ";
				} else {
					exp = exp + " ? ";
					// The ordinal is appended to the stored day text. "Last" adds "L", giving
					// "MONL", and the others add "#" and then a count, so "Second" gives "MON#2".
					// Any ordinal other than First to Fourth or Last leaves just "MON#".
					dayOfWeekExp = day;
					if (onTheFrequency.equals("Last")) {
						dayOfWeekExp += 'L';
					} else {
						dayOfWeekExp += '#';
					}
						
					if (onTheFrequency.equals("First")) {
						dayOfWeekExp += '1';
					}	
					if (onTheFrequency.equals("Second")) {
						dayOfWeekExp += '2';
					} 
					if (onTheFrequency.equals("Third")) {
						dayOfWeekExp += '3';
					} 
					if (onTheFrequency.equals("Fourth")) {
						dayOfWeekExp += '4';
					} 					
				}
				exp += " ";
				String tempMonths = months;
				tempMonths = tempMonths.replace("[", "");
				tempMonths = tempMonths.replace("]", "");
				tempMonths = tempMonths.replace(" ", "");

				// Months are stripped of brackets and spaces, so "[1, 6]" becomes "1,6". Stripped
				// text equal to "null" is replaced by "*", meaning every month.
				if(tempMonths.equals("null")) {
					exp += " *";
				} else {
					exp += tempMonths;
				}
				if (onTheFrequency != null) {
					exp += " " + dayOfWeekExp;
				} else {
					exp += " ?";
				}

			}
		}

		return exp;
	}
	
}
