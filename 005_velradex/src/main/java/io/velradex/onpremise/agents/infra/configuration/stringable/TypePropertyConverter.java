package io.velradex.onpremise.agents.infra.configuration.stringable;

/**
 * A property whose value is a settings object: the subclass lists its attributes with
 * toStringAttr, and convert gives them as "{ name=value, ...}".
 */
public abstract class TypePropertyConverter<V> extends PropConverters.PropertyConverter<V> {

    /**
     * A leading space and trailing comma let attributes be concatenated: " a=1, b=2,".
     */
    private static final String ATTR_FMT = " %s=%s,";

    public TypePropertyConverter(String name, V value) {
        super(name, value);
    }

    protected abstract String convertAttrs();

    @Override
    public String convert() {
        // A null settings object prints as "null" without calling convertAttrs.
        if (getValue() == null) {
            return "null";
        }
        String attrs = convertAttrs();
        // Removes the comma after the last attribute: " a=1, b=2," gives "{ a=1, b=2 }".
        if (attrs.endsWith(",")) {
            attrs = attrs.substring(0, attrs.length() - 1);
        }
        return "{" + attrs + " }";
    }

    protected String toStringAttr(String name, Object value) {
        return String.format(ATTR_FMT, name, value);
    }

    /**
     * The last attribute of the list, written without the trailing comma.
     */
    protected String toStringLastAttr(String name, Object value) {
        return String.format(" %s=%s", name, value);
    }

    /**
     * An attribute of a list: the last one is written without the trailing comma.
     */
    protected String toStrAttrInList(String name, Object value, boolean last) {
        return last ? toStringLastAttr(name, value) : toStringAttr(name, value);
    }

    protected String toStringNullValueLastAttr(String name) {
        return toStringLastAttr(name, null);
    }
}
