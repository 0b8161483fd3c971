package org.beltavex.xdsec.core.com;

/**
 * Validity
 * 
 * XDSec validity class to response for xmldsig signature or reference
 * validation.
 */
public class Validity {

    private String description;

    /**
     * The result of a digest or signature comparison; true means the recomputed value matched.
     */
    private boolean validity;

    /**
     * Validity constructor
     * 
     * @param value
     *            initial validity value
     */
    public Validity(final boolean value) {
        super();
        this.validity = value;
        this.description = null;
    }

    /**
     * Validity constructor
     * 
     */
    public Validity() {
        // The default is false, so a Validity that is never set reads as a failed check.
        this(false);
        this.description = null;
    }

    /**
     * getDescription
     * 
     * get description from internal data
     * 
     * @return description string
     */
    public final String getDescription() {
        return this.description;
    }

    /**
     * getValidity
     * 
     * get validity from internal data
     * 
     * @return validity value
     */
    public final boolean getValidity() {
        return this.validity;
    }

    /**
     * setDescription
     * 
     * set description to internal data
     * 
     * @param desc
     *            description string to set
     */
    public final void setDescription(final String desc) {
        this.description = desc;
    }

    /**
     * setValidity
     * 
     * set validity to internal data
     * 
     * @param value
     *            validity value to set
     */
    public final void setValidity(final boolean value) {
        this.validity = value;
    }
}
