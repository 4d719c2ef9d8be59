// Stands in for SoapUI's WsdlTestCase (SoapUI is not served by any registry here): the type the
// agent's SoapUI weaving helpers name; they read its members by reflection.
package com.eviware.soapui.impl.wsdl.testcase;

/**
 * This class declares no members, unlike SoapUI's WsdlTestCase, so reflection on it finds none of
 * SoapUI's methods.
 */
public class WsdlTestCase {
}
