/*
 * Gives the shared importable base the two names that differ by kind: the store element name and
 * the adapter bean name. Each constructor passes its arguments straight to the base.
 */
package com.zenribex.almrp.config;

import java.util.Date;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A TestTrack project that can be imported, kept in the store as a ttProject element; imported by the ttProjectAdapter bean.
 */
public class SPImportableTTProject extends SPImportable {

	/**
	 * Among the importables here, only this kind can also be built from plain values: name, flags,
	 * schedule fields, three UUIDs and the last import info, in the base's order.
	 */
	public SPImportableTTProject(String name, boolean enabled, boolean fullImport, boolean discovered,
			String frequency, Date startTime, Integer everyHour, String days, Integer onThisDay, String onTheFrequency, String day, String months,
			String uuid, String cxnUuid, String serverUuid, SPImportInfo lastImportInfo) {
		super(name, enabled, fullImport, discovered, frequency, startTime, everyHour, days, onThisDay, onTheFrequency, day, months,
				uuid, cxnUuid, serverUuid, lastImportInfo);
	}

	public SPImportableTTProject(SPImportableTTProject importable) {
		super(importable);
	}

	public SPImportableTTProject(XMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}

	@Override
	protected String getXmlElementName() {
		return "ttProject";
	}

	@Override
	public String fetchAdapterBeanName() {
		return "ttProjectAdapter";
	}
}
