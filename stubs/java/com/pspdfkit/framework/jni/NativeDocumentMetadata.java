package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the native engine's metadata access: the Info dictionary through PDFBox, and the
 * catalog's XMP packet read and written as XML. The int argument of each call is the index of the
 * document source. Every write marks that source as changed, so the next save writes it.
 */
public final class NativeDocumentMetadata {
    private static final String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String EMPTY_PACKET = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
        + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"" + RDF_NAMESPACE + "\">"
        + "<rdf:Description rdf:about=\"\"/></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";

    @NonNull private final NativeDocument document;

    private NativeDocumentMetadata(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativeDocumentMetadata create(@NonNull NativeDocument document) {
        return new NativeDocumentMetadata(document);
    }

    @NonNull
    private COSDictionary info(int sourceIndex) {
        return document.documents.get(sourceIndex).getDocumentInformation().getCOSObject();
    }

    @NonNull
    public List<String> getTopLevelKeysFromPDF(int sourceIndex) {
        synchronized (document) {
            List<String> keys = new ArrayList<>();
            for (COSName key : info(sourceIndex).keySet()) {
                keys.add(key.getName());
            }
            return keys;
        }
    }

    @Nullable
    public NativePDFObject getFromPDF(@NonNull String key, int sourceIndex) {
        synchronized (document) {
            return NativePDFObject.fromCos(info(sourceIndex).getDictionaryObject(key));
        }
    }

    /** Sets the Info entry, or removes it when the value is null. */
    public void setInPDF(@NonNull String key, @Nullable NativePDFObject value, int sourceIndex) {
        synchronized (document) {
            if (value == null) {
                info(sourceIndex).removeItem(COSName.getPDFName(key));
            } else {
                info(sourceIndex).setItem(key, value.toCos());
            }
            document.markModified(sourceIndex);
        }
    }

    /** The property in the namespace, or null when the packet has none. */
    @Nullable
    public NativeXMPMetadataRecord getFromXMP(@NonNull String namespace, @NonNull String fieldName, int sourceIndex) {
        synchronized (document) {
            Document xmp = readXmp(document.documents.get(sourceIndex), false);
            if (xmp == null) {
                return null;
            }
            NodeList descriptions = xmp.getElementsByTagNameNS(RDF_NAMESPACE, "Description");
            for (int i = 0; i < descriptions.getLength(); i++) {
                Element description = (Element) descriptions.item(i);
                if (description.hasAttributeNS(namespace, fieldName)) {
                    return new NativeXMPMetadataRecord(description.getAttributeNS(namespace, fieldName), null);
                }
                NodeList properties = description.getElementsByTagNameNS(namespace, fieldName);
                if (properties.getLength() > 0) {
                    return toRecord((Element) properties.item(0));
                }
            }
            return null;
        }
    }

    @NonNull
    private static NativeXMPMetadataRecord toRecord(@NonNull Element property) {
        for (Node child = property.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && RDF_NAMESPACE.equals(child.getNamespaceURI())
                && !"Description".equals(child.getLocalName())) {
                // An XMP array: each rdf:li becomes a map of its attributes, its qualifier elements
                // and, under "rdf:li", its own text.
                ArrayList<HashMap<String, String>> items = new ArrayList<>();
                NodeList lis = ((Element) child).getElementsByTagNameNS(RDF_NAMESPACE, "li");
                for (int i = 0; i < lis.getLength(); i++) {
                    Element li = (Element) lis.item(i);
                    HashMap<String, String> item = new HashMap<>();
                    NamedNodeMap attributes = li.getAttributes();
                    for (int a = 0; a < attributes.getLength(); a++) {
                        Attr attribute = (Attr) attributes.item(a);
                        if (!"xmlns".equals(attribute.getPrefix()) && !"xmlns".equals(attribute.getName())) {
                            item.put(attribute.getName(), attribute.getValue());
                        }
                    }
                    StringBuilder text = new StringBuilder();
                    for (Node part = li.getFirstChild(); part != null; part = part.getNextSibling()) {
                        if (part instanceof Element) {
                            item.put(part.getNodeName(), part.getTextContent());
                        } else if (part.getNodeType() == Node.TEXT_NODE || part.getNodeType() == Node.CDATA_SECTION_NODE) {
                            text.append(part.getNodeValue());
                        }
                    }
                    if (text.toString().trim().length() > 0) {
                        item.put("rdf:li", text.toString());
                    }
                    items.add(item);
                }
                return new NativeXMPMetadataRecord(null, items);
            }
        }
        return new NativeXMPMetadataRecord(property.getTextContent(), null);
    }

    /**
     * Writes a simple property {@code namedSubset:fieldName} in the namespace, replacing the old
     * one; a record without a single value removes it. The named subset is the namespace prefix.
     */
    public void setInXMP(@NonNull String namespace, @NonNull NativeXMPMetadataRecord record, @NonNull String namedSubset,
                         @NonNull String fieldName, int sourceIndex) {
        synchronized (document) {
            PDDocument pdf = document.documents.get(sourceIndex);
            Document xmp = readXmp(pdf, true);
            NodeList descriptions = xmp.getElementsByTagNameNS(RDF_NAMESPACE, "Description");
            Element target = null;
            for (int i = 0; i < descriptions.getLength(); i++) {
                Element description = (Element) descriptions.item(i);
                description.removeAttributeNS(namespace, fieldName);
                NodeList properties = description.getElementsByTagNameNS(namespace, fieldName);
                for (int p = properties.getLength() - 1; p >= 0; p--) {
                    properties.item(p).getParentNode().removeChild(properties.item(p));
                }
                if (target == null) {
                    target = description;
                }
            }
            if (target == null) {
                Element rdf = (Element) xmp.getElementsByTagNameNS(RDF_NAMESPACE, "RDF").item(0);
                target = xmp.createElementNS(RDF_NAMESPACE, "rdf:Description");
                target.setAttributeNS(RDF_NAMESPACE, "rdf:about", "");
                rdf.appendChild(target);
            }
            if (record.getSingleValue() != null) {
                Element property = xmp.createElementNS(namespace, namedSubset + ":" + fieldName);
                property.setTextContent(record.getSingleValue());
                target.appendChild(property);
            }
            writeXmp(pdf, xmp);
            document.markModified(sourceIndex);
        }
    }

    @Nullable
    private static Document readXmp(@NonNull PDDocument pdf, boolean createIfMissing) {
        try {
            PDMetadata metadata = pdf.getDocumentCatalog().getMetadata();
            byte[] packet;
            if (metadata != null) {
                packet = metadata.toByteArray();
            } else if (createIfMissing) {
                packet = EMPTY_PACKET.getBytes("UTF-8");
            } else {
                return null;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(packet));
        } catch (IOException | SAXException | ParserConfigurationException e) {
            if (createIfMissing) {
                throw new IllegalStateException("Could not read the XMP metadata.", e);
            }
            return null;
        }
    }

    private static void writeXmp(@NonNull PDDocument pdf, @NonNull Document xmp) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(xmp), new StreamResult(out));
            PDDocumentCatalog catalog = pdf.getDocumentCatalog();
            PDMetadata metadata = new PDMetadata(pdf);
            metadata.importXMPMetadata(out.toByteArray());
            catalog.setMetadata(metadata);
        } catch (IOException | TransformerException e) {
            throw new IllegalStateException("Could not write the XMP metadata.", e);
        }
    }
}
