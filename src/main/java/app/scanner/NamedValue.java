/*
 * Pairs a string key with an arbitrary object value; the constructor sets both through the
 * setters, and either can be replaced later.
 */
package app.scanner;

public class NamedValue {

    private String key;
    private Object value;

    public NamedValue(String key, Object value){
        this.setValue(value);
        this.setKey(key);
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
