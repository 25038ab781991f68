package com.zenribex.almrp.config;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Base of every item of the configuration store: it keeps its original values to tell whether it
 * is dirty, and writes itself as XML. Values are single-text elements; an empty element is null.
 * Dates are written as yyyy-MM-dd'T'HH:mm:ss.SSSZ. Stored secrets are AES-encrypted Base64 text.
 */
public abstract class SPConfigItem {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final SecretKeySpec KEY =
        new SecretKeySpec("almrp.store.key!".getBytes(StandardCharsets.UTF_8), "AES");

    private static final AtomicLong LOCK_RANKS = new AtomicLong();

    /** Unique to this item: of two items locked together, the one of lower rank is locked first. */
    private final long lockRank = LOCK_RANKS.incrementAndGet();

    /**
     * Of this item and another of the store's items that is locked together with it, the monitor
     * to take first (lockSecond gives the other), so that every thread takes the two in the same
     * order, whichever of them it starts from, and none waits for the other's monitor.
     */
    protected final Object lockFirst(Object other) {
        return lockRank < ((SPConfigItem) other).lockRank ? this : other;
    }

    protected final Object lockSecond(Object other) {
        return lockRank < ((SPConfigItem) other).lockRank ? other : this;
    }

    protected abstract void syncOriginalValues();

    protected abstract boolean isDirty(boolean deep);

    protected abstract void writeToXml(XMLStreamWriter writer) throws XMLStreamException;

    /** Reads the text of the element the reader is on, leaving the reader on its end. */
    protected String readXmlElementString(XMLStreamReader reader, String name) throws XMLStreamException {
        String text = reader.getElementText();
        return text.isEmpty() ? null : text;
    }

    protected Integer readXmlElementInteger(XMLStreamReader reader, String name) throws XMLStreamException {
        String text = readXmlElementString(reader, name);
        return text == null ? null : Integer.valueOf(text);
    }

    protected Long readXmlElementLong(XMLStreamReader reader, String name) throws XMLStreamException {
        String text = readXmlElementString(reader, name);
        return text == null ? null : Long.valueOf(text);
    }

    protected boolean readXmlElementBooleanNotNull(XMLStreamReader reader, String name) throws XMLStreamException {
        return Boolean.parseBoolean(readXmlElementString(reader, name));
    }

    protected Date readXmlElementDate(XMLStreamReader reader, String name) throws XMLStreamException {
        String text = readXmlElementString(reader, name);
        try {
            return text == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (ParseException e) {
            throw new XMLStreamException("Bad date in " + name + ": " + text, e);
        }
    }

    protected void writeXmlElementString(XMLStreamWriter writer, String name, String value) throws XMLStreamException {
        writeXmlElementValue(writer, name, value);
    }

    protected void writeXmlElementValue(XMLStreamWriter writer, String name, Object value) throws XMLStreamException {
        if (value == null) {
            writer.writeEmptyElement(name);
        } else {
            writer.writeStartElement(name);
            writer.writeCharacters(value.toString());
            writer.writeEndElement();
        }
    }

    protected void writeXmlElementDate(XMLStreamWriter writer, String name, Date value) throws XMLStreamException {
        writeXmlElementValue(writer, name, value == null ? null : new SimpleDateFormat(DATE_FORMAT).format(value));
    }

    protected static String encryptString(String clear) {
        if (clear == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the clear text, or null when the text is null or cannot be decrypted. */
    protected static String decryptString(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
