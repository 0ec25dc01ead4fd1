/*
 * A user as mapped by Gson from the JSON name and thumbnail fields.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

import tv.vhx.model.Thumbnail;

public class User {

	public User(){}
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("thumbnail")
	public Thumbnail thumbnail;
	
}
