package com.android.com.digi.connector.core.facilities.rci.descriptor;

/**
 * RCI Value.
 */
public class Value extends AbstractValidatableXMLElement {
    // Variables.

    /**
     * RCI value description.
     */
    private String description;

    /**
     * RCI value availability description.
     */
    private String descAvailable;


    // Methods.

    /**
     * Class constructor.
     *
     * @param query The query descriptor where the RCI value belongs.
     */
    public Value(QueryDescriptor query) {
        super(query);
    }


    /**
     * Returns the description of the RCI value.
     *
     * @return The description of the RCI value.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the RCI value.
     *
     * @param description Description of the RCI value.
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Returns the availability description of the RCI value.
     *
     * @return The availability description of the RCI value.
     */
    public String getDescAvailable() {
        return descAvailable;
    }

    /**
     * Sets the availability description of the RCI value.
     *
     * @param descAvailable Availability description of the RCI value.
     */
    public void setDescAvailable(String descAvailable) {
        this.descAvailable = descAvailable;
    }


    /**
     * @see AbstractXMLElement#toString()
     */
    public String toString() {
        // Each attribute is written only when non-null, in single quotes, and the tag is always
        // closed explicitly, even without children. A value "on" with description "Enabled" gives
        // "<value value='on' desc='Enabled' ></value>".
        String string = "<value";
        if ((value != null)) {
            string += " " + "value" + "='" + value + "'";
        }
        if ((type != null)) {
            string += " " + "type" + "='" + type + "'";
        }
        if ((description != null)) {
            string += " " + "desc" + "='" + description + "'";
        }
        if (min != null) {
            string += " " + "min" + "='" + min + "'";
        }
        if (max != null) {
            string += " " + "max" + "='" + max + "'";
        }

        // The availability text is written under the attribute name dscr_avail.
        if (descAvailable != null) {
            string += " " + "dscr_avail" + "='" + descAvailable + "'";
        }

        string += " >";

        if ((descriptors != null) && (descriptors.size() > 0)) {
            for (int i = 0; i < descriptors.size(); i++) {
                string += descriptors.elementAt(i).toString();
            } // for
        }

        string += "</" + "value" + ">";

        return string;
    }
}
