/*
 * Records one import run, with its job name, log file path, date, success flag, initiating user
 * and duration. It tracks changes with a current-versus-original snapshot scheme, as the
 * connection settings do. Instances come from values, from a copy, or from the child elements of
 * an importInfo XML element. writeToXml saves an instance and resets the snapshot. appendToLog
 * adds a short summary of the run to the end of an existing log file, formatting the duration
 * through getDurationDisplayString.
 */
package com.zenribex.almrp.config;

import com.zenribex.almrp.ExternalLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SPImportInfo extends SPConfigItem
{
	private volatile String name = null;
	private volatile String logfile = null;
	private volatile Date importDate = null;
	private boolean succeeded = false;
	private volatile String username = null;
	private volatile Long duration = null;

	/**
	 * Snapshot compared by isDirty and refreshed by syncOriginalValues. A new field needs an entry
	 * in both methods, and in equals and hashCode as well.
	 */
	private volatile String originalName;
	private volatile String originalLogfile;
	private volatile Date originalImportDate;
	private boolean originalSucceeded;
	private volatile String originalUsername;
	private volatile Long originalDuration;
	
	public SPImportInfo(String name, String logfile, Date importDate, boolean succeeded, String username, Long duration)
	{
		this.name = name;
		this.logfile = logfile;
		this.importDate = importDate;
		this.succeeded = succeeded;
		this.username = username;
		this.duration = duration;

		// The snapshot is taken after all six fields are set, so a new object is not dirty.
		syncOriginalValues();
	}

	/**
	 * Copies the six fields while holding only the source's lock, since this object is not yet
	 * shared. The copy then starts with a clean snapshot.
	 */
	public SPImportInfo(SPImportInfo importInfo)
	{
		synchronized(importInfo)
		{
			this.name = importInfo.name;
			this.logfile = importInfo.logfile;
			this.importDate = importInfo.importDate;
			this.succeeded = importInfo.succeeded;
			this.username = importInfo.username;
			this.duration = importInfo.duration;
		}

		syncOriginalValues();
	}

	/**
	 * Reads children until the end tag of the enclosing importInfo element, so the reader must be
	 * inside that element. The username comes from an element named user and the path from
	 * logFile, matching writeToXml. Absent elements leave their field null, or false for
	 * succeeded.
	 */
	public SPImportInfo(XMLStreamReader reader) throws XMLStreamException
	{
		boolean done = false;
		while (reader.hasNext() && !done)
		{
			reader.next();
			if (reader.getEventType() == XMLStreamConstants.START_ELEMENT)
			{
				if (reader.getLocalName().equals("name"))
				{
					this.name = readXmlElementString(reader, "name");
				}
				else if (reader.getLocalName().equals("logFile"))
				{
					this.logfile = readXmlElementString(reader, "logFile");
				}
				else if (reader.getLocalName().equals("importDate"))
				{
					this.importDate = readXmlElementDate(reader, "importDate");
				}
				else if (reader.getLocalName().equals("succeeded"))
				{
					this.succeeded = readXmlElementBooleanNotNull(reader, "succeeded");
				}
				else if (reader.getLocalName().equals("user"))
				{
					this.username = readXmlElementString(reader, "user");
				}
				else if (reader.getLocalName().equals("duration"))
				{
					this.duration = readXmlElementLong(reader, "duration");
				}				
			}
			else if (reader.getEventType() == XMLStreamConstants.END_ELEMENT)
			{
				// Only the importInfo end tag ends the loop. Any other end tag is ignored.
				if (reader.getLocalName().equals("importInfo"))
				{
					done = true;
				}
			}
		}
		
		syncOriginalValues();
	}

	public final String getName()
	{
		return this.name;
	}

	public final String getLogfile()
	{
		return this.logfile;
	}

	public final Date getImportDate()
	{
		return this.importDate;
	}

	public final boolean getSucceeded()
	{
		return this.succeeded;
	}

	public final String getUsername()
	{
		return this.username;
	}

	public final Long getDuration()
	{
		return this.duration;
	}

	public final void setName(String name)
	{
		synchronized(this)
		{
			this.name = name;
		}
	}

	public final void setLogfile(String logfile)
	{
		synchronized(this)
		{
			this.logfile = logfile;
		}
	}

	public final void setImportDate(Date importDate)
	{
		synchronized(this)
		{
			this.importDate = importDate;
		}
	}

	public final void setSucceeded(boolean succeeded)
	{
		synchronized(this)
		{
			this.succeeded = succeeded;
		}
	}

	public final void setUsername(String username)
	{
		synchronized(this)
		{
			this.username = username;
		}
	}

	public final void setDuration(Long duration)
	{
		synchronized(this)
		{
			this.duration = duration;
		}
	}

	/**
	 * Appends four lines to an existing log file: duration, job name, user and status. The file is
	 * never created. A null path, a missing file or an unwritable file is only reported through
	 * the given logger. Any exception during opening or writing is caught and logged with its
	 * class name, so callers never see a failure. The instance lock is held for the whole write,
	 * so field changes wait until it finishes.
	 */
	public final void appendToLog(ExternalLogger logger)
	{
		synchronized(this)
		{
			if (this.logfile != null)
			{
				try
				{
					File lfile = new File(this.logfile);
					if (lfile.exists())
					{
						if (lfile.canWrite())
						{
							// The true flag opens the file in append mode, keeping earlier log
							// text. try-with-resources closes the buffered writer first, which
							// flushes the lines, and then the underlying writer and stream. Text
							// is encoded as UTF-8.
							try (FileOutputStream fos = new FileOutputStream(lfile, true); // append
								OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
								BufferedWriter writer = new BufferedWriter(osw);)
							{
								writer.append(
										"Total duration: " + getDurationDisplayString(this.duration));
								writer.newLine();

								writer.append(
										"Job name: " + (this.name == null ? "<not set>" : this.name));
								writer.newLine();
								
								writer.append(
										"Initiated by user: " + (this.username == null ? "<not set>" : this.username));							
								writer.newLine();
								
								if (this.succeeded)
								{
									writer.append("Status: succeeded");
								}
								else
								{
									writer.append("Status: failed");
								}
								writer.newLine();
							}
						}
						else
						{
							logger.logError("Cannot append info to import log because it is not writable. " + this.logfile);
						}
					}
					else
					{
						logger.logError("Cannot append info to import log because it does not exist. " + this.logfile);
					}
				}
				catch (Exception e)
				{
					logger.logError("[" + e.getClass().getName() + "] Cannot append info to import log " + this.logfile +
								" . " + e.getMessage());
				}
			}
			else
			{
				logger.logWarn("Cannot append info to import log because the log file path is not set.");				
			}
		}
	}

	/**
	 * Takes milliseconds. A null or negative input gives "<unknown>". Whole minutes come first,
	 * then the leftover seconds: 125000 ms is 2 minutes, and 125 total seconds minus 120 leaves 5,
	 * giving "2 min 5 sec". Anything under 1000 ms truncates to 0 and 0 and shows "< 1 sec", while
	 * exactly 60000 ms shows "1 min 0 sec".
	 */
	public static String getDurationDisplayString(Long duration)
	{
		String durationDisplayString = "<unknown>";

		if (duration != null)
		{
			long durationVal = duration.longValue();
			if (durationVal >= 0)
			{
				long totalMinutesElapsed = TimeUnit.MILLISECONDS.toMinutes(durationVal);
				long totalSecondsOfMinutesElapsed = TimeUnit.MINUTES.toSeconds(totalMinutesElapsed);
				long secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(durationVal) - totalSecondsOfMinutesElapsed; 

				if (totalMinutesElapsed == 0 && secondsRemaining == 0)
				{
					durationDisplayString = "< 1 sec";
				}
				else
				{
					durationDisplayString = String.format("%d min %d sec", totalMinutesElapsed, secondsRemaining);
				}
			}
		}

		return durationDisplayString;
	}

	/**
	 * Takes no lock itself. It is called from the constructors and from inside writeToXml's
	 * synchronized block.
	 */
	@Override
	protected void syncOriginalValues()
	{
		this.originalName = this.name;
		this.originalLogfile = this.logfile;
		this.originalImportDate = this.importDate;
		this.originalSucceeded = this.succeeded;
		this.originalUsername = this.username;
		this.originalDuration = this.duration; 
	}
	
	@Override
	protected boolean isDirty(boolean deep)
	{
		boolean dirty = false;
		
		synchronized(this)
		{
			// Any single changed field makes the item dirty. Nulls are compared with
			// Objects.equals, and the success flag with a plain comparison because it is
			// primitive.
			dirty = !Objects.equals(this.originalName, this.name) ||
					!Objects.equals(this.originalLogfile, this.logfile) ||
					!Objects.equals(this.originalImportDate, this.importDate) ||
					this.originalSucceeded != this.succeeded ||
					!Objects.equals(this.originalUsername, this.username) ||
					!Objects.equals(this.originalDuration, this.duration);
		}
		
		return dirty;
	}
	
	/**
	 * Writes the importInfo element and its six children, then resets the snapshot so a completed
	 * write leaves the item clean. If the writer throws before the end, the snapshot is kept and
	 * the item stays dirty.
	 */
	@Override
	protected void writeToXml(XMLStreamWriter writer) throws XMLStreamException
	{
		synchronized(this)
		{
			writer.writeStartElement("importInfo");

			writeXmlElementString(writer, "name", this.name);
			writeXmlElementString(writer, "logFile", this.logfile);
			writeXmlElementDate(writer, "importDate", this.importDate);
			writeXmlElementValue(writer, "succeeded", this.succeeded);
			writeXmlElementString(writer, "user", this.username);
			writeXmlElementValue(writer, "duration", this.duration);

			writer.writeEndElement();
			
			syncOriginalValues();
		}
	}

	@Override
	public boolean equals(Object thatObj)
	{
		boolean equals = false;

		if (thatObj == null)
		{
			equals = false;
		}
		else if (this == thatObj)
		{
			equals = true;
		}
		else if (!(thatObj instanceof SPImportInfo))
		{
			equals = false;
		}
		else
		{
			// Both objects are locked in the order lockFirst and lockSecond give, so each side is
			// read from a consistent state.
			synchronized(lockFirst(thatObj))
			{
				synchronized(lockSecond(thatObj))
				{
					SPImportInfo that = (SPImportInfo) thatObj;
					equals =
							Objects.equals(this.name, that.name) && 
							Objects.equals(this.logfile, that.logfile) &&
							Objects.equals(this.importDate, that.importDate) && 
							this.succeeded == that.succeeded && 
							Objects.equals(this.username, that.username) &&
							Objects.equals(this.duration, that.duration);
				}
			}
		}

		return equals;
	}

	/**
	 * Hashes the same six fields that equals compares, so equal objects produce equal hashes. The
	 * lock keeps the fields from changing between reads.
	 */
	@Override
	public int hashCode()
	{
		synchronized(this)
		{
			return Objects.hash(this.name, this.logfile, this.importDate, this.succeeded, this.username, this.duration);
		}
	}
}
