package com.zenribex.almrp.config;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A Surround SCM mainline that can be imported, kept in the store as a scmMainline element; imported by the scmMainlineAdapter bean.
 */
public class SPImportableSCMMainline extends SPImportable {

	public SPImportableSCMMainline(SPImportableSCMMainline importable) {
		super(importable);
	}

	public SPImportableSCMMainline(XMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}

	@Override
	protected String getXmlElementName() {
		return "scmMainline";
	}

	@Override
	public String fetchAdapterBeanName() {
		return "scmMainlineAdapter";
	}
}
