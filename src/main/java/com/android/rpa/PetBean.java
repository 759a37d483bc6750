/*
 * Wraps a command for the edit flow. The getters read the live command, so they reflect later
 * edits to cmd, while the private fields keep the values copied at construction.
 */
package com.android.rpa;

import java.io.Serializable;

public class PetBean implements Serializable{

	public command cmd ;
	private int imgId;
	private String name = "";
	private String description = "";

	public PetBean(command _cmd){
		cmd = _cmd ;
		imgId = _cmd.imgid;
		name = _cmd.text ;
		description = _cmd.type +" sleep:"+_cmd.sleep  ;
	}


	
	public int getImgId() {
		return cmd.imgid;
	}
	public String getDescription() {
		return cmd.type +" sleep:"+cmd.sleep ;
	}


	public String getName() {
		return cmd.text;
	}


	
}
