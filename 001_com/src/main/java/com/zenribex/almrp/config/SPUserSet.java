/*
 * Keeps a set of users in a LinkedHashMap keyed by lower-cased login name, so lookups ignore case
 * and iteration, including XML output, follows insertion order. Users enter through the XML
 * constructor, addUpdateUser or update, and each of these stores SPUser instances owned by the
 * set. A second map holds deep copies made by syncOriginalValues after construction and after
 * writeToXml. isDirty compares the two maps. Methods that read or change the map lock the set.
 */
package com.zenribex.almrp.config;

import java.util.LinkedHashMap;
import java.util.Objects;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SPUserSet extends SPConfigItem {
   /**
    * Snapshot map of SPUser copies; copies are needed because stored users are edited in place,
    * and shared references would change along with them.
    */
   private LinkedHashMap<String, SPUser> originalUsers =
      new LinkedHashMap<String, SPUser>();
   private LinkedHashMap<String, SPUser> users =
      new LinkedHashMap<String, SPUser>();

   public SPUserSet() {
      super();
   }

   public SPUserSet(final SPUserSet otherUserSet) {
      synchronized (otherUserSet) {
         updateImpl(otherUserSet);
      }
      syncOriginalValues();
   }

   /**
    * Reads zenribexUser elements until the zenribexUsers end tag and builds each one with the
    * SPUser reader constructor. Users without a login name are dropped. A later user whose login
    * differs only in case replaces the earlier one but keeps its position.
    */
   public SPUserSet(final XMLStreamReader reader) throws XMLStreamException {
      super();
      boolean done = false;

      while (reader.hasNext() && !done) {
         reader.next();

         if (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            if (reader.getLocalName().equals("zenribexUser")) {
               final SPUser user = new SPUser(reader);
               final String loginName = user.getLoginName();

               if (loginName != null) {
                  users.put(loginName.toLowerCase(), user);
               }
            }
         } else if (reader.getEventType() == XMLStreamConstants.END_ELEMENT &&
            reader.getLocalName().equals("zenribexUsers")) {
            done = true;
         }
      }

      syncOriginalValues();
   }

   /**
    * Case-insensitive lookup; a null login returns null. The stored instance is returned, so edits
    * to it change the set.
    */
   public final SPUser getUserByLoginName(final String loginName) {
      SPUser user = null;

      if (loginName != null) {
         synchronized (this) {
            user = users.get(loginName.toLowerCase());
         }
      }

      return user;
   }

   /**
    * Linear scan over all users; a null or empty uuid returns null, and with duplicate UUIDs the
    * first in iteration order wins.
    */
   public final SPUser getUserByUuid(final String uuid) {
      SPUser user = null;

      if (uuid != null && uuid.length() > 0) {
         synchronized (this) {
            for (SPUser u : users.values()) {
               if (Objects.equals(u.getUuid(), uuid)) {
                  user = u;
                  break;
               }
            }
         }
      }

      return user;
   }

   /**
    * An existing user with the same case-insensitive login is updated in place, so references held
    * elsewhere stay current. Otherwise a copy of the argument is stored, keeping the caller's
    * object separate. Returns the stored instance, or null for a null user or login.
    */
   public final SPUser addUpdateUser(final SPUser user) {
      SPUser addedOrUpdatedUser = null;

      if (user != null) {
         String loginName = user.getLoginName();

         if (loginName != null) {
            synchronized (this) {
               addedOrUpdatedUser = users.get(loginName.toLowerCase());

               if (addedOrUpdatedUser != null) {
                  addedOrUpdatedUser.update(user);
               } else {
                  addedOrUpdatedUser = new SPUser(user);
                  users.put(loginName.toLowerCase(), addedOrUpdatedUser);
               }
            }
         }
      }

      return addedOrUpdatedUser;
   }

   /**
    * Clears the last viewed dashboard of each user pointing at the deleted one; those users then
    * differ from their snapshot copies, which makes the set dirty.
    */
   public final void notifyDashboardDeleted(final String dashboardUuid) {
      if (dashboardUuid != null) {
         synchronized (this) {
            for (SPUser u : users.values()) {
               if (Objects.equals(u.getLastViewedDashboardUuid(),
                  dashboardUuid)) {
                  u.setLastViewedDashboardUuid(null);
               }
            }
         }
      }
   }

   /**
    * Replaces the whole content with copies of the other set's users under both locks; a
    * self-update is skipped and the snapshot is left unchanged.
    */
   public void update(final SPUserSet otherUserSet) {
      if (this != otherUserSet) {
         synchronized (lockFirst(otherUserSet)) {
            synchronized (lockSecond(otherUserSet)) {
               updateImpl(otherUserSet);
            }
         }
      }
   }

   /**
    * Keys are rebuilt from each copied user's current login name.
    */
   private void updateImpl(final SPUserSet otherUserSet) {
      users.clear();

      for (SPUser user : otherUserSet.users.values()) {
         users.put(user.getLoginName().toLowerCase(), new SPUser(user));
      }
   }

   @Override
   protected void syncOriginalValues() {
      originalUsers.clear();

      for (SPUser user : users.values()) {
         originalUsers.put(user.getLoginName().toLowerCase(), new SPUser(user));
      }
   }

   /**
    * Map equality uses SPUser.equals on current values, so an in-place edit already shows in the
    * shallow check; the deep pass also asks each user whether it differs from its own snapshot.
    */
   @Override
   protected boolean isDirty(final boolean deep) {
      boolean dirty = false;

      synchronized (this) {
         dirty = !Objects.equals(originalUsers, users);

         if (!dirty && deep) {
            for (SPUser user : users.values()) {
               if (user.isDirty(deep)) {
                  dirty = true;
                  break;
               }
            }
         }
      }

      return dirty;
   }

   /**
    * An empty set is written as an empty zenribexUsers element. Each user syncs its own snapshot
    * as it is written, and then the set syncs its map.
    */
   @Override
   protected void writeToXml(final XMLStreamWriter writer) throws
      XMLStreamException {
      synchronized (this) {
         if (users.size() > 0) {
            writer.writeStartElement("zenribexUsers");

            for (SPUser user : users.values()) {
               user.writeToXml(writer);
            }

            writer.writeEndElement();
         } else {
            writer.writeEmptyElement("zenribexUsers");
         }

         syncOriginalValues();
      }
   }

   /**
    * Compares only the current user maps, whose equality depends on keys and SPUser.equals, not on
    * order.
    */
   @Override
   public boolean equals(final Object thatObj) {
      boolean equals = false;

      if (thatObj == null) {
         equals = false;
      } else if (this == thatObj) {
         equals = true;
      } else if (!(thatObj instanceof SPUserSet)) {
         equals = false;
      } else {
         synchronized (lockFirst(thatObj)) {
            synchronized (lockSecond(thatObj)) {
               final SPUserSet that = (SPUserSet)thatObj;
               equals = Objects.equals(users, that.users);
            }
         }
      }

      return equals;
   }

}
