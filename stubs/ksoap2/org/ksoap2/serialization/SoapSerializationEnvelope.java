// Stand-in for ksoap2's SoapSerializationEnvelope (SOAP 1.1 only), written for this project.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    // Types and adornments are never written: the output is that of implicitTypes=true and no adornments.
    public boolean implicitTypes;
    boolean addAdornments = true;
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    // The first property of the response element, or null when it has none.
    public Object getResponse() {
        // ksoap2 instead throws a SoapFault held in bodyIn, and with several properties returns a
        // Vector of all of them; here the first is always returned.
        SoapObject so = (SoapObject) bodyIn;
        return so == null || so.values.isEmpty() ? null : so.getProperty(0);
    }

    /**
     * ksoap2 writes through an XmlSerializer; here the whole request is built as one string.
     */
    public String write() {
        SoapObject so = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\""
                + ENV + "\"><soap:Body");
        if (encodingStyle != null) {
            sb.append(" soap:encodingStyle=\"").append(escape(encodingStyle)).append('"');
        }
        String tag = dotNet ? so.name : "n0:" + so.name;
        sb.append("><").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(so.namespace)).append("\">");
        for (int i = 0; i < so.names.size(); i++) {
            String name = so.names.get(i);
            Object value = so.values.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" xsi:nil=\"true\" />");
                continue;
            }
            if (value instanceof byte[]) {
                if (!base64) {
                    throw new RuntimeException("Cannot serialize: " + value);
                }
                value = java.util.Base64.getEncoder().encodeToString((byte[]) value);
            }
            sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
        }
        return sb.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    // Sets bodyIn to the response element; a SOAP Fault throws IOException.
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler());
            root = b.parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlPullParserException(e.getMessage(), null, e);
        }
        if (!ENV.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName())) {
            throw new XmlPullParserException("expected soap:Envelope, got " + root.getNodeName());
        }
        Element body = child(root, 0);
        // The Header is skipped unread, while ksoap2 keeps its elements in headerIn.
        if (body != null && "Header".equals(body.getLocalName())) {
            body = child(root, 1);
        }
        Element response = body == null ? null : child(body, 0);
        if (response == null) {
            throw new XmlPullParserException("no response element in soap:Body");
        }
        // ksoap2 does not throw at this point: it stores a SoapFault in bodyIn for getResponse to
        // throw.
        if ("Fault".equals(response.getLocalName()) && ENV.equals(response.getNamespaceURI())) {
            Node text = response.getElementsByTagName("faultstring").item(0);
            throw new IOException("SOAP Fault: " + (text != null ? text : response).getTextContent().trim());
        }
        bodyIn = read(response);
    }

    private static SoapObject read(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        Element c;
        for (int i = 0; (c = child(e, i)) != null; i++) {
            int attributes = 0;
            NamedNodeMap map = c.getAttributes();
            for (int j = 0; j < map.getLength(); j++) {
                if (!"http://www.w3.org/2000/xmlns/".equals(map.item(j).getNamespaceURI())) {
                    attributes++;
                }
            }
            so.addProperty(c.getLocalName(), child(c, 0) != null ? read(c)
                    : new SoapPrimitive(c.getNamespaceURI(), c.getLocalName(), c.getTextContent(), attributes));
        }
        return so;
    }

    private static Element child(Element parent, int index) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && index-- == 0) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
