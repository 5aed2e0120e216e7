/*
 * Registers the Bouncy Castle security provider once, when the class is first initialized.
 */
package com.pelsatec.smarthome.util;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Utiltool {
	
	static{
		Security.addProvider(new BouncyCastleProvider());
	}
}
