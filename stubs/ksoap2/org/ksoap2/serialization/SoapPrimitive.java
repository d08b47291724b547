// Stand-in for ksoap2's SoapPrimitive, written for this project.
package org.ksoap2.serialization;

public class SoapPrimitive {
    final String namespace;
    final String name;
    final String value;
    /**
     * Just a count; ksoap2 also returns each attribute itself.
     */
    final int attributeCount;

    SoapPrimitive(String namespace, String name, String value, int attributeCount) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
        this.attributeCount = attributeCount;
    }

    public int getAttributeCount() {
        return attributeCount;
    }

    @Override
    public String toString() {
        return value;
    }
}
