/*
 * Represents an authenticated identity as a name string plus an authentication type tag. Identity
 * is the name alone: equals and hashCode both use only the name. So two principals with the same
 * name but different auth types compare equal and collapse to one entry in a Set. marshal and
 * unmarshal convert to and from the bare name, which drops the auth type.
 */
package org.beltavex.soap.authen;

import java.io.Serializable;
import java.security.Principal;

/**
 * 这个类实现 <code>Principal</code>接口，代表ACT的用户。<p>
 * 每个在ACT中登记的用户都将表示为一个定义在ACT系统中的<code>Principal</code>。
 * 这个类代表登录用户的身份信息，包括authType、userID等。
 */

public class LoginPrincipal implements Principal, Serializable {
    private String authType;
    private String name;

    /*--------------------------------------------------------
     * Constructor
     *--------------------------------------------------------*/
    public LoginPrincipal(String name) {
        // Rejecting null here lets equals, hashCode and toString use name without their own null
        // checks.
        if (name == null) {
            throw new NullPointerException("illegal null input");
        }
        this.name = name;
    }

    /*--------------------------------------------------------
    * Public methods
    *--------------------------------------------------------*/

    /**
     * 用这个principal的name与另一个principal的name比较，来判断是否相同。
     * @param o 作为比较的Object。
     * @return true如果给出的参数是一个LoginPrincipal对象的实例，且name相同；否则false。
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        // instanceof also admits subclasses, which are then compared by name alone.
        if (!(o instanceof LoginPrincipal)) {
            return false;
        }
        LoginPrincipal that = (LoginPrincipal) o;

        if (this.getName().equals(that.getName())) {
            return true;
        }
        return false;
    }

    /**
     * 返回这个Principal的身份类型。
     *
     * @return 身份验证类型
     */
    public String getAuthType() {
        return authType;
    }

    /**
     * 返回这个Principal的名称。
     *
     * @return 此对象的名称
     */
    public String getName() {
        return name;
    }

    /**
     * 返回这个Principal的hashcode。
     *
     * @return 此对象的hash code
     */
    public int hashCode() {
        return name.hashCode();
    }

    public String marshal() {
        return name;
    }

    public void setAuthType(String _authType) {
        authType = _authType;
    }

    /**
     * Return a string representation of this ActPrincipal.
     *
     * @return 表示这个principal的string
     */
    public String toString() {
        // Yields the prefix followed by the name; for example, name "12" gives "ActPrincipal:
        // 12", with two spaces.
        return "ActPrincipal:  " + name;
    }

    /*--------------------------------------------------------
    * Public static methods
    *--------------------------------------------------------*/

    public static LoginPrincipal unmarshal(String str) {
        // unmarshal(p.marshal()) equals p by name, but its auth type is null until it is set
        // again.
        return new LoginPrincipal(str);
    }
}
