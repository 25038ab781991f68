/*
 * Holds one database connection's settings as mutable fields, plus a parallel set of "original"
 * snapshot fields that let the item report whether it changed since it was built, loaded or last
 * written. An instance is filled in one of three ways: from constructor arguments, by copying
 * another instance, or by streaming the child elements of a connection element from XML. Each of
 * these paths ends with syncOriginalValues, so a new object starts out not dirty. Setters and
 * operations that touch several fields lock on the instance. writeToXml serialises every field and
 * then resets the snapshot.
 */
package com.zenribex.almrp.config;

import com.zenribex.almrp.DatabaseHelper;

import java.util.Objects;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SPCxn extends SPUUIDConfigItem
{
	/**
	 * Current values, changed by the setters, update and the XML constructor. Single getters read
	 * them without locking, so a caller reading two getters in a row can see values from different
	 * updates.
	 */
	private volatile String name = null;
	private volatile String description = null;
	private volatile String driver = null;
	private volatile String type = null;
	private volatile String server = null;
	private volatile Integer port = null;
	private volatile String dbname = null;
	/**
	 * User and password hold the encrypted form in every path except the argument constructor,
	 * which encrypts its plain-text inputs before storing them here.
	 */
	private volatile String user = null;
	private volatile String password = null;
	private volatile String url = null;
	private volatile String product = null;
	private volatile String uuid = null;
	private volatile String storing = null;
	private volatile Integer errorcode = null;
	private volatile String errormsg = null;
	private volatile String siUuid = null;
	private volatile String serverUuid = null;
	private boolean discovered = false;
	private volatile Integer connId = null;

	/**
	 * Snapshot of the current fields, taken by syncOriginalValues and compared pairwise by
	 * isDirty. A new field must be added to both methods, or it will either never mark the object
	 * dirty or stay dirty after a write.
	 */
	private volatile String originalName;
	private volatile String originalDescription;
	private volatile String originalDriver;
	private volatile String originalType;
	private volatile String originalServer;
	private volatile Integer originalPort;
	private volatile String originalDbname;
	private volatile String originalUser;
	private volatile String originalPassword;
	private volatile String originalUrl;
	private volatile String originalProduct;
	private volatile String originalUuid;
	private volatile String originalStoring;
	private volatile Integer originalErrorcode;
	private volatile String originalErrormsg;
	private volatile String originalSiUuid;
	private volatile String originalServerUuid;
	private boolean originalDiscovered;
	private volatile Integer originalConnId;

	/**
	 * The user and password arguments are plain text and pass through encryptString before being
	 * stored. In contrast, setUser, setPassword and the XML constructor store the given strings
	 * unchanged, as already encrypted.
	 */
	public SPCxn(String name, String description, String driver, String type, String server, Integer port, String dbname, String userDecrypted, String passwordDecrypted,
		     String url, String product, String uuid, String storing, Integer errorcode, String errormsg, String siUuid, String serverUuid, boolean discovered, Integer connId)
	{
		this.name = name;
		this.description = description;
		this.driver = driver;
		this.type = type;
		this.server = server;
		this.port = port;
		this.dbname = dbname;
		this.user = encryptString(userDecrypted);
		this.password = encryptString(passwordDecrypted);
		this.url = url;
		this.product = product;
		this.uuid = uuid;
		this.storing = storing;
		this.errorcode = errorcode;
		this.errormsg = errormsg;
		this.siUuid = siUuid;
		this.serverUuid = serverUuid;
		this.discovered = discovered;
		this.connId = connId;
		
		// The snapshot is taken last, after all fields are set, so the new object compares equal
		// to its own originals and isDirty returns false.
		syncOriginalValues();
	}

	/**
	 * Copies every current field from another instance. Only the source is locked, because this
	 * object is not yet visible to other threads. The snapshot is then taken from the copied
	 * values, so the copy starts clean even when the source was dirty.
	 */
	public SPCxn(SPCxn cxn)
	{
		synchronized(cxn)
		{
			updateImpl(cxn);
		}
		
		syncOriginalValues();
	}

	/**
	 * Reads child elements until the end tag of the enclosing connection element, so the reader
	 * must already be inside that element. Unrecognised start elements are passed over. Any field
	 * whose element is absent keeps its default: null, or false for discovered. The element names
	 * dbName, errorCode and errorMsg differ in case from the field names and must match those used
	 * in writeToXml.
	 */
	public SPCxn(XMLStreamReader reader) throws XMLStreamException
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
				else if (reader.getLocalName().equals("description"))
				{
					this.description = readXmlElementString(reader, "description");
				}
				else if (reader.getLocalName().equals("driver"))
				{
					this.driver = readXmlElementString(reader, "driver");
				}
				else if (reader.getLocalName().equals("type"))
				{
					this.type = readXmlElementString(reader, "type");
				}
				else if (reader.getLocalName().equals("server"))
				{
					this.server = readXmlElementString(reader, "server");
				}
				else if (reader.getLocalName().equals("port"))
				{
					// Numeric elements go through readXmlElementInteger so that port, errorCode
					// and connId stay Integer and can be null.
					this.port = readXmlElementInteger(reader, "port");
				}
				else if (reader.getLocalName().equals("dbName"))
				{
					this.dbname = readXmlElementString(reader, "dbName");
				}
				else if (reader.getLocalName().equals("user"))
				{
					this.user = readXmlElementString(reader, "user");
					// String is decrypted when required with get*Decrypted()
				}
				else if (reader.getLocalName().equals("password"))
				{
					this.password = readXmlElementString(reader, "password");
					// String is decrypted when required with get*Decrypted()
				}
				else if (reader.getLocalName().equals("url"))
				{
					this.url = readXmlElementString(reader, "url");
				}
				else if (reader.getLocalName().equals("product"))
				{
					this.product = readXmlElementString(reader, "product");
				}
				else if (reader.getLocalName().equals("uuid"))
				{
					this.uuid = readXmlElementString(reader, "uuid");
				}
				else if (reader.getLocalName().equals("storing"))
				{
					this.storing = readXmlElementString(reader, "storing");
				}
				else if (reader.getLocalName().equals("errorCode"))
				{
					this.errorcode = readXmlElementInteger(reader, "errorCode");
				}
				else if (reader.getLocalName().equals("errorMsg"))
				{
					this.errormsg = readXmlElementString(reader, "errorMsg");
				}
				else if (reader.getLocalName().equals("siUuid"))
				{
					this.siUuid = readXmlElementString(reader, "siUuid");
				}
				else if (reader.getLocalName().equals("serverUuid"))
				{
					this.serverUuid = readXmlElementString(reader, "serverUuid");
				}
				else if (reader.getLocalName().equals("discovered"))
				{
					// discovered is a primitive boolean, so it is read with the not-null variant
					// rather than an Integer-style nullable reader.
					this.discovered = readXmlElementBooleanNotNull(reader, "discovered");
				}
				else if (reader.getLocalName().equals("connId"))
				{
					this.connId = readXmlElementInteger(reader, "connId");
				}				
			}
			else if (reader.getEventType() == XMLStreamConstants.END_ELEMENT)
			{
				// Only the connection end tag stops the loop. Any other end tag is ignored and
				// reading continues.
				if (reader.getLocalName().equals("connection"))
				{
					done = true;
				}
			}
		}
		
		syncOriginalValues();
	}

	@Override
	public String getInternalId()
	{
		// N.B.: The server UUID and connection UUID are globally-unique UUID
		// strings (possibly in oddball format). To ensure that the resulting
		// internal ID is globally unique, it needs to be in the format
		// "<serverUUID>__<connectionUUID>", where the "__" is a literal string.
		StringBuilder sb = new StringBuilder();
		// Both UUIDs are read under one lock so the two parts come from the same state. A null
		// part is left empty around the separator: serverUuid "S1" with uuid null gives "S1__",
		// and both null give "__".
		synchronized(this)
		{
			if (this.serverUuid != null)
			{
				sb.append(this.serverUuid);
			}

			sb.append("__");

			if (this.uuid != null)
			{
				sb.append(this.uuid);
			}
		}

		return sb.toString();
	}

	public final String getName()
	{
		return this.name;
	}

	public final String getDescription()
	{
		return this.description;
	}

	public final String getDriver()
	{
		return this.driver;
	}

	public final String getType()
	{
		return this.type;
	}

	public final String getServer()
	{
		return this.server;
	}

	public final Integer getPort()
	{
		return this.port;
	}

	/**
	 * Returns the name of the database. If the connection is to a SQLite
	 * database, this method returns the path to the SQLite database file.
	 * 
	 * @return The database name or SQLite database file path.
	 */
	public final String getDbname()
	{
		return this.dbname;
	}

	/**
	 * The user is stored encrypted. To get the decrypted user, use
	 * getUserDecrypted.
	 * 
	 * @return The encrypted user string.
	 */
	public final String getUser()
	{
		return this.user;
	}

	/**
	 * The password is stored encrypted. To get the decrypted password, use
	 * getPasswordDecrypted.
	 * 
	 * @return The encrypted password string.
	 */
	public final String getPassword()
	{
		return this.password;
	}

	public final String getUrl()
	{
		return this.url;
	}

	public final String getProduct()
	{
		return this.product;
	}

	@Override
	public String getUuid()
	{
		return this.uuid;
	}

	public final String getStoring()
	{
		return this.storing;
	}

	public final Integer getErrorcode()
	{
		return this.errorcode;
	}

	public final String getErrormsg()
	{
		return this.errormsg;
	}

	public final String getSiUuid()
	{
		return this.siUuid;
	}

	public final String getServerUuid()
	{
		return this.serverUuid;
	}

	public final boolean getDiscovered()
	{
		return this.discovered;
	}

	public final Integer getConnId()
	{
		return this.connId;
	}

	public final void setName(String name)
	{
		synchronized(this)
		{
			this.name = name;
		}
	}

	public final void setDescription(String description)
	{
		synchronized(this)
		{
			this.description = description;
		}
	}

	public final void setDriver(String driver)
	{
		synchronized(this)
		{
			this.driver = driver;
		}
	}

	public final void setType(String type)
	{
		synchronized(this)
		{
			this.type = type;
		}
	}

	public final void setServer(String server)
	{
		synchronized(this)
		{
			this.server = server;
		}
	}

	public final void setPort(Integer port)
	{
		synchronized(this)
		{
			this.port = port;
		}
	}

	/**
	 * Note that for SQLite connections, this method will take the path to the
	 * SQLite database file.
	 * 
	 * @param dbname
	 */
	public final void setDbname(String dbname)
	{
		synchronized(this)
		{
			this.dbname = dbname;
		}
	}

	/**
	 * The user is stored encrypted. To get the decrypted user, use
	 * getUserDecrypted.
	 * 
	 * @param user
	 *            - An encrypted user string.
	 */
	public final void setUser(String user)
	{
		synchronized(this)
		{
			this.user = user;
		}
	}

	/**
	 * The password is stored encrypted. To get the decrypted password, use
	 * getPasswordDecrypted.
	 * 
	 * @param password
	 *            - An encrypted password string.
	 */
	public final void setPassword(String password)
	{
		synchronized(this)
		{
			this.password = password;
		}
	}

	public final void setUrl(String url)
	{
		synchronized(this)
		{
			this.url = url;
		}
	}

	public final void setProduct(String product)
	{
		synchronized(this)
		{
			this.product = product;
		}
	}

	public final void setUuid(String uuid)
	{
		synchronized(this)
		{
			this.uuid = uuid;
		}
	}

	public final void setStoring(String storing)
	{
		synchronized(this)
		{
			this.storing = storing;
		}
	}

	public final void setErrorcode(Integer errorcode)
	{
		synchronized(this)
		{
			this.errorcode = errorcode;
		}
	}

	public final void setErrormsg(String errormsg)
	{
		synchronized(this)
		{
			this.errormsg = errormsg;
		}
	}

	public final void setSiUuid(String siUuid)
	{
		synchronized(this)
		{
			this.siUuid = siUuid;
		}
	}

	public final void setServerUuid(String serverUuid)
	{
		synchronized(this)
		{
			this.serverUuid = serverUuid;
		}
	}

	public final void setDiscovered(boolean discovered)
	{
		synchronized(this)
		{
			this.discovered = discovered;
		}
	}

	public final void setConnId(Integer connId)
	{
		synchronized(this)
		{
			this.connId = connId;
		}
	}

	/**
	 * Creates a new DatabaseHelper on each call and decides from the type field alone. Changing
	 * the type through setType changes the answer on the next call.
	 */
	public final boolean isSQLite()
	{
		DatabaseHelper dbHelper = new DatabaseHelper();
		String cxnType = this.getType();

		return dbHelper.isSQLite(cxnType);
	}

	/**
	 * Gets the decrypted user. A decrypted user should only be used for display
	 * purposes and not stored or serialized.
	 * 
	 * @return The decrypted user string.
	 */
	public final String getUserDecrypted()
	{
		// Decrypts the stored value on every call and caches nothing. The plain-text result is not
		// kept in the object.
		return decryptString(this.getUser());
	}

	/**
	 * Gets the decrypted password. A decrypted password should only be used for
	 * display purposes and not stored or serialized.
	 * 
	 * @return The decrypted password string.
	 */
	public final String getPasswordDecrypted()
	{
		return decryptString(this.getPassword());
	}

	/**
	 * Both error fields are set inside one lock, so writeToXml, isDirty and equals, which also
	 * lock the instance, never see a code from one error paired with the message of another.
	 */
	public final void setErrorInfo(Integer errorcode, String errormsg)
	{
		synchronized(this)
		{
			this.errorcode = errorcode;
			this.errormsg = errormsg;
		}
	}

	public final void clearErrorInfo()
	{
		// Clearing is the same as setting both error fields to null. If an error was present when
		// the object was last written, this makes isDirty return true.
		this.setErrorInfo(null, null);
	}

	/**
	 * Copies every field from cxn into this object but leaves the snapshot untouched. Afterwards,
	 * isDirty reports whether cxn differed from this object's last written or loaded state.
	 * Updating from itself returns at once, since there is nothing to copy.
	 */
	public void update(SPCxn cxn)
	{
		if (this == cxn)
		{
			return;
		}

		// Both monitors are held, in the order lockFirst and lockSecond choose, so neither object
		// can change while the nineteen fields are copied.
		synchronized(lockFirst(cxn))
		{
			synchronized(lockSecond(cxn))
			{
				updateImpl(cxn);
			}
		}
	}

	/**
	 * The caller must hold the monitor of cxn, and also this object's monitor once this object is
	 * shared. User and password are copied as encrypted strings, without decrypting or
	 * re-encrypting.
	 */
	private void updateImpl(SPCxn cxn)
	{
		this.name = cxn.name;
		this.description = cxn.description;
		this.driver = cxn.driver;
		this.type = cxn.type;
		this.server = cxn.server;
		this.port = cxn.port;
		this.dbname = cxn.dbname;
		this.user = cxn.user;
		this.password = cxn.password;
		this.url = cxn.url;
		this.product = cxn.product;
		this.uuid = cxn.uuid;
		this.storing = cxn.storing;
		this.errorcode = cxn.errorcode;
		this.errormsg = cxn.errormsg;
		this.siUuid = cxn.siUuid;
		this.serverUuid = cxn.serverUuid;
		this.discovered = cxn.discovered;
		this.connId = cxn.connId;
	}

	/**
	 * Takes no lock itself. It is called from the constructors and from inside writeToXml's
	 * synchronized block.
	 */
	@Override
	protected void syncOriginalValues()
	{
		this.originalName = this.name;
		this.originalDescription = this.description;
		this.originalDriver = this.driver;
		this.originalType = this.type;
		this.originalServer = this.server;
		this.originalPort = this.port;
		this.originalDbname = this.dbname;
		this.originalUser = this.user;
		this.originalPassword = this.password;
		this.originalUrl = this.url;
		this.originalProduct = this.product;
		this.originalUuid = this.uuid;
		this.originalStoring = this.storing;
		this.originalErrorcode = this.errorcode;
		this.originalErrormsg = this.errormsg;
		this.originalSiUuid = this.siUuid;
		this.originalServerUuid = this.serverUuid;
		this.originalDiscovered = this.discovered;
		this.originalConnId = this.connId;
	}

	/**
	 * Returns true as soon as any of the nineteen fields differs from its snapshot. Objects.equals
	 * is used so that two nulls count as equal and a null compared with a value counts as a
	 * change.
	 */
	@Override
	protected boolean isDirty(boolean deep)
	{
		boolean dirty = false;

		synchronized(this)
		{
			dirty = !Objects.equals(this.originalName, this.name) ||
					!Objects.equals(this.originalDescription, this.description) ||
					!Objects.equals(this.originalDriver, this.driver) ||
					!Objects.equals(this.originalType, this.type) ||
					!Objects.equals(this.originalServer, this.server) ||
					!Objects.equals(this.originalPort, this.port) ||
					!Objects.equals(this.originalDbname, this.dbname) ||
					!Objects.equals(this.originalUser, this.user) ||
					!Objects.equals(this.originalPassword, this.password) ||
					!Objects.equals(this.originalUrl, this.url) ||
					!Objects.equals(this.originalProduct, this.product) ||
					!Objects.equals(this.originalUuid, this.uuid) ||
					!Objects.equals(this.originalStoring, this.storing) ||
					!Objects.equals(this.originalErrorcode, this.errorcode) ||
					!Objects.equals(this.originalErrormsg, this.errormsg) ||
					!Objects.equals(this.originalSiUuid, this.siUuid) ||
					!Objects.equals(this.originalServerUuid, this.serverUuid) ||
					this.originalDiscovered != this.discovered ||
					!Objects.equals(this.originalConnId, this.connId);
		}

		return dirty;
	}

	/**
	 * Writes one connection element with one child per field, user and password in encrypted form.
	 * It then resets the snapshot, so a completed write leaves the object clean. If the writer
	 * throws partway through, the reset is skipped and the object stays dirty.
	 */
	@Override
	protected void writeToXml(XMLStreamWriter writer) throws XMLStreamException
	{
		synchronized(this)
		{
			writer.writeStartElement("connection");

			writeXmlElementString(writer, "name", this.name);
			writeXmlElementString(writer, "description", this.description);
			writeXmlElementString(writer, "driver", this.driver);
			writeXmlElementString(writer, "type", this.type);
			writeXmlElementString(writer, "server", this.server);
			writeXmlElementValue(writer, "port", this.port);
			writeXmlElementString(writer, "dbName", this.dbname);
			writeXmlElementString(writer, "user", this.user);
			writeXmlElementString(writer, "password", this.password);
			writeXmlElementString(writer, "url", this.url);
			writeXmlElementString(writer, "product", this.product);
			writeXmlElementString(writer, "uuid", this.uuid);
			writeXmlElementString(writer, "storing", this.storing);
			writeXmlElementValue(writer, "errorCode", this.errorcode);
			writeXmlElementString(writer, "errorMsg", this.errormsg);
			writeXmlElementString(writer, "siUuid", this.siUuid);
			writeXmlElementString(writer, "serverUuid", this.serverUuid);
			writeXmlElementValue(writer, "discovered", this.discovered);
			writeXmlElementValue(writer, "connId", this.connId);

			writer.writeEndElement();
			
			syncOriginalValues();
		}
	}

	/**
	 * Two connections are equal only when all nineteen fields match. Credentials are compared by
	 * their stored encrypted strings, not by their decrypted values.
	 */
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
		else if (!(thatObj instanceof SPCxn))
		{
			equals = false;
		}
		else
		{
			// Locks both objects in the order lockFirst and lockSecond give, so each side's fields
			// are compared from a single consistent state.
			synchronized(lockFirst(thatObj))
			{
				synchronized(lockSecond(thatObj))
				{
					SPCxn that = (SPCxn) thatObj;
					equals =
							Objects.equals(this.name, that.name) &&
							Objects.equals(this.description, that.description) &&
							Objects.equals(this.driver, that.driver) &&
							Objects.equals(this.type, that.type) &&
							Objects.equals(this.server, that.server) &&
							Objects.equals(this.port, that.port) &&
							Objects.equals(this.dbname, that.dbname) &&
							Objects.equals(this.user, that.user) &&
							Objects.equals(this.password, that.password) &&
							Objects.equals(this.url, that.url) &&
							Objects.equals(this.product, that.product) &&
							Objects.equals(this.uuid, that.uuid) &&
							Objects.equals(this.storing, that.storing) &&
							Objects.equals(this.errorcode, that.errorcode) &&
							Objects.equals(this.errormsg, that.errormsg) &&
							Objects.equals(this.siUuid, that.siUuid) &&
							Objects.equals(this.serverUuid, that.serverUuid) &&
							this.discovered == that.discovered &&
							Objects.equals(this.connId, that.connId);
				}
			}
		}

		return equals;
	}
}
