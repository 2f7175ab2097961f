/*
 * Gson-mapped attachment record with a file id, location, file name, MIME type, size and
 * description.
 */
package com.synelin.vhsapp.api.model;

import com.google.gson.annotations.Expose;

public class AttachmentType {
	@Expose
	public Integer fid;
	
	@Expose
	public String uri;
	
	@Expose
	public String filename;
	
	@Expose
	public String mime;
	
	@Expose
	public Integer size;
	
	@Expose
	public String description;
	
}
