/*
 * Result subtype that adds one function identifier string, funcId.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

public class BoundDevFuncResult extends Result {
    public String funcId;
}
