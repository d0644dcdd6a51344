/*
 * Named option with a code, where getLabel and toString both render "name (code)", for example
 * "Polski (pl)".
 */
package pl.garrevo.sajer.model;

public class Option implements Entity {
    private String code;
    private String name;

    public Option(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getLabel() {
        return this.name + " (" + this.code + ")";
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.getLabel();
    }
}
