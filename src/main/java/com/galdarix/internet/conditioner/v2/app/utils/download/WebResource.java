/*
 * Serializable holder with public fields for a URL, file name, file path, numeric id and one
 * arbitrary object.
 */
package com.galdarix.internet.conditioner.v2.app.utils.download;

import java.io.Serializable;

/**
 * 下载文件
 * 
 */
public class WebResource implements Serializable {

	public String url;
	public String fileName;
	public String filePath;
	public long id;
	public Object taget = null;
	private static final long serialVersionUID = 1L;
}
