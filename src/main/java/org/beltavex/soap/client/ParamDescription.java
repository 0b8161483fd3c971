package org.beltavex.soap.client;

import java.io.Serializable;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * The paramdescription class, used to describe the parameter and return type
 * information of the call.
 */

public class ParamDescription implements Serializable
{
    /**
     * Fixed serial version so serialized descriptions stay compatible while fields are unchanged.
     */
    private static final long serialVersionUID = -3895789157938198300L;
    
    /**
     * The Class of the parameter or returned value.
     */
    private Class javaType = null;
    /**
     * The name of the parameter or reurned value.
     */
    private String paramName = null;
    /**
     * The parametermode of the parameter.
     */
    private ParameterMode parameterMode = ParameterMode.IN;
    /**
     * The boolean denote whether the parameter is a return value or not.
     */
    private boolean returned = false;

    /**
     * The abstract type of the parameter.
     */
    private QName xmlType = null;

    /**
     * Construct a ParamDescription with all the information it need.
     */
    public ParamDescription(String paramname, ParameterMode parametermode, QName xmltype, Class javatype, boolean isReturn)
    {
        // Constructors chain so that each one only adds its own field; parameter mode defaults to
        // IN only when the no-argument constructor is used.
        this(paramname, parametermode, xmltype, javatype);
        this.returned = isReturn;
    }

    /**
     * Construct a ParamDescription with the paramname, parametermode,
     * xmlType and javaType information of the parameter or return value.
     */
    public ParamDescription(String paramname, ParameterMode parametermode, QName xmltype, Class javatype)
    {
        this(paramname, parametermode, xmltype);
        this.javaType = javatype;
    }

    /**
     * Construct a ParamDescription with a paramname, pamameterMode and xmlType.
     */
    public ParamDescription(String paramname, ParameterMode parametermode, QName xmltype)
    {
        this.paramName = paramname;
        this.parameterMode = parametermode;
        this.xmlType = xmltype;
    }

    /**
     * Construct a copy of a ParamDescription.
     */
    public ParamDescription(ParamDescription paramDesc)
    {
        // A null source leaves every field at its default, giving an IN parameter with no name or
        // types that is not a return value.
        if (null != paramDesc)
        {
            this.paramName = paramDesc.paramName;
            this.parameterMode = paramDesc.parameterMode;
            this.xmlType = paramDesc.xmlType;
            // The copy shares the QName and Class references with the source.
            this.javaType = paramDesc.javaType;
            this.returned = paramDesc.returned;
        }
    }

    /**
     * Just for build a paramDescription.
     */
    public ParamDescription()
    {
    }

    /**
     * Get the javaType of the parameter.
     * 
     * @return The javaType of the parameter.
     */
    public final Class getJavaType()
    {
        return this.javaType;
    }

    /**
     * Get the name of the parameter.
     * 
     * @return The name of the parameter.
     */
    public final String getParamName()
    {
        return this.paramName;
    }

    /**
     * Get the parametermode of the parameter.
     * 
     * @return The parametermode of the parameter.
     */
    public final ParameterMode getParameterMode()
    {
        return this.parameterMode;
    }

    /**
     * Get the xmlType of the parameter.
     * 
     * @return The xmlType of the parameter.
     */
    public final QName getXmlType()
    {
        return this.xmlType;
    }

    /**
     * To judge a parameter is a return value or not.
     * 
     * @return true if the parameter is a returned value, false otherwise.
     */
    public final boolean isReturned()
    {
        return this.returned;
    }

    /**
     * Set the javaType of the parameter.
     * 
     * @param javatype
     *            The javatype of the parameter.
     */
    public final void setJavaType(Class javatype)
    {
        this.javaType = javatype;
    }

    /**
     * Set a name of the parameter.
     * 
     * @param paramname
     *            The name of the parameter.
     */
    public final void setParamName(String paramname)
    {
        this.paramName = paramname;
    }

    /**
     * Set the mode of the parameter.
     * 
     * @param parametermode
     *            The mode of the parameter.
     */
    public final void setParameterMode(ParameterMode parametermode)
    {
        this.parameterMode = parametermode;
    }

    /**
     * Set the returned/param mark of the parameter.
     * 
     * @param value
     *            The mark of the parameter.
     */
    public final void setReturned(boolean value)
    {
        this.returned = value;
    }

    /**
     * Set the xmlType of the parameter.
     * 
     * @param xmltype
     *            The xmltype of the parameter.
     */
    public final void setXmlType(QName xmltype)
    {
        this.xmlType = xmltype;
    }
}
