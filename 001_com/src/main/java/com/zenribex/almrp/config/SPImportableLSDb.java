package com.zenribex.almrp.config;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The License Server database that can be imported, kept in the store as a lsDb element; imported by the lsDbAdapter bean.
 */
public class SPImportableLSDb extends SPImportable {

	public SPImportableLSDb(SPImportableLSDb importable) {
		super(importable);
	}

	public SPImportableLSDb(XMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}

	@Override
	protected String getXmlElementName() {
		return "lsDb";
	}

	@Override
	public String fetchAdapterBeanName() {
		return "lsDbAdapter";
	}
}
