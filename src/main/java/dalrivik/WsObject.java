/*
 * Holds a named, namespaced element and its properties in two parallel lists, kept in insertion
 * order. WsEnvelope reads the package-private getters to write a request and calls addProperty to
 * build values while parsing.
 */
package dalrivik;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element with named properties: the request's method with its arguments, or a complex
 * value read from a response, whose properties are WsPrimitive.
 */
public class WsObject {
    private final String namespace;
    private final String name;
    /**
     * Duplicate names are kept; the two lists always grow together, so an index in one matches the
     * other.
     */
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public WsObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(String propertyName, Object value) {
        propertyNames.add(propertyName);
        propertyValues.add(value);
    }

    public boolean hasProperty(String propertyName) {
        return propertyNames.contains(propertyName);
    }

    /**
     * Null when the property is absent.
     */
    public Object getProperty(String propertyName) {
        // With duplicates, indexOf picks the first one added.
        int index = propertyNames.indexOf(propertyName);
        return index < 0 ? null : propertyValues.get(index);
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    /**
     * Returns the live list itself, so a caller that changes it changes this object.
     */
    List<String> getPropertyNames() {
        return propertyNames;
    }

    List<Object> getPropertyValues() {
        return propertyValues;
    }

    @Override
    public String toString() {
        // Prints name{key=value;...}, with nested values through their own toString, for example
        // Fault{faultcode=Client;faultstring=bad;}.
        StringBuilder text = new StringBuilder(name).append("{");
        for (int i = 0; i < propertyNames.size(); i++) {
            text.append(propertyNames.get(i)).append("=").append(propertyValues.get(i)).append(";");
        }
        return text.append("}").toString();
    }
}
