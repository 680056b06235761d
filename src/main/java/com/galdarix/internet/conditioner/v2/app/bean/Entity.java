package com.galdarix.internet.conditioner.v2.app.bean;

/**
 * Base of the beans that carry a server-side id. Equality stays identity-based.
 */
public abstract class Entity extends Base {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
