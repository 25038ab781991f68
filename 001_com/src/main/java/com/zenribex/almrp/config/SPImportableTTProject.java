package com.zenribex.almrp.config;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A TestTrack project that can be imported, kept in the store as a ttProject element; imported by the ttProjectAdapter bean.
 */
public class SPImportableTTProject extends SPImportable {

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
