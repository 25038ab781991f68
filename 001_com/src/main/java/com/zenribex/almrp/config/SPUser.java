/*
 * Holds one user's configuration record (UUID, numeric user id, login name, name parts, an orphan
 * flag and the last viewed dashboard UUID) and tracks unsaved changes by keeping a parallel set of
 * original fields. Each constructor fills the current fields, either from arguments, from another
 * user or from a StAX reader placed inside a zenribexUser element, and then calls
 * syncOriginalValues to copy them into that snapshot, so a new object starts clean. Setters and
 * update change only the current fields, and isDirty compares them with the snapshot. writeToXml
 * emits the fields and takes the snapshot again. Setters and reads that span several fields lock
 * the instance.
 */
package com.zenribex.almrp.config;

import java.util.ArrayList;
import java.util.Objects;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SPUser extends SPUUIDConfigItem {

	/**
	 * Snapshot filled by syncOriginalValues; isDirty compares each current field with its
	 * counterpart here, so a field added to one group must be added to the other.
	 */
	private volatile String originalUuid = null;
	private volatile Long originalLSUserId = null;
	private volatile String originalLoginName = null;
	private volatile String originalFirstName = null;
	private volatile String originalLastName = null;
	private volatile String originalInitials = null;
	private volatile boolean originalOrphan = false;
	private volatile String originalLastViewedDashboardUuid = null;
	/**
	 * Current values used by getters, equals and writeToXml; volatile so the unsynchronized
	 * getters see the latest write, while setters and multi-field reads also lock the instance.
	 */
	private volatile String uuid = null;
	private volatile Long lsUserId = null;
	private volatile String loginName = null;
	private volatile String firstName = null;
	private volatile String lastName = null;
	private volatile String initials = null;
	private volatile boolean orphan = false;
	private volatile String lastViewedDashboardUuid = null;

	public SPUser(
		final String uuid, final Long lsUserId, final String loginName,
		final String firstName, final String lastName, final String initials,
		final boolean orphan, final String lastViewedDashboardUuid) {
		super();
		this.uuid = uuid;
		this.lsUserId = lsUserId;
		this.loginName = loginName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.initials = initials;
		this.orphan = orphan;
		this.lastViewedDashboardUuid = lastViewedDashboardUuid;
		syncOriginalValues();
	}

	/**
	 * Copies the current fields of otherUser, locking only otherUser because the new object is not
	 * yet visible to other threads; the copy's snapshot then equals its values, so it is clean
	 * even when otherUser is dirty.
	 */
	public SPUser(final SPUser otherUser) {
		super();
		synchronized (otherUser) {
			updateImpl(otherUser);
		}
		syncOriginalValues();
	}

	/**
	 * Expects the reader to sit just after a zenribexUser start tag and consumes events up to that
	 * element's end tag. Child elements with other names are ignored. A field whose element is
	 * absent keeps its default of null, or false for orphan, and if the stream ends early the
	 * fields read so far are kept.
	 */
	public SPUser(final XMLStreamReader reader) throws XMLStreamException {
		super();
		boolean done = false;

		while (reader.hasNext() && !done) {
			reader.next();

			if (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
				if (reader.getLocalName().equals("uuid")) {
					uuid = readXmlElementString(reader, "uuid");
				} else if (reader.getLocalName().equals("lsUserId")) {
					lsUserId = readXmlElementLong(reader, "lsUserId");
				} else if (reader.getLocalName().equals("loginName")) {
					loginName = readXmlElementString(reader, "loginName");
				} else if (reader.getLocalName().equals("firstName")) {
					firstName = readXmlElementString(reader, "firstName");
				} else if (reader.getLocalName().equals("lastName")) {
					lastName = readXmlElementString(reader, "lastName");
				} else if (reader.getLocalName().equals("initials")) {
					initials = readXmlElementString(reader, "initials");
				} else if (reader.getLocalName().equals("orphan")) {
					orphan = readXmlElementBooleanNotNull(reader, "orphan");
				} else if (reader.getLocalName().equals(
					"lastViewedDashboardUuid")) {
					lastViewedDashboardUuid = readXmlElementString(reader,
						"lastViewedDashboardUuid");
				}
			} else if (reader.getEventType() == XMLStreamConstants.END_ELEMENT && reader.getLocalName().equals(
				"zenribexUser")) {
				done = true;
			}
		}

		syncOriginalValues();
	}

	/**
	 * The UUID doubles as the internal id, so this is null until a UUID is set.
	 */
	@Override
	public String getInternalId() {
		return getUuid();
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	public final Long getLSUserId() {
		return lsUserId;
	}

	public final String getLoginName() {
		return loginName;
	}

	public final String getFirstName() {
		return firstName;
	}

	public final String getLastName() {
		return lastName;
	}

	public final String getInitials() {
		return initials;
	}

	public final boolean getOrphan() {
		return orphan;
	}

	public final String getLastViewedDashboardUuid() {
		return lastViewedDashboardUuid;
	}

	/**
	 * Setters lock the instance so a change cannot land halfway through isDirty, equals,
	 * writeToXml or the display-name builders, which read several fields under the same lock.
	 */
	public final void setUuid(final String uuid) {
		synchronized (this) {
			this.uuid = uuid;
		}
	}

	public final void setLSUserId(final Long value) {
		synchronized (this) {
			lsUserId = value;
		}
	}

	public final void setLoginName(final String value) {
		synchronized (this) {
			loginName = value;
		}
	}

	public final void setFirstName(final String value) {
		synchronized (this) {
			firstName = value;
		}
	}

	public final void setLastName(final String value) {
		synchronized (this) {
			lastName = value;
		}
	}

	public final void setInitials(final String value) {
		synchronized (this) {
			initials = value;
		}
	}

	public final void setOrphan(final boolean value) {
		synchronized (this) {
			orphan = value;
		}
	}

	public final void setLastViewedDashboardUuid(final String value) {
		synchronized (this) {
			lastViewedDashboardUuid = value;
		}
	}

	/**
	 * Locks so that all name parts come from one consistent state; both names are built and the
	 * first is returned.
	 */
	public final String getDisplayName() {
		String displayName = null;

		synchronized (this) {
			displayName = getAllDisplayNames().get(0);
		}

		return displayName;
	}

	/**
	 * Returns the second entry, which puts the login name before the real name when one exists.
	 */
	public final String getSelectableDisplayName() {
		String selectableDisplayName = null;

		synchronized (this) {
			selectableDisplayName = getAllDisplayNames().get(1);
		}

		return selectableDisplayName;
	}

	// Returns a list with the following items:
	// 0 - Display Name
	// 1 - Selectable Display Name
	private ArrayList<String> getAllDisplayNames() {
		// A name part counts only when it is non-null and non-empty.
		boolean hasFirstName = firstName != null && firstName.length() > 0;
		boolean hasLastName = lastName != null && lastName.length() > 0;
		boolean hasInitials = initials != null && initials.length() > 0;
		String displayName = loginName;
		String selectableDisplayName;
		boolean displayNameIsLoginName = false;

		// Each mix of the three parts has its own format, e.g. lastName Smith, firstName Ann,
		// initials B gives "Smith, Ann B.", and Smith with only B gives "Smith B.".
		if (hasLastName && hasFirstName && hasInitials) {
			displayName = String.format("%s, %s %s.", lastName, firstName,
				initials);
		} else if (hasLastName && hasFirstName && !hasInitials) {
			displayName = String.format("%s, %s", lastName, firstName);
		} else if (hasLastName && !hasFirstName && hasInitials) {
			displayName = String.format("%s %s.", lastName, initials);
		} else if (hasLastName && !hasFirstName && !hasInitials) {
			displayName = lastName;
		} else if (!hasLastName && hasFirstName && hasInitials) {
			displayName = String.format("%s %s.", firstName, initials);
		} else if (!hasLastName && hasFirstName && !hasInitials) {
			displayName = firstName;
		} else {
			// !hasLastName && !hasFirstName && hasInitials
			// !hasLastName && !hasFirstName && !hasInitials
			displayName = loginName;
			displayNameIsLoginName = true;
		}

		// When the login name was used, the selectable name is the same login name; otherwise it
		// is login plus name in brackets, e.g. login asmith with "Smith, Ann B." yields "asmith
		// (Smith, Ann B.)".
		selectableDisplayName = displayName;

		if (!displayNameIsLoginName) {
			selectableDisplayName = String.format("%s (%s)", loginName,
				displayName);
		}

		ArrayList<String> allDisplayNames = new ArrayList<String>();
		allDisplayNames.add(displayName);
		allDisplayNames.add(selectableDisplayName);

		return allDisplayNames;
	}

	/**
	 * Uses the display name, so this returns null when there are no name parts and no login name.
	 */
	@Override
	public String toString() {
		return getDisplayName();
	}

	/**
	 * Copies all current fields from otherUser while holding the locks from lockFirst and
	 * lockSecond; a self-update is skipped. The snapshot is not touched, so differing values leave
	 * this user dirty until it is written.
	 */
	public void update(final SPUser otherUser) {
		if (this != otherUser) {
			synchronized (lockFirst(otherUser)) {
				synchronized (lockSecond(otherUser)) {
					updateImpl(otherUser);
				}
			}
		}
	}

	/**
	 * Copies current values only and takes no lock; callers must already hold the locks they need.
	 */
	private void updateImpl(final SPUser otherUser) {
		uuid = otherUser.uuid;
		lsUserId = otherUser.lsUserId;
		loginName = otherUser.loginName;
		firstName = otherUser.firstName;
		lastName = otherUser.lastName;
		initials = otherUser.initials;
		orphan = otherUser.orphan;
		lastViewedDashboardUuid = otherUser.lastViewedDashboardUuid;
	}

	/**
	 * Called by every constructor and by writeToXml; it takes no lock, so the caller either owns
	 * the object alone or already holds its lock.
	 */
	@Override
	protected void syncOriginalValues() {
		originalUuid = uuid;
		originalLSUserId = lsUserId;
		originalLoginName = loginName;
		originalFirstName = firstName;
		originalLastName = lastName;
		originalInitials = initials;
		originalOrphan = orphan;
		originalLastViewedDashboardUuid = lastViewedDashboardUuid;
	}

	/**
	 * The deep flag has no effect because a user holds no nested items; any one field that differs
	 * from its snapshot makes the result true.
	 */
	@Override
	protected boolean isDirty(final boolean deep) {
		boolean dirty = false;

		synchronized (this) {
			dirty = !Objects.equals(originalUuid, uuid) ||
				!Objects.equals(originalLSUserId, lsUserId) ||
				!Objects.equals(originalLoginName, loginName) ||
				!Objects.equals(originalFirstName, firstName) ||
				!Objects.equals(originalLastName, lastName) ||
				!Objects.equals(originalInitials, initials) ||
				originalOrphan != orphan ||
				!Objects.equals(originalLastViewedDashboardUuid,
					lastViewedDashboardUuid);
		}

		return dirty;
	}

	/**
	 * Writes a zenribexUser element with one child per field, named as the reader constructor
	 * expects. It then takes the snapshot again, so the user reads as clean after saving.
	 */
	@Override
	protected void writeToXml(final XMLStreamWriter writer) throws
		XMLStreamException {
		synchronized (this) {
			writer.writeStartElement("zenribexUser");

			writeXmlElementString(writer, "uuid", uuid);
			writeXmlElementValue(writer, "lsUserId", lsUserId);
			writeXmlElementString(writer, "loginName", loginName);
			writeXmlElementString(writer, "firstName", firstName);
			writeXmlElementString(writer, "lastName", lastName);
			writeXmlElementString(writer, "initials", initials);
			writeXmlElementValue(writer, "orphan", orphan);
			writeXmlElementString(writer, "lastViewedDashboardUuid",
				lastViewedDashboardUuid);

			writer.writeEndElement();

			syncOriginalValues();
		}
	}

	/**
	 * Compares the current values of all eight fields, not the snapshots, under both locks so
	 * neither object changes mid-comparison; SPUserSet relies on this to detect edited users when
	 * it compares its maps.
	 */
	@Override
	public boolean equals(final Object thatObj) {
		boolean equals = false;

		if (thatObj == null) {
			equals = false;
		} else if (this == thatObj) {
			equals = true;
		} else if (!(thatObj instanceof SPUser)) {
			equals = false;
		} else {
			synchronized (lockFirst(thatObj)) {
				synchronized (lockSecond(thatObj)) {
					final SPUser that = (SPUser)thatObj;
					equals = Objects.equals(uuid, that.uuid) &&
						Objects.equals(lsUserId, that.lsUserId) &&
						Objects.equals(loginName, that.loginName) &&
						Objects.equals(firstName, that.firstName) &&
						Objects.equals(lastName, that.lastName) &&
						Objects.equals(initials, that.initials) &&
						orphan == that.orphan &&
						Objects.equals(lastViewedDashboardUuid,
							that.lastViewedDashboardUuid);
				}
			}
		}

		return equals;
	}

}
