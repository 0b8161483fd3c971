/*
 * Package-private marker type that KeyInfoResolver uses for KeyValue children.
 */
package org.beltavex.xdsec.extension.keyinfo;

interface KeyValueProcessor extends KeyProcessor {

}
