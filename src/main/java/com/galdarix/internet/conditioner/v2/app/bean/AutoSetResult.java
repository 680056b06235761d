/*
 * Result subtype that adds two raw strings, cloudStrs and sleepStrs.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class AutoSetResult extends Result {
	public String cloudStrs;
    public String sleepStrs;
}
