package com.zenribex.almrp.config;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A QA Wizard Pro database that can be imported, kept in the store as a qawpDb element; imported by the qawpDbAdapter bean.
 */
public class SPImportableQAWPDb extends SPImportable {

	public SPImportableQAWPDb(SPImportableQAWPDb importable) {
		super(importable);
	}

	public SPImportableQAWPDb(XMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}

	@Override
	protected String getXmlElementName() {
		return "qawpDb";
	}

	@Override
	public String fetchAdapterBeanName() {
		return "qawpDbAdapter";
	}
}
