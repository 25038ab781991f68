/*
 * Holds the connection settings of a database warehouse (driver, type, server, port, database
 * name, user, password and URL) and tracks unsaved changes with a parallel set of original fields.
 * User name and password are kept in stored form. The argument constructor passes the plain values
 * through encryptString, while the XML constructor, copies and writeToXml move the stored form
 * unchanged. getUserDecrypted and getPasswordDecrypted call decryptString on demand. Constructors
 * take the snapshot, update changes only current values, and writeToXml takes the snapshot again.
 */
package com.zenribex.almrp.config;

import java.util.Objects;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SPWarehouse extends SPConfigItem {
   /**
    * Snapshot of the current fields; isDirty compares each pair, so the two groups must change
    * together.
    */
   private volatile String originalDriver = null;
   private volatile String originalType = null;
   private volatile String originalServer = null;
   private volatile Integer originalPort = null;
   private volatile String originalDbname = null;
   private volatile String originalUser = null;
   private volatile String originalPassword = null;
   private volatile String originalUrl = null;
   private volatile String driver = null;
   private volatile String type = null;
   private volatile String server = null;
   private volatile Integer port = null;
   private volatile String dbname = null;
   /**
    * User and password stay in stored form and are never decrypted in place.
    */
   private volatile String user = null;
   private volatile String password = null;
   private volatile String url = null;

   /**
    * Takes user and password in plain form and stores them through encryptString, so equals,
    * isDirty and XML output all work on the stored form.
    */
   public SPWarehouse(final String driver, final String type,
      final String server, final Integer port, final String dbname,
      final String userDecrypted, final String passwordDecrypted,
      final String url) {
      super();
      String userEncrypted = encryptString(userDecrypted);
      String passwordEncrypted = encryptString(passwordDecrypted);

      this.driver = driver;
      this.type = type;
      this.server = server;
      this.port = port;
      this.dbname = dbname;
      this.user = userEncrypted;
      this.password = passwordEncrypted;
      this.url = url;
      syncOriginalValues();
   }

   /**
    * Copies the stored values, including the already stored credentials, without calling
    * encryptString again; only otherWarehouse is locked because the new object is not yet shared.
    */
   public SPWarehouse(final SPWarehouse otherWarehouse) {
      super();
      synchronized (otherWarehouse) {
         updateImpl(otherWarehouse);
      }
      syncOriginalValues();
   }

   /**
    * Reads child elements until the warehouse end tag. User and password are taken as written, in
    * stored form, and the database name comes from the dbName element. Elements that are missing
    * leave their fields null.
    */
   public SPWarehouse(final XMLStreamReader reader) throws XMLStreamException {
      super();
      boolean done = false;

      while (reader.hasNext() && !done) {
         reader.next();

         if (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            if (reader.getLocalName().equals("driver")) {
               driver = readXmlElementString(reader, "driver");
            } else if (reader.getLocalName().equals("type")) {
               type = readXmlElementString(reader, "type");
            } else if (reader.getLocalName().equals("server")) {
               server = readXmlElementString(reader, "server");
            } else if (reader.getLocalName().equals("port")) {
               port = readXmlElementInteger(reader, "port");
            } else if (reader.getLocalName().equals("dbName")) {
               dbname = readXmlElementString(reader, "dbName");
            } else if (reader.getLocalName().equals("user")) {
               user = readXmlElementString(reader, "user");
            } else if (reader.getLocalName().equals("password")) {
               password = readXmlElementString(reader, "password");
            } else if (reader.getLocalName().equals("url")) {
               url = readXmlElementString(reader, "url");
            }
         } else if (reader.getEventType() == XMLStreamConstants.END_ELEMENT &&
            reader.getLocalName().equals("warehouse")) {
            done = true;
         }
      }

      syncOriginalValues();
   }

   public final String getDriver() {
      return driver;
   }

   public final String getType() {
      return type;
   }

   public final String getServer() {
      return server;
   }

   public final Integer getPort() {
      return port;
   }

   public final String getDbname() {
      return dbname;
   }

   /**
    * Returns the stored form; getUserDecrypted gives the plain value.
    */
   public final String getUser() {
      return user;
   }

   public final String getPassword() {
      return password;
   }

   public final String getUrl() {
      return url;
   }

   /**
    * Calls decryptString on every call instead of caching the plain value.
    */
   public final String getUserDecrypted() {
      return decryptString(getUser());
   }

   public final String getPasswordDecrypted() {
      return decryptString(getPassword());
   }

   /**
    * Copies all eight current values under both locks; a self-update is skipped and the snapshot
    * is left alone, so changed values read as dirty.
    */
   public void update(final SPWarehouse otherWarehouse) {
      if (this != otherWarehouse) {
         synchronized (lockFirst(otherWarehouse)) {
            synchronized (lockSecond(otherWarehouse)) {
               updateImpl(otherWarehouse);
            }
         }
      }
   }

   private void updateImpl(final SPWarehouse otherWarehouse) {
      driver = otherWarehouse.driver;
      type = otherWarehouse.type;
      server = otherWarehouse.server;
      port = otherWarehouse.port;
      dbname = otherWarehouse.dbname;
      user = otherWarehouse.user;
      password = otherWarehouse.password;
      url = otherWarehouse.url;
   }

   /**
    * Credentials are compared in stored form, not decrypted.
    */
   @Override
   public boolean equals(final Object thatObj) {
      boolean equals = false;

      if (thatObj == null) {
         equals = false;
      } else if (this == thatObj) {
         equals = true;
      } else if (!(thatObj instanceof SPWarehouse)) {
         equals = false;
      } else {
         synchronized (lockFirst(thatObj)) {
            synchronized (lockSecond(thatObj)) {
               final SPWarehouse that = (SPWarehouse)thatObj;
               equals = Objects.equals(driver, that.driver) &&
                  Objects.equals(type, that.type) &&
                  Objects.equals(server, that.server) &&
                  Objects.equals(port, that.port) &&
                  Objects.equals(dbname, that.dbname) &&
                  Objects.equals(user, that.user) &&
                  Objects.equals(password, that.password) &&
                  Objects.equals(url, that.url);
            }
         }
      }

      return equals;
   }

   /**
    * Called by the constructors and by writeToXml under its lock; it takes no lock itself.
    */
   @Override
   protected void syncOriginalValues() {
      originalDriver = driver;
      originalType = type;
      originalServer = server;
      originalPort = port;
      originalDbname = dbname;
      originalUser = user;
      originalPassword = password;
      originalUrl = url;
   }

   /**
    * deep has no effect here; any field that differs from its snapshot counts.
    */
   @Override
   protected boolean isDirty(final boolean deep) {
      boolean dirty = false;

      synchronized (this) {
         dirty = !Objects.equals(originalDriver, driver) ||
            !Objects.equals(originalType, type) ||
            !Objects.equals(originalServer, server) ||
            !Objects.equals(originalPort, port) ||
            !Objects.equals(originalDbname, dbname) ||
            !Objects.equals(originalUser, user) ||
            !Objects.equals(originalPassword, password) ||
            !Objects.equals(originalUrl, url);
      }

      return dirty;
   }

   /**
    * Element names match those the reader constructor looks for, including dbName for the database
    * name; the snapshot is taken again so the warehouse reads as clean afterwards.
    */
   @Override
   protected void writeToXml(final XMLStreamWriter writer) throws
      XMLStreamException {
      synchronized (this) {
         writer.writeStartElement("warehouse");
         writeXmlElementString(writer, "driver", driver);
         writeXmlElementString(writer, "type", type);
         writeXmlElementString(writer, "server", server);
         writeXmlElementValue(writer, "port", port);
         writeXmlElementString(writer, "dbName", dbname);
         writeXmlElementString(writer, "user", user);
         writeXmlElementString(writer, "password", password);
         writeXmlElementString(writer, "url", url);
         writer.writeEndElement();

         syncOriginalValues();
      }
   }

}
